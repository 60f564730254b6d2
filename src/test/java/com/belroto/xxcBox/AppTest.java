package com.belroto.xxcBox;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.Launch.LaunchActivity;
import com.belroto.xxcBox.MyActivity.AccountSetActivity;
import com.belroto.xxcBox.SettingActivity.SettingActivity;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one school server replacement per test JVM, reset before each test, the
 * app pointed at it, and helpers that drive the app's own screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String TEACHER = "13800000001", PARENT = "13900000001", PASSWORD = "123456";
    protected static SchoolServer server;
    protected Application app;

    @Before
    public void pointAppAtServer() {
        if (server == null) server = SchoolServer.start(0);
        server.reset();
        app = RuntimeEnvironment.getApplication();
        BaseApplication.baseUrlArray[0] = server.baseUrl();
        forgetEarlierScreens();
        // what a new process on a device starts with: no cached profiles, the real time
        MyApplication.setAccount(null);
        MyApplication.setUserInfo(null);
        AccountSetActivity.weixin_name = null;
        SettingActivity.weixinCode = null;
        SystemClock.setCurrentTimeMillis(new Date().getTime());
    }

    /** Calls still on their way would reach the next test's start. */
    @After
    public void letCallsFinish() {
        settle(200);
    }

    /**
     * The screens earlier tests left open are never destroyed, so they would still get this test's
     * refresh broadcasts (and answer them with calls and toasts): a new process has a new bus.
     */
    private static void forgetEarlierScreens() {
        try {
            Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while background work (HTTP, threads) goes on. */
    protected void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            step();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
        }
    }

    /** Lets the main looper and background work run for a while. */
    protected void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) step();
    }

    /** 20 ms of real time for background work, and of the main looper's clock (Picasso delays its results). */
    private static void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The next activity the app starts, which must be of the given class; it is created and shown. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent);
    }

    protected Intent nextIntent() {
        Intent[] found = new Intent[1];
        until("an activity to start", () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        return found[0];
    }

    protected <T extends Activity> T show(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Starts the app from its launcher activity and follows it to the given screen. */
    protected <T extends Activity> T startApp(Class<T> home) {
        show(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        return next(home);
    }

    /** Signs in as the app stores it after a login (role 3 teacher, 4 parent), then starts the app. */
    protected <T extends Activity> T startSignedIn(int role, String phone, Class<T> home) {
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("login", role).commit();
        ((BaseApplication) app).addSharedPreferences(Global.name, phone);
        ((BaseApplication) app).addSharedPreferences(Global.passwrod, PASSWORD);
        return startApp(home);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        click(view);
    }

    protected void click(View view) {
        assertEquals(true, view.performClick() || view.hasOnClickListeners());
        ShadowLooper.idleMainLooper();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with the given text. */
    protected void toast(String expected) {
        until("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(FragmentActivity activity, String tag) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
