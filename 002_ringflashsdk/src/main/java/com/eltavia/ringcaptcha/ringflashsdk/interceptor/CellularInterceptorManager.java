/*
 * Keeps one process-wide phone-state receiver and registers or unregisters it on a given Context.
 * Registering first runs the unregister path, then attaches the caller's handler, so a repeated
 * call with the same Context replaces the earlier registration. A delayed unregister can be
 * scheduled on a shared Handler, and the receiverRegistered flag keeps unregister from running
 * twice.
 */
package com.eltavia.ringcaptcha.ringflashsdk.interceptor;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

/**
 * Manager for cellular interception broadcast receiver
 * This manager object register/unregister a receiver
 */
public class CellularInterceptorManager {

    private static CellularInterceptorManager cellularInterceptorManager;
    /**
     * Shared by all delayed unregister tasks; unregistering calls removeCallbacksAndMessages(null)
     * on it, which drops every pending task posted to this Handler, not just one.
     */
    static Handler backgroundHandler = new Handler();

    private CellularBroadcastInterceptor cellularBroadcastInterceptor;
    private IntentFilter intentFilter;
    /**
     * True between a register and the next unregister, letting unregister skip unregisterReceiver
     * when nothing is registered.
     */
    private boolean receiverRegistered;

    //singleton
    private CellularInterceptorManager() {
        // The same receiver instance is reused across registrations, so its handler and caller
        // storage carry over between them.
        cellularBroadcastInterceptor = new CellularBroadcastInterceptor();
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CellularInterceptorManager getInstance() {
        if (cellularInterceptorManager == null) {
            cellularInterceptorManager = new CellularInterceptorManager();
        }
        return cellularInterceptorManager;
    }

    public void registerCellularBroadcastInterceptor(Context context, final RingFlashInterceptionHandler handler){
        unregisterCellularBroadcastInterceptor(context);
        cellularBroadcastInterceptor.setHandler(handler);
        // The permission argument limits delivery to broadcasters holding MODIFY_PHONE_STATE; a
        // null scheduler runs onReceive on the main thread.
        context.registerReceiver(cellularBroadcastInterceptor, intentFilter,
                Manifest.permission.MODIFY_PHONE_STATE, null);
        receiverRegistered = true;
    }

    /**
     * The delay is 1000 * durationSeconds milliseconds, e.g. 30 gives 30000; values above 2147483
     * overflow int.
     */
    public void unregisterCellularBroadcastInterceptorAfterDelay(final Context context, int durationSeconds){
        backgroundHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unregisterCellularBroadcastInterceptor(context);
            }
        }, 1000 * durationSeconds);
    }



    public void unregisterCellularBroadcastInterceptor(Context context){
        if(receiverRegistered){
            context.unregisterReceiver(cellularBroadcastInterceptor);
            receiverRegistered = false;
            // Runs only when a receiver was registered, and then drops every pending delayed
            // unregister posted to this Handler.
            backgroundHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Swaps the handler on the live receiver without registering it again.
     */
    public void setInterceptionHandler(RingFlashInterceptionHandler handler){
        cellularBroadcastInterceptor.setHandler(handler);
    }



    boolean isReceiverRegistered() {
        return receiverRegistered;
    }


}
