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
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.Launch.WelcomeActivity;
import com.belroto.xxcBox.LoginActivity.ReplacePWDActivity;
import com.belroto.xxcBox.MainActivity.Fragment.TeacherFrament;
import com.belroto.xxcBox.MainActivity.TEMainActivity;
import com.belroto.xxcBox.Module.Entity.AccountInfo;
import com.belroto.xxcBox.Module.Entity.TeacherAccount;
import com.belroto.xxcBox.MyActivity.GoalShowActivity;
import com.belroto.xxcBox.MyActivity.ParentSetActivity;
import com.belroto.xxcBox.MyActivity.TeacherAccountSetActivity;
import com.belroto.xxcBox.MyActivity.TeacherActivity;
import com.belroto.xxcBox.SettingActivity.Adapter.UserBackMessageActivity;
import com.belroto.xxcBox.SettingActivity.Adapter.UserXYActivity;
import com.belroto.xxcBox.SettingActivity.TESetingActivity;
import com.belroto.xxcBox.TeacherSendMessageActivity.Bimp;
import com.belroto.xxcBox.TeacherSendMessageActivity.SendMessageActivity.SendMessageDraft;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the teacher's 我的 tab, 个人中心 (TeacherActivity), profile and settings. */
public class TeacherProfileTest extends AppTest {
    private static final String CONTACT = "400-000-0000";
    private TEMainActivity home;

