/*
 * Maps an invite option's position to its drawable resource id.
 */
package com.fenvotro.nusaresearchApp.extras;

import com.fenvotro.nusaresearchApp.R;

public class IconInvite {
    public static final int FRIEND_LIST = R.drawable.ic_group_red;
    public static final int SEND_MAIL = R.drawable.ic_mail_green;
    public static final int COPY_LINK = R.drawable.ic_link_yellow;
    public static final int SHARE = R.drawable.ic_share_blue;

    /**
     * Positions 0 to 3 give the friend list, mail, link and share icons in that order; any other
     * index, such as 4 or -1, falls back to ic_vinaresearch.
     */
    public static int getIconByOrder(int index) {
        switch (index) {
            case 3:
                return SHARE;
            case 2:
                return COPY_LINK;
            case 1:
                return SEND_MAIL;
            case 0:
                return FRIEND_LIST;
        }
        return R.drawable.ic_vinaresearch;
    }
}
