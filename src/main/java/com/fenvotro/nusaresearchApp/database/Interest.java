/*
 * Loads the INTEREST list from its JSON asset during construction, so lookups work immediately.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class Interest extends JsonDataParser {
    public Interest(Context context){
        super(context, DBJsonMapping.INTEREST);
        this.loadData();
    }
}
