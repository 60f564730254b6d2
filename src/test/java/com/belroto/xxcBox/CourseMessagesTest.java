/*
 * Walks a signed-in parent through one course's messages against the server's stored data. It
 * covers the paged list, the type filter, opening a message and the read marks and badge that
 * follow, sharing through the Umeng share API, and the no-network page and its retry. Expected
 * texts come from the stored messages through content(), so the assertions follow the data.
 * logged() checks the server's newest statistics entry, which the app writes when a message is
 * viewed or shared.
 */
package com.belroto.xxcBox;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;

import com.belroto.xxcBox.BaseGlobal.BaseFragment.WebViewActivityThis;
import com.belroto.xxcBox.MainActivity.CourseFuctionActivity;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.MainActivity.MainDetailActivity;
import com.belroto.xxcBox.MainActivity.NoInternetActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Parent jobs on the messages of one course: list, paging, type filter, reading, sharing, offline. */
public class CourseMessagesTest extends AppTest {

    @Test
    public void messagesArePagedFilteredAndOpeningOneMarksItReadInTheListAndHomeBadge() throws Exception {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        ListView courses = list(home, R.id.courseListView, 2);
        click(row(courses, 0).findViewById(R.id.courseNew));
        MainDetailActivity detail = next(MainDetailActivity.class);
        // Row 0 is message 18 and row 14 is message 4, so the first page holds the 15 newest
        // messages in descending id order; 6 of them show 未读.
        ListView list = list(detail, R.id.detailListView, 15);
        View first = row(list, 0);
        assertEquals("活动预告", text(first, R.id.detailType));
        assertEquals("5/28", text(first, R.id.detailDate));
        List<String> contents = column(list, R.id.detailContent);
        assertEquals(content("18"), contents.get(0));
        assertEquals(content("4"), contents.get(14));
        assertEquals(6, Collections.frequency(column(list, R.id.detailStatus), "未读"));

        // The pull-up brings in messages 3 to 1, so row 17 is message 1; a second pull finds
        // nothing and only raises the no-more-data toast.
        pullUpAtEnd(list);
        until("more", () -> list.getAdapter().getCount() == 18);
        assertEquals(content("1"), text(row(list, 17), R.id.detailContent));
        pullUpAtEnd(list);
        toast("没有更多数据了");

        click(detail, R.id.studentName);
        // The type popup is taken as the newest window root, the last view that
        // WindowManagerGlobal holds.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView types = windows.get(windows.size() - 1).findViewById(R.id.lv_popup_listTT);
        assertEquals(5, types.getAdapter().getCount());
        assertEquals("家庭作业", text(row(types, 2), R.id.tv_list_itemTT));
        types.performItemClick(row(types, 2), 2, 2);
        // Entry 2 (家庭作业) leaves 5 homework rows, newest first, so the top row is message 16, still
        // unread.
        until("homework only", () -> list.getAdapter().getCount() == 5);
        assertEquals(Collections.nCopies(5, "家庭作业"), column(list, R.id.detailType));
        assertEquals(content("16"), text(row(list, 0), R.id.detailContent));
        assertEquals("未读", text(row(list, 0), R.id.detailStatus));

        click(row(list, 0));
        WebViewActivityThis page = next(WebViewActivityThis.class);
        assertNotNull(find(page, "消息详情"));
        // Opening the page logs a see entry for message 16 on the server, and the loaded page
        // carries its content.
        until("view counted", () -> logged("see", "16"));
        assertTrue(loaded(page).contains(content("16")));

        back(page, detail);
        // Coming back, the list still holds the 5 filtered rows and the opened one now reads 已读;
        // the home badges then show 5 for the first course and 1 for the second.
        until("read", () -> list.getAdapter().getCount() == 5 && "已读".equals(text(row(list, 0), R.id.detailStatus)));
        back(detail, home);
        until("badge", () -> "5".equals(text(row(courses, 0), R.id.messageNum)));
        assertEquals("1", text(row(courses, 1), R.id.messageNum));
    }

    @Test
    public void shareableMessageIsSharedThroughUmeng() {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        // This path enters through the course icon and the course's function screen, not the
        // new-messages button.
        click(row(list(home, R.id.courseListView, 2), 0).findViewById(R.id.imageView));
        click(next(CourseFuctionActivity.class), R.id.s_course_message);
        click(row(list(next(MainDetailActivity.class), R.id.detailListView, 15), 0));
        WebViewActivityThis page = next(WebViewActivityThis.class);
        click(page, R.id.imageView_share);
        // The share sheet is an AlertDialog, and item 0 picks the WEIXIN platform.
        until("share sheet", () -> dialog() instanceof AlertDialog && dialog().isShowing());
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        ShareAction share = UMShareAPI.get(app).getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
        assertEquals("小星星艺术培训学校 · 活动预告", share.getTitle());
        assertEquals(content("18"), share.getText());
        // The target URL is the server's base URL with its /api/v1 part removed, followed by the
        // message page path with id 18.
        assertEquals(server.baseUrl().replace("/api/v1", "") + "/page/message/18", share.getTargetUrl());
        // Sharing logs a click entry for message 18.
        until("share counted", () -> logged("click", "18"));
    }

    @Test
    public void offlineMessageOpensTheNoInternetPageWhoseRetryOpensTheMessage() {
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        click(row(list(home, R.id.courseListView, 2), 0).findViewById(R.id.courseNew));
        ListView list = list(next(MainDetailActivity.class), R.id.detailListView, 15);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after setting the active network
        // to null fakes being offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Row 1 is message 17; with no network, opening it leads to the no-internet page instead
        // of the message.
        click(row(list, 1));
        NoInternetActivity offline = next(NoInternetActivity.class);
        assertNotNull(find(offline, "网络不可用"));
        // A retry while still offline only shows the connection toast; after the network is
        // restored, the retry opens the message and finishes the offline page.
        click(offline, R.id.reView);
        toast("网络连接异常，请检查网络");
        shadowOf(network).setActiveNetworkInfo(online);
        click(offline, R.id.reView);
        WebViewActivityThis page = next(WebViewActivityThis.class);
        assertTrue(offline.isFinishing());
        // The message text reaches the page through the context extra, and the WebView loads the
        // message page with a query string after the id.
        assertEquals(content("17"), page.getIntent().getStringExtra("context"));
        until("view counted", () -> logged("see", "17"));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webViewFragment)).getLastLoadedUrl().contains("/page/message/17?"));
    }

    /** The text of that view in every row of the list. */
    private List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        View row = null;
        // Passing the previous row back to getView reuses it as a ListView would, and each text is
        // read before the next call refills that view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(row = list.getAdapter().getView(i, row, list), id));
        }
        return texts;
    }

    private String content(String messageId) {
        // Ids are matched as strings against message_id, not by array position.
        return stored("messages", "message_id", messageId).get("message_content").getAsString();
    }

    /** Whether the server's last statistics entry is of this tag and message. */
    private boolean logged(String tag, String messageId) {
        JsonArray logs = server.data().getAsJsonArray("clickLogs");
        // Only the newest entry counts, so an older match does not end a wait, and an empty log
        // gives false.
        JsonObject last = logs.size() == 0 ? null : logs.get(logs.size() - 1).getAsJsonObject();
        return last != null && tag.equals(last.get("tag").getAsString()) && messageId.equals(last.get("message_id").getAsString());
    }
}
