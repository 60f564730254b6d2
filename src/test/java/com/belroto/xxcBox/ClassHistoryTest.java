/*
 * Drives a teacher's sent-message history for one class through the real screens, with a server
 * whose data the tests read and change. It covers the first page, paging, filtering by tag and
 * withdrawing a message from its page. Both tests enter through history(). rows() flattens each
 * row into one string so that whole rows can be compared. message() reads a stored message by id
 * to check what the app changed on the server.
 */
package com.belroto.xxcBox;

import android.view.View;
import android.widget.ListView;

import com.belroto.xxcBox.BaseGlobal.BaseFragment.WebViewActivityThis;
import com.belroto.xxcBox.MainActivity.ClassManagerActivity;
import com.belroto.xxcBox.MainActivity.TEDetailActivity;
import com.belroto.xxcBox.MainActivity.TEMainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's sent-message history of a class, a message's page and its withdrawal (issue 8). */
public class ClassHistoryTest extends AppTest {

    @Test
    public void historyIsNewestFirstPagedFilteredAndShowsReads() {
        TEDetailActivity history = history();
        // The first page holds 15 rows, newest first, and the status column shows either a read
        // count such as 已读1/2 or 全阅.
        ListView list = list(history, R.id.detailListViewTE, 15);
        List<String> rows = rows(list);
        assertEquals("活动预告 六一画展将于6月1日上午10点开幕。 已读0/3", rows.get(0));
        assertEquals("活动预告 六一儿童节画展报名开始啦！ 已读1/2", rows.get(4));
        assertEquals("家庭作业 作业：用三种颜色画一幅静物。 全阅", rows.get(6));

        // Pulling up at the end brings in the 3 remaining messages (15 + 3 = 18); the second pull
        // finds nothing and only raises the no-more-data toast.
        pullUpAtEnd(list);
        until("more", () -> list.getAdapter().getCount() == 18);
        assertEquals("课堂通知 本学期美术课每周六上午9:00上课，请准时到校。 已读2/3", rows(list).get(17));
        pullUpAtEnd(list);
        toast("没有更多数据了");

        ListView[] popup = new ListView[1];
        // The header is clicked again on each try, so the wait ends only once the latest popup
        // lists 5 entries: 全部 and the 4 tags.
        until("全部 and the 4 tags", () -> {
            click(history, R.id.studentNameTE);
            popup[0] = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_list);
            return popup[0].getAdapter().getCount() == 5;
        });
        ListView tags = popup[0];
        // Entry 2 is the third one, 家庭作业; after it is picked the header shows the tag with a
        // trailing space, and only that tag's 5 messages remain.
        tags.performItemClick(row(tags, 2), 2, 2);
        until("filtered", () -> list.getAdapter().getCount() == 5);
        assertEquals("家庭作业 ", text(history, R.id.studentNameTE));
        for (String row : rows(list)) {
            assertTrue(row, row.startsWith("家庭作业 "));
        }
    }

    @Test
    public void recentMessageIsWithdrawnOlderOnlyGetsTheNotice() throws Exception {
        JsonObject recent = message(18);
        // Message 18 is stamped one hour (3600000 ms) before now, formatted in the default time
        // zone, so it counts as recent, while message 17 keeps its stored, older time.
        recent.addProperty("message_createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000)));
        TEDetailActivity history = history();
        ListView list = list(history, R.id.detailListViewTE, 15);

        // Row 1 is message 17: its share icon only raises a notice, and confirming it closes the
        // dialog and leaves the stored status unset.
        click(row(list, 1));
        WebViewActivityThis older = next(WebViewActivityThis.class);
        click(older.findViewById(R.id.imageView_share));
        View notice = dialog().getWindow().getDecorView();
        assertTrue(dialog().isShowing());
        click(notice.findViewById(R.id.confirm));
        assertEquals(false, dialog().isShowing());
        assertEquals(null, message(17).get("status"));
        back(older, history);

        // Row 0 is message 18, the newest; its page shows the tag joined to the class name, then
        // the content.
        click(row(list, 0));
        WebViewActivityThis page = next(WebViewActivityThis.class);
        String html = loaded(page);
        assertTrue(html, html.contains("活动预告 · 少儿美术A班") && html.contains("六一画展将于6月1日上午10点开幕。"));

        // On the recent message the same icon asks to withdraw it; confirming finishes the page
        // and sets the server status to withdrawn.
        click(page.findViewById(R.id.imageView_share));
        click(dialog().getWindow().getDecorView().findViewById(R.id.dOK));
        toast("删除成功");
        assertTrue(page.isFinishing());
        assertEquals("withdrawn", message(18).get("status").getAsString());
        back(page, history);
        // The list is back to 15 rows without the withdrawn message, and the next newest moves to
        // the top.
        until("history without it", () -> list.getAdapter().getCount() == 15 && !rows(list).get(0).contains("六一画展将于"));
        assertEquals("课堂通知 画展作品请于周五前交到前台。 已读0/2", rows(list).get(0));
    }

    /** The teacher's home → 少儿美术A班 → 历史消息. */
    private TEDetailActivity history() {
        TEMainActivity home = startSignedIn(3, TEACHER, TEMainActivity.class);
        ListView classes = classList(home, 0);
        until("classes", () -> classes.getAdapter().getCount() == 2);
        click(row(classes, 0).findViewById(R.id.s_class_group));
        click(next(ClassManagerActivity.class), R.id.historyMessage);
        return next(TEDetailActivity.class);
    }

    /** Rows as "type content reads". */
    private List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            // Type, content and status are joined with single spaces, the form the assertions
            // compare.
            rows.add(text(row, R.id.detailTypeTE) + " " + text(row, R.id.detailContentTE) + " " + text(row, R.id.detailStatusTE));
        }
        return rows;
    }

    private JsonObject message(int id) {
        // Ids start at 1 and follow the array order, so id 18 reads index 17.
        return server.data().getAsJsonArray("messages").get(id - 1).getAsJsonObject();
    }
}
