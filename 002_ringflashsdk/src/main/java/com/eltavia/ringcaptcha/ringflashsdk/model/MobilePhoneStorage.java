/*
 * Holds the most recent caller number in a mutable field that stays null until setLastCallerNumber
 * is called.
 */
package com.eltavia.ringcaptcha.ringflashsdk.model;

/**
 *
 * Storage for mobile phone number
 */
public class MobilePhoneStorage {
    private String lastCallerNumber;

    public String getLastCallerNumber() {
        return lastCallerNumber;
    }

    public void setLastCallerNumber(String lastCallerNumber) {
        this.lastCallerNumber = lastCallerNumber;
    }
}
