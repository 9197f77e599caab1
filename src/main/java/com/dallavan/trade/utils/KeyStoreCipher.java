/*
 * checkKeyValidity must run before encrypt or decrypt, since both use the key field it sets. The
 * key is made once, stored as Base64 under "key" in the "cipher" preferences and read back on
 * every later check, so all instances share it.
 */
package com.dallavan.trade.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short texts such as the login token with an AES key of this app, kept in its private
 * preferences. The result is the Base64 of the 12 byte IV followed by the AES/GCM cipher text.
 */
public class KeyStoreCipher {
    private final SharedPreferences prefs;
    private SecretKeySpec key;

    public KeyStoreCipher(Context context) {
        prefs = context.getSharedPreferences("cipher", Context.MODE_PRIVATE);
    }

    /**
     * Creates the key on first use and loads it.
     */
    public void checkKeyValidity() {
        String stored = prefs.getString("key", "");
        if (stored.isEmpty()) {
            // 16 random bytes make an AES-128 key.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            stored = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // commit writes synchronously, so the key is stored before it is first used.
            prefs.edit().putString("key", stored).commit();
        }
        key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    public String encrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        // A fresh random IV on every call, as GCM needs for each encryption under one key; the
        // same text therefore encrypts differently each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        // The result is the text bytes plus a 16 byte tag: 20 bytes of text give 36, which is 48
        // with the IV and 64 Base64 characters.
        byte[] sealed = cipher.doFinal(text.getBytes());
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Throws when the text was not made by encrypt with this key.
     */
    public String decrypt(String encryptedText) throws GeneralSecurityException {
        byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 bytes are read as the IV; doFinal checks the tag over the rest before
        // returning the text.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12));
    }
}
