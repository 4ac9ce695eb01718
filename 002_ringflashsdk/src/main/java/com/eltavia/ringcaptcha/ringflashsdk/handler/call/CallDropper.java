/*
 * Ends the current call on devices below API 26 by invoking endCall on the telephony service's
 * internal interface.
 */
package com.eltavia.ringcaptcha.ringflashsdk.handler.call;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class CallDropper implements CallHandler {

    private final Context context;

    CallDropper(Context context) {
        this.context = context;
    }

    @Override
    public boolean handleCall() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // The hidden ITelephony interface is reached through reflection
            Class c = Class.forName(telephony.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            ITelephony telephonyService = (ITelephony) m.invoke(telephony);

            return telephonyService.endCall(); //End call here
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
