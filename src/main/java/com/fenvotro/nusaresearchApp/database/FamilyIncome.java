/*
 * Loads the FAMILY_INCOME list from its JSON asset during construction, so lookups are ready
 * immediately.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class FamilyIncome extends JsonDataParser {
    public FamilyIncome(Context context){
        super(context, DBJsonMapping.FAMILY_INCOME);
        this.loadData();
    }
}
