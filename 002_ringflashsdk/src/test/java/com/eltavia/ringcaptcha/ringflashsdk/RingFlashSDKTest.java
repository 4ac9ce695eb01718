/*
 * Tests the flash SDK from its builder through a flash call. Each test builds the SDK against a
 * fresh local server, and every handler callback appends its event name to one list. That list is
 * compared once it reaches the expected size. A flash call is imitated by broadcasting a ringing
 * PHONE_STATE intent from the caller number the server recorded. The order requested, initiated,
 * then verified or failed is what the SDK does with that broadcast.
 */
package com.eltavia.ringcaptcha.ringflashsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.eltavia.ringcaptcha.ringflashsdk.handler.RingFlashVerificationHandler;
import com.eltavia.ringcaptcha.ringflashsdk.model.RingFlashResponse;
import com.eltavia.ringcaptcha.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Building the SDK, and flash verification against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RingFlashSDKTest {
    static final String PHONE = "+12015550123";

    /**
     * Each callback appends its name, so a test checks the order of the calls as well as which
     * ones came.
     */
    private final List<String> events = new ArrayList<>();
    private final RingFlashVerificationHandler handler = new RingFlashVerificationHandler() {
        public void onFlashCallRequested(RingFlashResponse response) { events.add("requested"); }
        public void onFlashCallRequestedFailed(RingFlashResponse response) { events.add("requestFailed"); }
        public void onVerificationInitiated() { events.add("initiated"); }
        public void onVerified() { events.add("verified"); }
        public void onVerificationFailed(RingFlashResponse response) { events.add("failed"); }
        public void onError(Exception e) { events.add("error"); }
    };
    private Application app;
    private ApiStandIn api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = new ApiStandIn("app-key", "secret-key", "", "");
        // Each test gets its own server on a free port, and this property points the SDK at it.
        System.setProperty("ringcaptcha.api.url", api.start(0));
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private RingFlashSDK sdk(String secretKey) {
        return RingFlashSDK.builder().setContext(app).setAppKey("app-key").setSecretKey(secretKey)
                .setPhoneNumber(PHONE).setHandler(handler).build();
    }

    private void awaitEvents(String... expected) throws InterruptedException {
        // Stops after enough events came or after about ten seconds (1000 rounds of 10 ms). It
        // then compares the whole list, so an extra or missing event fails the test.
        for (int i = 0; i < 1000 && events.size() < expected.length; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList(expected), events);
    }

    private void ring(String caller) {
        // Unlike WidgetTestCase.ring, this does not idle the looper; awaitEvents does that
        // afterwards.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, caller), Manifest.permission.MODIFY_PHONE_STATE);
    }

    private void verifyWithPermissions(String secretKey) {
        // Permissions are granted only here, so missingPermissionIsAnError runs without them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        sdk(secretKey).verify();
    }

    @Test
    public void builderRequiresEachValue() {
        // Each line leaves out one required value: context, app key, secret key, then handler. The
        // last line shows that a blank app key is refused by its setter before build.
        assertThrows(IllegalArgumentException.class, () -> RingFlashSDK.builder().setAppKey("a").setSecretKey("s").setHandler(handler).build());
        assertThrows(IllegalArgumentException.class, () -> RingFlashSDK.builder().setContext(app).setSecretKey("s").setHandler(handler).build());
        assertThrows(IllegalArgumentException.class, () -> RingFlashSDK.builder().setContext(app).setAppKey("a").setHandler(handler).build());
        assertThrows(IllegalArgumentException.class, () -> RingFlashSDK.builder().setContext(app).setAppKey("a").setSecretKey("s").build());
        assertThrows(IllegalArgumentException.class, () -> RingFlashSDK.builder().setAppKey(" "));
    }

    @Test
    public void callPlacedIsVerified() throws Exception {
        verifyWithPermissions("secret-key");
        awaitEvents("requested");
        // The caller is the number the server recorded when the SDK asked for the flash call.
        ring(api.flashCallerFor(PHONE));
        awaitEvents("requested", "initiated", "verified");
    }

    @Test
    public void callFromAnotherNumberFails() throws Exception {
        verifyWithPermissions("secret-key");
        awaitEvents("requested");
        // Any other caller still starts verification, but the server rejects it, so failed
        // follows.
        ring("+12015550199");
        awaitEvents("requested", "initiated", "failed");
    }

    @Test
    public void refusedRequestIsReported() throws Exception {
        // The server refuses an unknown secret, which the SDK reports through
        // onFlashCallRequestedFailed.
        verifyWithPermissions("another-secret");
        awaitEvents("requestFailed");
    }

    @Test
    public void interceptionStopsAfterSixtySeconds() throws Exception {
        verifyWithPermissions("secret-key");
        awaitEvents("requested");
        // Advancing the looper 60 seconds runs the delayed removal of the receiver. The later ring
        // then reaches no one, so no further event comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ring(api.flashCallerFor(PHONE));
        // Here awaitEvents waits the full ten seconds, because the list never grows past one
        // event.
        awaitEvents("requested");
    }

    @Test
    public void missingPermissionIsAnError() {
        // Without the phone permissions, verify both throws and reports onError to the handler.
        assertThrows(SecurityException.class, () -> sdk("secret-key").verify());
        assertEquals(Arrays.asList("error"), events);
    }

    @Test
    public void networkErrorIsAnError() throws Exception {
        // With the server stopped the request cannot connect, and the SDK reports this as an
        // error, not as a failed request.
        api.stop();
        verifyWithPermissions("secret-key");
        awaitEvents("error");
    }
}
