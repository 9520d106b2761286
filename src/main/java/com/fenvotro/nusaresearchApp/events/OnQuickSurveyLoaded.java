/*
 * Single-method callback that hands a QQuestion to its implementer through update.
 */
package com.fenvotro.nusaresearchApp.events;

import com.fenvotro.nusaresearchApp.pojo.QQuestion;

public interface OnQuickSurveyLoaded {

    void update(QQuestion qQuestion);

}
