/*
 * Exercises the teacher side after an automatic sign-in: the class list split over the home
 * screen's four status pages, class management, a class's pupils and a pupil's followers, all
 * against data seeded on the test server. home signs in and waits for the first page; tab, classes
 * and manage switch pages, read rows and open a class. openFirstPupilsFollowers and nextFollowers
 * walk to the followers screen and read it. Page indexes are 0 active, 1 preparing, 2 stopped and
 * 3 finished, matching the radio button chosen before each read. Tests change server.data()
 * directly and then make the app reload, as the pull refresh does.
 */
package com.belroto.xxcBox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belroto.xxcBox.CourseFocus.TeacherCourseFocusActivity;
import com.belroto.xxcBox.CourseFocus.TeacherSelectFocusActivity;
import com.belroto.xxcBox.Launch.LaunchActivity;
import com.belroto.xxcBox.MainActivity.ClassManagerActivity;
import com.belroto.xxcBox.MainActivity.StudentDetailActivity;
import com.belroto.xxcBox.MainActivity.StudentItemActivity;
import com.belroto.xxcBox.MainActivity.TEMainActivity;
import com.google.gson.JsonObject;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.umeng.message.UmengRegistrar;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teacher home's class tab, class management, pupils and a pupil's followers (issue 8). */
public class TeacherClassTest extends AppTest {

    @Test
    public void statusTabsListTheTeachersClassesAndPullRefreshes() {
        TEMainActivity home = home();
        // Rows read as "name size", and the active page lists the teacher's two active classes.
        assertEquals("[少儿美术A班 3人, 少儿钢琴B班 2人]", classes(home, 0).toString());
        tab(home, R.id.finish_radio);
        // Each page is polled after its tab is chosen, because its rows arrive asynchronously.
        until("finished classes", () -> classes(home, 3).size() == 1);
        assertEquals("[围棋启蒙班 1人]", classes(home, 3).toString());
        tab(home, R.id.stop_radio);
        until("stopped classes", () -> classes(home, 2).size() == 1);
        assertEquals("[少儿舞蹈班 1人]", classes(home, 2).toString());
        tab(home, R.id.prepare_radio);
        until("preparing classes", () -> classes(home, 1).size() == 1);
        assertEquals("[少儿书法班 1人]", classes(home, 1).toString());

        // Moving the seeded student at index 6 into class 3 raises the preparing class from 1
        // pupil to 2, which must show after the pull.
        server.data().getAsJsonArray("students").get(6).getAsJsonObject().addProperty("class_id", "3");
        // The drag is made on the list's parent view, not on the list itself.
        pull((View) classList(home, 1).getParent(), 400);
        until("the pulled list", () -> classes(home, 1).toString().equals("[少儿书法班 2人]"));
    }

