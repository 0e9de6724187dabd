/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key held in one
 * shared static field. Each call first forces that field to exactly 16 characters. encrypt then
 * draws a fresh random IV and returns the Base64 ciphertext and the Base64 IV joined by ':'.
 * decrypt splits that form back apart. Both methods report any failure by printing the stack trace
 * and returning null.
 */
package app.config;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

   /**
    * The key is turned into bytes as ISO-8859-1, one byte per character, so 16 characters give a
    * 16-byte AES key. Padding or truncation rewrites this shared field in place, so later calls
    * see the adjusted value.
    */
   public static String key = "0123456789abcdef";

  /** Returns the Base64 ciphertext and the Base64 IV joined by ':', or null on failure. */
  public static String encrypt(String value)
  {
    Cipher cipher = null;
    try {
      // Example: a 13-character key gains three '0' characters, and a 20-character key keeps only
      // its first 16.
      if (key.length() < 16) {
        int numPad = 16 - key.length();

        for(int i = 0; i < numPad; i++){
          key += "0"; //0 pad to len 16 bytes
        }

      } else if (key.length() > 16) {

        key = key.substring(0, 16); //truncate to 16 bytes
      }

      byte[] iv = new byte[16];
      // A new random IV on each call makes the same plaintext encrypt differently each time. The
      // IV is shipped with the output so decrypt can rebuild it.
      new SecureRandom().nextBytes(iv);
      IvParameterSpec ivspec = new IvParameterSpec(iv);

      SecretKeySpec keyspec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");

      cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");

      cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

      // getBytes() here and new String(original) in decrypt both use the platform default charset,
      // so both ends must share it.
      byte[] encrypted = cipher.doFinal(value.getBytes());

      // Each part keeps the line breaks that Base64.DEFAULT adds, and decoding with the same flag
      // accepts them.
      return new String(android.util.Base64.encodeToString(encrypted, android.util.Base64.DEFAULT)) + ":" + new String(android.util.Base64.encodeToString(iv, android.util.Base64.DEFAULT));

    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }


  /** Decrypts a value in the "ciphertext:iv" form produced by {@link #encrypt}, or returns null on failure. */
  public static String decrypt(String encrypted)
  {
    try{
      if (key.length() < 16) {
        int numPad = 16 - key.length();

        for(int i = 0; i < numPad; i++){
          key += "0"; //0 pad to len 16 bytes
        }

      } else if (key.length() > 16) {
        key = key.substring(0, 16); //truncate to 16 bytes
      }

      // Input without ':' makes strings[1] throw, and the catch turns that into null. A wrong key
      // or IV usually fails in doFinal and also ends as null.
      String[] strings = encrypted.split(":");
      String value = strings[0];
      String iv = strings[1];
      IvParameterSpec ivspec = new IvParameterSpec(android.util.Base64.decode(iv, android.util.Base64.DEFAULT));

      SecretKeySpec keyspec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
      cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

      byte[] original_encoded = android.util.Base64.decode(value, android.util.Base64.DEFAULT);
      byte[] original = cipher.doFinal(original_encoded);

      return new String(original);
    } catch (Exception e){
      e.printStackTrace();
    }
    return null;
  }

}
