/*
 * Robolectric tests of the 消息 tab on the parent and teacher homes, run against a test server whose
 * seeded JSON the tests change mid-run. Each test signs in with a role, finds tab lines through
 * the inherited helpers, and waits with until for asynchronous loads before asserting on shown
 * text. openOfflineThenOnline switches the shadowed ConnectivityManager off and back on to reach
 * first the offline page and then the real page. moreThenSecondRead covers pulling up for more at
 * the end of a list. rows flattens a list into its titles with a bullet for unread rows. The
 * read-state checks depend on order: open a row, go back, then check the list and the tab's count.
 */
package com.belroto.xxcBox;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.xxcBox.BaseGlobal.BaseFragment.WebViewActivityThis;
import com.belroto.xxcBox.MainActivity.ArticleInfoActivity;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.MainActivity.NoInternetActivity;
import com.belroto.xxcBox.MainActivity.NotificationInfoActivity;
import com.belroto.xxcBox.MainActivity.ParentBroadCastActivity;
import com.belroto.xxcBox.MainActivity.SystemNewsActivity;
import com.belroto.xxcBox.MainActivity.TEMainActivity;
import com.google.gson.JsonParser;
import com.lorsalin.framelibs.CustomControl.RefreshListView.ListViewPullDownView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 消息 tab of both homes (S12), campus broadcasts (S17), system notices (S18) and their page (S19), S21, S22. */
public class MessagesTest extends AppTest {

    /**
     * Each expected string joins a line's fields with |. For both broadcasts and notices the
     * leading number is the unread count, which the later tests see drop from 2 to 1 after one
     * read.
     */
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
        // The ListView sits inside the pull-down wrapper, so the pull goes to its parent view; 400
        // is the distance handed to the pull helper.
        pull((View) tab.getParent(), 400);
        until("the new broadcast", () -> shown(line(tab, "校园广播")).equals("3|校园广播|2025-06-01 09:00:00|暑期班开始报名|"));

