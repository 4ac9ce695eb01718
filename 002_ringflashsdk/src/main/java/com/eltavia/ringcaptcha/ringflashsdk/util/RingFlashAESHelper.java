/*
 * Encrypts and decrypts strings with AES-CBC under a 256-bit key derived by hashing a password
 * with SHA-256. Both public methods first call generateKey, which caches the derived key and its
 * password in shared static fields, so repeated calls with the same password skip hashing.
 * Encryption emits URL-safe Base64 of a fresh random IV followed by the ciphertext, and decryption
 * splits that layout back apart.
 */
package com.eltavia.ringcaptcha.ringflashsdk.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RingFlashAESHelper {

    // A secret is the random IV followed by the AES-CBC ciphertext.
    private static final int IV_LENGTH = 16;
    /**
     * SHA-256 digest of keyPassword, always 32 bytes, so the cipher runs as AES-256.
     */
    private static byte[] key;
    private static String keyPassword;

    public static String encrypt(String key, String clearText) {
        // Null or empty text returns "" before any key work.
        if(clearText == null || clearText.equals(""))
            return "";
        generateKey(key);
        byte[] encryptedText = null;
        SecretKey secretKey = new SecretKeySpec(RingFlashAESHelper.key, "AES");
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] cipherText = cipher.doFinal(clearText.getBytes("UTF-8"));
            // copyOf places the IV first and grows the array to its full size, e.g. 5 text bytes
            // pad to 16 cipher bytes, giving 32 in total.
            encryptedText = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
            System.arraycopy(cipherText, 0, encryptedText, IV_LENGTH, cipherText.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Android's Base64 wraps long output with newlines, which are stripped to keep one line.
        return removeBreakLines(Base64.encodeToString(encryptedText, Base64.URL_SAFE));
    }

    private static String removeBreakLines(String string) {
        return string.replace("\n", "");
    }

    public static String decrypt(String key,String encryptedText) {
        generateKey(key);
        byte[] clearText = null;
        SecretKey secretKey = new SecretKeySpec(RingFlashAESHelper.key, "AES");
        try {
            byte[] secret = Base64.decode(encryptedText,Base64.URL_SAFE);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is read from the first 16 decoded bytes, and the rest is ciphertext.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(secret, 0, IV_LENGTH));
            clearText = cipher.doFinal(secret, IV_LENGTH, secret.length - IV_LENGTH);
            return new String(clearText, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as bad Base64 or a padding error from a wrong key, yields "".
        return "";
    }

    // The derived key is reused while the same password is given.
    private static void generateKey(String password){
        // Reuses the cached key only when the password is unchanged.
        if (key != null && password.equals(keyPassword)) return;
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-256");
            key = sha.digest(password.getBytes(Charset.forName("UTF-8")));
            keyPassword = password;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

}
