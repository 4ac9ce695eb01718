package com.eltavia.ringcaptcha.ringflashsdk.interceptor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.eltavia.ringcaptcha.ringflashsdk.handler.call.CallHandler;
import com.eltavia.ringcaptcha.ringflashsdk.handler.call.CallHandlerFactory;
import com.eltavia.ringcaptcha.ringflashsdk.model.MobilePhoneStorage;

/**
 *
 * Call broadcast interceptor implementation
 */
class CellularBroadcastInterceptor extends BroadcastReceiver{

    /**
     * Holds the number from the most recently handled broadcast. It can be replaced through
     * setNumberOfLastCallerStorage.
     */
    private MobilePhoneStorage numberOfLastCallerStorage = new MobilePhoneStorage();

    private RingFlashInterceptionHandler handler;

    /**
     * on Receive broadcasted phone state
     * in this method interception/handling of the call
     * is happening
     *
     * @param context
     * @param intent - change of phone state intent
     */
    public void onReceive(Context context, Intent intent) {

        //Check the set intent filter
        if (!intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            return;
        }

        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        //Only test broadcasts and ringing calls are processed
        if (isTest(intent) || stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

            // The number is stored before the call is ended, so onCallEnded reports the number
            // from this same broadcast. Test broadcasts also overwrite it, but they are neither
            // ended nor reported.
            saveCallerNumber(intent);

            // Check if this is not test
            if(!isTest(intent)){
                //end the call, then report the caller number
                handleCall(context);

                // The handler is set by CellularInterceptorManager before the receiver is
                // registered.
                handler.onCallEnded(numberOfLastCallerStorage.getLastCallerNumber());
            }

        }
    }

    private void saveCallerNumber(Intent intent) {
        String callerNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        numberOfLastCallerStorage.setLastCallerNumber(callerNumber);
    }

    /**
     * This method checks if this call is a test
     * by reading the "isTest" extra of the intent
     *
     * @param intent - broadcasted intent
     * @return true if test
     */
    private boolean isTest(Intent intent) {
        // A missing "isTest" extra reads as false.
        return intent.getExtras().getBoolean("isTest");
    }


    private void handleCall(Context context) {

        // The factory picks the CallHandler for this context. That handler is what ends the call.
        CallHandler callHandler = CallHandlerFactory.getCallHandler(context);
        callHandler.handleCall();

    }

    void setNumberOfLastCallerStorage(final MobilePhoneStorage numberOfLastCallerStorage) {
        this.numberOfLastCallerStorage = numberOfLastCallerStorage;
    }
     void setHandler(final RingFlashInterceptionHandler handler) {
        this.handler = handler;
    }


}
