/*
 * Checks CellularInterceptorManager and its receiver directly, without the SDK. The manager is a
 * singleton that registers at most one receiver and removes it after a delay run on the main
 * looper. The receiver stores the caller of broadcasts marked as tests and hands only ringing
 * calls to its handler. CallHandlerFactory chooses the call handler by SDK level.
 */
package com.eltavia.ringcaptcha.ringflashsdk.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.eltavia.ringcaptcha.ringflashsdk.handler.call.CallAcceptor;
import com.eltavia.ringcaptcha.ringflashsdk.handler.call.CallDropper;
import com.eltavia.ringcaptcha.ringflashsdk.handler.call.CallHandlerFactory;
import com.eltavia.ringcaptcha.ringflashsdk.model.MobilePhoneStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The interceptor: the receiver's registration, and what it does with a call. */
@RunWith(RobolectricTestRunner.class)
public class CellularInterceptorManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a phone state broadcast; the isTest extra is what makes the receiver store the
     * number.
     */
    private static Intent phoneState(String state, String number, boolean test) {
        return new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number).putExtra("isTest", test);
    }

    @Test
    public void oneReceiverUntilTheDelayPasses() {
        CellularInterceptorManager manager = CellularInterceptorManager.getInstance();
        manager.registerCellularBroadcastInterceptor(app, number -> { });
        manager.registerCellularBroadcastInterceptor(app, number -> { });
        // Registering twice still leaves a single receiver.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
        // The delay is in seconds, as the looper times below show: the receiver is still
        // registered after 4 seconds and gone after 5.
        manager.unregisterCellularBroadcastInterceptorAfterDelay(app, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(manager.isReceiverRegistered());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(manager.isReceiverRegistered());
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void onlyRingingCallsAreHandledAndTestsAreStored() {
        List<String> handled = new ArrayList<>();
        MobilePhoneStorage storage = new MobilePhoneStorage();
        CellularBroadcastInterceptor interceptor = new CellularBroadcastInterceptor();
        interceptor.setNumberOfLastCallerStorage(storage);
        interceptor.setHandler(handled::add);

        // An idle state marked as a test is stored as the last caller, but it is not passed to the
        // handler.
        interceptor.onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+12015550111", true));
        assertEquals("+12015550111", storage.getLastCallerNumber());
        interceptor.onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+12015550112", false));
        interceptor.onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+12015550113", false));
        // Of the three broadcasts, only the ringing one reached the handler.
        assertEquals(1, handled.size());
        assertEquals("+12015550113", handled.get(0));
    }

    @Test
    public void callsAreAcceptedFromApi26AndDroppedBelow() {
        // The default Robolectric SDK level here is 26 or above, so the acceptor is chosen.
        assertTrue(CallHandlerFactory.getCallHandler(app) instanceof CallAcceptor);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static, so it is changed by reflection and restored in finally to keep the
        // value 25 out of later tests in the same run.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            assertTrue(CallHandlerFactory.getCallHandler(app) instanceof CallDropper);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
