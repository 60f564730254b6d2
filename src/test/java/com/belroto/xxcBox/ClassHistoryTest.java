package com.belroto.xxcBox;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.belroto.xxcBox.BaseGlobal.BaseFragment.WebViewActivityThis;
import com.belroto.xxcBox.MainActivity.ClassManagerActivity;
import com.belroto.xxcBox.MainActivity.TEDetailActivity;
import com.belroto.xxcBox.MainActivity.TEMainActivity;
import com.google.gson.JsonObject;
import com.lorsalin.framelibs.CustomControl.RefreshListView.ListViewPullDownView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's sent-message history of a class, a message's page and its withdrawal (issue 8). */
public class ClassHistoryTest extends AppTest {

    @Test
    public void historyIsNewestFirstPagedFilteredAndShowsReads() {
        ActivityController<TEDetailActivity> history = history();
        ListView list = list(history.get());
        until("history", () -> list.getAdapter().getCount() == 15);
        List<String> rows = rows(list);
        assertEquals("活动预告 六一画展将于6月1日上午10点开幕。 已读0/3", rows.get(0));
        assertEquals("活动预告 六一儿童节画展报名开始啦！ 已读1/2", rows.get(4));
        assertEquals("家庭作业 作业：用三种颜色画一幅静物。 全阅", rows.get(6));

        ListViewPullDownView pull = history.get().findViewById(R.id.detailListViewTE);
        pullUp(pull, list);
        until("more", () -> list.getAdapter().getCount() == 18);
        assertEquals("课堂通知 本学期美术课每周六上午9:00上课，请准时到校。 已读2/3", rows(list).get(17));
        pullUp(pull, list);
        toast("没有更多数据了");

        ListView[] popup = new ListView[1];
        until("全部 and the 4 tags", () -> {
            click(history.get(), R.id.studentNameTE);
            popup[0] = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_list);
            return popup[0].getAdapter().getCount() == 5;
        });
        ListView tags = popup[0];
        tags.performItemClick(tags.getAdapter().getView(2, null, tags), 2, 2);
        until("filtered", () -> list.getAdapter().getCount() == 5);
        assertEquals("家庭作业 ", text(history.get().getWindow().getDecorView(), R.id.studentNameTE));
        for (String row : rows(list)) {
            assertTrue(row, row.startsWith("家庭作业 "));
        }
    }

    @Test
    public void recentMessageIsWithdrawnOlderOnlyGetsTheNotice() throws Exception {
        JsonObject recent = message(18);
        recent.addProperty("message_createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000)));
        ActivityController<TEDetailActivity> history = history();
        ListView list = list(history.get());
        until("history", () -> list.getAdapter().getCount() == 15);

        WebViewActivityThis older = open(history, list, 1);
        click(older.findViewById(R.id.imageView_share));
        View notice = dialog().getWindow().getDecorView();
        assertTrue(dialog().isShowing());
        click(notice.findViewById(R.id.confirm));
        assertEquals(false, dialog().isShowing());
        assertEquals(null, message(17).get("status"));
        older.finish();
        history.restart().start().resume();

        WebViewActivityThis page = open(history, list, 0);
        String url = shadowOf((WebView) page.findViewById(R.id.webViewFragment)).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(html, html.contains("活动预告 · 少儿美术A班") && html.contains("六一画展将于6月1日上午10点开幕。"));

        click(page.findViewById(R.id.imageView_share));
        click(dialog().getWindow().getDecorView().findViewById(R.id.dOK));
        toast("删除成功");
        assertTrue(page.isFinishing());
        assertEquals("withdrawn", message(18).get("status").getAsString());
        history.restart().start().resume();
        until("history without it", () -> list.getAdapter().getCount() == 15 && !rows(list).get(0).contains("六一画展将于"));
        assertEquals("课堂通知 画展作品请于周五前交到前台。 已读0/2", rows(list).get(0));
    }

    /** Scrolls to the end of the list and drags it up. */
    private void pullUp(ListViewPullDownView pull, ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        settle(100);
        float x = pull.getWidth() / 2f, y = pull.getHeight() - 20;
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], x, y - e[1], 0));
        }
    }

    private WebViewActivityThis open(ActivityController<TEDetailActivity> history, ListView list, int row) {
        click(list.getAdapter().getView(row, null, list));
        history.pause().stop();
        WebViewActivityThis page = next(WebViewActivityThis.class);
        return page;
    }

    private ActivityController<TEDetailActivity> history() {
        TEMainActivity home = startSignedIn(3, TEACHER, TEMainActivity.class);
        View active = home.getSupportFragmentManager().findFragmentById(R.id.s_content).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.myvp + ":0").getView();
        ListView classes = ((ListViewPullDownView) active.findViewById(R.id.courseListViewTE)).getListView();
        until("classes", () -> classes.getAdapter().getCount() == 2);
        click(classes.getAdapter().getView(0, null, classes).findViewById(R.id.s_class_group));
        click(next(ClassManagerActivity.class), R.id.historyMessage);
        return Robolectric.buildActivity(TEDetailActivity.class, nextIntent()).setup();
    }

    private ListView list(TEDetailActivity history) {
        return ((ListViewPullDownView) history.findViewById(R.id.detailListViewTE)).getListView();
    }

    /** Rows as "type content reads". */
    private List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.detailTypeTE) + " " + text(row, R.id.detailContentTE) + " " + text(row, R.id.detailStatusTE));
        }
        return rows;
    }

    private JsonObject message(int id) {
        return server.data().getAsJsonArray("messages").get(id - 1).getAsJsonObject();
    }
}
