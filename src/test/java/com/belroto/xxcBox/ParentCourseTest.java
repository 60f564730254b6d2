/*
 * Robolectric tests of parent course work against the test server: the course list and its
 * refresh, the broadcast strip, the one-time device-token upload, the update dialog, adding a
 * course by typed or scanned code, the course code with its QR picture, and follower management.
 * Tests change server records through stored objects or server.data() before or during a run, then
 * wait with until for the UI or stored records to reflect the change. confirmPupil is shared by
 * both add-course paths. followers and offersEdit together check the followers page and whether it
 * offers editing. updateDialog waits for a showing dialog that differs from the one passed in.
 */
package com.belroto.xxcBox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.xxcBox.AddClassActivity.InfoOKActivity;
import com.belroto.xxcBox.AddClassActivity.InputClassActivity;
import com.belroto.xxcBox.BaseGlobal.BaseFragment.WebViewActivityThis;
import com.belroto.xxcBox.ErWeiMaProduce.QRCodeUtils;
import com.belroto.xxcBox.Launch.LaunchActivity;
import com.belroto.xxcBox.MainActivity.CourseCodeActivity;
import com.belroto.xxcBox.MainActivity.CourseFuctionActivity;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.MyActivity.CourseFocusActivity;
import com.belroto.xxcBox.MyActivity.CoursesSetActivity;
import com.belroto.xxcBox.MyActivity.SelectFocusActivity;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.MipcaActivityCapture;
import com.lorsalin.framelibs.CustomControl.CustomTitleBarBackControl;
import com.lorsalin.framelibs.Global.AbstractClass.BaseApplication;
import com.sunfusheng.marqueeview.MarqueeView;
import com.umeng.message.UmengRegistrar;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Parent jobs of the course tab: the course list, the update check, adding a course, course code, followers. */
public class ParentCourseTest extends AppTest {

    @Test
    public void homeListsCoursesRefreshesOpensBroadcastAndSendsDeviceTokenOnce() throws Exception {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        ListView list = list(home, R.id.courseListView, 2);
        // Fields are checked in assertRow's id order: name, school, enrolment date, class, state,
        // message count.
        assertRow(row(list, 0), "张小明", "小星星艺术培训学校", "2024-09-01入学", "少儿美术A班", "开课中", "6");
        assertRow(row(list, 1), "张小丽", "小星星艺术培训学校", "2024-09-01入学", "少儿钢琴B班", "开课中", "1");
        // Signing in must upload the push registration id as the parent's device_token.
        assertEquals(UmengRegistrar.getRegistrationId(app), stored("users", "phone_num", PARENT).get("device_token").getAsString());

        // Changing the stored class status to finish must show as 已毕业 once the list is pulled to
        // refresh.
        stored("classes", "class_id", "2").addProperty("class_status", "finish");
        pull(home.findViewById(R.id.courseListView), 400);
        until("refreshed", () -> "已毕业".equals(text(row(list, 1), R.id.classState)));

        MarqueeView strip = home.findViewById(R.id.marqueeView);
        // FrameDelete becoming visible is the sign that broadcasts have loaded into the strip.
        until("broadcasts", () -> home.findViewById(R.id.FrameDelete).getVisibility() == View.VISIBLE);
        assertEquals("校园广播：六一儿童节画展暨汇报演出", ((TextView) strip.getCurrentView()).getText().toString());
        click(strip.getCurrentView());
        WebViewActivityThis page = next(WebViewActivityThis.class);
        assertNotNull(find(page, "校园广播"));
        assertTrue(loaded(page).contains("6月1日上午10点在学校大厅举行画展和汇报演出"));

        // With the stored token removed, a fresh start must not send it again, which shows the
        // upload happens only once. settle gives any request time to arrive.
        stored("users", "phone_num", PARENT).remove("device_token");
        list(startApp(MainActivity.class), R.id.courseListView, 2);
        settle(300);
        assertNull(stored("users", "phone_num", PARENT).get("device_token"));
    }

