/*
 * Loads the GENDER list from its JSON asset during construction, so lookups work immediately.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class Gender extends JsonDataParser{

    public Gender(Context context){
        super(context, DBJsonMapping.GENDER);
        this.loadData();
    }
}
