/*
 * Builds a JsonDataParser keyed to PROVINCE and loads its data during construction.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class Province extends JsonDataParser {

    public Province(Context context) {
        super(context, DBJsonMapping.PROVINCE);
        loadData();
    }
}
