/*
 * Drives the onboarding flow from start to finish on Robolectric. Each test first verifies zero,
 * one or two numbers through RingcaptchaAPIController, so that the server's onboard reply lists
 * them for this device. It then starts onboarding and opens each screen the widget launches. One
 * known number goes straight to the code screen, and several are offered masked in a spinner. No
 * known number, or a failed onboard request, leads to manual entry. The verified number finally
 * reaches the host handler from WidgetTestCase.
 */
package com.eltavia.ringcaptcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.eltavia.ringcaptcha.lib.handlers.RingcaptchaHandler;
import com.eltavia.ringcaptcha.lib.models.RingcaptchaResponse;
import com.eltavia.ringcaptcha.standin.ApiStandIn;
import com.eltavia.ringcaptcha.widget.utils.Utils;

import org.junit.Test;

/** Onboarding with the numbers verified before from this device. */
public class OnboardTest extends WidgetTestCase {
    static final String UK_NUMBER = "+447400123456";

    /** Verifies a number from this device through the API controller, as an earlier run did. */
    private void knownNumber(String number) throws Exception {
        final RingcaptchaAPIController controller = new RingcaptchaAPIController(APP_KEY);
        // A one-element array is used because the anonymous handler can only change a captured
        // variable through an effectively final reference.
        final boolean[] done = new boolean[1];
        final RingcaptchaHandler verified = new RingcaptchaHandler() {
            @Override
            public void onSuccess(RingcaptchaResponse response) {
                done[0] = true;
            }

            // Errors are ignored, so a failed send or verify leaves done false and the following
            // await fails with "timed out".
            @Override
            public void onError(Exception e) {
            }
        };
        controller.sendCaptchaCodeToNumberForWidget(app, number, RingcaptchaService.SMS, verified, SECRET_KEY);
        await(() -> done[0]);
        // Cleared so that the next await waits for the verify reply instead of passing at once on
        // the send reply.
        done[0] = false;
        // Reads the code the server logged for this number during the send above.
        controller.verifyCaptchaWithCodeForWidget(app, api.codeSentTo(number), verified, SECRET_KEY);
        await(() -> done[0]);
    }

    private OnboardActivity startOnboarding(String secretKey) throws Exception {
        // The "4321" pin is what noKnownNumberOpensManualEntry later reads back through
        // getSchemePin.
        RingcaptchaApplication.onboard(app, APP_KEY, secretKey, "4321", host);
        return open(OnboardActivity.class);
    }

    @Test
    public void oneKnownNumberGoesStraightToTheCode() throws Exception {
        knownNumber(US_NUMBER);
        OnboardActivity onboard = startOnboarding(SECRET_KEY);
        // With a single known number no choice is shown, and the code screen opens directly; its
        // result is then handed back to the onboard screen.
        enterCode(open(CodeActivity.class), US_NUMBER);
        returnTo(onboard);
        assertEquals(US_NUMBER, verified.getPhoneNumber());
        assertTrue(onboard.isFinishing());
    }

    private OnboardActivity startWithTwoKnownNumbers() throws Exception {
        knownNumber(US_NUMBER);
        knownNumber(UK_NUMBER);
        OnboardActivity onboard = startOnboarding(SECRET_KEY);
        // The onboard reply arrives asynchronously, so the layout is checked only after the
        // preloader dialog has closed.
        awaitPreloader();
        assertTrue(shown(onboard, "onboardLayout"));
        return onboard;
    }

    @Test
    public void severalKnownNumbersAreOfferedMasked() throws Exception {
        OnboardActivity onboard = startWithTwoKnownNumbers();
        Spinner spinner = (Spinner) onboard.findViewById(Utils.intIDFromResource(onboard, "numbersSpinner", "id"));
        assertEquals(2, spinner.getCount());
        // The spinner order is not assumed, so the masked UK number may sit at either position.
        assertTrue(Utils.hidePhoneNumber(UK_NUMBER).equals(spinner.getItemAtPosition(0)) || Utils.hidePhoneNumber(UK_NUMBER).equals(spinner.getItemAtPosition(1)));
        spinner.setSelection(spinner.getItemAtPosition(0).equals(Utils.hidePhoneNumber(UK_NUMBER)) ? 0 : 1);
        await(() -> view(onboard, "butOk").isEnabled());

        click(onboard, "butOk");
        enterCode(open(CodeActivity.class), UK_NUMBER);
        returnTo(onboard);
        assertEquals(UK_NUMBER, verified.getPhoneNumber());
    }

    @Test
    public void cantFindVerifiesAnotherNumber() throws Exception {
        OnboardActivity onboard = startWithTwoKnownNumbers();
        click(onboard, "cantfindTextView");
        verifyAnotherNumber(onboard);
    }

    /** Manual entry in onboard mode verifies a new number; the onboard screen ends the flow. */
    private void verifyAnotherNumber(OnboardActivity onboard) throws Exception {
        SetNumberActivity setNumber = open(SetNumberActivity.class);
        // Kept because opening CodeActivity below overwrites opened, and returnTo(onboard) needs
        // this intent to match onboard's request for a result.
        Intent manualEntry = opened;
        assertEquals(OnboardActivity.LAUNCH_SETNUMBERINTENT, opened.getIntExtra("requestCode", 0));
        // Onboard mode shows in two places: the requestCode extra and the request code passed to
        // startActivityForResult.
        assertEquals(OnboardActivity.LAUNCH_SETNUMBERINTENT, shadowOf(onboard).getNextStartedActivityForResult().requestCode);

        // The SIM country is set to US in setUp, so these ten digits become "+12015550124".
        enterNumber(setNumber, "2015550124");
        enterCode(open(CodeActivity.class), "+12015550124");
        // CodeActivity's result goes to SetNumberActivity, which then finishes.
        returnTo(setNumber);
        assertTrue(setNumber.isFinishing());
        opened = manualEntry;
        returnTo(onboard);
        assertEquals("+12015550124", verified.getPhoneNumber());
        assertTrue(onboard.isFinishing());
    }

    @Test
    public void noKnownNumberOpensManualEntry() throws Exception {
        OnboardActivity onboard = startOnboarding(SECRET_KEY);
        open(SetNumberActivity.class);
        // With no known numbers, manual entry starts in plain mode without a requestCode, and the
        // onboard screen finishes instead of waiting for a result.
        assertFalse(opened.hasExtra("requestCode"));
        assertTrue(onboard.isFinishing());
        assertEquals("4321", RingcaptchaApplication.getSchemePin());
    }

    @Test
    public void errorOpensManualEntryInOnboardMode() throws Exception {
        // The server rejects this secret, so the onboard request fails.
        OnboardActivity onboard = startOnboarding("another-secret");
        open(SetNumberActivity.class);
        assertEquals(OnboardActivity.LAUNCH_SETNUMBERINTENT, opened.getIntExtra("requestCode", 0));
        // Unlike the no-numbers case, the onboard screen stays open to receive the manual entry's
        // result.
        assertFalse(onboard.isFinishing());
    }

    @Test
    public void manualEntryAfterAnErrorEndsTheFlow() throws Exception {
        // The onboard settings fail with no server; the number is then verified against a new one.
        api.stop();
        OnboardActivity onboard = startOnboarding(SECRET_KEY);
        // Waits until the failed request has led to a started activity before a server is
        // available again.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        api = new ApiStandIn(APP_KEY, SECRET_KEY, "V", "us");
        // Port 0 yields a new port, so the URL property must be set again. The api field now holds
        // this server, so teardown stops this one.
        System.setProperty("ringcaptcha.api.url", api.start(0));
        verifyAnotherNumber(onboard);
    }
}
