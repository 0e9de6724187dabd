// Replacement for the app's HTTP backend (the real one cannot be had): see BackendServer.
// The wire cipher of app.chat.store.AesCipher: AES/CBC/PKCS5, text = base64(data) + ":" + base64(iv).
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class WireCipher {
    // the key literal of app.chat.store.AesCipher, padded with '0' or cut to 16 chars as it does
    private static final String KEY = fit("YOUR_AES_KEY_HERE");

    private WireCipher() {
    }

    private static String fit(String key) {
        StringBuilder b = new StringBuilder(key);
        while (b.length() < 16) b.append('0');
        return b.substring(0, 16);
    }

    private static byte[] run(int mode, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.ISO_8859_1), "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /** Same text as android Base64.DEFAULT gives: 76-char lines, each ending in "\n". */
    private static String base64(byte[] data) {
        return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(data) + "\n";
    }

    public static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            return base64(run(Cipher.ENCRYPT_MODE, iv, plain.getBytes(StandardCharsets.UTF_8))) + ":" + base64(iv);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts with the IV the text carries; line breaks anywhere are ignored. Throws on bad text. */
    public static String decrypt(String text) throws Exception {
        String[] parts = text.replaceAll("\\s", "").split(":");
        Base64.Decoder d = Base64.getDecoder();
        return new String(run(Cipher.DECRYPT_MODE, d.decode(parts[1]), d.decode(parts[0])), StandardCharsets.UTF_8);
    }
}
