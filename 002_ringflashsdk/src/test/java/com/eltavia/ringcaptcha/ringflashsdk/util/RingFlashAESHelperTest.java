package com.eltavia.ringcaptcha.ringflashsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** F4: what encrypt took, decrypt gives back. */
@RunWith(RobolectricTestRunner.class)
public class RingFlashAESHelperTest {

    @Test
    public void decryptGivesBackWhatEncryptTook() {
        String secret = RingFlashAESHelper.encrypt("key", "+12015550123");
        assertNotEquals("+12015550123", secret);
        assertEquals("+12015550123", RingFlashAESHelper.decrypt("key", secret));
        assertEquals("", RingFlashAESHelper.encrypt("key", ""));
    }
}
