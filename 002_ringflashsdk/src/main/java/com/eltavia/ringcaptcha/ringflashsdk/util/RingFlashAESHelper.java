package com.eltavia.ringcaptcha.ringflashsdk.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class RingFlashAESHelper {

    private static byte[] key;

    public static String encrypt(String key, String clearText) {
        if(clearText == null || clearText.equals(""))
            return "";
        generateKey(key);
        byte[] encryptedText = null;
        SecretKey secretKey = new SecretKeySpec(RingFlashAESHelper.key, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            encryptedText = cipher.doFinal(clearText.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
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
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            clearText = cipher.doFinal(Base64.decode(encryptedText,Base64.URL_SAFE));
            return new String(clearText, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // The derived key is computed once and reused for all later calls.
    private static void generateKey(String password){
        if (key != null) return;
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-256");
            key = sha.digest(password.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

}
