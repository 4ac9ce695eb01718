/*
 * Each test starts a verification with a secret key and drives the screens through the base class
 * helpers. It then checks the error key shown, whether a screen is finishing, or the values stored
 * in preferences. Replies arrive asynchronously, so the tests wait with await or by idling the
 * main looper before asserting. The last test works only on stored state and opens no screen.
 */
package com.eltavia.ringcaptcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.eltavia.ringcaptcha.lib.handlers.RingcaptchaHandler;
import com.eltavia.ringcaptcha.lib.models.RingcaptchaResponse;
import com.eltavia.ringcaptcha.ringflashsdk.model.RingFlashResponse;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** The error paths of SMS verification, a code by voice, the widget settings and the stored state. */
public class CodeVerificationTest extends WidgetTestCase {

    @Test
    public void wrongCodeShowsInvalidPin() throws Exception {
        enterNumber(startVerification(SECRET_KEY), "2015550123");
        CodeActivity code = open(CodeActivity.class);
        view(code, "textCode").setText("0000");
        click(code, "butVerify");
        // A wrong code shows the server's key; the screen stays open because verified() never
        // runs.
        assertError("ERROR_INVALID_PIN_CODE");
        assertFalse(code.isFinishing());
    }

    @Test
    public void invalidNumbersShowInvalidNumber() throws Exception {
        SetNumberActivity setNumber = startVerification(SECRET_KEY);
        // Sixteen digits, one more than the 15 that Utils.ValidPhoneNumber accepts.
        view(setNumber, "textPhone").setText("1234567890123456");
        click(setNumber, "butOk");
        assertError("ERROR_INVALID_NUMBER");

        // Five digits is the lowest count ValidPhoneNumber accepts, yet ERROR_INVALID_NUMBER still
        // shows, and no screen opens.
        enterNumber(setNumber, "12345");
        assertError("ERROR_INVALID_NUMBER");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongSecretKeyShowsItsError() throws Exception {
        enterNumber(startVerification("another-secret"), "2015550123");
        assertError("ERROR_INVALID_SECRET_KEY");
    }

    @Test
    public void backCancels() throws Exception {
        SetNumberActivity setNumber = startVerification(SECRET_KEY);
        setNumber.onBackPressed();
        assertTrue(setNumber.isFinishing());
        // Back on the number screen finishes it and reports exactly one cancel.
        assertEquals(1, cancels);
    }

    @Test
    public void callMeSendsTheCodeByVoice() throws Exception {
        SetNumberActivity setNumber = startVerification(SECRET_KEY);
        enterNumber(setNumber, "2015550123");
        CodeActivity code = open(CodeActivity.class);
        View callMe = find(code, "butCallMe");
        assertTrue(shown(code, "butCallMe"));
        // The button starts disabled; idling the main looper 30 s runs the delayed enable from
        // scheduleCallMe.
        assertFalse(callMe.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(callMe.isEnabled());

        click(code, "butCallMe");
        // A successful voice send reschedules the wait, which disables the button again; the wait
        // is awaited because the reply is asynchronous.
        await(() -> !callMe.isEnabled());
        enterCode(code, US_NUMBER);
        returnTo(setNumber);
        assertEquals(US_NUMBER, verified.getPhoneNumber());
    }

    @Test
    public void captchaGivesTheAppsCountriesAndFeatures() throws Exception {
        startVerification(SECRET_KEY);
        // Six countries, matching the six codes in the countries string asserted below, with "us"
        // first.
        assertEquals(6, RingcaptchaApplication.getCountries().length());
        assertEquals("us", RingcaptchaApplication.getCountries().getItem(0).getCode());

        final RingcaptchaResponse[] reply = new RingcaptchaResponse[1];
        RingcaptchaApplication.captcha(app, new RingcaptchaHandler() {
            @Override
            public void onSuccess(RingcaptchaResponse response) {
                reply[0] = response;
            }

            @Override
            public void onError(Exception e) {
            }
        });
        await(() -> reply[0] != null);
        assertEquals("us,gb,gg,je,im,ar", reply[0].countries);
        assertEquals("V", reply[0].features);
    }

    @Test
    public void storedStateLivesInThePreferences() throws Exception {
        RingcaptchaApplication.clearPrefs(app);
        RingcaptchaApplication.savePhoneNumber(US_NUMBER);
        assertEquals(US_NUMBER, RingcaptchaApplication.getPrefsPhoneNumber());
        long before = System.currentTimeMillis();
        // retry_in 30 stores an expire date at least 30000 ms after the time taken just before.
        RingcaptchaApplication.setExpireDate(RingFlashResponse.fromJson(new JSONObject("{\"status\":\"SUCCESS\",\"retry_in\":30}")));
        assertTrue(RingcaptchaApplication.getExpireDate() >= before + 30000);
        RingcaptchaApplication.clearPrefs();
        assertNull(RingcaptchaApplication.getPrefsPhoneNumber());
        // After clearing, the expire date reads 0, which scheduleCallMe turns into an immediate
        // enable.
        assertEquals(0L, (long) RingcaptchaApplication.getExpireDate());
    }
}
