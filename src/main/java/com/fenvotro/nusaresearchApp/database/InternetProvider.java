/*
 * Loads the INTERNET_PROVIDER list from its JSON asset during construction, so lookups are ready
 * immediately.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class InternetProvider extends JsonDataParser{
    public InternetProvider(Context context){
        super(context, DBJsonMapping.INTERNET_PROVIDER);
        this.loadData();
    }
}
