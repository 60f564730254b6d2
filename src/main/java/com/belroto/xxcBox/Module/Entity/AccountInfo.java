package com.belroto.xxcBox.Module.Entity;

import android.content.Context;

import com.belroto.xxcBox.TeacherSendMessageActivity.SendMessageActivity.SendMessageDraft;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The draft of the message being written, kept in a private file of the app. There is one draft
 * at a time, whatever class it was written for (SendMessageActivity compares its classId).
 */
public class AccountInfo {

    private static final String DRAFT_FILE = "maopao_draft";

    public static void saveMaopaoDraft(Context context, SendMessageDraft draft) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(DRAFT_FILE, Context.MODE_PRIVATE));
            out.writeObject(draft);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The stored SendMessageDraft, null when there is none. */
    public static Object loadMaopaoDraft(Context context) {
        if (!context.getFileStreamPath(DRAFT_FILE).exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(context.openFileInput(DRAFT_FILE));
            Object draft = in.readObject();
            in.close();
            return draft;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Deletes the stored draft (callers pass an empty draft: the one draft goes, whichever class it is for). */
    public static void deleteDraft(Context context, SendMessageDraft draft) {
        context.deleteFile(DRAFT_FILE);
    }
}
