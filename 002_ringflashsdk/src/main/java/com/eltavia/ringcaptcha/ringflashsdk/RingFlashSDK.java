/*
 * Runs a flash-call phone verification: a builder collects the context, keys, phone number and a
 * result handler, and verify() asks the server to place a call to the phone, then listens for that
 * call through a cellular interceptor. When the interceptor reports that the call ended, the
 * caller number is sent back to the server for checking, and every outcome goes to the
 * verification handler. Interception starts only after a successful call request, and stops on the
 * verification reply, on an error, or after a timed delay.
 */
package com.eltavia.ringcaptcha.ringflashsdk;

import android.content.Context;
import android.os.Build;

import com.eltavia.ringcaptcha.ringflashsdk.handler.RingFlashVerificationHandler;
import com.eltavia.ringcaptcha.ringflashsdk.http.RingFlashAPIController;
import com.eltavia.ringcaptcha.ringflashsdk.http.RingFlashAPIHandler;
import com.eltavia.ringcaptcha.ringflashsdk.interceptor.CellularInterceptorManager;
import com.eltavia.ringcaptcha.ringflashsdk.interceptor.RingFlashInterceptionHandler;
import com.eltavia.ringcaptcha.ringflashsdk.model.RingFlashCredentials;
import com.eltavia.ringcaptcha.ringflashsdk.model.RingFlashResponse;
import com.eltavia.ringcaptcha.ringflashsdk.util.RingFlashPermissionChecker;

public class RingFlashSDK {

    private Context context;
    private RingFlashCredentials ringFlashCredentials;
    private RingFlashVerificationHandler handler;
    private RingFlashAPIController ringFlashAPIController;
    private CellularInterceptorManager cellularInterceptorManager;

    /**
     * Seconds the interceptor stays registered after a successful call request before the delayed
     * stop unregisters it.
     */
    private static final int SECONDS_TO_INTERCEPT = 60;

    /**
     * Private so that instances come only through builder().
     */
    private RingFlashSDK() {}

    public static Builder builder() {
        // Builder is an inner class, so the SDK object is created first and the Builder writes
        // straight into its fields; build() then returns that same object.
        return new RingFlashSDK().new Builder();
    }

    /**
     * The permission check runs before any network request, so a missing permission fails without
     * contacting the server. On a thrown exception it unregisters the interceptor and reports to
     * the handler. Only an exception whose class is exactly SecurityException, not a subclass, is
     * rethrown. Errors from the queued requests arrive later through callbacks, not here.
     */
    public void verify() throws SecurityException {
        try {
            performSecurityCheck(context);
            requestCallFromRingCaptcha();
        } catch (Exception e) {
            stopCellularBroadcastIntercepting();
            handler.onError(e);
            if (e.getClass() == SecurityException.class) {
                throw e;
            }
        }
    }

    private void requestCallFromRingCaptcha() {
        // Handles the verification reply: interception is stopped before the status is judged, so
        // it ends whether verification passed, failed or errored.
        RingFlashAPIHandler ringFlashAPIHandler = new RingFlashAPIHandler() {
            @Override
            public void onSuccess(RingFlashResponse response) {
                stopCellularBroadcastIntercepting();
                if (checkResponse(response)) {
                    handler.onVerified();
                } else {
                    handler.onVerificationFailed(response);
                }
            }

            @Override
            public void onError(Exception exception) {
                stopCellularBroadcastIntercepting();
                handler.onError(exception);
            }
        };

        // Called by the interceptor with the number of the caller whose call ended; forwards it
        // with the same credentials, then reports onVerificationInitiated as soon as the request
        // is queued, before any reply.
        final RingFlashInterceptionHandler ringFlashInterceptionHandler = new RingFlashInterceptionHandler() {
            @Override
            public void onCallEnded(String callerNumber) {
                ringFlashAPIController.requestVerification(ringFlashCredentials, callerNumber, ringFlashAPIHandler);
                handler.onVerificationInitiated();
            }
        };

        // First step, asking the server to place the flash call. Only a "success" status starts
        // interception and schedules its stop after SECONDS_TO_INTERCEPT; a non-success status or
        // a request error leaves no interceptor registered.
        ringFlashAPIController.requestVoiceCall(ringFlashCredentials, new RingFlashAPIHandler() {
            @Override
            public void onSuccess(RingFlashResponse response) {
                if (checkResponse(response)) {
                    handler.onFlashCallRequested(response);
                    startCellularBroadcastIntercepting(ringFlashInterceptionHandler);
                    scheduleStopOfCellularBroadcastIntercepting();
                } else {
                    handler.onFlashCallRequestedFailed(response);
                }
            }

            @Override
            public void onError(Exception exception) {
                handler.onError(exception);
            }
        });
    }

