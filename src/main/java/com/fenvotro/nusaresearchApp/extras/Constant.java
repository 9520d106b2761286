/*
 * String codes for statusMmCookie: "1" accepted, "0" denined, "-1" notJoined. Compare them with
 * equals.
 */
package com.fenvotro.nusaresearchApp.extras;

public class Constant {

    public static final class statusMmCookie {

        public final static String accepted = "1";
        public final static String denined = "0";
        public final static String notJoined = "-1";

    }
}
