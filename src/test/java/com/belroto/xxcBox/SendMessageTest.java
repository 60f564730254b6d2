/*
 * Tests the teacher's compose screen, SendMessageActivity, from end to end under Robolectric. The
 * screen is kept in its own ActivityController, so it can be paused, stopped, restarted and
 * resumed as the screens it starts come and go. compose builds it from the intent its launcher
 * fired, and leave records each intent it starts and sends it to the background. open shows the
 * started screen, and backFrom brings compose back and hands it the top screen's result; each
 * backFrom must follow a leave or open, because it replies to the intent saved in started.
 * Pictures come from a content provider built by album, and the grid is checked against the shared
 * static Bimp.bmp list. The server is stopped, restarted or reset to make sends fail, and its
 * stored data shows what was posted.
 */
package com.belroto.xxcBox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.xxcBox.MainActivity.ClassManagerActivity;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.MainActivity.MainDetailActivity;
import com.belroto.xxcBox.MainActivity.TEDetailActivity;
import com.belroto.xxcBox.MainActivity.TEMainActivity;
import com.belroto.xxcBox.TeacherSendMessageActivity.Bimp;
import com.belroto.xxcBox.TeacherSendMessageActivity.MessageReceiverActivity;
import com.belroto.xxcBox.TeacherSendMessageActivity.MessageTypeActivity;
import com.belroto.xxcBox.TeacherSendMessageActivity.PhotoActivity;
import com.belroto.xxcBox.TeacherSendMessageActivity.SendMessageActivity;
import com.belroto.xxcBox.TeacherSendMessageActivity.TestPicActivity;
import com.bigkoo.pickerview.lib.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's compose screen: a message with type, receivers, read-by time and pictures, and its draft. */
public class SendMessageTest extends AppTest {

    /**
     * Controller of the current compose screen. compose destroys the previous one before replacing
     * it, and the lifecycle helpers drive it.
     */
    private ActivityController<SendMessageActivity> compose;
    /**
     * The intent the compose screen started last. backFrom delivers results against it, so leave
     * must set it before the matching backFrom.
     */
    private Intent started;

