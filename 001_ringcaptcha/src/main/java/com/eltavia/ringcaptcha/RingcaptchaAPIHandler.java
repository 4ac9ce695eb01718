/*
 * Callback for an API call: onSuccess, or onError with a message.
 */
package com.eltavia.ringcaptcha;

public interface RingcaptchaAPIHandler
{
	public void onSuccess();
	public void onError(String errorMessage);
}
