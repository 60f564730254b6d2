package com.belroto.xxcBox;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.LoginActivity.BindPhoneActivity;
import com.belroto.xxcBox.LoginActivity.ReplacePWDActivity;
import com.belroto.xxcBox.MainActivity.Fragment.MyFragment;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.MyActivity.AccountSetActivity;
import com.belroto.xxcBox.SettingActivity.SettingActivity;
import com.belroto.xxcBox.wxapi.WXEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parent's "我的" tab and profile (AccountSetActivity), reached from the parent home. */
public class ParentProfileTest extends AppTest {
    static final String WECHAT_ONLY_TOKEN = "seed-wechat-token";   // seed parent 6: WeChat only, no phone
    private MainActivity main;
    private View me;
    private Intent profileIntent;
    private ActivityController<AccountSetActivity> profileScreen;


    /** Parent home → 我的 tab, once the profile has loaded. */
    private void meTab(String phone) {
        if (phone != null) {
            main = startSignedIn(4, phone, MainActivity.class);
        } else {   // the app's start after a WeChat login
            app.getSharedPreferences("config", 0).edit().putInt("login", 4).commit();
            ((BaseApplication) app).addSharedPreferences(Global.weChatToken, WECHAT_ONLY_TOKEN);
            main = startApp(MainActivity.class);
        }
        main.findViewById(R.id.s_tab3).performClick();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) me = f.getView();
        }
        until("the profile", () -> !text(me, R.id.parentName).isEmpty());
    }

    /** 我的 → the profile row. */
    private AccountSetActivity profile() {
        click(me.findViewById(R.id.personalSet));
        profileIntent = nextIntent();
        profileScreen = Robolectric.buildActivity(AccountSetActivity.class, profileIntent).setup();
        AccountSetActivity profile = profileScreen.get();
        until("the profile screen", () -> !text(profile.getWindow().getDecorView(), R.id.sex).isEmpty());
        return profile;
    }

    /** Leaves the profile screen (back key); the 我的 tab gets the answer to its request 120. */
    private void leave(AccountSetActivity profile) {
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        shadowOf(main).receiveResult(profileIntent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
    }

    static JsonObject user(String id) {
        for (JsonElement u : server.data().getAsJsonArray("users")) {
            if (id.equals(u.getAsJsonObject().get("user_id").getAsString())) return u.getAsJsonObject();
        }
        return null;
    }

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private void clickText(Dialog dialog, String text) {
        View row = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no " + text, row);
        click(row);
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static int bitmapWidth(View view) {
        Drawable d = ((ImageView) view).getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static void writeJpeg(File file, int width, int height) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Plays Android's cropper on the request the profile sent: writes a 640×640 JPEG where it was
     * told to and answers OK; then waits for the upload and the shown avatar, and returns the URL
     * the server answered, after checking that it serves the cropped file.
     */
    private String cropAndUpload(AccountSetActivity profile, Uri expectedInput) throws Exception {
        Intent crop = nextIntent();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(expectedInput, crop.getData());
        assertEquals(640, crop.getIntExtra("outputX", 0));
        assertEquals(640, crop.getIntExtra("outputY", 0));
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(out, 640, 640);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        until("the uploaded avatar", () -> bitmapWidth(profile.findViewById(R.id.headImage)) == 640);
        JsonArray images = server.data().getAsJsonArray("images");
        String url = server.baseUrl().replace("/api/v1", "/files/") + s(images.get(images.size() - 1).getAsJsonObject(), "file");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(out.toPath()), in.readAllBytes());
        }
        return url;
    }

    private String albumAvatar(AccountSetActivity profile) throws Exception {
        click(profile, R.id.uplod_image);
        clickText(dialog(), "从相册中选择");
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        return cropAndUpload(profile, picked);
    }

    @Test
    public void meTabShowsProfileAndAsksBeforeDialing() {
        meTab(PARENT);
        assertEquals("张伟", text(me, R.id.parentName));
        assertEquals(PARENT, text(me, R.id.parentPhone));
        assertEquals(R.mipmap.parent_male, shadowOf(((ImageView) me.findViewById(R.id.detailImg)).getDrawable()).getCreatedFromResId());
        assertEquals("张伟", MyApplication.getAccount().getName());

        click(me.findViewById(R.id.communicateNum));
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog ask = dialog();
        assertEquals("400-000-0000", ((TextView) ask.findViewById(R.id.dialogPhone)).getText().toString());
        click(ask.findViewById(R.id.dialogOK));
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void albumAvatarNameAndGenderAreSavedOnLeaving() throws Exception {
        meTab(PARENT);
        AccountSetActivity profile = profile();
        View screen = profile.getWindow().getDecorView();
        assertEquals("张伟", text(screen, R.id.P_name));
        assertEquals("男", text(screen, R.id.sex));
        String url = albumAvatar(profile);

        click(profile, R.id.selete_name);
        Dialog nameDialog = dialog();
        click(nameDialog.findViewById(R.id.positiveButton));
        assertEquals("姓名不能为空", toast());
        assertTrue(nameDialog.isShowing());
        ((TextView) nameDialog.findViewById(R.id.number)).setText("张大伟");
        click(nameDialog.findViewById(R.id.positiveButton));
        assertEquals("张大伟", text(screen, R.id.P_name));

        click(profile, R.id.sex_select);
        clickText(dialog(), "女");
        assertEquals("女", text(screen, R.id.sex));

        leave(profile);
        JsonObject stored = user("3");
        until("the profile saved", () -> "张大伟".equals(s(stored, "name")));
        assertEquals("female", s(stored, "gender"));
        assertEquals(url, s(stored, "avatar"));
        until("the 我的 tab updated", () -> "张大伟".equals(text(me, R.id.parentName))
                && bitmapWidth(me.findViewById(R.id.detailImg)) == 640);
    }

    /** Android's media store as far as a camera request needs it: the file handed over is scanned into a content Uri. */
    public static class MediaStoreStandIn extends ContentProvider {
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraAvatarIsCroppedUploadedAndSaved() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        meTab(PARENT);
        AccountSetActivity profile = profile();
        click(profile, R.id.uplod_image);
        clickText(dialog(), "拍照");
        Intent camera = nextIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File photo = new File(MediaStoreStandIn.scanned);
        writeJpeg(photo, 1280, 960);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        String url = cropAndUpload(profile, Uri.fromFile(photo));

        leave(profile);
        until("the avatar saved", () -> url.equals(s(user("3"), "avatar")));
        assertEquals("张伟", s(user("3"), "name"));
        until("the 我的 tab updated", () -> bitmapWidth(me.findViewById(R.id.detailImg)) == 640);
    }

    @Test
    public void bindWeChatShowsTheNickname() {
        meTab(PARENT);
        AccountSetActivity profile = profile();
        TextView weixin = (TextView) profile.findViewById(R.id.Weixin_name);
        assertEquals("未绑定", weixin.getText().toString());
        click(weixin);
        show(WXEntryActivity.class, nextIntent());
        toast("绑定成功");
        assertEquals("微信用户", weixin.getText().toString());
        assertEquals("微信用户", s(user("3"), "weChat_nickName"));
    }

    @Test
    public void boundPhoneRefusesRebindingAndOpensTheParentPasswordChange() {
        meTab(PARENT);
        AccountSetActivity profile = profile();
        assertEquals(PARENT, text(profile.getWindow().getDecorView(), R.id.phone_num));
        click(profile, R.id.phone_num);
        assertEquals("手机号已绑定", toast());
        click(profile, R.id.select_password);
        ReplacePWDActivity change = next(ReplacePWDActivity.class);
        type(change, R.id.oldPWd, PASSWORD);
        type(change, R.id.newPWD, "654321");
        click(change, R.id.replace);
        toast("密码修改成功");
        assertEquals("654321", s(user("3"), "password"));
    }

    @Test
    public void newWeChatAccountWithoutPhoneNameOrGender() throws Exception {
        meTab(null);
        assertEquals("未填写", text(me, R.id.parentName));
        assertEquals(R.mipmap.parent_female, shadowOf(((ImageView) me.findViewById(R.id.detailImg)).getDrawable()).getCreatedFromResId());
        AccountSetActivity profile = profile();
        View screen = profile.getWindow().getDecorView();
        assertEquals("未填写", text(screen, R.id.sex));
        click(profile, R.id.Weixin_name);
        assertEquals("微信已绑定", toast());
        click(profile, R.id.select_password);
        assertEquals("请先绑定手机号", toast());
        assertEquals("未绑定", text(screen, R.id.phone_num));
        click(profile, R.id.phone_num);
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        type(bind, R.id.registerTelBind, "13900000066");
        click(bind, R.id.registerGetCodeBind);
        until("the SMS code", () -> server.smsCode("13900000066") != null);
        type(bind, R.id.registerCodebind, server.smsCode("13900000066"));
        click(bind, R.id.bindphone);
        until("bound", bind::isFinishing);
        profileScreen.pause().resume();
        until("the phone shown", () -> "13900000066".equals(text(screen, R.id.phone_num)));

        // with an avatar kept in the app, the profile opens from that cache
        String url = albumAvatar(profile);
        leave(profile);
        until("the avatar saved", () -> url.equals(s(user("6"), "avatar")));
        until("the 我的 tab updated", () -> bitmapWidth(me.findViewById(R.id.detailImg)) == 640);
        assertEquals("未填写", text(profile().getWindow().getDecorView(), R.id.sex));
    }
}
