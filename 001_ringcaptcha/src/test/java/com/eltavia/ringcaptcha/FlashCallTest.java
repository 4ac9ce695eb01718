/*
 * Starts flash verification, types a number and confirms the dialog, whose header reads the
 * calling text. Then ring simulates incoming calls to the intercepting screen. A call from the
 * expected number finishes the screen and reports the number, while any other caller shows an
 * error and leaves the screen open. The last test checks that interception delivers calls only
 * between a start and a stop, or until the given seconds have passed.
 */
package com.eltavia.ringcaptcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Flash-call verification in the widget, and its interception hooks. */
public class FlashCallTest extends WidgetTestCase {

    private CodeActivity waitForFlashCall(SetNumberActivity setNumber) throws Exception {
        awaitPreloader();
        view(setNumber, "textPhone").setText("2015550123");
        click(setNumber, "butOk");
        // In flash mode the header of the confirm dialog is set to the calling text.
        assertEquals(app.getString(R.string.wearecalling), dialogText("we_are_calling_you"));
        confirm();
        return open(CodeActivity.class);
    }

    @Test
    public void flashCallVerifiesTheNumber() throws Exception {
        RingcaptchaApplication.verifyPhoneNumberViaFlashCall(app, APP_KEY, SECRET_KEY, host);
        SetNumberActivity setNumber = open(SetNumberActivity.class);
        CodeActivity code = waitForFlashCall(setNumber);
        ring(api.flashCallerFor(US_NUMBER));
        // Verifying the caller is asynchronous, so the test waits until the screen finishes.
        await(code::isFinishing);
        returnTo(setNumber);

        assertNotNull(verified.getID());
        assertEquals(US_NUMBER, verified.getPhoneNumber());
    }

    @Test
    public void callFromAnotherNumberIsRefused() throws Exception {
        RingcaptchaApplication.verifyPhoneNumberViaFlashCall(app, APP_KEY, SECRET_KEY, host);
        CodeActivity code = waitForFlashCall(open(SetNumberActivity.class));
        ring("+12015550199");
        // A caller that is not the expected one gets the same key as a wrong code.
        assertError("ERROR_INVALID_PIN_CODE");
        assertFalse(code.isFinishing());
    }

    @Test
    public void interceptionReachesTheHandlerUntilStoppedOrTimedOut() throws Exception {
        startVerification(SECRET_KEY);
        List<String> callers = new ArrayList<>();
        RingcaptchaApplication.interceptCellularBroadcast(callers::add, 5);
        ring("+12015550111");
        RingcaptchaApplication.stopCellularBroadcastIntercepting();
        ring("+12015550112");
        RingcaptchaApplication.interceptCellularBroadcast(callers::add, 5);
        // Idling 5 s lets the second interception time out, so the third call is not delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ring("+12015550113");
        // Only the first call counts: the second came after the stop, and the third after the
        // timeout.
        assertEquals(1, callers.size());
        assertTrue(callers.contains("+12015550111"));
    }
}
