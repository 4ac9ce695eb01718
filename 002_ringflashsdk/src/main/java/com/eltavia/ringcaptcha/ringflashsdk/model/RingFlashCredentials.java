/*
 * Holds the app key, secret key and phone number set by the caller, plus a four-digit pin
 * generated once per instance.
 */
package com.eltavia.ringcaptcha.ringflashsdk.model;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Wrapper for the credentials
 * required for validating user phone
 */
public class RingFlashCredentials {

    private String appKey;
    private String secretKey;
    private int pin;
    private String phoneNumber;

    public RingFlashCredentials() {
        Random rnd = new SecureRandom();
        // nextInt(9000) yields 0 to 8999, so the pin spans 1000 to 9999.
        pin = 1000 + rnd.nextInt(9000);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public int getPin() {
        return pin;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns the number without surrounding whitespace; setPhoneNumber must have been called with
     * a non-null value first, since trim is called on it.
     */
    public String getPhoneNumber() {
        return phoneNumber.trim();
    }
}
