/*
 * Keeps one boolean flag in a SharedPreferences file named by fileName and opened with mode. The
 * flag is written under the key fileName, so readFromPreference returns it only when given that
 * same key.
 */
package com.fenvotro.nusaresearchApp.extras;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstTime {
    private final String fileName;
    private final Context context;
    private final int mode;
    /**
     * Never assigned, so it stays false, which is the result for an absent key.
     */
    private boolean defaultValue;

    public FirstTime(Context context, String fileName, int mode){
        this.fileName = fileName;
        this.mode = mode;
        this.context = context;
    }
    public void saveToPreference(final boolean value){
        SharedPreferences sharedPref = context.getSharedPreferences(fileName,mode);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(fileName, value);
        editor.apply();
    }

    public boolean readFromPreference(String key){
        SharedPreferences sharedPref = context.getSharedPreferences(fileName,mode);
        return sharedPref.getBoolean(key,defaultValue);
    }
}
