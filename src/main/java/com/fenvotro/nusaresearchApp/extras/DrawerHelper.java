/*
 * Names the grey and white drawable variants of the navigation drawer icons and converts between
 * them. getDrawerIcons gives the grey icons in drawer order. swicthIcon flips an icon to its other
 * color, so applying it twice returns the starting icon.
 */
package com.fenvotro.nusaresearchApp.extras;

import com.fenvotro.nusaresearchApp.R;

public class DrawerHelper {

    public final static int HOME = R.drawable.ic_home_grey600_24dp;
    public final static int SETTING = R.drawable.ic_settings_grey600_24dp;
    public final static int GAME = R.drawable.ic_games_grey600_24dp;
    public final static int ACCOUNT = R.drawable.ic_account_box_grey600_24dp;
    public final static int SURVEY_LIST = R.drawable.ic_list_grey600_24dp;
    public final static int SURVEY_RESULT = R.drawable.ic_done_all_grey600_24dp;
    public final static int INVITE_FRIEND = R.drawable.ic_group_add_grey600_24dp;
    public final static int HELP = R.drawable.ic_help_grey600_24dp;
    public final static int LOGOUT = R.drawable.ic_logout_grey600_24dp;
    public final static int EXCHANGE_POINT = R.drawable.ic_autorenew_grey600_24dp;

    public final static int HOME_WHITE = R.drawable.ic_home_white_24dp;
    public final static int SETTING_WHITE = R.drawable.ic_settings_white_24dp;
    public final static int GAME_WHITE = R.drawable.ic_games_white_24dp;
    public final static int ACCOUNT_WHITE = R.drawable.ic_account_box_white_24dp;
    public final static int SURVEY_LIST_WHITE = R.drawable.ic_list_white_24dp;
    public final static int SURVEY_RESULT_WHITE = R.drawable.ic_done_all_white_24dp;
    public final static int INVITE_FRIEND_WHITE = R.drawable.ic_group_add_white_24dp;
    public final static int HELP_WHITE = R.drawable.ic_help_white_24dp;
    public final static int LOGOUT_WHITE = R.drawable.ic_logout_white_24dp;
    public final static int EXCHANGE_POINT_WHITE = R.drawable.ic_autorenew_white_24dp;

    public final static int BLANK = R.drawable.ic_check_box_outline_blank_white_24dp;

    public final static int[] DIVIDER_POS = {1, 6, 7};

    /**
     * Builds a new array on each call, so callers may change it without affecting others. It holds
     * eight grey icons and leaves out SETTING and SURVEY_RESULT.
     */
    public static int[] getDrawerIcons() {
        return new int[]{HOME, ACCOUNT, SURVEY_LIST, EXCHANGE_POINT, INVITE_FRIEND, GAME, HELP, LOGOUT};
    }

    /**
     * Grey icons map to their white twin and white ones map back to grey, so
     * swicthIcon(swicthIcon(HOME)) is HOME. Any other value, BLANK included, gets 0.
     */
    public static int swicthIcon(int drawable) {
        switch (drawable) {
            case HOME:return HOME_WHITE;
            case ACCOUNT: return ACCOUNT_WHITE;
            case GAME: return GAME_WHITE;
            case INVITE_FRIEND: return INVITE_FRIEND_WHITE;
            case LOGOUT: return LOGOUT_WHITE;
            case SETTING: return  SETTING_WHITE;
            case SURVEY_LIST: return SURVEY_LIST_WHITE;
            case SURVEY_RESULT: return SURVEY_RESULT_WHITE;
            case EXCHANGE_POINT: return EXCHANGE_POINT_WHITE;
            case HELP: return HELP_WHITE;
            case HOME_WHITE:return  HOME;
            case ACCOUNT_WHITE: return  ACCOUNT;
            case GAME_WHITE: return GAME;
            case INVITE_FRIEND_WHITE: return INVITE_FRIEND;
            case LOGOUT_WHITE: return LOGOUT;
            case SETTING_WHITE: return SETTING;
            case SURVEY_LIST_WHITE: return SURVEY_LIST;
            case SURVEY_RESULT_WHITE: return SURVEY_RESULT;
            case HELP_WHITE: return HELP;
            case EXCHANGE_POINT_WHITE: return EXCHANGE_POINT;
        }
        // 0 is never a valid resource ID, so callers can detect an input that has no twin.
        return 0;
    }

}