        // The same newest article shows a count of 5 for the teacher against 3 for the parent, so
        // the count depends on the signed-in user.
        ListView teacherTab = messagesTab(startSignedIn(3, TEACHER, TEMainActivity.class), "校园广播", "系统消息", "张伟");
        assertEquals("5|校园广播|2025-06-01 09:00:00|暑期班开始报名|", shown(line(teacherTab, "校园广播")));
        assertEquals("2|系统消息|2025-05-29 08:00:00|系统维护通知|", shown(line(teacherTab, "系统消息")));
        // Unlike the parent's conversation line, the teacher's has no leading count field.
        assertEquals("张伟|05/28 18:30|小明的画展作品选好了吗？|", shown(line(teacherTab, "张伟")));
    }

    @Test
    public void broadcastShowsOfflinePageOrItsPageWhichMarksItRead() throws Exception {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        ListView tab = messagesTab(home, "校园广播");
        // The R.id.group view inside the tab line is what opens the broadcast list.
        click(line(tab, "校园广播").findViewById(R.id.group));
        ArticleInfoActivity list = next(ArticleInfoActivity.class);
        // Only the first two titles carry the unread bullet in the seed data.
        String all = "夏季防暑安全提示•|六一儿童节画展暨汇报演出•|关于五一劳动节放假安排的通知|小星星艺术培训学校2025年春季招生简章|";
        until("the broadcasts", () -> rows(list, R.id.articleListView).equals(all));

        WebViewActivityThis page = openOfflineThenOnline(list, R.id.articleListView);
        assertNotNull(find(page, "校园广播"));
        assertTrue(loaded(page).contains("6月1日上午10点在学校大厅举行画展和汇报演出"));
        back(page, list);
        // Only the second row was read, so replacing "演出•" clears just that row's bullet and
        // leaves the first row's.
        until("the mark gone", () -> rows(list, R.id.articleListView).equals(all.replace("演出•", "演出")));
        back(list, home);
        // The tab was created before the list opened; going back must refresh it so the count
        // drops from 2 to 1.
        until("the tab's count to drop", () -> shown(line(tab, "校园广播")).startsWith("1|"));
    }

    @Test
    public void noticeShowsOfflinePageOrItsPageWhichMarksItRead() throws Exception {
        TEMainActivity home = startSignedIn(3, TEACHER, TEMainActivity.class);
        ListView tab = messagesTab(home, "系统消息");
        click(line(tab, "系统消息").findViewById(R.id.group));
        NotificationInfoActivity list = next(NotificationInfoActivity.class);
        until("the notices", () -> rows(list, R.id.notificationListView).equals("系统维护通知•|新版本功能介绍•|欢迎使用小星星家校通|"));

        WebViewActivityThis page = openOfflineThenOnline(list, R.id.notificationListView);
        assertNotNull(find(page, "系统消息"));
        assertTrue(loaded(page).contains("课程消息支持按类型筛选"));
        back(page, list);
        until("the mark gone", () -> rows(list, R.id.notificationListView).equals("系统维护通知•|新版本功能介绍|欢迎使用小星星家校通|"));
        back(list, home);
        until("the tab's count to drop", () -> shown(line(tab, "系统消息")).startsWith("1|"));
    }

    @Test
    public void broadcastsAndNoticesKeepTheirRowsWhenComingBackAfterLoadingMore() throws Exception {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        ListView tab = messagesTab(home, "校园广播", "系统消息");
        click(line(tab, "校园广播").findViewById(R.id.group));
        ArticleInfoActivity broadcasts = next(ArticleInfoActivity.class);
        String all = "夏季防暑安全提示•|六一儿童节画展暨汇报演出•|关于五一劳动节放假安排的通知|小星星艺术培训学校2025年春季招生简章|";
        // The expected afterRead clears only the second row's bullet, because moreThenSecondRead
        // opens the row at index 1.
        moreThenSecondRead(broadcasts, R.id.articleListView, all, all.replace("演出•", "演出"));
        back(broadcasts, home);
        click(line(tab, "系统消息").findViewById(R.id.group));
        moreThenSecondRead(next(NotificationInfoActivity.class), R.id.notificationListView,
                "系统维护通知•|新版本功能介绍•|欢迎使用小星星家校通|", "系统维护通知•|新版本功能介绍|欢迎使用小星星家校通|");
    }

    @Test
    public void staticPagesOpenFromTheHomeOfTheirRole() {
        // s_link1 leads to a different screen for each role: the broadcast page for the parent and
        // the system news page for the teacher.
        click(startSignedIn(4, PARENT, MainActivity.class), R.id.s_link1);
        assertNotNull(find(next(ParentBroadCastActivity.class), "暂无校园广播"));
        click(startSignedIn(3, TEACHER, TEMainActivity.class), R.id.s_link1);
        assertNotNull(find(next(SystemNewsActivity.class), "系统消息"));
    }

    /** Taps the list's second row without network (the offline page), then with network: its page. */
    private WebViewActivityThis openOfflineThenOnline(Activity list, int listId) {
        // The current active network is saved here so it can be restored once the offline page has
        // been shown.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network info, the app sees no connection when the row is tapped.
        shadowOf(network).setActiveNetworkInfo(null);
        // getChildAt counts laid-out children only, so index 1 is the second row on screen, and
        // its mLayout is the tap target.
        click(listOf(list, listId).getChildAt(1).findViewById(R.id.mLayout));
        // Going back to the list before restoring the network lets the second tap reach the real
        // page.
        back(next(NoInternetActivity.class), list);
        shadowOf(network).setActiveNetworkInfo(online);
        click(listOf(list, listId).getChildAt(1).findViewById(R.id.mLayout));
        return next(WebViewActivityThis.class);
    }

    /** Pulls for more at the list's end (there are none), reads the second row's page and comes back: all rows again. */
    private void moreThenSecondRead(Activity list, int listId, String rows, String afterRead) throws Exception {
        until("the rows", () -> rows(list, listId).equals(rows));
        // Clears earlier toasts so the next check sees only the toast raised by the pull-up.
        ShadowToast.reset();
        // The list already holds every row, so loading more finds nothing and the app raises the
        // "no more data" toast.
        pullUpAtEnd(listOf(list, listId));
        toast("没有更多数据了");
        click(listOf(list, listId).getChildAt(1).findViewById(R.id.mLayout));
        WebViewActivityThis page = next(WebViewActivityThis.class);
        loaded(page);
        back(page, list);
        // Going back after loading more must redraw every row, with only the read row losing its
        // bullet.
        until("all rows, the second read", () -> rows(list, listId).equals(afterRead));
    }

    private static ListView listOf(Activity screen, int id) {
        // The ids passed in name the pull-down wrapper, not the list itself, so the inner ListView
        // is taken from it.
        return ((ListViewPullDownView) screen.findViewById(id)).getListView();
    }

    /** Each row's title, with • where the unread mark shows. */
    private static String rows(Activity screen, int id) {
        ListView list = listOf(screen, id);
        // For example, two rows where only the first is unread give "A•|B|". Only laid-out
        // children are read, not the adapter's full count.
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows += ((TextView) row.findViewById(R.id.title)).getText()
                    + (row.findViewById(R.id.articleReceiver_status).getVisibility() == View.VISIBLE ? "•" : "") + "|";
        }
        return rows;
    }
}
