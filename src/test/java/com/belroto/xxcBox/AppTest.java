package com.belroto.xxcBox;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.Launch.LaunchActivity;
import com.belroto.xxcBox.MainActivity.Fragment.NewsFragment;
import com.belroto.xxcBox.MyActivity.AccountSetActivity;
import com.belroto.xxcBox.SettingActivity.SettingActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lorsalin.framelibs.CustomControl.RefreshListView.ListViewPullDownView;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one school server replacement per test JVM, reset before each test, the
 * app pointed at it, and helpers that drive the app's own screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String TEACHER = "13800000001", PARENT = "13900000001", PASSWORD = "123456";
    private static final Duration STEP = Duration.ofMillis(20);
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

    // Waiting

    /** Runs the main looper until the condition holds, while background work (HTTP, threads) goes on. */
    protected void until(String what, BooleanSupplier condition) {
        until(what, condition, STEP);
    }

    /** As until, the main looper's clock moving on by clock a step (Duration.ZERO holds it: its timers stay due). */
    protected void until(String what, BooleanSupplier condition, Duration clock) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            step(clock);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
        }
    }

    /** Lets the main looper and background work run for a while. */
    protected void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) step(STEP);
    }

    /** 20 ms of real time for background work, then the main looper runs, its clock moved on (Picasso delays its results). */
    private static void step(Duration clock) {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(clock);
    }

    // Screens the app starts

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

    /** Stores a login as the app does after signing in, then starts the app: its own auto-login (J1). */
    protected <T extends Activity> T startSignedIn(int role, String phone, Class<T> home) {
        storeLogin(role, phone);
        return startApp(home);
    }

    /** The login the app stores after signing in (role 3 teacher, 4 parent). */
    protected void storeLogin(int role, String phone) {
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("login", role).commit();
        ((BaseApplication) app).addSharedPreferences(Global.name, phone);
        ((BaseApplication) app).addSharedPreferences(Global.passwrod, PASSWORD);
    }

    /** The call confirmation shows the number and dials nothing yet; its OK starts Android's dialer for it. */
    protected void assertAsksThenCalls(String number) {
        View ask = dialog().getWindow().getDecorView();
        assertTrue(dialog().isShowing());
        assertEquals(number, text(ask, R.id.dialogPhone));
        assertNull(shadowOf(app).peekNextStartedActivity());
        click(ask.findViewById(R.id.dialogOK));
        assertCalls(number);
    }

    /** The next activity the app starts is Android's dialer, calling that number. */
    protected void assertCalls(String number) {
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    /** Back from the screen on top (which Android pauses) to the one under it, which it had stopped and starts again. */
    protected static void back(Activity top, Activity under) {
        Instrumentation android = new Instrumentation();
        top.onBackPressed();
        android.callActivityOnPause(top);
        android.callActivityOnStop(under);
        android.callActivityOnRestart(under);
        android.callActivityOnStart(under);
        android.callActivityOnResume(under);
        ShadowLooper.idleMainLooper();
    }

    // What the user does

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        click(view);
    }

    protected void click(View view) {
        assertEquals(true, view.performClick() || view.hasOnClickListeners());
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the shown text of the latest dialog. */
    protected void clickInDialog(String text) {
        View view = find(dialog().getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in the dialog", view);
        click(view);
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Drags the view by dy pixels (down when positive) and lets go, as a finger does. */
    protected static void pull(View view, int dy) {
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 8}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}};
        for (int[] move : moves) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, 200 + move[1], 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls the list of a pull-to-refresh view to its end and pulls it further up. */
    protected void pullUpAtEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        until("the list's end shown", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        pull((View) list.getParent(), -400);
    }

    // What the user sees

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The shown text view with exactly that text, or null. */
    protected static View find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    protected static View find(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text);
    }

    /** The texts a view shows, each followed by |. */
    protected static String shown(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        String texts = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += shown(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /** The list's shown row that shows the given text, or null. */
    protected static View line(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (("|" + shown(list.getChildAt(i))).contains("|" + text + "|")) return list.getChildAt(i);
        }
        return null;
    }

    /** Row i of the list as its adapter makes it. */
    protected static View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The list of the pull-to-refresh view of that id, once it has that many rows. */
    protected ListView list(Activity screen, int id, int rows) {
        ListView list = ((ListViewPullDownView) screen.findViewById(id)).getListView();
        until(rows + " rows", () -> list.getAdapter().getCount() == rows);
        return list;
    }

    /** Chooses the home's 消息 tab and waits for a line of each name. */
    protected ListView messagesTab(FragmentActivity home, String... names) {
        home.findViewById(R.id.s_tab2).performClick();
        ListView tab = ((ListViewPullDownView) view(home, NewsFragment.class).findViewById(R.id.courseListViewTE)).getListView();
        for (String name : names) until("the line " + name, () -> line(tab, name) != null);
        return tab;
    }

    /** The class list of the teacher home's status page i (0 开课中, 1 预开班, 2 停班中, 3 已毕业), or null before it is made. */
    protected static ListView classList(FragmentActivity home, int i) {
        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.s_content);
        Fragment page = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.myvp + ":" + i);
        return page == null ? null : ((ListViewPullDownView) page.getView().findViewById(R.id.courseListViewTE)).getListView();
    }

    /** The view of the home's fragment of that class. */
    protected static View view(FragmentActivity home, Class<? extends Fragment> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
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

    /** The message of the latest alert dialog. */
    protected static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The width of the picture the image view shows, 0 when it shows none. */
    protected static int bitmapWidth(View image) {
        Drawable d = ((ImageView) image).getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    /** The text of the QR code that the image view shows. */
    protected static String qr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** What the screen's WebView was given to load, fetched as it would be (Robolectric's loads nothing). */
    protected static String loaded(Activity page) throws IOException {
        String url = shadowOf((WebView) page.findViewById(R.id.webViewFragment)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // What Android does outside the app

    /** Writes a JPEG picture of that size, as a camera or cropper does, and closes the stream. */
    protected static void jpeg(OutputStream out, int width, int height) throws IOException {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3A7BD5);
        try (OutputStream o = out) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    /**
     * Plays Android for a new avatar on a profile screen: the row's dialog, then the camera (it writes
     * its shot where the media store tells it) or, without camera, the album (it answers a picked
     * picture); then the cropper, which writes a width × width JPEG where it is told. Waits until the
     * screen shows that picture and returns the cropped file.
     */
    protected File avatar(Activity profile, int row, MediaStoreStandIn camera, int width) throws IOException {
        click(profile, row);
        clickInDialog(camera != null ? "拍照" : "从相册中选择");
        Intent source = nextIntent();
        Uri picture;
        if (camera != null) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
            assertNotNull(source.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            picture = Uri.fromFile(camera.last());
            jpeg(new FileOutputStream(camera.last()), 1280, 960);
            shadowOf(profile).receiveResult(source, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, source.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, source.getData());
            picture = Uri.parse("content://media/external/images/media/7");
            shadowOf(profile).receiveResult(source, Activity.RESULT_OK, new Intent().setData(picture));
        }
        Intent crop = nextIntent();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        assertEquals(640, crop.getIntExtra("outputX", 0));
        assertEquals(640, crop.getIntExtra("outputY", 0));
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        jpeg(new FileOutputStream(cropped), width, width);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        until("the new avatar shown", () -> bitmapWidth(profile.findViewById(R.id.headImage)) == width);
        return cropped;
    }

    /**
     * Android's media store as the app's camera and album requests need it: Android hands the camera
     * a content Uri for the app's output file (scan_file), and the camera writes through it.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        final List<File> files = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            files.add(new File(path));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
        }

        File last() {
            return files.get(files.size() - 1);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // What the server stored

    /** The server's stored row of that table whose field has that value, or null. */
    protected static JsonObject stored(String table, String field, String value) {
        for (JsonElement e : server.data().getAsJsonArray(table)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && value.equals(v.getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** Adds that many parents, none a manager, who follow the pupil's course code. */
    protected static void addFollowers(String uuid, int count) {
        for (int i = 1; i <= count; i++) {
            server.data().getAsJsonArray("users").add(JsonParser.parseString("{user_id:'f" + i + "',role:'parent',name:'家长" + i + "'}"));
            server.data().getAsJsonArray("relations").add(JsonParser.parseString("{user_id:'f" + i + "',uuid:'" + uuid + "',is_manager:false}"));
        }
    }

    /** The server's relation of that user to the pupil's course code (follower, manager), or null. */
    protected static JsonObject relation(String userId, String uuid) {
        for (JsonElement e : server.data().getAsJsonArray("relations")) {
            JsonObject rel = e.getAsJsonObject();
            if (userId.equals(rel.get("user_id").getAsString()) && uuid.equals(rel.get("uuid").getAsString())) return rel;
        }
        return null;
    }
}
