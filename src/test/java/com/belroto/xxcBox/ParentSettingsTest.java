/*
 * Drives the parent's side of the app under Robolectric. Each test signs in as the parent and
 * opens a screen by a click. It then takes the started activity with next and checks its views,
 * toasts, alerts and the server's stored data. The settings are reached two ways: from the 我的
 * tab's my_set entry (ParentSetActivity) and from the home's s_link3 link (SettingActivity). Both
 * carry the push toggle, whose effect is read back from PushAgent rather than from the button. The
 * main field holds the latest home, and each meTab call starts a new signed-in home.
 */
package com.belroto.xxcBox;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belroto.xxcBox.BaseGlobal.Global.MyApplication;
import com.belroto.xxcBox.LoginActivity.BindPhoneActivity;
import com.belroto.xxcBox.LoginActivity.ReplacePWDActivity;
import com.belroto.xxcBox.MainActivity.Fragment.MyFragment;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.MyActivity.GoalShowActivity;
import com.belroto.xxcBox.MyActivity.ParentSetActivity;
import com.belroto.xxcBox.SettingActivity.Adapter.UserBackMessageActivity;
import com.belroto.xxcBox.SettingActivity.Adapter.UserXYActivity;
import com.belroto.xxcBox.SettingActivity.SettingActivity;
import com.belroto.xxcBox.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parent's settings (我的 → 设置, and the home's 设置 link), feedback and the help pages. */
public class ParentSettingsTest extends AppTest {
    /**
     * Home screen of the latest start. Each meTab or startSignedIn call replaces it, so a view
     * taken from it earlier in a test belongs to the older activity.
     */
    private MainActivity main;

    /** Parent home → 我的 tab. */
    private View meTab() {
        main = startSignedIn(4, PARENT, MainActivity.class);
        // s_tab3 shows MyFragment, and view returns the View found for that fragment class; the
        // tests look up my_set, userBackMess and the other entries on it.
        main.findViewById(R.id.s_tab3).performClick();
        return view(main, MyFragment.class);
    }

    private boolean pushOn() {
        // Reads the push SDK's own enabled state, not the toggle, so a check shows that the
        // toggle's click really reached PushAgent.
        return PushAgent.getInstance(app).isEnabled();
    }

    @Test
    public void clearCacheAndPushSwitchKeptAcrossStarts() throws Exception {
        click(meTab().findViewById(R.id.my_set));
        ParentSetActivity settings = next(ParentSetActivity.class);
        // A file put in the app's cache directory. createNewFile must return true, so the file did
        // not exist before and the clear is what removes it.
        File cached = new File(app.getCacheDir(), "avatar.jpg");
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.togglebuttonClear).performClick();
        assertEquals("清除成功", toast());
        assertFalse(cached.exists());

        ToggleButton push = (ToggleButton) settings.findViewById(R.id.togglebuttonPS);
        // The toggle starts checked and agrees with PushAgent's enabled state.
        assertTrue(push.isChecked());
        assertTrue(pushOn());
        // Switching push off shows the warning alert and disables PushAgent at once, not on
        // leaving the screen.
        push.performClick();
        assertEquals("如关闭，将接收不到系统在通知栏的消息提醒", alert());
        assertFalse(pushOn());

