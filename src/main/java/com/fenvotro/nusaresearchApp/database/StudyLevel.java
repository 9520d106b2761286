/*
 * Builds a JsonDataParser for STUDY_LEVEL that loads on construction.
 */
package com.fenvotro.nusaresearchApp.database;

import android.content.Context;

public class StudyLevel extends JsonDataParser {

    public StudyLevel(Context context) {
        super(context, DBJsonMapping.STUDY_LEVEL);
        loadData();
    }

    /**
     * Accepts any key and skips loadData, so the caller must trigger loading.
     */
    StudyLevel(Context context, String key) {
        super(context, key);
    }
}
