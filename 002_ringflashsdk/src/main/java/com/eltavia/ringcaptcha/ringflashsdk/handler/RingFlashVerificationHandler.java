/*
 * Callbacks through which the SDK reports each stage: flash call requested or refused,
 * verification started, verified or failed, and errors.
 */
package com.eltavia.ringcaptcha.ringflashsdk.handler;

import com.eltavia.ringcaptcha.ringflashsdk.model.RingFlashResponse;

public interface RingFlashVerificationHandler {
    void onFlashCallRequested(RingFlashResponse flashCallResponse);
    void onFlashCallRequestedFailed(RingFlashResponse flashCallResponse);
    void onVerificationInitiated();
    void onVerified();
    void onVerificationFailed(RingFlashResponse verificationResponse);
    void onError(Exception e);
}
