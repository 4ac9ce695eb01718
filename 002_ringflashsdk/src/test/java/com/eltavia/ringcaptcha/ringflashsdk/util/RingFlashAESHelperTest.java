/*
 * Checks RingFlashAESHelper through its static encrypt and decrypt. A round trip returns the text,
 * and two encryptions of one text differ, so the output is not a fixed function of key and text. A
 * secret decrypted with another key does not return the text.
 */
package com.eltavia.ringcaptcha.ringflashsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AES helper: what encrypt took, decrypt gives back. */
@RunWith(RobolectricTestRunner.class)
public class RingFlashAESHelperTest {
    static final String TEXT = "+12015550123";

    @Test
    public void decryptGivesBackWhatEncryptTook() {
        String secret = RingFlashAESHelper.encrypt("key", "+12015550123");
        assertNotEquals("+12015550123", secret);
        assertEquals("+12015550123", RingFlashAESHelper.decrypt("key", secret));
        // Empty input comes back as an empty string instead of being encrypted.
        assertEquals("", RingFlashAESHelper.encrypt("key", ""));
    }

    @Test
    public void equalTextsGiveDifferentSecrets() {
        assertNotEquals(RingFlashAESHelper.encrypt("key", TEXT), RingFlashAESHelper.encrypt("key", TEXT));
    }

    @Test
    public void eachKeyReadsOnlyItsOwnSecrets() {
        String first = RingFlashAESHelper.encrypt("key", TEXT);
        String second = RingFlashAESHelper.encrypt("other key", TEXT);
        assertEquals(TEXT, RingFlashAESHelper.decrypt("other key", second));
        assertEquals(TEXT, RingFlashAESHelper.decrypt("key", first));
        assertNotEquals(TEXT, RingFlashAESHelper.decrypt("key", second));
    }
}
