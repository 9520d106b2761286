/*
 * Builds a JSON-backed choice list for the card-provider key and loads it immediately on
 * construction.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class CardProvider extends JsonDataParser {

    public CardProvider(Context ctx) {
        super(ctx, DBJsonMapping.CARD_PROVIDER);
        this.loadData();
    }


}
