/*
 * Shows the least a host needs. In onCreate it starts phone verification with fixed keys. Its
 * handler keeps the returned verification in a public field and prints its id and number, or
 * prints a cancel.
 */
package com.eltavia.ringcaptcha.example;

import android.app.Activity;
import android.os.Bundle;

import com.eltavia.ringcaptcha.RingcaptchaApplication;
import com.eltavia.ringcaptcha.RingcaptchaApplicationHandler;
import com.eltavia.ringcaptcha.RingcaptchaVerification;

/**
 * The shortest host app: it asks the widget to verify a number and prints what comes back.
 */
public class ExampleHostActivity extends Activity {
    /**
     * WidgetTestCase reuses these keys, and its server is set up to accept them.
     */
    public static final String APP_KEY = "test-app-key", SECRET_KEY = "test-secret-key";

    public RingcaptchaVerification verification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RingcaptchaApplication.verifyPhoneNumber(this, APP_KEY, SECRET_KEY, new RingcaptchaApplicationHandler() {
            @Override
            public void onSuccess(RingcaptchaVerification ringObj) {
                verification = ringObj;
                System.out.println("onSuccess: id " + ringObj.getID() + ", number " + ringObj.getPhoneNumber());
            }

            @Override
            public void onCancel() {
                System.out.println("onCancel");
            }
        });
    }
}