        // With the account set to null and a new home started, the toggle must still read off.
        // This shows the push state outlives the settings screen and the new sign-in.
        MyApplication.setAccount(null);
        click(meTab().findViewById(R.id.my_set));
        push = (ToggleButton) next(ParentSetActivity.class).findViewById(R.id.togglebuttonPS);
        assertFalse(push.isChecked());
        // Switching on shows the opposite alert text and enables PushAgent again.
        push.performClick();
        assertEquals("如打开，将接收到系统在通知栏的消息提醒", alert());
        assertTrue(pushOn());
    }

    @Test
    public void settingsListsTheCoursesAndDeletesOneWithTheHomeRefreshed() {
        main = startSignedIn(4, PARENT, MainActivity.class);
        // The home's course list with its two courses. It is kept to check that it reloads after
        // the delete done on the settings screen.
        ListView home = list(main, R.id.courseListView, 2);
        click(main, R.id.s_link3);
        SettingActivity settings = next(SettingActivity.class);
        ListView courses = (ListView) settings.findViewById(R.id.setListView);
        // The settings list fills later than the screen opens, so the test waits until both
        // courses are in its adapter.
        until("the courses", () -> courses.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.classTitle).getVisibility());
        // Row 0 shows the pupil, class and school of the first course.
        View row = row(courses, 0);
        assertEquals("张小明", text(row, R.id.settingName));
        assertEquals("少儿美术A班", text(row, R.id.settingClass));
        assertEquals("小星星艺术培训学校", text(row, R.id.settingSchool));

        // settingDel opens a confirm dialog with the warning text, and the course is removed only
        // through dialogOK here.
        click(row.findViewById(R.id.settingDel));
        Dialog ask = dialog();
        assertEquals("删除该课程后您将不能再查看到孩子在这堂课程中的相关信息哦，是否确认删除？",
                ((TextView) ask.findViewById(R.id.dialogMessage)).getText().toString());
        click(ask.findViewById(R.id.dialogOK));
        toast("删除成功");
        // One course is left, so row 0 now shows the other pupil.
        assertEquals(1, courses.getAdapter().getCount());
        assertEquals("张小丽", text(row(courses, 0), R.id.settingName));
        // The server must no longer hold the relation between user 3 and XC1001.
        assertNull(relation("3", "XC1001"));
        // The home list is not touched by the test; the wait lets it reload to one course by
        // itself.
        until("the home refreshed", () -> home.getAdapter().getCount() == 1);
    }

    @Test
    public void settingsBindWeChatAndOpenTheAccountAndHelpScreens() {
        main = startSignedIn(4, PARENT, MainActivity.class);
        click(main, R.id.s_link3);
        SettingActivity settings = next(SettingActivity.class);
        // The bindings come from the server; ShoujiCode shows the bound phone, which is the
        // parent's sign-in number.
        until("the bindings", () -> PARENT.equals(text(settings, R.id.ShoujiCode)));
        assertEquals("未绑定", text(settings, R.id.WeixinCode));
        // The tap starts an intent, and show runs WXEntryActivity with it; the bind then succeeds.
        click(settings, R.id.WeixinCode);
        show(WXEntryActivity.class, nextIntent());
        toast("绑定成功");
        assertEquals("微信用户", text(settings, R.id.WeixinCode));
        // The nickname is kept on the server's user row too, not only shown on screen.
        assertEquals("微信用户", stored("users", "user_id", "3").get("weChat_nickName").getAsString());

        // Each of these entries only starts its screen; next checks which activity was started.
        click(settings, R.id.ShoujiCode);
        next(BindPhoneActivity.class);
        click(settings, R.id.replaceTV);
        next(ReplacePWDActivity.class);
        click(settings, R.id.communicateNum);
        // communicateNum dials straight away, unlike the about page, which asks before calling.
        assertCalls("400-000-0000");
        click(settings, R.id.userYi);
        next(UserXYActivity.class);
        click(settings, R.id.userBackMess);
        next(UserBackMessageActivity.class);

        // The home's settings screen has the same toggle; off, then on, must flip PushAgent both
        // ways.
        ToggleButton push = (ToggleButton) settings.findViewById(R.id.togglebuttonPS);
        push.performClick();
        assertEquals("如关闭，将接收不到系统在通知栏的消息提醒", alert());
        assertFalse(pushOn());
        push.performClick();
        assertEquals("如打开，将接收到系统在通知栏的消息提醒", alert());
        assertTrue(pushOn());
    }

    @Test
    public void feedbackNeedsTextAndContactAndIsStored() {
        click(meTab().findViewById(R.id.userBackMess));
        UserBackMessageActivity feedback = next(UserBackMessageActivity.class);
        // The checks run in order: empty content is refused first, then empty contact.
        click(feedback, R.id.submit_back);
        assertEquals("內容不能为空", toast());
        // The text holds &, =, % and +, so the stored copy shows these characters arrive
        // unchanged.
        type(feedback, R.id.content_back, "希望增加课堂照片&视频的下载功能=100%+");
        click(feedback, R.id.submit_back);
        assertEquals("联系人不能为空", toast());
        type(feedback, R.id.contact_back, "张伟&李娜 " + PARENT);
        click(feedback, R.id.submit_back);
        toast("提交成功");
        // A successful submit closes the feedback screen.
        assertTrue(feedback.isFinishing());
        // Index 0 is read, so this feedback must be the first one the server holds.
        JsonObject stored = server.data().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("希望增加课堂照片&视频的下载功能=100%+", stored.get("content").getAsString());
        assertEquals("张伟&李娜 " + PARENT, stored.get("contact").getAsString());
        // The entry is tied to the signed-in parent's user_id.
        assertEquals("3", stored.get("user_id").getAsString());
    }

    @Test
    public void agreementAndAboutPages() {
        View me = meTab();
        click(me.findViewById(R.id.userYi));
        UserXYActivity agreement = next(UserXYActivity.class);
        assertNotNull(find(agreement, "用户协议"));
        // The agreement is a web page; the WebView shadow records the last URL loaded into it.
        assertEquals("http://app.company.example/user/agreement",
                shadowOf((android.webkit.WebView) agreement.findViewById(R.id.webViewUser)).getLastLoadedUrl());

        click(me.findViewById(R.id.goalShow));
        GoalShowActivity about = next(GoalShowActivity.class);
        assertEquals("版本号:V1.0", text(about, R.id.version_name));
        // intenet opens the site through an ACTION_VIEW intent with the address as its data.
        click(about, R.id.intenet);
        Intent site = nextIntent();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.company.example/", site.getDataString());
        click(about, R.id.call_phone);
        // The phone entry on this page confirms before it dials.
        assertAsksThenCalls("400-000-0000");
    }
}
