/*
 * Loads the choice list registered under the career key right after the parent constructor
 * receives that key.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class Career extends JsonDataParser {

    public Career(Context ctx) {
        super(ctx, DBJsonMapping.CAREER);
        this.loadData();
    }

}
