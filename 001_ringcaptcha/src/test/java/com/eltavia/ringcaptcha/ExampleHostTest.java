/*
 * Starts the example host activity, which opens the number screen with the United States
 * preselected. The test types a national number, confirms the full number in the dialog, enters
 * the code and returns to the number screen. It then checks that the host received an id and the
 * verified number.
 */
package com.eltavia.ringcaptcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.eltavia.ringcaptcha.example.ExampleHostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** SMS verification as a user runs it: the example host, a number typed, the code that came by SMS. */
public class ExampleHostTest extends WidgetTestCase {

    @Test
    public void hostReceivesTheVerifiedNumber() throws Exception {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        SetNumberActivity setNumber = open(SetNumberActivity.class);
        awaitPreloader();
        assertEquals("United States", view(setNumber, "nombrepais").getText().toString());
        assertEquals("+1", view(setNumber, "textDialingCode").getText().toString());
        assertNotNull(((ImageView) find(setNumber, "setNumberCountryIcon")).getDrawable());
        assertTrue(find(setNumber, "helpBtt").isShown());

        view(setNumber, "textPhone").setText("2015550123");
        // Formatting is applied as the user types.
        assertEquals("(201) 555-0123", view(setNumber, "textPhone").getText().toString());
        enterNumber(setNumber, "(201) 555-0123");
        // The confirm dialog shows "+1" joined to the bare digits, with the formatting removed.
        assertEquals("+12015550123", dialogText("confirmNumber"));
        CodeActivity code = open(CodeActivity.class);
        enterCode(code, US_NUMBER);
        returnTo(setNumber);

        assertTrue(setNumber.isFinishing());
        assertNotNull(host.verification.getID());
        assertEquals(US_NUMBER, host.verification.getPhoneNumber());
    }
}
