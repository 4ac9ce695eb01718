package com.eltavia.ringcaptcha.lib.handlers;

import com.eltavia.ringcaptcha.lib.models.RingcaptchaResponse;

/**
 * Outcome of one API request: a reply that is not an error, or the error with its key as message.
 */
public interface RingcaptchaHandler
{
	public void onSuccess(RingcaptchaResponse response);
	public void onError(Exception e);
}