    @Test
    public void updateDialogAppearsForAnotherVersionAndCannotBeIgnoredWhenForced() {
        JsonObject version = server.data().getAsJsonObject("appVersion");
        // A version number other than the installed one triggers the dialog; its title uses the
        // version name and its message uses the stored description.
        version.addProperty("android_current_version_number", "2");
        version.addProperty("android_current_version_name", "2.0");
        startSignedIn(4, PARENT, MainActivity.class);
        AlertDialog update = updateDialog(null);
        assertEquals("最新版本:V2.0", shadowOf(update).getTitle().toString());
        assertEquals(version.get("android_update_description").getAsString(), shadowOf(update).getMessage().toString());
        // Without the force flag, the negative button just dismisses the dialog.
        click(update.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog().isShowing());

        // With the force flag, the negative button brings up a new dialog instance, and after the
        // positive button opens the store page a further dialog still appears.
        version.addProperty("android_force_update", true);
        startApp(MainActivity.class);
        update = updateDialog(update);
        click(update.getButton(AlertDialog.BUTTON_NEGATIVE));
        AlertDialog again = updateDialog(update);
        click(again.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.belroto.xxcBox"), nextIntent().getData());
        updateDialog(again);
    }

    @Test
    public void updateButtonOpensTheStorePageOnce() {
        server.data().getAsJsonObject("appVersion").addProperty("android_current_version_number", "2");
        startSignedIn(4, PARENT, MainActivity.class);
        click(updateDialog(null).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.belroto.xxcBox"), nextIntent().getData());
        // The wait checks that the positive button starts the store page once and launches no
        // second activity.
        settle(200);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The home opens while the server is out of reach: its device token goes up on the next start. */
    @Test
    public void deviceTokenFailedToUploadIsSentOnTheNextStart() throws Exception {
        storeLogin(4, PARENT);
        show(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        Intent home = nextIntent();
        // The live base URL is kept here and restored after the failure, so the second start
        // reaches the server.
        String online = BaseApplication.baseUrlArray[0];
        // Binding port 0 takes a free port, and the try-with-resources closes it at once, so
        // requests to that URL find nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            BaseApplication.baseUrlArray[0] = "http://127.0.0.1:" + closed.getLocalPort() + "/api/v1";
        }
        show(MainActivity.class, home);
        // The failed upload is shown as a network error toast. The token must then arrive on the
        // next start, once the URL is back.
        toast("网络连接失败，请检查网络");
        BaseApplication.baseUrlArray[0] = online;
        list(startApp(MainActivity.class), R.id.courseListView, 2);
        until("the token sent", () -> stored("users", "phone_num", PARENT).has("device_token"));
    }

    @Test
    public void addCourseByTypingItsCode() {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        ListView list = list(home, R.id.courseListView, 2);
        click(home, R.id.addClass);
        click(dialog().findViewById(R.id.textTV));
        InfoOKActivity info = next(InfoOKActivity.class);
        InputClassActivity input = next(InputClassActivity.class);
        // An empty code and an unknown code each raise a toast and leave the input screen open;
        // only the valid code goes on to confirmPupil.
        click(input, R.id.inputOK);
        toast("课程码不能为空");
        type(input, R.id.inputET, "XC9999");
        click(input, R.id.inputOK);
        toast("课程码无效，请核对后重新输入");
        assertFalse(input.isFinishing());
        type(input, R.id.inputET, "XC1004");
        click(input, R.id.inputOK);
        confirmPupil(info, list);
    }

    @Test
    public void addCourseByScanningItsCode() throws Exception {
        // A 600 by 600 QR image of the same code with the app logo is written to a file for the
        // scanner to pick from the album.
        File picture = new File(app.getFilesDir(), "code.jpg");
        assertTrue(QRCodeUtils.createQRImage("XC1004", 600, 600,
                BitmapFactory.decodeResource(app.getResources(), R.mipmap.img_logo_96), picture.getPath()));
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        ListView list = list(home, R.id.courseListView, 2);
        click(home, R.id.addClass);
        click(dialog().findViewById(R.id.scanTV));
        InfoOKActivity info = next(InfoOKActivity.class);
        MipcaActivityCapture scanner = next(MipcaActivityCapture.class);
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the file as the pick result makes the scanner read the code from the picture
        // instead of the camera.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        confirmPupil(info, list);
    }

    @Test
    public void courseCodeShowsPupilClassCodeAndItsQrPicture() throws Exception {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        click(row(list(home, R.id.courseListView, 2), 0).findViewById(R.id.group));
        CourseFuctionActivity functions = next(CourseFuctionActivity.class);
        // Opening a course must log a click whose uuid is that pupil's course code.
        until("click counted", () -> stored("clickLogs", "tag", "click") != null);
        assertEquals("XC1001", stored("clickLogs", "tag", "click").get("uuid").getAsString());
        assertNotNull(find(functions, "张小明"));
        click(functions, R.id.s_course_code);
        CourseCodeActivity code = next(CourseCodeActivity.class);
        assertEquals("张小明 少儿美术A班 XC1001", text(code, R.id.studentName) + " " + text(code, R.id.className)
                + " " + text(code, R.id.studentCode));
        ImageView picture = code.findViewById(R.id.imageCode);
        until("QR picture", () -> picture.getDrawable() != null);
        assertEquals("XC1001", qr(picture));
    }

    @Test
    public void managerHandsManagementToAnotherFollowerWhoElseCannotEdit() {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        click(home, R.id.s_link2);
        CoursesSetActivity settings = next(CoursesSetActivity.class);
        ListView courses = settings.findViewById(R.id.courceSetListView);
        until("courses", () -> courses.getAdapter().getCount() == 2);
        View second = row(courses, 1);
        assertEquals("张小丽 少儿钢琴B班 (开课中) 小星星艺术培训学校", text(second, R.id.settingName) + " "
                + text(second, R.id.settingClass) + " " + text(second, R.id.settingSchool));
        // On the second course the signed-in parent is not the manager, so the followers page must
        // not offer editing.
        courses.performItemClick(second, 1, 0);
        assertFalse(offersEdit(followers(next(CourseFocusActivity.class), "刘芳", "刘芳", "张伟")));

        click(row(list(home, R.id.courseListView, 2), 0).findViewById(R.id.imageView));
        click(next(CourseFuctionActivity.class), R.id.s_course_focus);
        // On the first course the signed-in parent is the manager, so editing is offered.
        assertTrue(offersEdit(followers(next(CourseFocusActivity.class), "张伟", "张伟", "刘芳")));
        click(CustomTitleBarBackControl.ring_tv_text);
        SelectFocusActivity select = next(SelectFocusActivity.class);
        assertNotNull(find(select, "课程关注者 (共2人)"));
        ListView rows = select.findViewById(R.id.selectFocusListView);
        // The current manager's own row, at index 0, cannot be handed management.
        assertEquals(View.INVISIBLE, row(rows, 0).findViewById(R.id.setAdminister).getVisibility());
        // After handing management to row 1, the page reopens with the other follower marked as
        // manager and no edit offer. The server relation for user 4 must now say is_manager.
        click(row(rows, 1).findViewById(R.id.setAdminister));
        click(dialog().findViewById(R.id.dialogOK));
        toast("设置成功");
        assertFalse(offersEdit(followers(next(CourseFocusActivity.class), "刘芳", "张伟", "刘芳")));
        assertTrue(relation("4", "XC1001").get("is_manager").getAsBoolean());
    }

    @Test
    public void managerRemovesFollowerThenDeletesTheCourseAndHomeRefreshes() {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        ListView list = list(home, R.id.courseListView, 2);
        click(row(list, 0).findViewById(R.id.imageView));
        click(next(CourseFuctionActivity.class), R.id.s_course_focus);
        assertTrue(offersEdit(followers(next(CourseFocusActivity.class), "张伟", "张伟", "刘芳")));
        click(CustomTitleBarBackControl.ring_tv_text);
        SelectFocusActivity select = next(SelectFocusActivity.class);
        // Removing row 1 must delete user 4's relation to the course.
        click(row((ListView) select.findViewById(R.id.selectFocusListView), 1).findViewById(R.id.delete));
        toast("移除成功");
        assertNull(relation("4", "XC1001"));
        CourseFocusActivity after = followers(next(CourseFocusActivity.class), "张伟", "张伟");
        // The logout button deletes the course. The home is restarted with STATUS mainRefresh and
        // its list drops from 2 to 1, leaving only the second pupil.
        click(after, R.id.logout);
        click(dialog().findViewById(R.id.dialogOK));
        toast("删除成功");
        assertEquals("mainRefresh", next(MainActivity.class).getIntent().getStringExtra("STATUS"));
        until("course gone", () -> list.getAdapter().getCount() == 1);
        assertEquals("张小丽", text(row(list, 0), R.id.name));
        assertNull(relation("3", "XC1001"));
    }

    /** A course followed by more than one page (15) of parents: all are counted and handed to the edit screen. */
    @Test
    public void followersBeyondTheFirstPageAreListed() {
        // 16 added followers plus the 2 seeded ones give 18, more than one page of 15, so the
        // count and list must include every page.
        addFollowers("XC1001", 16);
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        click(row(list(home, R.id.courseListView, 2), 0).findViewById(R.id.imageView));
        click(next(CourseFuctionActivity.class), R.id.s_course_focus);
        CourseFocusActivity focus = next(CourseFocusActivity.class);
        until("all followers", () -> find(focus, "课程关注者 (共18人)") != null);
        assertEquals(18, ((ListView) focus.findViewById(R.id.courceFocusListView)).getAdapter().getCount());
        assertTrue(offersEdit(focus));
        click(CustomTitleBarBackControl.ring_tv_text);
        assertNotNull(find(next(SelectFocusActivity.class), "课程关注者 (共18人)"));
    }

    private void confirmPupil(InfoOKActivity info, ListView list) {
        // Both visibility and the pupil name are awaited, so the checks below run on loaded data.
        until("pupil", () -> info.findViewById(R.id.infoGroup).getVisibility() == View.VISIBLE
                && "王小虎".equals(text(info.findViewById(R.id.infoGroup), R.id.name)));
        View group = info.findViewById(R.id.infoGroup);
        assertEquals("7岁", text(group, R.id.age));
        assertEquals("小星星艺术培训学校", text(group, R.id.schoolName));
        assertEquals("班级：少儿钢琴B班", text(group, R.id.schoolClass));
        assertEquals("入学时间：2024-09-01", text(group, R.id.enterTime));
        click(info, R.id.infoAdd);
        toast("添加成功");
        assertTrue(info.isFinishing());
        // The added course is listed third, at index 2, and the parent who added it becomes its
        // manager.
        until("course listed", () -> list.getAdapter().getCount() == 3);
        assertEquals("王小虎", text(row(list, 2), R.id.name));
        assertTrue(relation("3", "XC1004").get("is_manager").getAsBoolean());
    }

    private AlertDialog updateDialog(AlertDialog previous) {
        // Comparing by identity with the previous dialog stops a dialog that is already showing
        // from being taken as the new one. Pass null the first time.
        until("update dialog", () -> dialog() instanceof AlertDialog && dialog() != previous && dialog().isShowing());
        return (AlertDialog) dialog();
    }

    /** Waits for the answer of the page's manager check; whether the page then offers 编辑. */
    private boolean offersEdit(CourseFocusActivity focus) {
        // The title bar's ring_tv_text is static; it stops being GONE once the manager check has
        // answered, and only then is the presence of 编辑 meaningful.
        until("manager check", () -> CustomTitleBarBackControl.ring_tv_text.getVisibility() != View.GONE);
        return find(focus, "编辑") != null;
    }

    /** Waits for the followers page to list these names, the manager's row marked. */
    private CourseFocusActivity followers(CourseFocusActivity focus, String manager, String... names) {
        // The header count must equal names.length. The manager name is passed separately, and
        // only rows with that name may show the focusmanager mark.
        until("followers", () -> find(focus, "课程关注者 (共" + names.length + "人)") != null);
        ListView rows = focus.findViewById(R.id.courceFocusListView);
        for (int i = 0; i < names.length; i++) {
            View row = row(rows, i);
            assertEquals(names[i], text(row, R.id.focusName));
            assertEquals(names[i].equals(manager), row.findViewById(R.id.focusmanager).getVisibility() == View.VISIBLE);
        }
        return focus;
    }

    private void assertRow(View row, String... texts) {
        // The order of these ids fixes the order of the texts passed to assertRow.
        int[] ids = {R.id.name, R.id.schoolName, R.id.enterSchoolTime, R.id.class_newname, R.id.classState, R.id.messageNum};
        for (int i = 0; i < ids.length; i++) assertEquals(texts[i], text(row, ids[i]));
    }
}
