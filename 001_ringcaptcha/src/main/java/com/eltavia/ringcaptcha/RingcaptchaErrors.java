/*
 * Verification error codes whose toString gives a readable message, falling back to the constant's
 * name for ERROR.
 */
package com.eltavia.ringcaptcha;

public enum RingcaptchaErrors {
    ERROR,
    ERROR_INVALID_SITE_KEY,
    ERROR_INVALID_SECRET_KEY,
    ERROR_SESSION_EXPIRED,
    ERROR_INVALID_NUMBER_LENGTH,
    ERROR_INVALID_NUMBER,
    ERROR_COUNTRY_NOT_SUPPORTED,
    ERROR_INVALID_PIN_CODE;

    @Override
    public String toString() {
        // super.toString() yields the constant's name, so each branch matches one constant:
        // ERROR_SESSION_EXPIRED gives "Your session has expired.", while ERROR, matching none,
        // returns "ERROR".
        String error = super.toString();

        if (error.equals(ERROR_COUNTRY_NOT_SUPPORTED.name())) {
            return "Country not supported.";
        } else if (error.equals(ERROR_INVALID_NUMBER.name())) {
            return "Invalid number.";
        } else if (error.equals(ERROR_INVALID_NUMBER_LENGTH.name())) {
            return "Invalid number length.";
        } else if (error.equals(ERROR_INVALID_SECRET_KEY.name())) {
            return "Invalid secret key. This Widget is not used correctly.";
        } else if (error.equals(ERROR_INVALID_SITE_KEY.name())) {
            return "Invalid site key.";
        } else if (error.equals(ERROR_SESSION_EXPIRED.name())) {
            return "Your session has expired.";
        } else if (error.equals(ERROR_INVALID_PIN_CODE.name())) {
            return "Invalid PIN number.";
        } else {
            return error;
        }
    }
}