    @Test
    public void teacherHomeChecksTheAppVersionAndUploadsTheDeviceToken() {
        // The server's current version is set to number 2 and name 2.0, and opening home is
        // expected to show the update dialog with the server's notes.
        server.data().getAsJsonObject("appVersion").addProperty("android_current_version_number", "2");
        server.data().getAsJsonObject("appVersion").addProperty("android_current_version_name", "2.0");
        TEMainActivity home = home();
        until("update dialog", () -> dialog() != null && dialog().isShowing());
        AlertDialog update = (AlertDialog) dialog();
        assertEquals("1. 消息列表支持按类型筛选\n2. 修复若干问题", text(update.getWindow().getDecorView(), android.R.id.message));
        click(update.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button starts a view intent whose data is the store page address.
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.belroto.xxcBox", nextIntent().getDataString());
        JsonObject teacher = stored("users", "user_id", "1");
        until("device token", () -> teacher.has("device_token"));
        // The uploaded token must equal the push library's registration id, with the device type
        // "android".
        assertEquals(UmengRegistrar.getRegistrationId(home), teacher.get("device_token").getAsString());
        assertEquals("android", teacher.get("device_type").getAsString());
    }

    /** The server loses the session between sign-in and home, so every page's token upload fails; the next start sends it. */
    @Test
    public void failedDeviceTokenUploadIsSentAtTheNextStart() {
        storeLogin(3, TEACHER);
        show(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        // The splash's auto-login picks the home intent, and the server is reset before home is
        // shown, so its session is unknown and the token uploads from home and every tab fail.
        Intent signedIn = nextIntent();
        server.reset();
        TEMainActivity home = show(TEMainActivity.class, signedIn);
        for (int id : new int[]{R.id.prepare_radio, R.id.stop_radio, R.id.finish_radio}) tab(home, id);
        // The wait gives the failing uploads time to finish before the record is checked for a
        // missing token.
        settle(300);
        assertNull(stored("users", "user_id", "1").get("device_token"));

        // A new start signs in again, and the token upload must then succeed.
        startApp(TEMainActivity.class);
        until("device token", () -> stored("users", "user_id", "1").has("device_token"));
        assertEquals(UmengRegistrar.getRegistrationId(app), stored("users", "user_id", "1").get("device_token").getAsString());
    }

    @Test
    public void statusChangeIsStoredAndMovesTheClassToItsTab() {
        TEMainActivity home = home();
        tab(home, R.id.prepare_radio);
        until("preparing classes", () -> classes(home, 1).size() == 1);
        tab(home, R.id.active_radio);
        ClassManagerActivity manager = manage(home, 0, "少儿美术A班");
        assertEquals("3人", text(manager, R.id.studentNum));
        assertEquals("开课中", text(manager, R.id.classStatus));
        // Two rounds: -1 confirms without choosing, keeping row 1 (active) checked; 0 picks the
        // first row (prepare). Each result must reach the server and the screen.
        for (int chosen : new int[]{-1, 0}) {
            click(manager, R.id.classStatus);
            View chooser = dialog().getWindow().getDecorView();
            ListView statuses = chooser.findViewById(android.R.id.list);
            assertEquals(4, statuses.getChildCount());
            assertTrue(((RadioButton) statuses.getChildAt(1).findViewById(R.id.message_typeS)).isChecked());
            if (chosen >= 0) click(statuses.getChildAt(chosen).findViewById(R.id.message_typeS));
            click(chooser.findViewById(R.id.dOK));
            String status = chosen < 0 ? "active" : "prepare";
            // Both the stored status and the success toast are awaited; ShadowToast.reset then
            // clears the toast so the next round cannot match the old one.
            until("status " + status, () -> stored("classes", "class_id", "1").get("class_status").getAsString().equals(status)
                    && "修改成功".equals(toast()));
            assertEquals(chosen < 0 ? "开课中" : "预开班", text(manager, R.id.classStatus));
            ShadowToast.reset();
        }

        tab(home, R.id.prepare_radio);
        // After the change, the preparing page holds two classes and the active page holds only
        // the other active class.
        until("the class under 预开班", () -> classes(home, 1).size() == 2);
        tab(home, R.id.active_radio);
        until("the class gone from 开课中", () -> classes(home, 0).toString().equals("[少儿钢琴B班 2人]"));
    }

    @Test
    public void finishedClassCannotSendNewMessages() {
        TEMainActivity home = home();
        ClassManagerActivity active = manage(home, 0, "少儿钢琴B班");
        click(active, R.id.sendNewMessage);
        // Sending from an active class opens a screen carrying class_id "2".
        assertEquals("2", nextIntent().getStringExtra("class_id"));
        tab(home, R.id.finish_radio);
        until("finished classes", () -> classes(home, 3).size() == 1);
        ClassManagerActivity finished = manage(home, 3, "围棋启蒙班");
        assertEquals("已毕业", text(finished, R.id.classStatus));
        click(finished, R.id.sendNewMessage);
        // A finished class only shows a toast, and no activity is started.
        assertEquals("已毕业班不能发布消息", toast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pupilsWithAgeGenderParentPhoneAndCourseCodeQr() throws Exception {
        ClassManagerActivity manager = manage(home(), 0, "少儿美术A班");
        click(manager, R.id.studentNum);
        StudentItemActivity pupils = next(StudentItemActivity.class);
        // The header shows the class name with its pupil count.
        assertNotNull(find(pupils, "少儿美术A班  (3人)"));
        ListView list = pupils.findViewById(R.id.studentListView);
        until("pupils", () -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        View row = row(list, 1);
        assertEquals("李小红 7", text(row, R.id.studentname) + " " + text(row, R.id.studentAge));
        // Row 1 is a girl aged 7, which is checked through the resource that the gender icon was
        // created from.
        assertEquals(R.mipmap.icon_gender_girl_3x, shadowOf(((ImageView) row.findViewById(R.id.imageSex)).getDrawable()).getCreatedFromResId());
        list.performItemClick(row(list, 0), 0, 0);

        StudentDetailActivity pupil = next(StudentDetailActivity.class);
        assertEquals("张小明 6 父亲: 13900000001 XC1001", text(pupil, R.id.parentName) + " " + text(pupil, R.id.parentAge)
                + " " + text(pupil, R.id.parentPhone) + " " + text(pupil, R.id.textJigouma));
        assertEquals(R.mipmap.student_male, shadowOf(((ImageView) pupil.findViewById(R.id.detailImg)).getDrawable()).getCreatedFromResId());
        ImageView picture = pupil.findViewById(R.id.imageErweima);
        until("QR picture", () -> picture.getDrawable() instanceof BitmapDrawable);
        // qr reads the course code back from the generated QR bitmap.
        assertEquals("XC1001", qr(picture));

        click(pupil, R.id.parentPhone);
        View ask = dialog().getWindow().getDecorView();
        assertEquals("父亲 拨打电话", text(ask, R.id.dialogMessage) + " " + text(ask, R.id.dialogOK));
        // The dialog shows the relation and a call button; assertAsksThenCalls checks that
        // confirming dials the parent's number.
        assertAsksThenCalls("13900000001");
    }

    @Test
    public void teacherHandsManagementOnAndRemovesAFollower() {
        openFirstPupilsFollowers();
        // The first follower holds the manager mark.
        nextFollowers("[张伟 管理员, 刘芳]");
        // The edit button is read through a static field of the title bar control after the
        // followers screen opens.
        TextView edit = CustomTitleBarBackControl.ring_tv_text;
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.VISIBLE, edit.getVisibility());
        click(edit);
        TeacherSelectFocusActivity select = next(TeacherSelectFocusActivity.class);
        click(selectRow(select, "刘芳").findViewById(R.id.setAdminister));
        Dialog ask = dialog();
        assertEquals("是否确定将管理员权限转移给他人？", text(ask.getWindow().getDecorView(), R.id.dialogMessage));
        // Handing over management needs a confirmation, after which a fresh followers screen opens
        // with the mark moved to the second follower.
        click(ask.findViewById(R.id.dialogOK));
        toast("设置成功");
        nextFollowers("[张伟, 刘芳 管理员]");

        click(CustomTitleBarBackControl.ring_tv_text);
        select = next(TeacherSelectFocusActivity.class);
        // Removing a follower needs no confirmation, and the server's relation for "3" and the
        // course code must be gone afterwards.
        click(selectRow(select, "张伟").findViewById(R.id.delete));
        toast("移除成功");
        nextFollowers("[刘芳 管理员]");
        assertNull(relation("3", "XC1001"));
    }

    @Test
    public void followersBeyondTheFirstPageAreListed() {
        // Sixteen added followers plus the two seeded ones make 18, all of which must be listed,
        // past the first page.
        addFollowers("XC1001", 16);
        openFirstPupilsFollowers();
        TeacherCourseFocusActivity followers = next(TeacherCourseFocusActivity.class);
        until("all followers", () -> find(followers, "课程关注者 (共18人)") != null);
        assertEquals(18, ((ListView) followers.findViewById(R.id.courceFocusListView)).getAdapter().getCount());
    }

    /** From the teacher's home to the first pupil of the first class, whose followers' screen is asked for. */
    private void openFirstPupilsFollowers() {
        ClassManagerActivity manager = manage(home(), 0, "少儿美术A班");
        click(manager, R.id.studentNum);
        ListView list = next(StudentItemActivity.class).findViewById(R.id.studentListView);
        until("pupils", () -> list.getAdapter() != null);
        list.performItemClick(row(list, 0), 0, 0);
        click(next(StudentDetailActivity.class), R.id.focus_layout);
    }

    /** The followers' screen that opens next, with its rows as "name [manager mark]". */
    private void nextFollowers(String expected) {
        TeacherCourseFocusActivity followers = next(TeacherCourseFocusActivity.class);
        ListView list = followers.findViewById(R.id.courceFocusListView);
        until("followers", () -> list.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            // The manager mark is appended only while its view is visible.
            names.add(text(row, R.id.focusName) + (row.findViewById(R.id.focusmanager).getVisibility() == View.VISIBLE
                    ? " " + text(row, R.id.focusmanager) : ""));
        }
        assertEquals(expected, names.toString());
        // The header count must match the number of rows in the adapter.
        assertNotNull(find(followers, "课程关注者 (共" + list.getAdapter().getCount() + "人)"));
    }

    private View selectRow(TeacherSelectFocusActivity select, String name) {
        ListView list = select.findViewById(R.id.selectFocusListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (text(row, R.id.selectName).equals(name)) return row;
        }
        // The test fails when no row carries the name.
        throw new AssertionError("no row " + name);
    }

    private TEMainActivity home() {
        TEMainActivity home = startSignedIn(3, TEACHER, TEMainActivity.class);
        // home returns only once the active page shows rows.
        until("active classes", () -> classes(home, 0).size() > 0);
        return home;
    }

    private void tab(TEMainActivity home, int id) {
        ((RadioButton) home.findViewById(id)).performClick();
        // Idling the main looper runs the work the click posted before any rows are read.
        ShadowLooper.idleMainLooper();
    }

    /** The rows of a status page as "name size". */
    private List<String> classes(TEMainActivity home, int i) {
        List<String> rows = new ArrayList<>();
        ListView list = classList(home, i);
        // A page whose list does not exist yet reads as empty, so until keeps polling instead of
        // failing.
        for (int r = 0; list != null && r < list.getAdapter().getCount(); r++) {
            View row = row(list, r);
            rows.add(text(row, R.id.s_class_name) + " " + text(row, R.id.s_class_size));
        }
        return rows;
    }

    private ClassManagerActivity manage(TEMainActivity home, int i, String name) {
        ListView list = classList(home, i);
        for (int r = 0; r < list.getAdapter().getCount(); r++) {
            View row = row(list, r);
            if (text(row, R.id.s_class_name).equals(name)) {
                click(row.findViewById(R.id.s_class_group));
                return next(ClassManagerActivity.class);
            }
        }
        // The test fails when the class is not on that page.
        throw new AssertionError("no class " + name);
    }
}