    private boolean checkResponse(RingFlashResponse response) {
        // The comparison ignores case, so "Success" and "SUCCESS" both pass; any other status
        // counts as failure.
        return response.getStatus().toLowerCase().equals("success");
    }

    public void startCellularBroadcastIntercepting(RingFlashInterceptionHandler handler) {
        cellularInterceptorManager.registerCellularBroadcastInterceptor(context, handler);
    }

    public void stopCellularBroadcastIntercepting() {
        cellularInterceptorManager.unregisterCellularBroadcastInterceptor(context);
    }

    public void scheduleStopOfCellularBroadcastIntercepting() {
        // Uses the default of SECONDS_TO_INTERCEPT, 60 seconds.
        scheduleStopOfCellularBroadcastIntercepting(SECONDS_TO_INTERCEPT);
    }

    public void scheduleStopOfCellularBroadcastIntercepting(int seconds) {
        cellularInterceptorManager.unregisterCellularBroadcastInterceptorAfterDelay(context, seconds);
    }

    private void performSecurityCheck(Context context) {
        // Runtime permissions exist only from API 23 (M), so on older devices no check runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RingFlashPermissionChecker ringFlashPermissionChecker = new RingFlashPermissionChecker();
            ringFlashPermissionChecker.performSecurityCheck(context);
        }
    }

    public RingFlashCredentials getRingFlashCredentials() {
        // Returns the live credentials object the Builder filled, not a copy, so changes through
        // its setters affect later requests.
        return ringFlashCredentials;
    }

    public class Builder {
        /**
         * Every Builder starts from fresh credentials and takes the interceptor manager from
         * CellularInterceptorManager.getInstance().
         */
        private Builder() {
            ringFlashCredentials = new RingFlashCredentials();
            cellularInterceptorManager = CellularInterceptorManager.getInstance();
        }

        public Builder setContext(Context context) {
            // Each setter validates at once and throws IllegalArgumentException, so a bad value
            // fails at the call that supplies it.
            if (!validateContext(context)) {
                throw new IllegalArgumentException("Context can not be null!");
            }
            RingFlashSDK.this.context = context;
            return this;
        }

        public Builder setAppKey(String appKey) {
            // Null, empty and blank keys are rejected, e.g. "  " trims to length 0; an accepted
            // key is stored untrimmed.
            if (!validateAppKey(appKey)) {
                throw new IllegalArgumentException("Invalid APP_KEY provided!");
            }
            ringFlashCredentials.setAppKey(appKey);
            return this;
        }

        public Builder setSecretKey(String secretKey) {
            if (!validateApiKey(secretKey)) {
                throw new IllegalArgumentException("Invalid SECRET_KEY provided!");
            }
            ringFlashCredentials.setSecretKey(secretKey);
            return this;
        }

        public Builder setHandler(RingFlashVerificationHandler handler) {
            if (!validateHandler(handler)) {
                throw new IllegalArgumentException("RingFlashVerificationHandler can not be null!");
            }
            RingFlashSDK.this.handler = handler;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            // Not validated; a null number reaches the query string as "null" through encode.
            ringFlashCredentials.setPhoneNumber(phoneNumber);
            return this;
        }

        public Builder setAPIController(RingFlashAPIController ringFlashAPIController) {
            // Optional; without it build() creates a controller from the context.
            RingFlashSDK.this.ringFlashAPIController = ringFlashAPIController;
            return this;
        }

        public RingFlashSDK build() {
            // Repeats the checks because a setter may never have been called. The controller is
            // created after validation, so it always gets a non-null context.
            if (!validateFields()) {
                throw new IllegalArgumentException("Please, provide context, APP_KEY, SECRET_KEY, phone and handler");
            }
            if (ringFlashAPIController == null) {
                ringFlashAPIController = new RingFlashAPIController(context);
            }
            return RingFlashSDK.this;
        }

        private boolean validateFields() {
            // Checks context, both keys and handler; the phone number is not among them.
            return validateContext(context) && validateApiKey(ringFlashCredentials.getSecretKey()) &&
                validateAppKey(ringFlashCredentials.getAppKey()) && validateHandler(handler);
        }

        private boolean validateContext(Context context) {
            return context != null;
        }

        private boolean validateApiKey(String apiKey) {
            return apiKey != null && apiKey.trim().length() != 0;
        }

        private boolean validateAppKey(String appKey) {
            return appKey != null && appKey.trim().length() != 0;
        }

        private boolean validateHandler(RingFlashVerificationHandler handler) {
            return handler != null;
        }
    }
}
