package com.belroto.xxcBox;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.BaseFragment.WebViewActivityThis;
import com.belroto.xxcBox.MainActivity.ArticleInfoActivity;
import com.belroto.xxcBox.MainActivity.Fragment.NewsFragment;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.MainActivity.NoInternetActivity;
import com.belroto.xxcBox.MainActivity.NotificationInfoActivity;
import com.belroto.xxcBox.MainActivity.ParentBroadCastActivity;
import com.belroto.xxcBox.MainActivity.SystemNewsActivity;
import com.belroto.xxcBox.MainActivity.TEMainActivity;
import com.google.gson.JsonParser;
import com.lorsalin.framelibs.CustomControl.RefreshListView.ListViewPullDownView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 消息 tab of both homes (S12), campus broadcasts (S17), system notices (S18) and their page (S19), S21, S22. */
public class MessagesTest extends AppTest {

    @Test
    public void tabShowsBroadcastNoticeAndConversationLinesOfBothRoles() {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        ListView tab = messagesTab(home, "校园广播", "系统消息", "王丽");
        assertEquals("2|校园广播|2025-05-27 08:00:00|夏季防暑安全提示|", shown(line(tab, "校园广播")));
        assertEquals("2|系统消息|2025-05-29 08:00:00|系统维护通知|", shown(line(tab, "系统消息")));
        assertEquals("1|王丽|05/28 18:30|小明的画展作品选好了吗？|", shown(line(tab, "王丽")));

        // the school publishes a broadcast: pulling the list down shows it
        server.data().getAsJsonArray("articles").add(JsonParser.parseString("{\"article_id\":\"5\",\"organization_id\":\"1\","
                + "\"title\":\"暑期班开始报名\",\"content\":\"7月开课\",\"created_at\":\"2025-06-01 09:00:00\",\"important\":false,\"read_by\":[]}"));
        pull((ListViewPullDownView) tab.getParent());
        until("the new broadcast", () -> shown(line(tab, "校园广播")).equals("3|校园广播|2025-06-01 09:00:00|暑期班开始报名|"));

        ListView teacherTab = messagesTab(startSignedIn(3, TEACHER, TEMainActivity.class), "校园广播", "系统消息", "张伟");
        assertEquals("5|校园广播|2025-06-01 09:00:00|暑期班开始报名|", shown(line(teacherTab, "校园广播")));
        assertEquals("2|系统消息|2025-05-29 08:00:00|系统维护通知|", shown(line(teacherTab, "系统消息")));
        assertEquals("张伟|05/28 18:30|小明的画展作品选好了吗？|", shown(line(teacherTab, "张伟")));
    }

    @Test
    public void broadcastShowsOfflinePageOrItsPageWhichMarksItRead() throws IOException {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        ListView tab = messagesTab(home, "校园广播");
        click(line(tab, "校园广播").findViewById(R.id.group));
        ArticleInfoActivity list = next(ArticleInfoActivity.class);
        String all = "夏季防暑安全提示•|六一儿童节画展暨汇报演出•|关于五一劳动节放假安排的通知|小星星艺术培训学校2025年春季招生简章|";
        until("the broadcasts", () -> rows(list, R.id.articleListView).equals(all));

        WebViewActivityThis page = openOfflineThenOnline(list, R.id.articleListView);
        assertTrue(shown(page.getWindow().getDecorView()).contains("校园广播|"));
        assertTrue(read(page).contains("6月1日上午10点在学校大厅举行画展和汇报演出"));
        back(page, list);
        until("the mark gone", () -> rows(list, R.id.articleListView).equals(all.replace("演出•", "演出")));
        back(list, home);
        until("the tab's count to drop", () -> shown(line(tab, "校园广播")).startsWith("1|"));
    }

