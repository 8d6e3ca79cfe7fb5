/*
 * Each getter reads, and each setter writes, one string under its own key in the private
 * "keystore_sp" preferences file, so separate instances share the same values.
 */
package com.dradazo.gbrowser.Utils.cryptor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps KeyStoreUtil's IV and RSA-wrapped AES key in the app's SharedPreferences.
 */
public class KeyStoreSpUtil {
    private static final String PREF_NAME = "keystore_sp";
    private static final String KEY_IV = "iv";
    private static final String KEY_AES = "aes_key";

    private final SharedPreferences sp;

    public KeyStoreSpUtil(Context context) {
        sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getIV() {
        return sp.getString(KEY_IV, "");
    }

    public void setIV(String iv) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // get right after it already sees the new value.
        sp.edit().putString(KEY_IV, iv).apply();
    }

    public String getAESKey() {
        return sp.getString(KEY_AES, "");
    }

    public void setAESKey(String aesKey) {
        sp.edit().putString(KEY_AES, aesKey).apply();
    }
}
