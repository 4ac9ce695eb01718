package com.eltavia.ringcaptcha;

/**
 * How a code reaches the phone: by SMS or by a voice call.
 */
public enum RingcaptchaService {
    SMS,
    VOICE
}