    @Test
    public void noticeShowsOfflinePageOrItsPageWhichMarksItRead() throws IOException {
        TEMainActivity home = startSignedIn(3, TEACHER, TEMainActivity.class);
        ListView tab = messagesTab(home, "系统消息");
        click(line(tab, "系统消息").findViewById(R.id.group));
        NotificationInfoActivity list = next(NotificationInfoActivity.class);
        until("the notices", () -> rows(list, R.id.notificationListView).equals("系统维护通知•|新版本功能介绍•|欢迎使用小星星家校通|"));

        WebViewActivityThis page = openOfflineThenOnline(list, R.id.notificationListView);
        assertTrue(shown(page.getWindow().getDecorView()).contains("系统消息|"));
        assertTrue(read(page).contains("课程消息支持按类型筛选"));
        back(page, list);
        until("the mark gone", () -> rows(list, R.id.notificationListView).equals("系统维护通知•|新版本功能介绍|欢迎使用小星星家校通|"));
        back(list, home);
        until("the tab's count to drop", () -> shown(line(tab, "系统消息")).startsWith("1|"));
    }

    @Test
    public void staticPagesOpenFromTheHomeOfTheirRole() {
        click(startSignedIn(4, PARENT, MainActivity.class), R.id.s_link1);
        assertTrue(shown(next(ParentBroadCastActivity.class).getWindow().getDecorView()).contains("暂无校园广播"));
        click(startSignedIn(3, TEACHER, TEMainActivity.class), R.id.s_link1);
        assertTrue(shown(next(SystemNewsActivity.class).getWindow().getDecorView()).contains("系统消息|"));
    }

    /** Taps the list's second row without network (the offline page), then with network: its page. */
    private WebViewActivityThis openOfflineThenOnline(Activity list, int listId) {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        click(list(list, listId).getChildAt(1).findViewById(R.id.mLayout));
        back(next(NoInternetActivity.class), list);
        shadowOf(network).setActiveNetworkInfo(online);
        click(list(list, listId).getChildAt(1).findViewById(R.id.mLayout));
        return next(WebViewActivityThis.class);
    }

    /** Chooses the home's 消息 tab and waits for a line of each name. */
    private ListView messagesTab(FragmentActivity home, String... names) {
        home.findViewById(R.id.s_tab2).performClick();
        ListView tab = newsList(home);
        for (String name : names) {
            until("the line " + name, () -> line(tab, name) != null);
        }
        return tab;
    }

    /** The list of the home's NewsFragment (the teacher's class pages use the same view id). */
    static ListView newsList(FragmentActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) {
                return ((ListViewPullDownView) f.getView().findViewById(R.id.courseListViewTE)).getListView();
            }
        }
        return null;
    }

    private static ListView list(Activity screen, int id) {
        return ((ListViewPullDownView) screen.findViewById(id)).getListView();
    }

    /** The list's line that shows the given name. */
    static View line(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (("|" + shown(list.getChildAt(i))).contains("|" + name + "|")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts a view shows, each followed by |. */
    static String shown(View view) {
        String texts = "";
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts = ((TextView) view).getText() + "|";
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += shown(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /** Each row's title, with • where the unread mark shows. */
    private static String rows(Activity screen, int id) {
        ListView list = list(screen, id);
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows += ((TextView) row.findViewById(R.id.title)).getText()
                    + (row.findViewById(R.id.articleReceiver_status).getVisibility() == View.VISIBLE ? "•" : "") + "|";
        }
        return rows;
    }

    /** Pulls the list down from its top and lets go, as a finger does. */
    private static void pull(ListViewPullDownView view) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {10, 60, 1000, 1000};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
        }
    }

    /** The page given to the detail screen's WebView, fetched as the WebView would (Robolectric's loads nothing). */
    private static String read(WebViewActivityThis page) throws IOException {
        String url = shadowOf((WebView) page.findViewById(R.id.webViewFragment)).getLastLoadedUrl();
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Back from the screen on top (which Android pauses) to the one under it, which it had stopped and starts again. */
    static void back(Activity top, Activity under) {
        Instrumentation android = new Instrumentation();
        top.onBackPressed();
        android.callActivityOnPause(top);
        android.callActivityOnStop(under);
        android.callActivityOnRestart(under);
        android.callActivityOnStart(under);
        android.callActivityOnResume(under);
        ShadowLooper.idleMainLooper();
    }
}
