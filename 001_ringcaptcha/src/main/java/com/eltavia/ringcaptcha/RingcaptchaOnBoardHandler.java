/*
 * Onboarding callback: doOnboard receives numbers, doVerify falls back, onError gets a message.
 */
package com.eltavia.ringcaptcha;

import java.util.ArrayList;

public interface RingcaptchaOnBoardHandler {

    void doVerify();
    void doOnboard(ArrayList<String> numbers);
    void onError(String errorMessage);
}
