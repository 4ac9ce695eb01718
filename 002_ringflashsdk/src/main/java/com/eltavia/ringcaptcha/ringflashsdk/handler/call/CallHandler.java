/*
 * A single action taken on a call; the result says whether it succeeded.
 */
package com.eltavia.ringcaptcha.ringflashsdk.handler.call;

public interface CallHandler {
    boolean handleCall();
}
