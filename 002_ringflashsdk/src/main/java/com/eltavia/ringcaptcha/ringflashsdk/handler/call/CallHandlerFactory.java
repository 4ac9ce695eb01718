package com.eltavia.ringcaptcha.ringflashsdk.handler.call;

import android.content.Context;
import android.os.Build;

public class CallHandlerFactory {

    public static CallHandler getCallHandler(Context context) {
        // API 26 (O) and above get the answering handler; older levels get the one that ends the
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new CallAcceptor(context);
        } else {
            return new CallDropper(context);
        }
    }
}
