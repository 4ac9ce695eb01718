/*
 * Builds each API call as a URL of the API base, the app key, a path and a query of encoded
 * values, and sends it through one Volley queue made on first use. post turns each JSON reply into
 * a RingcaptchaResponse and routes it by status; network failures become an Exception that carries
 * Volley's message. Sending a code stores the token and its expiry in preferences under keys
 * suffixed with the app key. Verifying reads that token and clears it on success, so a code must
 * be sent before verify has a token to send. isTokenActive combines the stored token with its
 * expiry time.
 */
package com.eltavia.ringcaptcha;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.eltavia.ringcaptcha.lib.handlers.RingcaptchaHandler;
import com.eltavia.ringcaptcha.lib.handlers.RingcaptchaSMSHandler;
import com.eltavia.ringcaptcha.lib.models.RingcaptchaResponse;
import com.eltavia.ringcaptcha.ringflashsdk.http.RingFlashAPIController;
import com.eltavia.ringcaptcha.ringflashsdk.http.RingFlashAPIHandler;
import com.eltavia.ringcaptcha.ringflashsdk.model.RingFlashCredentials;

import org.json.JSONObject;

import static com.eltavia.ringcaptcha.ringflashsdk.http.RingFlashAPIController.encode;

/**
 * Client of the verification API for the widget. Every request is a POST to the API URL with its
 * values in the query; a reply whose status is "ERROR" goes to onError with its message (an error
 * key such as "ERROR_INVALID_PIN_CODE"), any other reply to onSuccess. The session token of a
 * code request is kept in the "RC" preferences. Flash calls are handed on to RingFlashAPIController.
 */
public class RingcaptchaAPIController {

    /**
     * The app key is appended to both keys, so each app key keeps its own token and expiry in the
     * shared "RC" file.
     */
    private static final String TOKEN = "RCTK4";
    private static final String TOKEN_TIME = "RCTKTM4";

    /**
     * Static, so a single handler is shared by every controller instance.
     */
    private static RingcaptchaSMSHandler smsHandler;

    /**
     * Used by every call except executeHttpCaptcha, which takes its own appKey parameter.
     */
    private final String appKey;
    /**
     * Created by the first post and reused after that, so every request goes through the same
     * queue.
     */
    private RequestQueue queue;
    private RingFlashAPIController flashAPIController;

    public RingcaptchaAPIController(String appKey) {
        this.appKey = appKey;
    }

    public static void setSMSHandler(RingcaptchaSMSHandler handler) {
        smsHandler = handler;
    }

    /** Asks for the app's features and countries; the number is sent when known. */
    public void executeHttpCaptcha(Context context, String phone, RingcaptchaService service, RingcaptchaHandler handler, String secretKey, String appKey) {
        // With a null phone the query carries only the secret key; with "+12015550123" it also
        // carries "&phone=" and the encoded number.
        String query = "secret_key=" + encode(secretKey) + (phone == null ? "" : "&phone=" + encode(phone));
        // The path comes from the service name in lower case, so SMS gives "captcha/sms" and VOICE
        // gives "captcha/voice".
        post(context, appKey, "captcha/" + service.name().toLowerCase(), query, handler);
    }

    /** The numbers verified before from this device, with the features and countries. */
    public void getOnboardSettings(Context context, RingcaptchaHandler handler, String secretKey) {
        // The device id lets the server answer with the numbers that were verified on this device
        // before.
        post(context, appKey, "onboard", "secret_key=" + encode(secretKey) + "&device=" + encode(getDeviceId(context)), handler);
    }

