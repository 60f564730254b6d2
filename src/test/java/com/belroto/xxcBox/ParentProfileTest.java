/*
 * Tests of the parent's 我的 tab and the profile screen, driven against the test server. Fields
 * carry state between helpers: meTab must run first and sets main and me, and profile sets
 * profileIntent and profileScreen. Those two are used by leave, which hands the screen's result
 * back to the home, and by the pause and resume that reloads the screen after binding a phone.
 * Edits made on the profile screen are checked on the server only after leave. newAvatar ties the
 * crop helper to the server's stored image by comparing bytes.
 */
package com.belroto.xxcBox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.Global.Global;
import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.LoginActivity.BindPhoneActivity;
import com.belroto.xxcBox.LoginActivity.ReplacePWDActivity;
import com.belroto.xxcBox.MainActivity.Fragment.MyFragment;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.MyActivity.AccountSetActivity;
import com.belroto.xxcBox.SettingActivity.Adapter.UserXYActivity;
import com.belroto.xxcBox.wxapi.WXEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parent's "我的" tab and profile (AccountSetActivity), reached from the parent home. */
public class ParentProfileTest extends AppTest {
    /**
     * Seeded WeChat token for parent 6, which has no phone, name or gender.
     */
    private static final String WECHAT_ONLY_TOKEN = "seed-wechat-token";   // seed parent 6: WeChat only, no phone
    private MainActivity main;
    private View me;
    private Intent profileIntent;
    private ActivityController<AccountSetActivity> profileScreen;

    /** Parent home → 我的 tab, once the profile has loaded. */
    private void meTab(String phone) {
        // A null phone selects the WeChat path: the login role 4 and the WeChat token are written
        // to preferences before the home starts, instead of a phone sign-in.
        if (phone != null) {
            main = startSignedIn(4, phone, MainActivity.class);
        } else {   // the app's start after a WeChat login
            app.getSharedPreferences("config", 0).edit().putInt("login", 4).commit();
            ((BaseApplication) app).addSharedPreferences(Global.weChatToken, WECHAT_ONLY_TOKEN);
            main = startApp(MainActivity.class);
        }
        main.findViewById(R.id.s_tab3).performClick();
        me = view(main, MyFragment.class);
        // The tab loads the profile asynchronously; an empty name means it has not arrived yet.
        until("the profile", () -> !text(me, R.id.parentName).isEmpty());
    }

    /** 我的 → the profile row. */
    private AccountSetActivity profile() {
        click(me.findViewById(R.id.personalSet));
        // The intent is kept so leave can deliver the screen's result against it, and the screen
        // is built through a controller so a test can pause and resume it later.
        profileIntent = nextIntent();
        profileScreen = Robolectric.buildActivity(AccountSetActivity.class, profileIntent).setup();
        AccountSetActivity profile = profileScreen.get();
        // An empty gender text means the profile screen has not finished loading.
        until("the profile screen", () -> !text(profile, R.id.sex).isEmpty());
        return profile;
    }

