/*
 * Answers the call that is currently ringing through the system TelecomManager, an API available
 * from level 26.
 */
package com.eltavia.ringcaptcha.ringflashsdk.handler.call;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;

public class CallAcceptor implements CallHandler {

    private final Context context;

    CallAcceptor(Context context) {
        this.context = context;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public boolean handleCall() {
        // Returns false when the telecom service is unavailable; a SecurityException or any other
        // exception from acceptRingingCall is printed and swallowed, so it never reaches the
        // caller.
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager == null) {
                return false;
            }
            telecomManager.acceptRingingCall();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
