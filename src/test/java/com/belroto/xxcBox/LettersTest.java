/*
 * Exercises private letters end to end on one device. A teacher and a parent take turns being
 * signed in, and each chat picks up the other side's letters on its periodic poll, while the
 * conversation list shows unread counts. Before each test the default time zone is moved so that
 * it is mid-afternoon, and after it the zone is restored, so sent times must appear on a 24-hour
 * clock. bubbles() renders a chat as side marks and texts, and letter(index, key) reads stored
 * letters by position. held() and heldNext() wait without moving the main looper's clock, so a due
 * poll fires only when the test advances time.
 */
package com.belroto.xxcBox;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroto.xxcBox.Launch.LaunchActivity;
import com.belroto.xxcBox.MainActivity.MainActivity;
import com.belroto.xxcBox.MainActivity.TEMainActivity;
import com.belroto.xxcBox.PrivateLatter.ParentChatActivity;
import com.belroto.xxcBox.PrivateLatter.WeixinChatDemoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Private letters between a parent and the teacher of the parent's child (S12 rows, S26). */
public class LettersTest extends AppTest {
    /**
     * The default zone before the test, put back afterwards because the tests change the
     * process-wide default.
     */
    private TimeZone zone;

    /** A zone where it is afternoon now, so that a 12-hour clock would show another hour. */
    @Before
    public void afternoon() {
        zone = TimeZone.getDefault();
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The offset makes the local hour 15: with a UTC hour of 2, (15 - 2 + 36) % 24 - 12 = -11,
        // and 2 - 11 wraps to 15. The added 36 keeps the operand positive, and the result stays
        // within -12..11 hours.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((15 - utcHour + 36) % 24 - 12)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void lettersReachTheOtherSideOnItsPollAndInItsListUnreadUntilOpened() {
        TEMainActivity teacher = startSignedIn(3, TEACHER, TEMainActivity.class);
        click(line(messagesTab(teacher, "张伟"), "张伟").findViewById(R.id.group));
        WeixinChatDemoActivity open = next(WeixinChatDemoActivity.class);
        // Each bubble is 左 or 右 followed by its text and a bar; on the teacher's side the
        // teacher's own letters are 右.
        String history = "左王老师您好，小明这周六要请假一次。|右好的，收到。课后我把作业发给您。|右小明的画展作品选好了吗？|";
        until("the teacher's history", () -> bubbles(open).equals(history));

        // While the teacher's chat waits for its next poll, the parent answers on this one device:
        // the main looper runs with its clock held, so that the poll stays due.
        storeLogin(4, PARENT);
        // Starting the launch screen again with the parent's stored login lands on the parent's
        // home.
        show(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        ListView parentTab = messagesTab(heldNext(MainActivity.class));
        held("the parent's conversation", () -> line(parentTab, "王丽") != null);
        click(line(parentTab, "王丽").findViewById(R.id.group));
        WeixinChatDemoActivity chat = heldNext(WeixinChatDemoActivity.class);
        held("the parent's history", () -> bubbles(chat).equals("右王老师您好，小明这周六要请假一次。|左好的，收到。课后我把作业发给您。|左小明的画展作品选好了吗？|"));
        // Opening the chat marks the teacher's letter, stored at index 2, as read.
        held("the teacher's letter read", () -> letter(2, "read_status").equals("read"));
        // The first send has an empty field; the count check below shows that it stored nothing,
        // since 3 stored letters plus the one typed make 4.
        click(chat, R.id.btn_send);
        type(chat, R.id.et_sendmessage, "选好了，周六带去。");
        click(chat, R.id.btn_send);
        held("the letter shown at once", () -> bubbles(chat).endsWith("右选好了，周六带去。|"));
        assertEquals("the empty one was not sent", 4, server.data().getAsJsonArray("siXins").size());
        String sentAt = letter(3, "sent_time");
        assertEquals(sentAt, ((TextView) bubble(chat, 3).findViewById(R.id.s_chat_date)).getText().toString());
        // Characters 11 and 12 of the stored time are its hour; at about 15 local time, a value of
        // at least 13 shows a 24-hour clock, as a 12-hour one would give 3.
        assertTrue(sentAt, Integer.parseInt(sentAt.substring(11, 13)) >= 13);
        // The parent's chat goes through onPause before the teacher signs in again on the same
        // device.
        new Instrumentation().callActivityOnPause(chat);
        storeLogin(3, TEACHER);
        show(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        heldNext(TEMainActivity.class);

        // The clock has been held since the teacher's chat opened, so its poll has not run yet.
        assertEquals(history, bubbles(open));
        // Advancing the clock 3 seconds lets the teacher's pending poll fetch the parent's answer,
        // which then shows on the left and is marked read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until("the answer on the next poll", () -> bubbles(open).equals(history + "左选好了，周六带去。|"));
        until("the answer read", () -> letter(3, "read_status").equals("read"));

        // the teacher replies: the parent's list shows it unread until the parent opens it
        type(open, R.id.et_sendmessage, "好的");
        click(open, R.id.btn_send);
        until("the reply", () -> bubbles(open).endsWith("右好的|"));
        new Instrumentation().callActivityOnPause(open);
        MainActivity again = startSignedIn(4, PARENT, MainActivity.class);
        ListView tab = messagesTab(again, "王丽");
        String at = letter(4, "sent_time");
        // The row reads unread count, name, time, last text: characters 5 and 6 of the sent time
        // give the month, then characters 8 to 15 give the day, hour and minute.
        assertEquals("1|王丽|" + at.substring(5, 7) + "/" + at.substring(8, 16) + "|好的|", shown(line(tab, "王丽")));
        click(line(tab, "王丽").findViewById(R.id.group));
        WeixinChatDemoActivity reply = next(WeixinChatDemoActivity.class);
        until("the reply in the parent's chat", () -> bubbles(reply).endsWith("右选好了，周六带去。|左好的|"));
        back(reply, again);
        // After the parent opens and leaves the chat, the row starts with the name, so the count
        // is gone.
        until("the count gone", () -> shown(line(tab, "王丽")).startsWith("王丽|"));
    }

    @Test
    public void aNewLetterShowsWhenTheChatAlreadyShowsAFullPage() {
        JsonArray letters = server.data().getAsJsonArray("siXins");
        // 13 letters are added (i from 10 to 22), giving 16 in the dialog with the 3 stored ones.
        for (int i = 10; i < 23; i++) letters.add(letter("1", "3", "1", "第" + i + "封", "2025-05-29 10:" + i + ":00"));
        MainActivity home = startSignedIn(4, PARENT, MainActivity.class);
        click(line(messagesTab(home, "王丽"), "王丽").findViewById(R.id.group));
        WeixinChatDemoActivity chat = next(WeixinChatDemoActivity.class);
        ListView list = chat.findViewById(R.id.listview);
        // A full page is 15, so the oldest stored letter is left off and the page begins with the
        // second one.
        until("a full page", () -> list.getAdapter().getCount() == 15);
        assertTrue(bubbles(chat).startsWith("左好的，收到。课后我把作业发给您。|") && bubbles(chat).endsWith("右第22封|"));
        letters.add(letter("1", "1", "3", "周六见", "2025-05-30 09:00:00"));
        // The polled letter shows as the last bubble, at position 14, with the page still at 15.
        until("the new letter on a poll", () -> text(bubble(chat, 14), R.id.s_chat_text).equals("周六见"));
        assertTrue(bubbles(chat).endsWith("右第22封|左周六见|"));
    }

    @Test
    public void aChatWhoseLettersAreGoneTakesANewOne() {
        ListView tab = messagesTab(startSignedIn(4, PARENT, MainActivity.class), "王丽");
        // The letters are emptied after the list has loaded but before the chat opens, so the chat
        // loads an empty history.
        server.data().add("siXins", new JsonArray());
        click(line(tab, "王丽").findViewById(R.id.group));
        WeixinChatDemoActivity chat = next(WeixinChatDemoActivity.class);
        // The wait ends when the loading dialog has closed.
        until("the empty history loaded", () -> !dialog().isShowing());
        type(chat, R.id.et_sendmessage, "王老师您好");
        click(chat, R.id.btn_send);
        until("the letter shown", () -> bubbles(chat).equals("右王老师您好|"));
    }

    /** The letters list, started as a course's messages start it for a teacher not yet written to. */
    @Test
    public void letterListLoadsMoreBelowItsFirstPage() {
        // 17 extra dialogs each get one letter, at a later day for a higher i; with the stored
        // dialog that makes 18 conversations.
        for (int i = 2; i < 19; i++) {
            server.data().getAsJsonArray("dialogs").add(JsonParser.parseString("{\"dialog_index\":\"" + i + "\",\"user_ids\":[\"3\",\"1\"]}"));
            server.data().getAsJsonArray("siXins").add(letter("" + i, "1", "3", "第" + i + "封", "2025-05-" + (i + 10) + " 09:00:00"));
        }
        startSignedIn(4, PARENT, MainActivity.class);
        ParentChatActivity chats = show(ParentChatActivity.class, new Intent(app, ParentChatActivity.class));
        ListView list = list(chats, R.id.parentchatListView, 15);
        pullUpAtEnd(list);
        until("all 18 letters", () -> list.getAdapter().getCount() == 18);
        // The last row is the letter sent earliest.
        assertEquals("第2封", text(row(list, 17), R.id.chat_content));
    }

    /**
     * Built letters are stored as read, so they add no unread counts.
     */
    private static JsonObject letter(String dialog, String from, String to, String content, String sentTime) {
        JsonObject letter = new JsonObject();
        letter.addProperty("dialog_index", dialog);
        letter.addProperty("sender_userId", from);
        letter.addProperty("receiver_userId", to);
        letter.addProperty("content", content);
        letter.addProperty("sent_time", sentTime);
        letter.addProperty("read_status", "read");
        return letter;
    }

    private static View bubble(Activity chat, int position) {
        return row(chat.findViewById(R.id.listview), position);
    }

    /** The chat's bubbles: 左 with the avatar on the left (the other side's), else 右 (one's own), and the words. */
    private static String bubbles(Activity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.listview)).getAdapter();
        String bubbles = "";
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View bubble = bubble(chat, i), avatar = bubble.findViewById(R.id.s_chat_avatar);
            // The side is taken from where the avatar sits in its parent: first child means 左, the
            // other side's letter.
            bubbles += (((ViewGroup) avatar.getParent()).indexOfChild(avatar) == 0 ? "左" : "右")
                    + ((TextView) bubble.findViewById(R.id.s_chat_text)).getText() + "|";
        }
        return bubbles;
    }

    private String letter(int index, String key) {
        // Index is zero-based into the stored letters.
        return server.data().getAsJsonArray("siXins").get(index).getAsJsonObject().get(key).getAsString();
    }

    /** Like until, but the main looper's clock does not move, so that timers (the chat's poll) stay due. */
    private void held(String what, BooleanSupplier condition) {
        // A step of Duration.ZERO waits on the condition without advancing the main looper's
        // clock.
        until(what, condition, Duration.ZERO);
    }

    private <T extends Activity> T heldNext(Class<T> type) {
        // The one-element array lets the lambda hand the found intent back out; its class is
        // checked before it is shown.
        Intent[] found = new Intent[1];
        held("an activity to start", () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), found[0].getComponent().getClassName());
        return show(type, found[0]);
    }
}
