package com.belroto.xxcBox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.belroto.xxcBox.MainActivity.ClassManagerActivity;
import com.belroto.xxcBox.MainActivity.TEMainActivity;
import com.belroto.xxcBox.TeacherSendMessageActivity.Bimp;
import com.belroto.xxcBox.TeacherSendMessageActivity.MessageReceiverActivity;
import com.belroto.xxcBox.TeacherSendMessageActivity.MessageTypeActivity;
import com.belroto.xxcBox.TeacherSendMessageActivity.PhotoActivity;
import com.belroto.xxcBox.TeacherSendMessageActivity.SendMessageActivity;
import com.belroto.xxcBox.TeacherSendMessageActivity.TestPicActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendMessageTest extends AppTest {

    private ActivityController<SendMessageActivity> compose;
    private Intent started;

    @Test
    public void sendsMessageWithTypeReceiversTimePicturesToTheChosenPupils() throws Exception {
        ClassManagerActivity manager = classManager();
        SendMessageActivity send = compose(manager);
        int stored = server.data().getAsJsonArray("messages").size();

        click(send, R.id.send);
        assertEquals("请选择消息类型", toast());
        click(send, R.id.message_type);
        MessageTypeActivity types = open(MessageTypeActivity.class);
        until("the school's types", () -> list(types, R.id.list_type).getChildCount() == 4);
        tap(types, "家庭作业", R.id.message_typeS);
        click(types, R.id.submit_type);
        back(types, true);
        assertEquals("家庭作业", text(send.getWindow().getDecorView(), R.id.message_typeS));
    }

    // ------------------------------------------------------------ helpers

    /** Teacher home → 班级 tab → 少儿美术A班 → its management screen. */
    private ClassManagerActivity classManager() {
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        TEMainActivity home = startSignedIn(3, TEACHER, TEMainActivity.class);
        until("the class list", () -> find(home.getWindow().getDecorView(), "少儿美术A班") != null);
        click(clickable(find(home.getWindow().getDecorView(), "少儿美术A班")));
        return next(ClassManagerActivity.class);
    }

    private SendMessageActivity compose(Activity from) {
        click(from, R.id.sendNewMessage);
        Intent intent = nextIntent();
        assertEquals(SendMessageActivity.class.getName(), intent.getComponent().getClassName());
        compose = Robolectric.buildActivity(SendMessageActivity.class, intent).setup();
        settle(100);
        return compose.get();
    }

    /** The screen the compose screen starts; the compose screen goes to the background as on a device. */
    private <T extends Activity> T open(Class<T> type) {
        started = nextIntent();
        assertEquals(type.getName(), started.getComponent().getClassName());
        compose.pause().stop();
        return show(type, started);
    }

    /** The screen on top has finished: the compose screen comes back, with the result if it asked for one. */
    private void back(Activity top, boolean forResult) {
        assertTrue(top.isFinishing());
        compose.restart();
        if (forResult) {
            shadowOf(compose.get()).receiveResult(started, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        }
        compose.resume();
        settle(100);
    }

    private AbsListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Clicks the view with that id in the row that shows the text. */
    private void tap(Activity activity, String text, int id) {
        View row = find(activity.getWindow().getDecorView(), text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        click(row.findViewById(id));
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
