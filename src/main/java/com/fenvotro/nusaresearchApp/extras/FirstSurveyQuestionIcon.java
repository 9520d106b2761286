/*
 * Maps a numeric question code to an illustration drawable through one switch in getIconByCateID,
 * with a generic fallback icon. Each named constant is returned for at least one code, two of them
 * for a pair of codes.
 */
package com.fenvotro.nusaresearchApp.extras;

import com.fenvotro.nusaresearchApp.R;

public class FirstSurveyQuestionIcon {

    public static final int IC_FULLNAME = R.drawable.brain;
    public static final int IC_USERNAME = R.drawable.login;
    public static final int IC_BIRTHDATE = R.drawable.balloons;
    public static final int IC_POSITION = R.drawable.reunion;
    public static final int IC_STUDY_LEVEL = R.drawable.books;
    public static final int IC_CAREER = R.drawable.networking;
    public static final int IC_OCCUPATION = R.drawable.doctor;
    public static final int IC_PROVINCE = R.drawable.national_monument_jakarta;
    public static final int IC_LIVING_CITY = R.drawable.cityscape;
    public static final int IC_DETAIL_ADDRESS = R.drawable.placeholder;
    public static final int IC_HOME_MODEL = R.drawable.house;
    public static final int IC_CARD_PROVIDER= R.drawable.wifi_signal;
    public static final int IC_NUMBER_CHILD = R.drawable.children;
    public static final int IC_NUMBER_MOBILE = R.drawable.smartphone;
    public static final int IC_NUMBER_FAMILY = R.drawable.family;
    public static final int IC_INDIVIDUAL_INCOME = R.drawable.change;
    public static final int IC_FAMILY_INCOME = R.drawable.strongbox;
    public static final int IC_HOME_PHONE = R.drawable.domestic_phone;
    public static final int IC_BANK_ACCOUNT = R.drawable.bank;
    public static final int IC_NUMBER_CAR = R.drawable.car;
    public static final int IC_NUMBER_MOTOR = R.drawable.motorbike;
    public static final int IC_MARRIED_STATUS = R.drawable.wedding_rings;
    public static final int IC_GENDER = R.drawable.genders;
    public static final int IC_KTP = R.drawable.id_card;

    /**
     * Every code from 0 to 26 has a case except 11. Code 11 and any other value fall to the
     * default icon. Example: 9 gives IC_CARD_PROVIDER, and 11 gives R.drawable.ic_vinaresearch.
     */
    public static int getIconByCateID(int categoryID) {
        int iconRes;
        switch (categoryID) {
            case 9: iconRes = IC_CARD_PROVIDER; break;
            case 2: iconRes = IC_STUDY_LEVEL; break;
            case 15: iconRes = IC_HOME_PHONE; break;
            case 10: iconRes = IC_NUMBER_CHILD; break;
            case 16: iconRes = IC_BANK_ACCOUNT; break;
            case 12: iconRes = IC_NUMBER_FAMILY; break;
            case 6: iconRes = IC_LIVING_CITY; break;
            case 5: iconRes = IC_PROVINCE; break;
            case 14: iconRes = IC_FAMILY_INCOME; break;
            case 4: iconRes = IC_OCCUPATION; break;
            case 7: iconRes = IC_DETAIL_ADDRESS; break;
            case 17: iconRes = IC_NUMBER_CAR; break;
            case 18: iconRes = IC_NUMBER_MOTOR; break;
            case 3: iconRes = IC_CAREER; break;
            case 1: iconRes = IC_POSITION; break;
            case 13: iconRes = IC_INDIVIDUAL_INCOME; break;
            case 21: iconRes = IC_FULLNAME; break;
            // 20 has no body and falls through to 23, so both codes share IC_USERNAME.
            case 20:
            case 23: iconRes = IC_USERNAME; break;
            case 25: iconRes = IC_BIRTHDATE; break;
            case 0: iconRes = IC_MARRIED_STATUS; break;
            // 19 has no body and falls through to 22, so both codes share IC_NUMBER_MOBILE.
            case 19:
            case 22: iconRes = IC_NUMBER_MOBILE; break;
            case 24: iconRes = IC_GENDER; break;
            case 8: iconRes = IC_HOME_MODEL; break;
            case 26: iconRes = IC_KTP; break;
            // This fallback is the same R.drawable.ic_vinaresearch that CategoryIcon names
            // IC_VINARESEARCH, so unknown codes in both lookups show one icon.
            default: iconRes = R.drawable.ic_vinaresearch; break;
        }
        return iconRes;
    }
}