    /**
     * Compose from the class's management screen: the refusals, then type, receivers, read-by time,
     * pictures from the album and the camera (one viewed and removed, nine at most); a failed upload
     * sends nothing, the retry sends the scaled pictures and the message, which the class history
     * counts and the chosen pupil's parent finds unread with its type and picture.
     */
    @Test
    public void sendsMessageWithTypeReceiversTimeAndPictures() throws Exception {
        // Nine album pictures, IMG_0 to IMG_8, with widths 100 to 180 in steps of 10.
        album(9);
        ClassManagerActivity manager = classManager(startSignedIn(3, TEACHER, TEMainActivity.class), "少儿美术A班");
        SendMessageActivity send = compose(manager, R.id.sendNewMessage);
        // Message count before any send; every refused or failed send below must leave it
        // unchanged.
        int stored = server.data().getAsJsonArray("messages").size();

        // Each send checks one missing field in turn: type, then receivers, then content.
        click(send, R.id.send);
        assertEquals("请选择消息类型", toast());
        chooseType(send, "家庭作业");
        assertEquals("家庭作业", text(send, R.id.message_typeS));
        // Reopened, the type screen has the chosen type ticked.
        MessageTypeActivity again = types(send);
        assertTrue(((CompoundButton) in(again, "家庭作业", R.id.message_typeS)).isChecked());
        assertFalse(((CompoundButton) in(again, "课堂通知", R.id.message_typeS)).isChecked());
        again.onBackPressed();
        // backFrom still delivers whatever result back left, and the shown type must stay 家庭作业.
        backFrom(again, true);
        assertEquals("家庭作业", text(send, R.id.message_typeS));

        click(send, R.id.send);
        assertEquals("请选择消息接收人", toast());
        MessageReceiverActivity pupils = pupils(send);
        // The toggle selects all three pupils, which shows as (3人) on the button; a second tap
        // clears them.
        pupils.findViewById(R.id.togglebutton).performClick();
        assertEquals("(3人)确定", text(pupils, R.id.submit_type));
        pupils.findViewById(R.id.togglebutton).performClick();
        assertEquals("确定", text(pupils, R.id.submit_type));
        // in finds the row showing the name and returns its message_receiver view to tick.
        click(in(pupils, "张小明", R.id.message_receiver));
        click(in(pupils, "李小红", R.id.message_receiver));
        assertEquals("(2人)确定", text(pupils, R.id.submit_type));
        click(pupils, R.id.submit_type);
        backFrom(pupils, true);
        // The compose screen shows the number of receivers.
        assertEquals("2人", text(send, R.id.message_personS));

        click(send, R.id.send);
        assertEquals("消息内容不能为空", toast());
        assertEquals(stored, server.data().getAsJsonArray("messages").size());

        Calendar time = Calendar.getInstance();
        // The start of this year lies in the past, so the time is refused.
        time.set(time.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0);
        pick(send, time);
        assertEquals("设置时间不能小于当前时间", toast());
        time = Calendar.getInstance();
        // 45 days ahead is past the one-month limit.
        time.add(Calendar.DAY_OF_MONTH, 45);
        pick(send, time);
        assertEquals("设置时间不能超过一个月", toast());
        // 45 − 42 leaves 3 days ahead, which is accepted and shown as yyyy-MM-dd HH:mm.
        time.add(Calendar.DAY_OF_MONTH, -42);
        pick(send, time);
        String readBy = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time.getTime());
        assertEquals(readBy, text(send, R.id.select_time));
        click(send, R.id.set_Time);
        // Cancelling the picker clears the time already set, so the time is picked again after.
        click(dialog().findViewById(com.bigkoo.pickerview.R.id.btnCancel));
        assertEquals("", text(send, R.id.select_time));
        pick(send, time);

        // Album positions 0 and 1, with widths 100 and 110; the grid then shows two pictures and
        // the add tile.
        fromAlbum(send, 0, 1);
        assertGrid(send, 2);
        addPicture(send, "拍照");
        // the camera app writes its shot through the media store's uri and answers OK
        Intent camera = leave();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 2000 by 1500 shot; the width check at the end expects it to be sent 1280 wide.
        jpeg(app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 2000, 1500);
        // The result arrives between restart and resume, the order in which a device returns from
        // another activity.
        compose.restart();
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        compose.resume();
        assertGrid(send, 3);
        GridView grid = send.findViewById(R.id.noScrollgridview);
        // Cell 0 opens PhotoActivity at 1/3, and 删除 removes that picture, the one 100 wide.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PhotoActivity photo = open(PhotoActivity.class);
        assertNotNull(find(photo, "1/3"));
        click(find(photo, "删除"));
        backFrom(photo, false);
        assertGrid(send, 2);
        // The shot is now first in the album, so positions 3 to 9 are IMG_2 to IMG_8. The grid
        // holds 2, so only 7 more fit under the limit of nine, and position 1 is refused.
        fromAlbum(send, 3, 4, 5, 6, 7, 8, 9, 1);
        assertEquals("最多选择7张图片", toast());
        assertGrid(send, 9);
        // At nine pictures the tenth cell, the add tile, has its image hidden.
        assertEquals(View.GONE, ((ViewGroup) row(grid, 9)).getChildAt(0).getVisibility());

        type(send, R.id.content_send, "明天带水彩笔");
        // The port is cut from the base URL so the server can be started again at the address the
        // app already uses.
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        // With the server stopped the send times out; finally restarts the server even if an
        // assert fails.
        server.stop();
        try {
            click(send, R.id.send);
            toast("请求超时，请再次点击发布");
            assertEquals(stored, server.data().getAsJsonArray("messages").size());
        } finally {
            server = SchoolServer.start(port);
        }
        // the server is back, without the session: the app signs in again at its start, then the retry
        startSignedIn(3, TEACHER, TEMainActivity.class);
        click(send, R.id.send);
        toast("发布消息成功");
        assertTrue(send.isFinishing());

