/*
 * Encrypts and decrypts strings with AES in CBC mode under one shared static key. The result is
 * text of the form Base64 ciphertext, a colon, then the Base64 IV. Both methods first force the
 * key to exactly 16 characters, and both return null on any failure, so callers must check for
 * null.
 */
package app.chat.store;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String aesKey = "YOUR_AES_KEY_HERE";

    public static String encrypt(String data) {
        try {
            // Pads a short key with '0' characters or cuts a long one to 16, so a 10-character key
            // gains six zeros. The static field itself is rewritten, so later calls skip this
            // step.
            if (aesKey.length() < 16) {
                int diff = 16 - aesKey.length();
                for (int i = 0; i < diff; i++) {
                    aesKey += "0";
                }
            } else if (aesKey.length() > 16) {
                aesKey = aesKey.substring(0, 16);
            }
            // A fresh random IV for each message; it travels with the text, as decrypt reads it.
            byte[] ivBytes = new byte[16];
            new SecureRandom().nextBytes(ivBytes);
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            // ISO-8859-1 yields one byte per character, so the 16-character key becomes a 16-byte
            // AES-128 key.
            SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes("ISO-8859-1"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(data.getBytes());
            return android.util.Base64.encodeToString(encrypted, Base64.DEFAULT) + ":" + android.util.Base64.encodeToString(ivBytes, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String data) {
        try {
            if (aesKey.length() < 16) {
                int diff = 16 - aesKey.length();
                for (int i = 0; i < diff; i++) {
                    aesKey += "0";
                }
            } else if (aesKey.length() > 16) {
                aesKey = aesKey.substring(0, 16);
            }
            // Without a colon, parts[1] throws, and the catch turns that into null.
            String[] parts = data.split(":");
            IvParameterSpec iv = new IvParameterSpec(android.util.Base64.decode(parts[1], Base64.DEFAULT));
            SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes("ISO-8859-1"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] original = cipher.doFinal(android.util.Base64.decode(parts[0], Base64.DEFAULT));
            return new String(original);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
