package com.eltavia.ringcaptcha.ringflashsdk.interceptor;

/**
 *
 * Handling interface for Sdk user
 */
public interface RingFlashInterceptionHandler {

    /**
     * This methods is called during interception:
     * in the broadcast receiver after the state of
     * the call changed to "RINGING" and the call
     * has been handled by a class that implements
     * 'CallHandler' interface.
     * You can use number to make calculations etc.
     *
     * @param phoneNumber - a number which call is intercepted
     *                    -used for checking our phone number
     */
    void onCallEnded(String phoneNumber);
}
