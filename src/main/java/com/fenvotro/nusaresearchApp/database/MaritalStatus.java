package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

/**
 * Loads the "marital-status" list at construction.
 */
public class MaritalStatus extends JsonDataParser{

    public MaritalStatus(Context context){
        super(context, DBJsonMapping.MARITAL_STATUS);
        this.loadData();
    }
}