        JsonArray messages = server.data().getAsJsonArray("messages");
        // The newest message is the last element.
        JsonObject m = messages.get(messages.size() - 1).getAsJsonObject();
        assertEquals("明天带水彩笔", m.get("message_content").getAsString());
        // 家庭作业 is sent as messageTag_id 2.
        assertEquals("2", m.get("messageTag_id").getAsString());
        assertEquals(readBy, m.get("select_time").getAsString());
        // Each chosen pupil becomes one receiver entry, unread.
        assertEquals("[{\"studentClass_uuid\":\"XC1001\",\"status\":\"unread\"},{\"studentClass_uuid\":\"XC1002\",\"status\":\"unread\"}]",
                m.get("receivers").toString());
        List<Integer> widths = new ArrayList<>();
        // images holds ids; width fetches each file back from the server and decodes it.
        for (JsonElement id : m.getAsJsonArray("images")) {
            widths.add(width(id.getAsString()));
        }
        // The order follows the grid: 110, then the shot scaled from 2000 to 1280 wide, then IMG_2
        // to IMG_8 at 120 to 180.
        assertEquals(Arrays.asList(110, 1280, 120, 130, 140, 150, 160, 170, 180), widths);

        click(manager, R.id.historyMessage);
        TEDetailActivity history = next(TEDetailActivity.class);
        until("the class history", () -> find(history, "明天带水彩笔") != null);
        // The class history shows that neither of the two receivers has read it yet.
        assertEquals("已读0/2", text(in(history, "明天带水彩笔", R.id.detailStatusTE)));

