/*
 * Parses two JSON replies with RingFlashResponse.fromJson. In the first, status is "Success" and
 * retry_in is the string "30", yet it is read as the int 30; with no token in the JSON, getToken
 * is null. In the second, status is "ERROR" and the message is kept. checkStatus is true for
 * mixed-case success and false for the error.
 */
package com.eltavia.ringcaptcha.ringflashsdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Replies: the fields of a reply, and its status in any case. */
@RunWith(RobolectricTestRunner.class)
public class RingFlashResponseTest {

    @Test
    public void fieldsAreReadAndStatusPassesInAnyCase() throws Exception {
        RingFlashResponse response = RingFlashResponse.fromJson(new JSONObject(
                "{\"status\":\"Success\",\"id\":\"v1\",\"phone\":\"+12015550123\",\"retry_in\":\"30\",\"expires_in\":300}"));
        assertTrue(response.checkStatus());
        assertEquals("v1", response.getId());
        assertEquals("+12015550123", response.getPhone());
        assertEquals(30, response.getRetry_in());
        assertEquals(300, response.getExpires_in());
        assertNull(response.getToken());

        RingFlashResponse error = RingFlashResponse.fromJson(new JSONObject("{\"status\":\"ERROR\",\"message\":\"ERROR_INVALID_PIN_CODE\"}"));
        assertFalse(error.checkStatus());
        assertEquals("ERROR_INVALID_PIN_CODE", error.getMessage());
    }
}
