/*
 * Loads occupations from their JSON asset, grouping each under its career through the "career-id"
 * field.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class Occupation extends JsonDependentDataParser {
    public Occupation(Context context){
        super(context, DBJsonMapping.OCCUPATION);
        // This must run before loadData, because loadData reads each item's parent id using this
        // key.
        this.setDependentKey("career-id");
        this.loadData();
    }

}
