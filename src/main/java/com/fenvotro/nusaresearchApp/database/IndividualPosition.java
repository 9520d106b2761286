/*
 * Loads the POSITION list from its JSON asset during construction, so lookups are ready
 * immediately.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class IndividualPosition extends JsonDataParser {
    public IndividualPosition(Context context){
        super(context, DBJsonMapping.POSITION);
        this.loadData();
    }
}
