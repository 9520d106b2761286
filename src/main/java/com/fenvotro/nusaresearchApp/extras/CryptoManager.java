package com.fenvotro.nusaresearchApp.extras;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.fenvotro.nusaresearchApp.MyApplication;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

public class CryptoManager {

    /**
     * Method to detect what type shared preference retrieve
     * based on key value ( secret or unsecret)
     * @param key of data
     * @return SharedPreference
     */
    public static SharedPreferences getSharedPreferencesForKey(String key) {
        // Only keys listed in Keys.ARRAY_SECRET_PREFERENCES go to the encrypted file. Every other
        // key goes to the plain file, so a key must be read and written through the same route.
        if (Arrays.asList(Keys.ARRAY_SECRET_PREFERENCES).contains(key)) {
            return getSecretSharedPreferences();
        } else {
            return getUnsecretSharedPreferences();
        }
    }

    /**
     * Method to get sensitive SharedPreferences
     * @return SharedPreference
     */
    public static SharedPreferences getSecretSharedPreferences() {
        try {
            // Creates the AES-256 GCM master key in the Android keystore on first use and reuses
            // the same alias on later calls.
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            return EncryptedSharedPreferences.create(
                    "com.fenvotro.nusaresearchApp_preferences_scr",
                    masterKeyAlias,
                    MyApplication.getAppContext(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        }
        catch (GeneralSecurityException | IOException e) {
            // Crypto or IO failures are rethrown unchecked, so callers get a crash rather than a
            // fallback to the plain file.
            throw new RuntimeException(e);
        }
    }

    /**
     * Method to get unsensitive SharedPreferences
     * and it will share application data
     * @return SharedPreferences
     */
    public static SharedPreferences getUnsecretSharedPreferences() {
        // A separate file name from the encrypted store, so the two never mix.
        return MyApplication.getAppContext().getSharedPreferences("com.fenvotro.nusaresearchApp_preferences", Context.MODE_PRIVATE);
    }
}
