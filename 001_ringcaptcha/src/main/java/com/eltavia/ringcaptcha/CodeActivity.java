/*
 * Shows the code entry screen for the number that RingcaptchaApplication holds, and a verified
 * code or a verified flash call leads to verified(). Every request first shows a preloader that
 * cannot be cancelled and stores it in dialog; the reply callback dismisses it and then shows the
 * error key or moves on. The call-me button stays disabled until the stored expire date passes.
 * Each successful send, by SMS or voice, starts that wait again. In flash mode, onCreate starts
 * call interception and onDestroy stops it, so the listener only lives as long as the screen.
 */
package com.eltavia.ringcaptcha;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eltavia.ringcaptcha.ringflashsdk.http.RingFlashAPIHandler;
import com.eltavia.ringcaptcha.ringflashsdk.interceptor.RingFlashInterceptionHandler;
import com.eltavia.ringcaptcha.ringflashsdk.model.RingFlashResponse;
import com.eltavia.ringcaptcha.widget.utils.Utils;

/**
 * Code screen: the code typed is verified for the stored number. Opened for result; a verified
 * code sets finishAll, so the screen that opened it ends the flow. With "requestCode"
 * OnboardActivity.LAUNCH_CODEINTENT the SMS code is sent as it opens; with "flash" the incoming
 * call is intercepted and its caller verified.
 * Back returns without finishing the flow.
 */
public class CodeActivity extends BaseActivity
{
	/**
	 * Length of the interception window; FlashCallTest shows that a call after the given seconds
	 * no longer reaches the handler.
	 */
	public static final int SECONDS_TO_INTERCEPT = 60;

	private EditText codeText;
	private Button btnverify;
	private Button btncallme;
	/**
	 * Holds the preloader of the latest request; each request overwrites it, and the reply
	 * callbacks dismiss whatever it holds at that moment.
	 */
	private Dialog dialog;
	/**
	 * Set once in onCreate; onDestroy reads it, so only a screen that started interception stops
	 * it.
	 */
	private boolean flash;
	/**
	 * Created while the activity is built on the main thread, so it posts to the main looper; it
	 * carries only the call-me timer, so clearing all its callbacks cancels that timer.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		prepareLayout(Utils.intIDFromResource(this, "activity_code", "layout"));
		setTitleText(RingcaptchaApplication.getLongPhoneNumber());
		showBackButton();

		codeText = (EditText)findViewById(Utils.intIDFromResource(this, "textCode", "id"));
		btnverify = (Button)findViewById(Utils.intIDFromResource(this, "butVerify", "id"));
		btnverify.setOnClickListener(new VerifyButtonListener());
		btncallme = (Button)findViewById(Utils.intIDFromResource(this, "butCallMe", "id"));
		btncallme.setOnClickListener(new CallMeButtonListener());
		// Only visibility follows the _callme flag; the enable timer below runs either way.
		btncallme.setVisibility(RingcaptchaApplication._callme ? View.VISIBLE : View.GONE);
		// Runs again in CodeSentHandler after each successful send, which disables the button
		// until the expire date read then.
		scheduleCallMe();

		Bundle extras = getIntent().getExtras();
		// Without extras the screen neither intercepts calls nor sends a code; it waits for a code
		// that was already sent.
		flash = extras != null && extras.getBoolean("flash");
		if (flash) {
			RingcaptchaApplication.interceptCellularBroadcast(new FlashCallListener(), SECONDS_TO_INTERCEPT);
		} else if (extras != null && extras.getInt("requestCode") == OnboardActivity.LAUNCH_CODEINTENT) {
			dialog = Utils.emptyPreloader(this);
			RingcaptchaApplication.sendCaptchaCodeToNumberForWidget(new CodeSentHandler());
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cancels a pending call-me enable so it cannot reach the button after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		if (flash) {
			RingcaptchaApplication.stopCellularBroadcastIntercepting();
		}
		super.onDestroy();
	}

	/**
	 * "call me" is offered once the date that setExpireDate stored has passed.
	 */
	private void scheduleCallMe()
	{
		btncallme.setEnabled(false);
		// Removing the earlier timer leaves at most one enable pending when a resend reschedules.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				btncallme.setEnabled(true);
			}
		}, Math.max(0, RingcaptchaApplication.getExpireDate() - System.currentTimeMillis()));
	}

	private void verified()
	{
		// Lets the opening screen see that the whole flow is done, not just this screen.
		RingcaptchaApplication.setFinishAll(true);
		setResult(RESULT_OK);
		finish();
	}

	private class VerifyButtonListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			dialog = Utils.emptyPreloader(CodeActivity.this);
			RingcaptchaApplication.verifyCaptchaWithCodeForWidget(new RingcaptchaAPIHandler() {
				@Override
				public void onSuccess() {
					dialog.dismiss();
					verified();
				}

				@Override
				public void onError(String errorMessage) {
					dialog.dismiss();
					showErrroMessage(errorMessage);
				}
			}, codeText.getText().toString());
		}
	}

	private class CallMeButtonListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			dialog = Utils.emptyPreloader(CodeActivity.this);
			// The voice request shares CodeSentHandler with the SMS send, so both restart the
			// call-me wait on success.
			RingcaptchaApplication.sendCaptchaCodeToNumberForWidgetVoice(new CodeSentHandler());
		}
	}

	private class CodeSentHandler implements RingcaptchaAPIHandler
	{
		@Override
		public void onSuccess() {
			dialog.dismiss();
			scheduleCallMe();
		}

		@Override
		public void onError(String errorMessage) {
			dialog.dismiss();
			showErrroMessage(errorMessage);
		}
	}

	private class FlashCallListener implements RingFlashInterceptionHandler
	{
		@Override
		public void onCallEnded(String phoneNumber) {
			RingcaptchaApplication.verifyFlashCallForWidget(phoneNumber, new RingFlashAPIHandler() {
				@Override
				public void onSuccess(RingFlashResponse response) {
					// On a false status the server's message is shown, or the key
					// "ERROR_DEFAULT_MESSAGE" when it sent none; the screen stays open in both
					// cases.
					if (response.checkStatus()) {
						verified();
					} else {
						showErrroMessage(response.getMessage() == null ? "ERROR_DEFAULT_MESSAGE" : response.getMessage());
					}
				}

				@Override
				public void onError(Exception e) {
					showErrroMessage(e.getMessage() == null ? "ERROR_DEFAULT_MESSAGE" : e.getMessage());
				}
			});
		}
	}
}
