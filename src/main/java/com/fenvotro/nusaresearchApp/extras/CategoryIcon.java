/*
 * Turns a numeric category ID into the drawable resource ID of that category's icon, with a
 * fallback icon for IDs it does not know. The constants only name R.drawable resources, and
 * getIconByCateID picks among them with one switch.
 */
package com.fenvotro.nusaresearchApp.extras;

import com.fenvotro.nusaresearchApp.R;

public class CategoryIcon {

    public static final int IC_HOUSE = R.drawable.ic_house;
    public static final int IC_INVEST = R.drawable.ic_invest_finance;
    public static final int IC_SELF = R.drawable.ic_self;
    public static final int IC_FOOD_DRINK = R.drawable.ic_food_drink;
    public static final int IC_MOBILE= R.drawable.ic_mobile;
    public static final int IC_EQUIP_APP = R.drawable.ic_equip_app;
    public static final int IC_TREND = R.drawable.ic_trend;
    public static final int IC_TRAVEL = R.drawable.ic_travel;
    public static final int IC_FAMILY = R.drawable.ic_family;
    public static final int IC_IT = R.drawable.ic_it_electronic;
    public static final int IC_LOVE = R.drawable.ic_love;
    public static final int IC_LIFE = R.drawable.ic_lifestyle;
    public static final int IC_JOB = R.drawable.ic_job;
    public static final int IC_FASHION = R.drawable.ic_fashion;
    public static final int IC_COMPUTER = R.drawable.ic_computer;
    public static final int IC_EDUCATION = R.drawable.ic_education;
    public static final int IC_SPORT = R.drawable.ic_sport;
    public static final int IC_SHOPPING = R.drawable.ic_shopping;
    public static final int IC_ENTERTAINMENT = R.drawable.ic_entertainment;
    public static final int IC_BUSINESS = R.drawable.ic_business;
    public static final int IC_VINARESEARCH = R.drawable.ic_vinaresearch;

    /**
     * Picks the icon by exact ID match. IDs with no case fall to the default, including 0, 12, 13,
     * 16, 17, negatives and anything above 18. Example: 8 gives IC_IT and 12 gives
     * IC_VINARESEARCH.
     */
    public static int getIconByCateID(int categoryID) {
        int iconRes;
        switch (categoryID) {
            case 8: iconRes = IC_IT; break;
            case 9: iconRes = IC_EQUIP_APP; break;
            // 18 has no body and falls through to case 1, so both IDs share IC_TREND.
            case 18:
            case 1: iconRes = IC_TREND; break;
            case 2: iconRes = IC_LIFE; break;
            case 6: iconRes = IC_TRAVEL; break;
            case 4: iconRes = IC_INVEST; break;
            case 3: iconRes = IC_FASHION; break;
            case 7: iconRes = IC_SPORT; break;
            case 14: iconRes = IC_FAMILY; break;
            case 5: iconRes = IC_ENTERTAINMENT; break;
            case 10: iconRes = IC_EDUCATION; break;
            case 11: iconRes = IC_JOB; break;
            case 15: iconRes = IC_BUSINESS; break;
            // Unmatched IDs raise no error and map to IC_VINARESEARCH, so the result is always one
            // of the named drawables.
            default: iconRes = IC_VINARESEARCH;
        }
        return iconRes;
    }
}