    /** Leaves the profile screen (back key); the 我的 tab gets the answer to its request 120. */
    private void leave(AccountSetActivity profile) {
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        // Robolectric does not return the result on its own, so it is fed to the home's tab here.
        shadowOf(main).receiveResult(profileIntent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
    }

    /** The parent's user on the server (3: 张伟, 6: the WeChat-only parent). */
    private static JsonObject user(String id) {
        return stored("users", "user_id", id);
    }

    private static String s(JsonObject o, String key) {
        // Returns null both when the key is absent and when it holds JSON null.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** A new avatar chosen on the profile screen; returns the URL the server keeps it under, after checking it serves the cropped file. */
    private String newAvatar(AccountSetActivity profile, MediaStoreStandIn camera) throws Exception {
        // A null camera takes the album path, and the image is cropped to 640.
        File cropped = avatar(profile, R.id.uplod_image, camera, 640);
        JsonArray images = server.data().getAsJsonArray("images");
        // The newest entry in images is the upload just made. Its URL swaps /api/v1 in the base
        // URL for /files/ and adds the stored file name.
        String url = server.baseUrl().replace("/api/v1", "/files/") + s(images.get(images.size() - 1).getAsJsonObject(), "file");
        try (InputStream in = new URL(url).openStream()) {
            // The server must serve exactly the bytes of the cropped file.
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
        return url;
    }

    @Test
    public void meTabShowsProfileAndAsksBeforeDialing() {
        meTab(PARENT);
        assertEquals("张伟", text(me, R.id.parentName));
        assertEquals(PARENT, text(me, R.id.parentPhone));
        // The profile's gender picks the male placeholder as the avatar drawable.
        assertEquals(R.mipmap.parent_male, shadowOf(((ImageView) me.findViewById(R.id.detailImg)).getDrawable()).getCreatedFromResId());
        assertEquals("张伟", MyApplication.getAccount().getName());

        click(me.findViewById(R.id.communicateNum));
        // The tap must first ask for confirmation before the number is dialled.
        assertAsksThenCalls("400-000-0000");
    }

    @Test
    public void albumAvatarNameAndGenderAreSavedOnLeaving() throws Exception {
        meTab(PARENT);
        AccountSetActivity profile = profile();
        assertEquals("张伟", text(profile, R.id.P_name));
        assertEquals("男", text(profile, R.id.sex));
        String url = newAvatar(profile, null);

        click(profile, R.id.selete_name);
        Dialog nameDialog = dialog();
        // An empty name is refused with a toast, and the dialog stays open for input.
        click(nameDialog.findViewById(R.id.positiveButton));
        assertEquals("姓名不能为空", toast());
        assertTrue(nameDialog.isShowing());
        ((TextView) nameDialog.findViewById(R.id.number)).setText("张大伟");
        click(nameDialog.findViewById(R.id.positiveButton));
        assertEquals("张大伟", text(profile, R.id.P_name));

        click(profile, R.id.sex_select);
        clickInDialog("女");
        assertEquals("女", text(profile, R.id.sex));

        // Nothing is saved until the screen is left. Then the server holds the new name, female
        // gender and the avatar URL, and the tab shows the 640-wide cropped image.
        leave(profile);
        JsonObject stored = user("3");
        until("the profile saved", () -> "张大伟".equals(s(stored, "name")));
        assertEquals("female", s(stored, "gender"));
        assertEquals(url, s(stored, "avatar"));
        until("the 我的 tab updated", () -> "张大伟".equals(text(me, R.id.parentName))
                && bitmapWidth(me.findViewById(R.id.detailImg)) == 640);
    }

    @Test
    public void cameraAvatarIsCroppedUploadedAndSaved() throws Exception {
        // The content provider is registered under the MediaStore authority so the camera path has
        // somewhere to store the shot.
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        meTab(PARENT);
        AccountSetActivity profile = profile();
        String url = newAvatar(profile, media);

        leave(profile);
        until("the avatar saved", () -> url.equals(s(user("3"), "avatar")));
        assertEquals("张伟", s(user("3"), "name"));
        until("the 我的 tab updated", () -> bitmapWidth(me.findViewById(R.id.detailImg)) == 640);
    }

    /** A camera app that answers with an empty intent (its shot is in the file it was given): that shot is cropped. */
    @Test
    public void cameraAnsweringAnEmptyIntentHasItsShotCropped() throws Exception {
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        meTab(PARENT);
        AccountSetActivity profile = profile();
        click(profile, R.id.uplod_image);
        clickInDialog("拍照");
        Intent shot = nextIntent();
        // A 1280 by 960 JPEG is written into the file the camera was given. The empty result
        // intent must still lead to a crop request on that file.
        jpeg(new FileOutputStream(media.last()), 1280, 960);
        shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, new Intent());
        assertEquals(Uri.fromFile(media.last()), nextIntent().getData());
    }

    /** A profile that can't be loaded (the server restarted and forgot the session) leaves the held one as it was. */
    @Test
    public void failedLoadKeepsTheHeldProfile() {
        // The avatar URL points to a file the server does not have. server.reset then drops the
        // session, so the next profile load fails.
        user("3").addProperty("avatar", server.baseUrl() + "/none.jpg");
        meTab(PARENT);
        server.reset();
        click(me.findViewById(R.id.userYi));
        // A visit to the user agreement and back before the profile row is tapped.
        back(next(UserXYActivity.class), main);
        click(me.findViewById(R.id.personalSet));
        AccountSetActivity profile = show(AccountSetActivity.class, nextIntent());
        // The held name and phone stay shown even though the load was refused.
        assertEquals("张伟", text(profile, R.id.P_name));
        assertEquals(PARENT, text(profile, R.id.phone_num));
        toast("您还未登录，请登录");
    }

    /** With no profile held or loadable (the session is gone), leaving after an edit closes the screen and sends the edit. */
    @Test
    public void leavingAnEditWithNoProfileLoaded() {
        main = startSignedIn(4, PARENT, MainActivity.class);
        // The session is dropped before the tab is opened, so no profile is held or loaded.
        server.reset();
        main.findViewById(R.id.s_tab3).performClick();
        click(view(main, MyFragment.class).findViewById(R.id.personalSet));
        AccountSetActivity profile = show(AccountSetActivity.class, nextIntent());
        click(profile, R.id.sex_select);
        clickInDialog("女");
        // Leaving after the gender edit still closes the screen, and sending the edit raises the
        // not-logged-in toast.
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        toast("您还未登录，请登录");
    }

    @Test
    public void bindWeChatShowsTheNickname() {
        meTab(PARENT);
        AccountSetActivity profile = profile();
        TextView weixin = (TextView) profile.findViewById(R.id.Weixin_name);
        assertEquals("未绑定", weixin.getText().toString());
        click(weixin);
        // Showing the WeChat entry screen with the intent sent out completes the binding, and the
        // nickname goes both to the screen and to the server.
        show(WXEntryActivity.class, nextIntent());
        toast("绑定成功");
        assertEquals("微信用户", weixin.getText().toString());
        assertEquals("微信用户", s(user("3"), "weChat_nickName"));
    }

    @Test
    public void boundPhoneRefusesRebindingAndOpensTheParentPasswordChange() {
        meTab(PARENT);
        AccountSetActivity profile = profile();
        assertEquals(PARENT, text(profile, R.id.phone_num));
        click(profile, R.id.phone_num);
        // A phone that is already bound cannot be bound again; only the password change opens.
        assertEquals("手机号已绑定", toast());
        click(profile, R.id.select_password);
        ReplacePWDActivity change = next(ReplacePWDActivity.class);
        type(change, R.id.oldPWd, PASSWORD);
        type(change, R.id.newPWD, "654321");
        click(change, R.id.replace);
        toast("密码修改成功");
        // The server must hold the new password after the change.
        assertEquals("654321", s(user("3"), "password"));
    }

    @Test
    public void newWeChatAccountWithoutPhoneNameOrGender() throws Exception {
        meTab(null);
        assertEquals("未填写", text(me, R.id.parentName));
        // With no gender set, the tab shows the female placeholder and the name shows 未填写.
        assertEquals(R.mipmap.parent_female, shadowOf(((ImageView) me.findViewById(R.id.detailImg)).getDrawable()).getCreatedFromResId());
        AccountSetActivity profile = profile();
        assertEquals("未填写", text(profile, R.id.sex));
        click(profile, R.id.Weixin_name);
        // The account already has WeChat, and the password change is refused until a phone is
        // bound.
        assertEquals("微信已绑定", toast());
        click(profile, R.id.select_password);
        assertEquals("请先绑定手机号", toast());
        assertEquals("未绑定", text(profile, R.id.phone_num));
        click(profile, R.id.phone_num);
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        type(bind, R.id.registerTelBind, "13900000066");
        click(bind, R.id.registerGetCodeBind);
        // The SMS code is read from the server once the request has reached it, then typed in.
        until("the SMS code", () -> server.smsCode("13900000066") != null);
        type(bind, R.id.registerCodebind, server.smsCode("13900000066"));
        click(bind, R.id.bindphone);
        until("bound", bind::isFinishing);
        // Pausing and resuming the kept controller makes the screen reload, so the bound phone
        // appears.
        profileScreen.pause().resume();
        until("the phone shown", () -> "13900000066".equals(text(profile, R.id.phone_num)));

        // with an avatar kept in the app, the profile opens from that cache
        String url = newAvatar(profile, null);
        leave(profile);
        until("the avatar saved", () -> url.equals(s(user("6"), "avatar")));
        until("the 我的 tab updated", () -> bitmapWidth(me.findViewById(R.id.detailImg)) == 640);
        // Saving only the avatar must leave the gender unset, shown as 未填写 on a fresh profile
        // screen.
        assertEquals("未填写", text(profile(), R.id.sex));
    }
}
