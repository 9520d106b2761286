/*
 * Loads the INCOME list from its JSON asset during construction, so lookups are ready immediately.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class IndividualIncome extends JsonDataParser {
    public IndividualIncome(Context context){
        super(context, DBJsonMapping.INCOME);
        this.loadData();
    }
}