    /** MyApplication keeps the teacher's profile in a static field: a new start of the app has none. */
    /** The teacher's home with the 我的 tab chosen, once the tab shows the profile; returns the tab's view. */
    private View meTab() {
        home = startSignedIn(3, TEACHER, TEMainActivity.class);
        home.findViewById(R.id.s_tab3).performClick();
        View tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TeacherFrament) tab = f.getView();
        }
        View view = tab;
        until("the profile on the tab", () -> text(view, R.id.parentName).equals("王丽"));
        return tab;
    }

    private <T extends Activity> T link(int id, Class<T> type) {
        click(home, id);
        return next(type);
    }

    /** The row opens the page (a screen of its own, tested with its part). */
    private void opens(View row, Class<?> page) {
        click(row);
        assertEquals(page.getName(), nextIntent().getComponent().getClassName());
    }

    private JsonObject teacher() {
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int resId(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void clickInDialog(String text) {
        click(withText(dialog().getWindow().getDecorView(), text));
    }

    /** The call confirmation shows the number; only its OK dials it. */
    private void assertAsksThenDials(View contact) {
        click(contact);
        Dialog confirm = dialog();
        assertTrue(confirm.isShowing());
        assertEquals("联系我们", text(confirm.getWindow().getDecorView(), R.id.dialogMessage));
        assertEquals(CONTACT, text(confirm.getWindow().getDecorView(), R.id.dialogPhone));
        assertNull(shadowOf(app).peekNextStartedActivity());
        clickInDialog("拨打电话");
        assertDials(nextIntent());
    }

    private static void assertDials(Intent call) {
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + CONTACT, call.getDataString());
    }

    /**
     * Android's media provider, as far as a camera request needs it: Android hands the camera the app's
     * output file by a content Uri that this provider makes (the camera then writes the picture there).
     */
    public static class MediaProvider extends ContentProvider {
        static String scanned;

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            scanned = path;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A real picture in the file that Android's camera or cropper writes to. */
    private static void writePicture(File to, int width) throws IOException {
        try (FileOutputStream out = new FileOutputStream(to)) {
            Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The avatar row: album or camera as chosen, Android's crop, then the upload; returns the picture's width. */
    private int chooseAvatar(TeacherAccountSetActivity profile, boolean camera) throws IOException {
        click(profile, R.id.relaout);
        clickInDialog(camera ? "拍照" : "从相册中选择");
        Intent source = nextIntent();
        Uri picture;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
            picture = Uri.fromFile(new File(MediaProvider.scanned));
            writePicture(new File(MediaProvider.scanned), 80);
            shadowOf(profile).receiveResult(source, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, source.getAction());
            picture = Uri.parse("content://media/external/images/media/7");
            shadowOf(profile).receiveResult(source, Activity.RESULT_OK, new Intent().setData(picture));
        }
        Intent crop = nextIntent();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        assertEquals(640, crop.getIntExtra("outputX", 0));
        int width = camera ? 70 : 50;
        writePicture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        until("the uploaded avatar shown", () -> width == bitmapWidth(profile.findViewById(R.id.headImage)));
        return width;
    }

    private static int bitmapWidth(View image) {
        Drawable d = ((ImageView) image).getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /** The teacher's avatar on the server: the URL under which it hands out the uploaded file. */
    private void assertAvatarStored() {
        String url = teacher().get("avatar").getAsString();
        assertTrue(url, url.startsWith(server.baseUrl().replace("/api/v1", "/files/")));
    }

    private void changePassword(String from, String to) {
        ReplacePWDActivity replace = next(ReplacePWDActivity.class);
        type(replace, R.id.oldPWd, from);
        type(replace, R.id.newPWD, to);
        ShadowToast.reset();
        click(replace, R.id.replace);
        toast("密码修改成功");
        assertEquals(to, teacher().get("password").getAsString());
    }

    @Test
    public void meTabShowsTheProfileCallsAfterAskingAndOpensItsPages() {
        View tab = meTab();
        assertEquals(TEACHER, text(tab, R.id.parentPhone));
        assertEquals(R.mipmap.teacher_female, resId(tab, R.id.detailImg));
        TeacherAccount cached = MyApplication.getUserInfo();
        assertEquals("王丽", cached.getName());
        assertEquals(TEACHER, cached.getPhone_num());
        assertEquals("female", cached.getGender());

        assertAsksThenDials(tab.findViewById(R.id.communicateNum));
        opens(tab.findViewById(R.id.userYi), UserXYActivity.class);
        opens(tab.findViewById(R.id.userBackMess), UserBackMessageActivity.class);
        opens(tab.findViewById(R.id.my_set), ParentSetActivity.class);
        opens(tab.findViewById(R.id.goalShow), GoalShowActivity.class);
    }

    @Test
    public void personalCentreShowsTheProfileVersionAndPagesAfterTheTab() {
        meTab();
        TeacherActivity me = link(R.id.s_link2, TeacherActivity.class);
        until("the profile", () -> "王丽".equals(text(me, R.id.teacherName)));
        assertEquals(TEACHER, text(me, R.id.teacherPhone));
        assertEquals(R.mipmap.teacher_female, resId(me.getWindow().getDecorView(), R.id.detailImg));
        assertEquals("V1.0", text(me, R.id.versionNameTE));

        assertAsksThenDials(me.findViewById(R.id.communicateNumTE));
        opens(me.findViewById(R.id.userYiTE), UserXYActivity.class);
        opens(me.findViewById(R.id.userBackMessTE), UserBackMessageActivity.class);
    }

    @Test
    public void pushIsSwitchedOffInThePersonalCentreAndOnInTheSettings() {
        home = startSignedIn(3, TEACHER, TEMainActivity.class);
        PushAgent push = PushAgent.getInstance(app);
        assertTrue(push.isEnabled());
        TeacherActivity me = link(R.id.s_link2, TeacherActivity.class);
        CompoundButton toggle = me.findViewById(R.id.togglebuttonPSTE);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertEquals("如关闭，将接收不到系统在通知栏的消息提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(push.isEnabled());

        TESetingActivity settings = link(R.id.s_link3, TESetingActivity.class);
        CompoundButton settingsToggle = settings.findViewById(R.id.togglebutton);
        assertFalse(settingsToggle.isChecked());
        settingsToggle.performClick();
        assertEquals("如打开，将接收到系统在通知栏的消息提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(push.isEnabled());
        assertTrue(((CompoundButton) link(R.id.s_link2, TeacherActivity.class).findViewById(R.id.togglebuttonPSTE)).isChecked());
    }

    @Test
    public void profileTakesAnAlbumAvatarNameAndGenderAndTheTabShowsThem() throws IOException {
        View tab = meTab();
        click(tab.findViewById(R.id.personalSet));
        Intent opened = nextIntent();
        TeacherAccountSetActivity profile = show(TeacherAccountSetActivity.class, opened);
        until("the profile", () -> text(profile, R.id.P_name).equals("王丽"));
        assertEquals("女", text(profile, R.id.sex));

        int width = chooseAvatar(profile, false);

        click(profile, R.id.selete_name);
        Dialog nameDialog = dialog();
        click(nameDialog.findViewById(R.id.positiveButton));
        assertEquals("姓名不能为空", toast());
        assertTrue(nameDialog.isShowing());
        ((TextView) nameDialog.findViewById(R.id.number)).setText("王老师");
        click(nameDialog.findViewById(R.id.positiveButton));
        assertEquals("王老师", text(profile, R.id.P_name));

        click(profile, R.id.sex_select);
        clickInDialog("男");
        assertEquals("男", text(profile, R.id.sex));

        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        until("the profile saved", () -> "王老师".equals(teacher().get("name").getAsString()));
        assertEquals("male", teacher().get("gender").getAsString());
        assertAvatarStored();
        assertEquals("王老师", MyApplication.getUserInfo().getName());

        shadowOf(home).receiveResult(opened, Activity.RESULT_CANCELED, null);
        until("the tab updated", () -> text(tab, R.id.parentName).equals("王老师")
                && bitmapWidth(tab.findViewById(R.id.detailImg)) == width);
    }

    @Test
    public void personalCentreProfileTakesACameraAvatar() throws IOException {
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        home = startSignedIn(3, TEACHER, TEMainActivity.class);
        TeacherActivity me = link(R.id.s_link2, TeacherActivity.class);
        click(me, R.id.personalSetTE);
        Intent opened = nextIntent();
        TeacherAccountSetActivity profile = show(TeacherAccountSetActivity.class, opened);
        until("the profile", () -> text(profile, R.id.P_name).equals("王丽"));

        int width = chooseAvatar(profile, true);
        profile.onBackPressed();
        until("the avatar saved", () -> teacher().has("avatar"));
        assertAvatarStored();
        assertEquals("王丽", teacher().get("name").getAsString());

        shadowOf(me).receiveResult(opened, Activity.RESULT_CANCELED, null);
        until("the personal centre updated", () -> bitmapWidth(me.findViewById(R.id.detailImg)) == width);
    }

    @Test
    public void passwordChangesReachTheTeacherEndpointFromSettingsAndProfile() {
        teacher().addProperty("avatar", server.baseUrl().replace("/api/v1", "/files/none.jpg"));
        View tab = meTab();
        TESetingActivity settings = link(R.id.s_link3, TESetingActivity.class);
        click(settings, R.id.replaceTVTE);
        changePassword(PASSWORD, "654321");

        // a cached profile with an avatar is shown at once: its password row, tapped before the reload answers
        click(tab.findViewById(R.id.personalSet));
        Intent opened = nextIntent();
        click(Robolectric.buildActivity(TeacherAccountSetActivity.class, opened).create().start().resume().get(),
                R.id.select_password);
        changePassword("654321", "111111");
    }

    @Test
    public void settingsShowTheVersionDialTheContactAndOpenTheirPages() {
        home = startSignedIn(3, TEACHER, TEMainActivity.class);
        TESetingActivity settings = link(R.id.s_link3, TESetingActivity.class);
        assertEquals("V1.0", text(settings, R.id.versionCodeTe));
        click(settings, R.id.communicateNumTE);
        assertDials(nextIntent());
        opens(settings.findViewById(R.id.userYiTE), UserXYActivity.class);
        opens(settings.findViewById(R.id.userBackMessTE), UserBackMessageActivity.class);
    }

    @Test
    public void personalCentreLogoutDropsTheComposeDraft() {
        File picked = new File(app.getCacheDir(), "picked.jpg");
        Bimp.drr.add(picked.getPath());
        AccountInfo.saveMaopaoDraft(app, new SendMessageDraft("课堂通知", "张小明", "", "明天带画笔", "1", "1",
                "XC1001", Bimp.drr));
        home = startSignedIn(3, TEACHER, TEMainActivity.class);
        TeacherActivity me = link(R.id.s_link2, TeacherActivity.class);
        click(me, R.id.logoutTE);
        clickInDialog("退出");
        assertEquals(WelcomeActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertNull(AccountInfo.loadMaopaoDraft(app));
        assertTrue(Bimp.drr.isEmpty());
    }
}
