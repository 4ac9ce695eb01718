/*
 * Holds a verification result, the server id and full phone number, set only by the constructor;
 * isVerified returns true because the constructor always sets it.
 */
package com.eltavia.ringcaptcha;

public class RingcaptchaVerification {
    private String phoneNumber, id;
    private boolean verificationSuccessful;

    public RingcaptchaVerification(String _id, String _phoneNumber) {
        this.verificationSuccessful = true;
        this.id = _id;
        this.phoneNumber = _phoneNumber;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getID() {
        return this.id;
    }


    public boolean isVerified() {
        return this.verificationSuccessful;
    }

}
