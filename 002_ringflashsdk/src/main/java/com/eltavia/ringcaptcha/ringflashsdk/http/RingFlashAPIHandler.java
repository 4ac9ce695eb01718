/*
 * Receives one parsed server reply through onSuccess, or a failure through onError.
 */
package com.eltavia.ringcaptcha.ringflashsdk.http;

import com.eltavia.ringcaptcha.ringflashsdk.model.RingFlashResponse;

public interface RingFlashAPIHandler {
    void onSuccess(RingFlashResponse response);
    void onError(Exception e);
}
