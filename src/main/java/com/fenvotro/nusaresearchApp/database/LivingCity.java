/*
 * Loads cities from their JSON asset, grouping each under its province through the "province-id"
 * field.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class LivingCity extends JsonDependentDataParser{


    public LivingCity(Context context){
        super(context, DBJsonMapping.LIVING_CITY);
        // This must run before loadData, because loadData reads each item's parent id using this
        // key.
        this.setDependentKey("province-id");
        this.loadData();
    }
}
