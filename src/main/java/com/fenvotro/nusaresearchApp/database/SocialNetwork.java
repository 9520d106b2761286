/*
 * Builds a JsonDataParser keyed to SOCIAL_NETWORKS and loads its data as soon as it is
 * constructed.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class SocialNetwork extends JsonDataParser {

    public SocialNetwork(Context context) {
        super(context, DBJsonMapping.SOCIAL_NETWORKS);
        loadData();
    }
}
