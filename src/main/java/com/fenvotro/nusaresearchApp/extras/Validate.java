package com.fenvotro.nusaresearchApp.extras;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static checks for form input. Apart from isValue, none of these guard against null, so callers
 * must pass non-null values.
 */
public class Validate {
    /**
     * A null string and an empty string are both treated as having no value. A string of only
     * spaces counts as a value.
     */
    public static boolean isValue(String val) {
        if (val == null || val.isEmpty()) {
            return false;
        }
        return true;
    }

    public static boolean isValue(Integer val) {
        if (val == null) {
            return false;
        }
        return true;
    }

    /**
     * @return whether the length of val is valid or not
     */
    public static boolean isValidMaxLenght(String val, int length) {
        // Throws NullPointerException on null. The limit is inclusive, so a value whose length
        // equals the limit passes.
        if (val.length() <= length) {
            return true;
        }
        return false;
    }

    public static boolean isValidPhoneNumber(String val) {
        Pattern pattern;
        Matcher matcher;

        // The prefix group is either empty or exactly seven zeros, followed by one of the listed
        // prefixes and then eight digits. matches() requires the whole string to fit, so any
        // spaces or a leading "+" cause rejection.
        final String PHONE_PATTERN = "^(?:|(0){7})(012|016|018|019|03|05|07|08|09)[0-9]{8}";
        pattern = Pattern.compile(PHONE_PATTERN);
        matcher = pattern.matcher(val);

        if (matcher.matches()) {
            return true;
        }

        return false;
    }

    /**
     * @return whether the length of val is valid or not
     */
    public static boolean isValidMinLenght(String val, int minLen) {
        // The limit is inclusive, so a value whose length equals minLen passes.
        if (val.length() >= minLen) {
            return true;
        }
        return false;
    }

    /**
     * Function check whether string is in array list or not
     *
     * @return true if value is greater than maxValue or strCompare is not in arr
     */
    public static boolean isMaxValueNotInStringArray(int value, String strCompare, int maxValue, String[] arr) {

        // Exceeding the value limit returns true before the array is checked. A null arr reaches
        // Arrays.asList and throws.
        if (value > maxValue) {
            return true;
        }
        List<String> list = Arrays.asList(arr);

        return !list.contains(strCompare);
    }

    /**
     * Function check whether string is in array list or not
     *
     * @return true if value is less than minValue or strCompare is not in arr
     */
    public static boolean isMinValueNotInStringArray(int value, String strCompare, int minValue, String[] arr) {

        // Falling below the value limit returns true before the array is checked.
        if (value < minValue) {
            return true;
        }
        List<String> list = Arrays.asList(arr);

        return !list.contains(strCompare);
    }


    /**
     * Function check whether d1 is not before d2
     *
     * @return whether d1 is not before d2
     */
    public static boolean compareDate(Date d1, Date d2) {
        // Equal dates count as "not before", so they return true.
        return !d1.before(d2);
    }

    public static boolean compareMinAge(Date d1, Date d2, int year) {
        int age = Utils.getYearBetweenDate(d1, d2);
        // The boundary is inclusive: with year = 17, an age of exactly 17 passes.
        return age >= year;
    }

    public static boolean isValidBirthday(Date birthday) {
        Date now = new Date();
        // A birthday at the current instant passes. Any time later than now fails.
        return !birthday.after(now);
    }

    public static boolean isValidMax(int val, int maxVal) {
        return val <= maxVal;
    }

    public static boolean isValidMin(int val, int minVal) {
        return val >= minVal;
    }
}
