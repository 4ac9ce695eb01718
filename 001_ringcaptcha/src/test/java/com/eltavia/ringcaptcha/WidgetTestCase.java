package com.eltavia.ringcaptcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.eltavia.ringcaptcha.example.ExampleHostActivity;
import com.eltavia.ringcaptcha.ringflashsdk.interceptor.CellularInterceptorManager;
import com.eltavia.ringcaptcha.standin.ApiStandIn;
import com.eltavia.ringcaptcha.widget.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Runs the widget as a host app would, against the API stand-in on a free loopback port. The
 * activities that the widget starts are opened one by one, as the system would open them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WidgetTestCase {
    static final String APP_KEY = ExampleHostActivity.APP_KEY, SECRET_KEY = ExampleHostActivity.SECRET_KEY;
    static final String US_NUMBER = "+12015550123";
    ApiStandIn api;
    Application app;
    Intent opened;
    RingcaptchaVerification verified;
    int cancels;
    final RingcaptchaApplicationHandler host = new RingcaptchaApplicationHandler() {
        @Override
        public void onSuccess(RingcaptchaVerification ringObj) {
            verified = ringObj;
        }

        @Override
        public void onCancel() {
            cancels++;
        }
    };

    @Before
    public void setUpPhone() throws Exception {
        api = new ApiStandIn(APP_KEY, SECRET_KEY, "V", "us,gb,gg,je,im,ar");
        System.setProperty("ringcaptcha.api.url", api.start(0));
        app = RuntimeEnvironment.getApplication();
        RingcaptchaApplication.clearPrefs(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("US");
    }

    @After
    public void stopIntercepting() {
        api.stop();
        CellularInterceptorManager.getInstance().unregisterCellularBroadcastInterceptor(app);
    }

    /** Runs the main looper until the condition holds, as replies of the stand-in come in. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts an SMS verification as a host does and opens SetNumberActivity once its settings came. */
    SetNumberActivity startVerification(String secretKey) throws InterruptedException {
        RingcaptchaApplication.verifyPhoneNumber(app, APP_KEY, secretKey, host);
        SetNumberActivity setNumber = open(SetNumberActivity.class);
        awaitPreloader();
        return setNumber;
    }

    /** Waits until the dialog shown last, a screen's modal preloader, is closed: its request had the reply. */
    static void awaitPreloader() throws InterruptedException {
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the activity that was started last, which must be of this class. */
    <T extends Activity> T open(Class<T> activityClass) throws InterruptedException {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(activityClass.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, opened).setup().get();
    }

    /** Hands the result of the activity opened last back to the one that started it. */
    void returnTo(Activity parent) {
        shadowOf(parent).receiveResult(opened, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TextView view(Activity activity, String id) {
        return (TextView) find(activity, id);
    }

    static View find(Activity activity, String id) {
        return activity.findViewById(Utils.intIDFromResource(activity, id, "id"));
    }

    static void click(Activity activity, String id) {
        find(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogText(String id) {
        AlertDialog dialog = dialog();
        return ((TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", "com.eltavia.ringcaptcha"))).getText().toString();
    }

    /** Types the number on SetNumberActivity, presses OK and OK in the confirm dialog. */
    static void enterNumber(SetNumberActivity activity, String number) {
        view(activity, "textPhone").setText(number);
        click(activity, "butOk");
        confirm();
    }

    static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Once the code request had its reply, types the code that the stand-in sent last to this
     * number and presses verify.
     */
    void enterCode(CodeActivity activity, String number) throws InterruptedException {
        awaitPreloader();
        view(activity, "textCode").setText(api.codeSentTo(number));
        click(activity, "butVerify");
        await(activity::isFinishing);
    }

    /** A call rings from this number, as the phone broadcasts it. */
    void ring(String caller) {
        Intent call = new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, caller);
        app.sendBroadcast(call, Manifest.permission.MODIFY_PHONE_STATE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(Activity activity, String id) {
        return find(activity, id).getVisibility() == View.VISIBLE;
    }

    /** Waits for an error dialog, which must show the string of this error key, and closes it. */
    static void assertError(String errorKey) throws InterruptedException {
        await(() -> dialog() != null && dialog().isShowing() && shadowOf(dialog()).getMessage() != null);
        assertEquals(Utils.stringFromResource(RuntimeEnvironment.getApplication(), errorKey), shadowOf(dialog()).getMessage().toString());
        dialog().dismiss();
    }
}
