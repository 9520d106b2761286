/*
 * Loads the E_NEWS_PAPER list from its JSON asset during construction, so getData and lookups work
 * right away.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class ENewsPaper extends JsonDataParser{

    public ENewsPaper(Context context) {
        super(context, DBJsonMapping.E_NEWS_PAPER);
        this.loadData();
    }
}
