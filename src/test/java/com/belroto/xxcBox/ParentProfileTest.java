package com.belroto.xxcBox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.LoginActivity.BindPhoneActivity;
import com.belroto.xxcBox.LoginActivity.ReplacePWDActivity;
import com.belroto.xxcBox.MainActivity.Fragment.MyFragment;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.MyActivity.AccountSetActivity;
import com.belroto.xxcBox.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parent's "我的" tab and profile (AccountSetActivity), reached from the parent home. */
public class ParentProfileTest extends AppTest {
    private MainActivity main;
    private View me;
    private Intent profileIntent;

    @Before
    public void freshProcess() {
        MyApplication.setAccount(null);   // a new process starts without a cached profile
    }

    /** Parent home → 我的 tab, with the profile loaded. */
    private void meTab(String phone) {
        long t0 = System.currentTimeMillis();
        main = startSignedIn(4, phone, MainActivity.class);
        System.out.println("TIME home " + (System.currentTimeMillis() - t0));
        main.findViewById(R.id.s_tab3).performClick();
        System.out.println("TIME tab " + (System.currentTimeMillis() - t0));
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) me = f.getView();
        }
        until("the profile", () -> !text(me, R.id.parentName).isEmpty());
        System.out.println("TIME loaded " + (System.currentTimeMillis() - t0));
    }

    /** 我的 → the profile row. */
    private AccountSetActivity profile() {
        click(me.findViewById(R.id.personalSet));
        profileIntent = nextIntent();
        AccountSetActivity profile = show(AccountSetActivity.class, profileIntent);
        until("the profile screen", () -> !text(profile.getWindow().getDecorView(), R.id.sex).isEmpty());
        return profile;
    }

    private static JsonObject user(String id) {
        for (com.google.gson.JsonElement u : server.data().getAsJsonArray("users")) {
            if (id.equals(u.getAsJsonObject().get("user_id").getAsString())) return u.getAsJsonObject();
        }
        return null;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private void clickText(Dialog dialog, String text) {
        View row = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no " + text, row);
        click(row);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int bitmapWidth(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    /** What the cropper does: writes a 640×640 JPEG to the Uri it was given and answers OK. */
    private File crop(AccountSetActivity profile, Uri expectedInput) throws Exception {
        Intent crop = nextIntent();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(expectedInput, crop.getData());
        assertEquals(640, crop.getIntExtra("outputX", 0));
        assertEquals(640, crop.getIntExtra("outputY", 0));
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap picture = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream o = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return out;
    }

    /** The URL the upload answered with, once the avatar has been shown on the profile screen. */
    private String uploaded(AccountSetActivity profile, File cropped) throws Exception {
        ImageView head = (ImageView) profile.findViewById(R.id.headImage);
        until("the uploaded avatar", () -> bitmapWidth(head) == 640);
        String file = server.data().getAsJsonArray("images").get(server.data().getAsJsonArray("images").size() - 1)
                .getAsJsonObject().get("file").getAsString();
        String url = server.baseUrl().replace("/api/v1", "/files/") + file;
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(cropped.toPath()), readAll(in)));
        }
        return url;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Leaves the profile screen; the result reaches the 我的 tab as Android hands it on. */
    private void leave(AccountSetActivity profile) {
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        shadowOf(main).receiveResult(profileIntent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
    }

    @Test
    public void meTabShowsProfileAndAsksBeforeDialing() {
        meTab(PARENT);
        assertEquals("张伟", text(me, R.id.parentName));
        assertEquals(PARENT, text(me, R.id.parentPhone));
        assertEquals(R.mipmap.parent_male, resId((ImageView) me.findViewById(R.id.detailImg)));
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
        assertEquals("张伟", text(profile.getWindow().getDecorView(), R.id.P_name));
        assertEquals("男", text(profile.getWindow().getDecorView(), R.id.sex));

        click(profile, R.id.uplod_image);
        clickText(dialog(), "从相册中选择");
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        String url = uploaded(profile, crop(profile, picked));

        click(profile, R.id.selete_name);
        Dialog nameDialog = dialog();
        click(nameDialog.findViewById(R.id.positiveButton));
        assertEquals("姓名不能为空", toast());
        assertTrue(nameDialog.isShowing());
        ((TextView) nameDialog.findViewById(R.id.number)).setText("张大伟");
        click(nameDialog.findViewById(R.id.positiveButton));
        assertEquals("张大伟", text(profile.getWindow().getDecorView(), R.id.P_name));

        click(profile, R.id.sex_select);
        clickText(dialog(), "女");
        assertEquals("女", text(profile.getWindow().getDecorView(), R.id.sex));

        leave(profile);
        JsonObject stored = user("3");
        until("the profile saved", () -> "张大伟".equals(s(stored, "name")));
        assertEquals("female", s(stored, "gender"));
        assertEquals(url, s(stored, "avatar"));
        until("the 我的 tab updated", () -> "张大伟".equals(text(me, R.id.parentName))
                && bitmapWidth((ImageView) me.findViewById(R.id.detailImg)) == 640);
    }

    @Test
    public void cameraAvatarIsCroppedAndUploaded() throws Exception {
        meTab(PARENT);
        AccountSetActivity profile = profile();
        click(profile, R.id.uplod_image);
        clickText(dialog(), "拍照");
        Intent camera = nextIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(photo.getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        String url = uploaded(profile, crop(profile, photo));

        leave(profile);
        until("the avatar saved", () -> url.equals(s(user("3"), "avatar")));
        assertEquals("张伟", s(user("3"), "name"));
        until("the 我的 tab updated", () -> bitmapWidth((ImageView) me.findViewById(R.id.detailImg)) == 640);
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
    public void phoneAndPasswordRowsFollowTheBoundPhone() {
        meTab(PARENT);
        AccountSetActivity profile = profile();
        assertEquals(PARENT, text(profile.getWindow().getDecorView(), R.id.phone_num));
        click(profile, R.id.phone_num);
        assertEquals("手机号已绑定", toast());
        click(profile, R.id.select_password);
        next(ReplacePWDActivity.class);
    }
}