        MainActivity parent = startSignedIn(4, PARENT, MainActivity.class);
        until("the parent's courses", () -> find(parent, "张小明") != null);
        // The pupil's course row on the parent's home shows a count of 7 once the new message is
        // stored.
        assertEquals("7", text(in(parent, "张小明", R.id.messageNum)));
        click(in(parent, "张小明", R.id.courseNew));
        MainDetailActivity course = next(MainDetailActivity.class);
        until("the course's messages", () -> find(course, "明天带水彩笔") != null);
        assertEquals("家庭作业", text(in(course, "明天带水彩笔", R.id.detailType)));
        assertEquals("未读", text(in(course, "明天带水彩笔", R.id.detailStatus)));
        // detailImg is shown because the message has pictures.
        assertEquals(View.VISIBLE, in(course, "明天带水彩笔", R.id.detailImg).getVisibility());
    }

    /**
     * Leaving an unsent message asks whether to keep it: kept, it comes back when composing for its
     * class again (not for another class) with type, receivers, time, pictures and text; once sent,
     * or when not kept, it is gone.
     */
    @Test
    public void keepsUnsentMessageAsDraftOfItsClass() throws Exception {
        // A single album picture, IMG_0.
        album(1);
        TEMainActivity home = startSignedIn(3, TEACHER, TEMainActivity.class);
        ClassManagerActivity manager = classManager(home, "少儿美术A班");
        SendMessageActivity send = compose(manager, R.id.sendNewMessage);
        chooseType(send, "活动预告");
        MessageReceiverActivity pupils = pupils(send);
        // The toggle picks all three pupils.
        pupils.findViewById(R.id.togglebutton).performClick();
        click(pupils, R.id.submit_type);
        backFrom(pupils, true);
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 2);
        pick(send, time);
        String readBy = text(send, R.id.select_time);
        fromAlbum(send, 0);
        assertGrid(send, 1);
        type(send, R.id.content_send, "周六汇报演出");
        // Cancelling with content asks whether to keep a draft; the positive button keeps it.
        click(send, R.id.cancelMessage);
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals("保存为草稿？", shadowOf(ask).getMessage());
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));

        // Another class's compose screen opens empty, because the draft belongs to its own class.
        send = compose(classManager(home, "少儿钢琴B班"), R.id.sendNewMessage);
        assertEquals("", text(send, R.id.message_typeS) + text(send, R.id.content_send));
        assertGrid(send, 0);
        // Back must finish this empty screen, which the next compose call asserts.
        send.onBackPressed();

        click(manager, R.id.historyMessage);
        // The history's teaLogoTE button also composes for this class and picks up its draft.
        send = compose(next(TEDetailActivity.class), R.id.teaLogoTE);
        assertEquals("活动预告", text(send, R.id.message_typeS));
        assertEquals("3人", text(send, R.id.message_personS));
        assertEquals(readBy, text(send, R.id.select_time));
        assertEquals("周六汇报演出", text(send, R.id.content_send));
        assertGrid(send, 1);
        click(send, R.id.send);
        toast("发布消息成功");
        JsonArray messages = server.data().getAsJsonArray("messages");
        JsonObject m = messages.get(messages.size() - 1).getAsJsonObject();
        // The draft is sent as kept: its content, type id 4 for 活动预告, the time, 3 receivers and 1
        // image, joined into one string.
        assertEquals("周六汇报演出|4|" + readBy + "|3|1", m.get("message_content").getAsString() + "|"
                + m.get("messageTag_id").getAsString() + "|" + m.get("select_time").getAsString() + "|"
                + m.getAsJsonArray("receivers").size() + "|" + m.getAsJsonArray("images").size());

        // Once sent, the draft is gone.
        send = compose(manager, R.id.sendNewMessage);
        assertEquals("", text(send, R.id.message_typeS) + text(send, R.id.message_personS)
                + text(send, R.id.select_time) + text(send, R.id.content_send));
        assertGrid(send, 0);
        type(send, R.id.content_send, "草稿");
        send.onBackPressed();
        // The negative button drops the draft, so the next compose screen is empty.
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        send = compose(manager, R.id.sendNewMessage);
        assertEquals("", text(send, R.id.content_send));
    }

    /**
     * Pictures that are gone: the camera's shot arrives although Android ended the app's process
     * while the camera was open; after nine, one removed, the add tile shows in a recycled cell; a
     * draft's picture deleted from the device is left out, one deleted before sending stops the send
     * with a notice.
     */
    @Test
    public void copesWithPicturesThatAreGone() throws Exception {
        // Eight album pictures, IMG_0 to IMG_7.
        album(8);
        ClassManagerActivity manager = classManager(startSignedIn(3, TEACHER, TEMainActivity.class), "少儿美术A班");
        SendMessageActivity send = compose(manager, R.id.sendNewMessage);
        addPicture(send, "拍照");
        Intent camera = leave();
        jpeg(app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 200, 150);
        // Android ends the process while the camera is open; the screen is made again from its saved state
        Bundle saved = new Bundle();
        // The camera result goes to the rebuilt instance, which must still know from its saved
        // state where the shot was written.
        compose.saveInstanceState(saved).destroy();
        compose = Robolectric.buildActivity(SendMessageActivity.class, send.getIntent())
                .create(saved).start().restoreInstanceState(saved).postCreate(saved);
        send = compose.get();
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        compose.resume().visible();
        assertGrid(send, 1);

        // the album shows the shot first, then IMG_0 to IMG_7
        fromAlbum(send, 1, 2, 3, 4, 5, 6, 7, 8);
        // The shot plus IMG_0 to IMG_7 make nine pictures.
        assertGrid(send, 9);
        GridView grid = send.findViewById(R.id.noScrollgridview);
        // The cell at position 9, hidden while nine pictures are shown.
        View hidden = row(grid, 9);
        // The first picture is the shot, so IMG_0 to IMG_7 remain.
        removeFirstPicture(send);
        assertGrid(send, 8);
        // the grid may hand the hidden cell of position 9 back for the add tile
        assertEquals(View.VISIBLE, ((ViewGroup) grid.getAdapter().getView(8, hidden, grid)).getChildAt(0).getVisibility());

        chooseType(send, "家庭作业");
        allPupils(send);
        type(send, R.id.content_send, "带好画笔");
        click(send, R.id.cancelMessage);
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // IMG_0 is deleted after the draft is kept, so the draft comes back with 7 of its 8
        // pictures.
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertTrue(new File(album, "IMG_0.jpg").delete());
        send = compose(manager, R.id.sendNewMessage);
        assertGrid(send, 7);

        // IMG_1 is deleted while the screen is open; it is now the first picture, hence the notice
        // 第1张.
        assertTrue(new File(album, "IMG_1.jpg").delete());
        int stored = server.data().getAsJsonArray("messages").size();
        click(send, R.id.send);
        toast("第1张图片不能读取，请删除后再发布");
        // No dialog stays showing after the refusal, and nothing is stored.
        assertFalse(dialog().isShowing());
        assertEquals(stored, server.data().getAsJsonArray("messages").size());
        send.onBackPressed();
        // The draft is dropped at the end.
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
    }

    /**
     * A message refused after its pictures went up (the session had ended) is, once signed in
     * again, posted once by the retry, and without pictures once they are removed; a type tapped
     * and left by back is not the one sent.
     */
    @Test
    public void retryAfterRefusedMessagePostsItOnce() throws Exception {
        album(2);
        ClassManagerActivity manager = classManager(startSignedIn(3, TEACHER, TEMainActivity.class), "少儿美术A班");
        SendMessageActivity send = compose(manager, R.id.sendNewMessage);
        chooseType(send, "家庭作业");
        MessageTypeActivity types = types(send);
        // 课堂通知 is tapped but left by back. Reopening and confirming without a tap keeps 家庭作业,
        // which is sent as id 2.
        click(in(types, "课堂通知", R.id.message_typeS));
        types.onBackPressed();
        backFrom(types, true);
        types = types(send);
        click(types, R.id.submit_type);
        backFrom(types, true);
        allPupils(send);
        type(send, R.id.content_send, "带好画板");
        fromAlbum(send, 0, 1);
        int stored = refused(send);
        JsonObject m = sentOnce(send, stored);
        // 2|2 is type id 2 and both pictures, each counted once in the single message.
        assertEquals("2|2", m.get("messageTag_id").getAsString() + "|" + m.getAsJsonArray("images").size());

        send = compose(manager, R.id.sendNewMessage);
        chooseType(send, "活动预告");
        allPupils(send);
        type(send, R.id.content_send, "带好画板");
        fromAlbum(send, 0);
        stored = refused(send);
        // The only picture is removed after the refusal, so the retry must go without images
        // rather than reuse the ones already uploaded.
        removeFirstPicture(send);
        assertGrid(send, 0);
        assertEquals(0, sentOnce(send, stored).getAsJsonArray("images").size());
    }

    /** The session ends on the server, so the message is refused; returns the number of messages stored. */
    private int refused(SendMessageActivity send) {
        // The count is taken after the reset, and sentOnce compares against that number.
        server.reset();
        int stored = server.data().getAsJsonArray("messages").size();
        click(send, R.id.send);
        toast("您还未登录，请登录");
        assertEquals(stored, server.data().getAsJsonArray("messages").size());
        return stored;
    }

    /** Signed in again, the next tap sends the message: stored once, which is returned. */
    private JsonObject sentOnce(SendMessageActivity send, int stored) {
        startSignedIn(3, TEACHER, TEMainActivity.class);
        click(send, R.id.send);
        toast("发布消息成功");
        // The wait gives a second, duplicate post time to arrive before the count is checked.
        settle(500);
        JsonArray messages = server.data().getAsJsonArray("messages");
        assertEquals(stored + 1, messages.size());
        // Index stored is the single new message.
        return messages.get(stored).getAsJsonObject();
    }

    /** Views the first picture and removes it. */
    private void removeFirstPicture(SendMessageActivity send) {
        GridView grid = send.findViewById(R.id.noScrollgridview);
        // Position 0 opens PhotoActivity on the first picture.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PhotoActivity photo = open(PhotoActivity.class);
        click(find(photo, "删除"));
        backFrom(photo, false);
    }

    private void allPupils(SendMessageActivity send) {
        MessageReceiverActivity pupils = pupils(send);
        // The toggle selects every pupil of the class.
        pupils.findViewById(R.id.togglebutton).performClick();
        click(pupils, R.id.submit_type);
        backFrom(pupils, true);
    }

    private ClassManagerActivity classManager(TEMainActivity home, String name) {
        until("the class list", () -> find(home, name) != null);
        // The name is text inside a row; clickable climbs to the ancestor that has the click
        // listener.
        click(clickable(find(home, name)));
        return next(ClassManagerActivity.class);
    }

    /** 发送新消息 or the history's compose button: the compose screen, moved through its life as a device would; the one before, finished, is destroyed. */
    private SendMessageActivity compose(Activity from, int button) {
        // The previous compose screen must already be finishing; its controller is taken through
        // pause, stop and destroy before a new one replaces it.
        if (compose != null) {
            assertTrue(compose.get().isFinishing());
            compose.pause().stop().destroy();
        }
        click(from, button);
        Intent intent = nextIntent();
        // The click must have started the compose screen and not another screen.
        assertEquals(SendMessageActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the new screen from create through to visible with the launcher's intent.
        compose = Robolectric.buildActivity(SendMessageActivity.class, intent).setup();
        return compose.get();
    }

    private MessageTypeActivity types(SendMessageActivity send) {
        click(send, R.id.message_type);
        MessageTypeActivity types = open(MessageTypeActivity.class);
        // Waits until the four types are listed.
        until("the school's types", () -> types.<AbsListView>findViewById(R.id.list_type).getChildCount() == 4);
        return types;
    }

    private void chooseType(SendMessageActivity send, String name) {
        MessageTypeActivity types = types(send);
        click(in(types, name, R.id.message_typeS));
        click(types, R.id.submit_type);
        backFrom(types, true);
    }

    private MessageReceiverActivity pupils(SendMessageActivity send) {
        click(send, R.id.message_person);
        MessageReceiverActivity pupils = open(MessageReceiverActivity.class);
        // Waits until the class's three pupils are listed.
        until("the class's pupils", () -> pupils.<AbsListView>findViewById(R.id.list_receiver).getChildCount() == 3);
        return pupils;
    }

    /** The compose screen starts another screen and goes to the background. */
    private Intent leave() {
        // Saved for backFrom, which answers this intent as the request.
        started = nextIntent();
        compose.pause().stop();
        return started;
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = leave();
        // The started screen must be the expected class before it is shown.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent);
    }

    /** The screen on top has finished: the compose screen comes back, with the result if it asked for one. */
    private void backFrom(Activity top, boolean forResult) {
        assertTrue(top.isFinishing());
        // The order restart, result, resume matches Android, where onActivityResult comes before
        // onResume.
        compose.restart();
        if (forResult) {
            shadowOf(compose.get()).receiveResult(started, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        }
        compose.resume();
    }

    private void addPicture(SendMessageActivity send, String how) {
        GridView grid = send.findViewById(R.id.noScrollgridview);
        // The add tile is always the grid's last item, at count − 1; with two pictures it is
        // position 2. clickInDialog then picks 拍照 or 从相册中选择.
        int add = grid.getCount() - 1;
        grid.performItemClick(grid.getChildAt(add), add, add);
        clickInDialog(how);
    }

    /** Ticks the album's pictures at these positions and confirms. */
    private void fromAlbum(SendMessageActivity send, int... positions) {
        addPicture(send, "从相册中选择");
        TestPicActivity pick = open(TestPicActivity.class);
        GridView grid = pick.findViewById(R.id.s_pic_grid);
        for (int position : positions) {
            // getChildAt takes an index among the visible children, so the adapter position is
            // shifted by the first visible position, while the item click uses the adapter
            // position.
            grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        }
        click(find(pick, "完成"));
        backFrom(pick, false);
    }

    /** The grid shows the decoded pictures, then the add tile. */
    private void assertGrid(SendMessageActivity send, int pictures) {
        GridView grid = send.findViewById(R.id.noScrollgridview);
        // Pictures are decoded into the shared static Bimp.bmp, so the helper waits until that
        // list, the adapter count (the pictures plus the add tile) and the laid-out children
        // agree.
        until(pictures + " pictures", () -> Bimp.bmp.size() == pictures && grid.getCount() == pictures + 1 && grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount() && i < pictures; i++) {
            ImageView cell = (ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
            // Each shown cell must display the very bitmap held at the same index of Bimp.bmp.
            assertSame(Bimp.bmp.get(i), ((BitmapDrawable) cell.getDrawable()).getBitmap());
        }
    }

    /** Turns the read-by picker's wheels to the time and confirms it. */
    private void pick(SendMessageActivity send, Calendar time) {
        click(send, R.id.set_Time);
        Dialog picker = dialog();
        int[] wheels = {com.bigkoo.pickerview.R.id.year, com.bigkoo.pickerview.R.id.month, com.bigkoo.pickerview.R.id.day,
                com.bigkoo.pickerview.R.id.hour, com.bigkoo.pickerview.R.id.min};
        // Calendar months count from 0 and the month wheel from 1, so JANUARY (0) becomes wheel
        // value 1.
        int[] values = {time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)};
        for (int i = 0; i < wheels.length; i++) {
            ((WheelView) picker.findViewById(wheels[i])).setValue(values[i]);
        }
        click(picker.findViewById(com.bigkoo.pickerview.R.id.btnSubmit));
    }

    /** The device's media store holds n pictures, newest first of widths 100, 110, ... */
    private void album(int n) throws IOException {
        // External storage is reported as mounted so that the album's files can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The provider is registered under MediaStore.AUTHORITY, so the app's queries on
        // MediaStore uris reach it.
        MediaStoreImages images = Robolectric.buildContentProvider(MediaStoreImages.class).create(MediaStore.AUTHORITY).get();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        // Files are added from IMG_{n−1} down to IMG_0, and each is written right after it is
        // added, at index n−1−i, with width 100+10i. For n=2 this adds IMG_1 (110) at index 0,
        // then IMG_0 (100) at index 1.
        for (int i = n - 1; i >= 0; i--) {
            images.files.add(new File(dir, "IMG_" + i + ".jpg"));
            jpeg(new FileOutputStream(images.files.get(n - 1 - i)), 100 + 10 * i, 80);
        }
    }

    /** The width of an uploaded picture as the server serves it. */
    private int width(String imageId) throws IOException {
        for (JsonElement image : server.data().getAsJsonArray("images")) {
            if (imageId.equals(image.getAsJsonObject().get("image_id").getAsString())) {
                // Files are served under /files/ beside the API root, so /api/v1 in the base URL
                // is swapped for it.
                String url = server.baseUrl().replace("/api/v1", "/files/") + image.getAsJsonObject().get("file").getAsString();
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in).getWidth();
                }
            }
        }
        throw new AssertionError("no picture " + imageId);
    }

    /** The media store's images, as on a device: rows newest first, _ID = order added. */
    public static class MediaStoreImages extends MediaStoreStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows run from the last added file back to the first, and _ID is the file's 1-based
            // index. So IMG_0, added last by album, comes first with the largest id.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = files.size(); id > 0; id--) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = projection[c].equals(MediaStore.Images.Media._ID) ? (Object) id
                            : projection[c].equals(MediaStore.Images.Media.DATA) ? files.get(id - 1).getPath() : "Camera";
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The view with that id in the shown row that shows the text. */
    private static View in(Activity activity, String text, int id) {
        View row = find(activity, text);
        // Climbs from the view showing the text to the first ancestor that contains the id, which
        // is the row.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    private static View clickable(View view) {
        // Climbs from the given view to the first ancestor with a click listener, such as a row's
        // layout around its TextView.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
