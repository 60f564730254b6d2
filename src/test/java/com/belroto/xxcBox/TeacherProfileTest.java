/*
 * Robolectric tests of the teacher's 我的 tab, the 个人中心 screen, the profile editor and the settings
 * screen, run against a test server whose first entry in "users" is the signed-in teacher. Each
 * test signs in to TEMainActivity and keeps it in home. It then reaches a screen through the tab
 * or a link, drives it with clicks and dialogs, and checks the screen's text and pictures, the
 * account cached in MyApplication and the server's record. Several tests edit that record before
 * or during a screen's load to choose what the app fetches. Pages opened from a row are checked
 * only by the intent they start.
 */
package com.belroto.xxcBox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.LoginActivity.ReplacePWDActivity;
import com.belroto.xxcBox.MainActivity.Fragment.TeacherFrament;
import com.belroto.xxcBox.MainActivity.TEMainActivity;
import com.belroto.xxcBox.Module.Entity.TeacherAccount;
import com.belroto.xxcBox.MyActivity.GoalShowActivity;
import com.belroto.xxcBox.MyActivity.ParentSetActivity;
import com.belroto.xxcBox.MyActivity.TeacherAccountSetActivity;
import com.belroto.xxcBox.MyActivity.TeacherActivity;
import com.belroto.xxcBox.SettingActivity.Adapter.UserBackMessageActivity;
import com.belroto.xxcBox.SettingActivity.Adapter.UserXYActivity;
import com.belroto.xxcBox.SettingActivity.TESetingActivity;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the teacher's 我的 tab, 个人中心 (TeacherActivity), profile and settings. */
public class TeacherProfileTest extends AppTest {
    /**
     * The number every contact row must dial; the tab and 个人中心 ask first, while settings dials
     * directly.
     */
    private static final String CONTACT = "400-000-0000";
    /**
     * Set by meTab or by each test's startSignedIn before link is called, since link clicks on it;
     * profile tests also deliver the editor's result to it so the tab refreshes.
     */
    private TEMainActivity home;

    /** The teacher's home with the 我的 tab chosen, once the tab shows the profile; returns the tab's view. */
    private View meTab() {
        home = startSignedIn(3, TEACHER, TEMainActivity.class);
        home.findViewById(R.id.s_tab3).performClick();
        View tab = view(home, TeacherFrament.class);
        // The name appears only once the server's profile has arrived, so waiting for it lets
        // callers read the phone, picture and cache without racing the load.
        until("the profile on the tab", () -> text(tab, R.id.parentName).equals("王丽"));
        return tab;
    }

    /**
     * Clicks the view with this id on home and returns the activity of the given type that the
     * click started; home must already be set.
     */
    private <T extends Activity> T link(int id, Class<T> type) {
        click(home, id);
        return next(type);
    }

    /** The row opens the page (a screen of its own, tested with its part). */
    private void opens(View row, Class<?> page) {
        click(row);
        // Only the started intent's target class is compared, so the page is never created; an
        // intent without an explicit component gives a null component and fails here.
        assertEquals(page.getName(), nextIntent().getComponent().getClassName());
    }