    public void sendCaptchaCodeToNumberForWidget(final Context context, String phone, RingcaptchaService service, final RingcaptchaHandler handler, String secretKey) {
        String query = "secret_key=" + encode(secretKey) + "&phone=" + encode(phone);
        post(context, appKey, "code/" + service.name().toLowerCase(), query, new RingcaptchaHandler() {
            @Override
            public void onSuccess(RingcaptchaResponse response) {
                setToken(response.token, context);
                // Expiry is an absolute time in milliseconds: expires_in 300 stores now plus
                // 300000. A reply without expires_in gives 0, so the token counts as expired
                // almost at once. commit writes at once, so a verify right after reads the new
                // values.
                getPrefs(context).edit().putLong(TOKEN_TIME + appKey, System.currentTimeMillis() + 1000L * response.expiresIn).commit();
                handler.onSuccess(response);
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }

    /** Checks the code for the session token; a verified session's token is dropped. */
    public void verifyCaptchaWithCodeForWidget(final Context context, String code, final RingcaptchaHandler handler, String secretKey) {
        // The token is read when the call is made, so it is the one stored by the latest
        // successful send.
        String query = "secret_key=" + encode(secretKey) + "&token=" + encode(getPrefs(context).getString(TOKEN + appKey, null)) +
                "&code=" + encode(code) + "&device=" + encode(getDeviceId(context));
        post(context, appKey, "verify", query, new RingcaptchaHandler() {
            @Override
            public void onSuccess(RingcaptchaResponse response) {
                // The token is dropped only on success; after a wrong code the same token is sent
                // again on retry.
                setToken(null, context);
                handler.onSuccess(response);
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }

    public void requestVoiceCall(Context context, RingFlashCredentials credentials, RingFlashAPIHandler handler) {
        getFlashAPIController(context).requestVoiceCall(credentials, handler);
    }

    public void requestVerification(Context context, RingFlashCredentials credentials, String caller, RingFlashAPIHandler handler) {
        getFlashAPIController(context).requestVerification(credentials, caller, handler);
    }

    public void setToken(String token, Context context) {
        // Passing null makes SharedPreferences remove the key, so afterwards the token reads as
        // null.
        getPrefs(context).edit().putString(TOKEN + appKey, token).commit();
    }

    public boolean isTokenActive(Context context) {
        // Both a token and a future expiry are needed; before any send the expiry reads 0, so the
        // result is false.
        return getPrefs(context).getString(TOKEN + appKey, null) != null && getTokenExpirationTime(context) > System.currentTimeMillis();
    }

    public long getTokenExpirationTime(Context context) {
        return getPrefs(context).getLong(TOKEN_TIME + appKey, 0);
    }

    private RingFlashAPIController getFlashAPIController(Context context) {
        if (flashAPIController == null) {
            flashAPIController = new RingFlashAPIController(context);
        }
        return flashAPIController;
    }

    private static SharedPreferences getPrefs(Context context) {
        // The same private "RC" file serves every controller, with entries kept apart by the app
        // key suffix.
        return context.getSharedPreferences("RC", Context.MODE_PRIVATE);
    }

    private static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void post(Context context, String appKey, String path, String query, final RingcaptchaHandler handler) {
        if (queue == null) {
            // Taking the application context means the queue does not keep an activity alive.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // Example: a verify call becomes the API URL, then the app key,
        // "/verify?secret_key=…&token=…&code=…&device=…".
        String url = RingFlashAPIController.getApiUrl() + appKey + "/" + path + "?" + query;
        // The body is an empty JSON object, so the server sees every value only in the query.
        queue.add(new JsonObjectRequest(Request.Method.POST, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        RingcaptchaResponse response = RingcaptchaResponse.fromJson(json);
                        // Only a status of "ERROR", in any letter case, counts as failure; a reply
                        // with no status goes to onSuccess. For
                        // {"status":"ERROR","message":"ERROR_INVALID_PIN_CODE"}, onError receives
                        // an Exception with that key as its message.
                        if ("ERROR".equalsIgnoreCase(response.status)) {
                            handler.onError(new Exception(response.message));
                        } else {
                            handler.onSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The message of a Volley error can be null, and it is passed on as it is.
                        handler.onError(new Exception(error.getMessage()));
                    }
                }));
    }
}
