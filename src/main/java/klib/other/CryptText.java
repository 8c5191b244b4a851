/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding. Encrypt writes a
 * fresh random 16-byte IV, then the cipher body. Decrypt reads the IV back from those first 16
 * bytes, so it expects exactly that layout.
 */
package klib.other;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/* The protocol's symmetric cipher: AES/CBC with the project's fixed key; a random IV leads each cipher text. */
public class CryptText
{
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private static SecretKeySpec key() throws Exception
    {
        // The key is the first 16 bytes of the SHA-256 digest of a constant string. It is
        // therefore the same on every run, and AES runs with a 128-bit key.
        byte[] byHash = MessageDigest.getInstance("SHA-256").digest("klib.other.CryptText".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(byHash, 16), "AES");
    }

    public byte[] encrypt(byte[] byPlain) throws Exception
    {
        byte[] byIV = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(byIV);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(byIV));
        byte[] byBody = cipher.doFinal(byPlain);
        // copyOf keeps the IV in front and sizes the array for the body that follows. For example,
        // a 5-byte input pads to one 16-byte block, giving 16 + 16 = 32 bytes.
        byte[] byOut = Arrays.copyOf(byIV, IV_LENGTH + byBody.length);
        System.arraycopy(byBody, 0, byOut, IV_LENGTH, byBody.length);
        return byOut;
    }

    public byte[] decrypt(byte[] byCipher) throws Exception
    {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Input shorter than 16 bytes fails while the IV is built. A body that is not whole
        // blocks, or has bad padding, fails in doFinal.
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(byCipher, 0, IV_LENGTH));
        return cipher.doFinal(byCipher, IV_LENGTH, byCipher.length - IV_LENGTH);
    }
}