    private JsonObject teacher() {
        // The teacher's record in the server's data: tests read saved fields from it and also add
        // or remove fields through it to set up what the app will fetch.
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private static int resId(View root, int id) {
        // Compares pictures by the resource the drawable was created from, so a default mipmap can
        // be told apart from a downloaded avatar; the view must be an ImageView or the cast fails.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The 联系我们 row asks before it calls. */
    private void assertAsksThenDials(View contact) {
        click(contact);
        // Message and OK button text are joined with a space so one assertion covers both,
        // expecting 联系我们 and 拨打电话.
        assertEquals("联系我们 拨打电话", text(dialog().getWindow().getDecorView(), R.id.dialogMessage) + " "
                + text(dialog().getWindow().getDecorView(), R.id.dialogOK));
        assertAsksThenCalls(CONTACT);
    }

    /** The teacher's avatar on the server: the URL under which it hands out the uploaded file. */
    private void assertAvatarStored() {
        String url = teacher().get("avatar").getAsString();
        // The prefix is the base URL with /api/v1 swapped for /files/, so a base ending in /api/v1
        // gives one ending in /files/; the stored URL is the failure message.
        assertTrue(url, url.startsWith(server.baseUrl().replace("/api/v1", "/files/")));
    }

    @Test
    public void meTabShowsTheProfileCallsAfterAskingAndOpensItsPages() {
        View tab = meTab();
        assertEquals(TEACHER, text(tab, R.id.parentPhone));
        // A teacher whose record says female gets the female default picture while no avatar is
        // set.
        assertEquals(R.mipmap.teacher_female, resId(tab, R.id.detailImg));
        // The fetch must also fill the cache: name, phone and the raw gender value female.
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
        // 个人中心 loads the profile on its own, so its name is awaited separately from the tab's.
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
        // Push starts enabled after sign-in; both switches below are checked against this one
        // agent.
        assertTrue(push.isEnabled());
        TeacherActivity me = link(R.id.s_link2, TeacherActivity.class);
        CompoundButton toggle = me.findViewById(R.id.togglebuttonPSTE);
        assertTrue(toggle.isChecked());
        // Turning the 个人中心 switch off shows an alert and disables the agent itself, not only the
        // switch.
        toggle.performClick();
        assertEquals("如关闭，将接收不到系统在通知栏的消息提醒", alert());
        assertFalse(push.isEnabled());

        TESetingActivity settings = link(R.id.s_link3, TESetingActivity.class);
        CompoundButton settingsToggle = settings.findViewById(R.id.togglebutton);
        // The settings switch, opened afterwards, must start unchecked, so it follows the agent's
        // state rather than a value of its own.
        assertFalse(settingsToggle.isChecked());
        settingsToggle.performClick();
        assertEquals("如打开，将接收到系统在通知栏的消息提醒", alert());
        assertTrue(push.isEnabled());
        // A freshly opened 个人中心 must show its switch on again after settings turned push on.
        assertTrue(((CompoundButton) link(R.id.s_link2, TeacherActivity.class).findViewById(R.id.togglebuttonPSTE)).isChecked());
    }

    @Test
    public void profileTakesAnAlbumAvatarNameAndGenderAndTheTabShowsThem() throws IOException {
        View tab = meTab();
        click(tab.findViewById(R.id.personalSet));
        Intent opened = nextIntent();
        // The editor is built from the captured intent, which is kept so its result can later be
        // delivered to home.
        TeacherAccountSetActivity profile = show(TeacherAccountSetActivity.class, opened);
        until("the profile", () -> text(profile, R.id.P_name).equals("王丽"));
        assertEquals("女", text(profile, R.id.sex));

        int width = 50;
        // Passing null in place of a media provider takes the album path here, while the camera
        // test passes one; the width marks the new picture so the tab can be checked for it later.
        avatar(profile, R.id.relaout, null, width);

        click(profile, R.id.selete_name);
        Dialog nameDialog = dialog();
        click(nameDialog.findViewById(R.id.positiveButton));
        assertEquals("姓名不能为空", toast());
        // An empty name is rejected with a toast and the dialog stays open for another try.
        assertTrue(nameDialog.isShowing());
        ((TextView) nameDialog.findViewById(R.id.number)).setText("王老师");
        click(nameDialog.findViewById(R.id.positiveButton));
        assertEquals("王老师", text(profile, R.id.P_name));

        click(profile, R.id.sex_select);
        clickInDialog("男");
        assertEquals("男", text(profile, R.id.sex));

        // Leaving the editor is what saves it: name, gender male and the avatar must all reach the
        // server record, and the name the cache.
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        until("the profile saved", () -> "王老师".equals(teacher().get("name").getAsString()));
        assertEquals("male", teacher().get("gender").getAsString());
        assertAvatarStored();
        assertEquals("王老师", MyApplication.getUserInfo().getName());

        // Even a cancelled result must make the tab reload, so the refresh does not depend on the
        // result code.
        shadowOf(home).receiveResult(opened, Activity.RESULT_CANCELED, null);
        // Both the new name and a bitmap 50 pixels wide, the avatar's width, must be on the tab.
        until("the tab updated", () -> text(tab, R.id.parentName).equals("王老师")
                && bitmapWidth(tab.findViewById(R.id.detailImg)) == width);
    }

    @Test
    public void personalCentreProfileTakesACameraAvatar() throws IOException {
        // Registers the provider under MediaStore's authority before anything starts, for the
        // camera path to use.
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        home = startSignedIn(3, TEACHER, TEMainActivity.class);
        TeacherActivity me = link(R.id.s_link2, TeacherActivity.class);
        click(me, R.id.personalSetTE);
        Intent opened = nextIntent();
        TeacherAccountSetActivity profile = show(TeacherAccountSetActivity.class, opened);
        until("the profile", () -> text(profile, R.id.P_name).equals("王丽"));

        int width = 70;
        avatar(profile, R.id.relaout, media, width);
        profile.onBackPressed();
        until("the avatar saved", () -> teacher().has("avatar"));
        assertAvatarStored();
        // Only the avatar changed, so the stored name must still be 王丽.
        assertEquals("王丽", teacher().get("name").getAsString());

        // The editor was opened from 个人中心 this time, so the result goes to it and its picture, 70
        // pixels wide, is awaited.
        shadowOf(me).receiveResult(opened, Activity.RESULT_CANCELED, null);
        until("the personal centre updated", () -> bitmapWidth(me.findViewById(R.id.detailImg)) == width);
    }

    /**
     * A profile with an avatar but no name or gender, shown from the cache: the tab after it starts
     * again, 个人中心 and the profile screen; then, without the avatar, 个人中心's default picture.
     */
    @Test
    public void profileWithoutNameAndGenderIsShownFromTheCacheAndFetched() {
        // Before sign-in the record gets an avatar URL under /files/ and loses its name and
        // gender, so the fetched profile has only an avatar.
        teacher().addProperty("avatar", server.baseUrl().replace("/api/v1", "/files/none.jpg"));
        teacher().remove("name");
        teacher().remove("gender");
        home = startSignedIn(3, TEACHER, TEMainActivity.class);
        home.findViewById(R.id.s_tab3).performClick();
        View tab = view(home, TeacherFrament.class);
        until("the profile cached", () -> MyApplication.getUserInfo() != null && MyApplication.getUserInfo().getAvatar() != null);
        // The tab is left for another page and shown again, and must then show 未填写 for the missing
        // name.
        click(tab.findViewById(R.id.userYi));
        back(next(UserXYActivity.class), home);
        assertEquals("未填写", text(tab, R.id.parentName));

        TeacherActivity me = link(R.id.s_link2, TeacherActivity.class);
        assertEquals("未填写", text(me, R.id.teacherName));
        click(me, R.id.personalSetTE);
        TeacherAccountSetActivity profile = next(TeacherAccountSetActivity.class);
        until("the profile", () -> text(profile, R.id.P_name).equals("未填写") && text(profile, R.id.sex).equals("未填写"));

        // The server now has a name again and no avatar, so the fetch on returning to 个人中心 must
        // show 王丽 and, with gender still missing, the female default picture.
        teacher().remove("avatar");
        teacher().addProperty("name", "王丽");
        back(profile, me);
        until("the fetched profile", () -> "王丽".equals(text(me, R.id.teacherName)));
        assertEquals(R.mipmap.teacher_female, resId(me.getWindow().getDecorView(), R.id.detailImg));
    }

    /** The session is lost before the 我的 tab loads, so no profile is cached: a gender chosen on the profile screen is kept on back. */
    @Test
    public void profileEditedWithoutAFetchedProfileGoesBack() {
        home = startSignedIn(3, TEACHER, TEMainActivity.class);
        // Resetting the server after sign-in but before the tab is opened makes the tab's profile
        // fetch fail, so nothing is cached.
        server.reset();
        home.findViewById(R.id.s_tab3).performClick();
        click(view(home, TeacherFrament.class).findViewById(R.id.personalSet));
        TeacherAccountSetActivity profile = next(TeacherAccountSetActivity.class);
        settle(300);
        click(profile, R.id.sex_select);
        clickInDialog("男");
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        // The chosen gender is still written to the cache as male on back.
        assertEquals("male", MyApplication.getUserInfo().getGender());
    }

    /** A camera that answers with an intent without data: the shot it wrote is what gets cropped. */
    @Test
    public void cameraAnsweringWithoutDataHasItsShotCropped() throws IOException {
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        click(meTab().findViewById(R.id.personalSet));
        TeacherAccountSetActivity profile = next(TeacherAccountSetActivity.class);
        click(profile, R.id.relaout);
        clickInDialog("拍照");
        Intent camera = nextIntent();
        // A 1280 by 960 JPEG is written to the file media.last() names, so a shot exists where the
        // camera would have saved it.
        jpeg(new FileOutputStream(media.last()), 1280, 960);
        // The camera answers OK with an empty intent; the crop request must then point at that
        // file's URI.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(Uri.fromFile(media.last()), nextIntent().getData());
    }

    /** A cached profile with an avatar is shown at once: its password row, tapped before the reload answers. */
    @Test
    public void cachedProfileChangesThePasswordAtTheTeacherEndpoint() {
        teacher().addProperty("avatar", server.baseUrl().replace("/api/v1", "/files/none.jpg"));
        click(meTab().findViewById(R.id.personalSet));
        // The editor is created and resumed directly and clicked at once, so the password row is
        // used before the profile reload answers.
        click(Robolectric.buildActivity(TeacherAccountSetActivity.class, nextIntent()).create().start().resume().get(),
                R.id.select_password);
        ReplacePWDActivity replace = next(ReplacePWDActivity.class);
        type(replace, R.id.oldPWd, PASSWORD);
        type(replace, R.id.newPWD, "654321");
        click(replace, R.id.replace);
        toast("密码修改成功");
        // The new password must reach the teacher's server record.
        assertEquals("654321", teacher().get("password").getAsString());
    }

    @Test
    public void settingsShowTheVersionDialTheContactAndOpenTheirPages() {
        home = startSignedIn(3, TEACHER, TEMainActivity.class);
        TESetingActivity settings = link(R.id.s_link3, TESetingActivity.class);
        assertEquals("V1.0", text(settings, R.id.versionCodeTe));
        // Unlike the tab and 个人中心, the settings row dials without a confirmation dialog.
        click(settings, R.id.communicateNumTE);
        assertCalls(CONTACT);
        opens(settings.findViewById(R.id.userYiTE), UserXYActivity.class);
        opens(settings.findViewById(R.id.userBackMessTE), UserBackMessageActivity.class);
    }
}
