/*
 * Callback receiving the verification result from finish() or a cancellation.
 */
package com.eltavia.ringcaptcha;

public interface  RingcaptchaApplicationHandler {

    void onSuccess(RingcaptchaVerification ringObj);
    void onCancel();

}
