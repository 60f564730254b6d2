/*
 * Carries one private message record as six String fields: message id, dialog index, sender and
 * receiver user ids, content and sent time. Each getter and setter reads or writes its field
 * directly with no checks or conversion, so null or empty values pass through unchanged.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

public class SiXinInfoEntity extends AbstractBaseEntity {

    private String siXin_id;
    private String dialog_index;
    private String sender_userId;
    private String receiver_userId;
    private String content;
    /**
     * The sent time stays a String; nothing here parses or validates its format, so any text is
     * accepted.
     */
    private String sent_time;

    public String getSiXin_id() {
        return siXin_id;
    }

    public void setSiXin_id(String siXin_id) {
        this.siXin_id = siXin_id;
    }

    public String getDialog_index() {
        return dialog_index;
    }

    public void setDialog_index(String dialog_index) {
        this.dialog_index = dialog_index;
    }

    public String getSender_userId() {
        return sender_userId;
    }

    public void setSender_userId(String sender_userId) {
        this.sender_userId = sender_userId;
    }

    public String getReceiver_userId() {
        return receiver_userId;
    }

    public void setReceiver_userId(String receiver_userId) {
        this.receiver_userId = receiver_userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSent_time() {
        return sent_time;
    }

    public void setSent_time(String sent_time) {
        this.sent_time = sent_time;
    }
}
