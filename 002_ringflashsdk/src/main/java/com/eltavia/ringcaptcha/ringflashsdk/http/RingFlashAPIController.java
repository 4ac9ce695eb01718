/*
 * Sends the two server calls, a flash-call request and a check of the caller number, as POST
 * requests on a Volley queue, with every value in the URL query string and an empty JSON body.
 * Replies are parsed into RingFlashResponse, transport errors become plain exceptions, and both
 * are delivered to the given RingFlashAPIHandler from Volley's callbacks.
 */
package com.eltavia.ringcaptcha.ringflashsdk.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.eltavia.ringcaptcha.ringflashsdk.model.RingFlashCredentials;
import com.eltavia.ringcaptcha.ringflashsdk.model.RingFlashResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RingFlashAPIController {
    private Context context;
    private RequestQueue queue;

    private static final String API_URL = "https://api.ringcaptcha.com/";

    public RingFlashAPIController(Context context) {
        this.context = context;
        // One request queue per controller, built from the context passed here.
        queue = Volley.newRequestQueue(this.context);
    }

    /**
     * The API's base URL: the system property "ringcaptcha.api.url" where it is set, API_URL else.
     */
    public static String getApiUrl() {
        return System.getProperty("ringcaptcha.api.url", API_URL);
    }

    public void requestVoiceCall(RingFlashCredentials ringFlashCredentials, RingFlashAPIHandler handler) {
        // The app key goes into the path unencoded; all query values are URL-encoded.
        String url = getApiUrl() +
                ringFlashCredentials.getAppKey() +
                "/code/voice?secret_key=" + encode(ringFlashCredentials.getSecretKey()) +
                "&phone="+ encode(ringFlashCredentials.getPhoneNumber()) +
                "&flash=1&code=" + encode(ringFlashCredentials.getPin());

        sendPostRequest(url, handler);
    }

    public void requestVerification(RingFlashCredentials credentials, final String caller, RingFlashAPIHandler handler) {
        final String secretKey = credentials.getSecretKey();

        // Uses the same credentials as the call request, plus the caller number from the
        // interceptor and the shifted millisecond timestamp from getTimestamp.
        String url = getApiUrl() +
                credentials.getAppKey() +
                "/flash_verify?secret_key=" + encode(secretKey) +
                "&phone=" + encode(credentials.getPhoneNumber()) +
                "&code=" + encode(credentials.getPin()) +
                "&timestamp=" + getTimestamp() +
                "&caller=" + encode(caller);

        sendPostRequest(url, handler);
    }

    // Encodes a query parameter value; null is sent as "null"
    public static String encode(Object value) {
        String text = String.valueOf(value);
        try {
            // Every Java platform must support UTF-8, so the raw-text fallback is not expected to
            // run.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private String getTimestamp() {
        // Takes the current epoch milliseconds and shifts them back by the default zone's current
        // offset, daylight saving included. For a +5:30 zone the offset is 19,800,000 ms, giving
        // offsetHrs 5 and offsetMins 330 % 60 = 30, so the result is five and a half hours
        // earlier. A -3:00 zone gives -3 and moves it three hours later.
        Calendar calendar = Calendar.getInstance();

        // Get a TimeZone including timezone offset and daylight savings time adjustment.
        TimeZone timezone = calendar.getTimeZone();
        int offset = timezone.getRawOffset();
        if (timezone.inDaylightTime(new Date())) {
            offset = offset + timezone.getDSTSavings();
        }

        int offsetHrs = offset / 1000 / 60 / 60;
        int offsetMins = offset / 1000 / 60 % 60;

        calendar.add(Calendar.HOUR_OF_DAY, -(offsetHrs));
        calendar.add(Calendar.MINUTE, -(offsetMins));
        return calendar.getTime().getTime() + "";
    }

    private void sendPostRequest(final String url, final RingFlashAPIHandler handler) {

        // The body is empty; all request data travels in the URL.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RingFlashResponse ringFlashResponse =
                                RingFlashResponse.fromJson(response);
                        handler.onSuccess(ringFlashResponse);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the VolleyError's message is kept; its status code and response
                        // body are not passed on.
                        handler.onError(new Exception(error.getMessage()));
                    }
                }
        );

        addRequestToQueue(jsonObjectRequest);
    }

    private void addRequestToQueue(Request request) {
        queue.add(request);
    }

}
