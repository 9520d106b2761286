package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

/**
 * Loads the "news-paper" list at construction.
 */
public class NewsPaper extends JsonDataParser{

    public NewsPaper(Context context) {
        super(context, DBJsonMapping.NEWS_PAPER);
        this.loadData();
    }
}
