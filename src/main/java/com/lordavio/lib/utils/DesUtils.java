/*
 * Encrypts and decrypts strings with DES, with the key and the ciphertext both given as Base64
 * text. Each call builds its own key and cipher, so nothing is shared between calls, and the same
 * key string must be passed to both methods.
 */
package com.lordavio.lib.utils;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtils {


    public static String decrypt(String message, String key) throws Exception {
        byte[] bytesrc = Base64.decode(key, Base64.DEFAULT);
        // DESKeySpec uses the first 8 decoded key bytes and throws if fewer are present.
        DESKeySpec dks = new DESKeySpec(bytesrc);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = factory.generateSecret(dks);

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, securekey);

        byte[] retByte = cipher.doFinal(Base64.decode(message, Base64.DEFAULT));

        String retString = new String(retByte, "UTF-8");
        if (TextUtils.isEmpty(retString)) {
            return "";
        }
        // Line breaks are stripped from the plaintext too, so newlines in the original message do
        // not survive decryption.
        return retString.replaceAll("\r|\n", "");
    }

    public static String encrypt(String message, String key) throws Exception {
        key = key.replaceAll("\r|\n", "");
        byte[] bytesrc = Base64.decode(key, Base64.DEFAULT);

        DESKeySpec dks = new DESKeySpec(bytesrc);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = factory.generateSecret(dks);

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, securekey);

        byte[] retByte = cipher.doFinal(message.getBytes("UTF-8"));

        String encryData = Base64.encodeToString(retByte, Base64.DEFAULT);
        if (TextUtils.isEmpty(encryData)) {
            return "";
        }
        // Base64.DEFAULT wraps its output into lines; stripping them gives one-line text that
        // decrypt can take back.
        return encryData.replaceAll("\r|\n", "");
    }
}
