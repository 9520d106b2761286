/*
 * Loads the FAMILY_POSITION list from its JSON asset on construction; the constructor is visible
 * only inside this package.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class FamilyPosition extends JsonDataParser {
    FamilyPosition(Context context){
        super(context, DBJsonMapping.FAMILY_POSITION);
        this.loadData();
    }
}
