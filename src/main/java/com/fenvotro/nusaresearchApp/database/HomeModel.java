/*
 * Loads the HOME_MODEL list from its JSON asset when built with a context alone.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class HomeModel extends JsonDataParser{

    public HomeModel(Context context){
        super(context, DBJsonMapping.HOME_MODEL);
        this.loadData();
    }

    /**
     * This package-private constructor takes any key but does not load, so the caller must call
     * loadData before any lookup.
     */
    HomeModel(Context context, String key){
        super(context, key);
    }
}
