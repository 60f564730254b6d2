/*
 * Holds one dialog row: ids, names and avatars for both friend and self, the last content and sent
 * time as text, and an unread count as an int, all with plain accessors. SiXinDialogInfoEntity has
 * the same ten fields except that its unread_count is a String, so copying between the two needs
 * that one field converted.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

public class SiXinDialogInfo extends AbstractBaseEntity {
    private String dialog_index;
    /**
     * The friend fields and the self fields mirror each other field for field; nothing here checks
     * that the two ids differ.
     */
    private String friend_userAvatar;
    private String friend_userName;
    private String friend_userId;
    private String self_userAvatar;
    private String self_userName;
    private String self_userId;
    /**
     * A primitive int: 0 until set and never null, unlike the String field of the same name in
     * SiXinDialogInfoEntity.
     */
    private int unread_count;
    private String last_content;
    /**
     * Stored as text; no time parsing happens here.
     */
    private String last_sentTime;

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public String getDialog_index() {
        return dialog_index;
    }

    public void setDialog_index(String dialog_index) {
        this.dialog_index = dialog_index;
    }

    public String getFriend_userAvatar() {
        return friend_userAvatar;
    }

    public void setFriend_userAvatar(String friend_userAvatar) {
        this.friend_userAvatar = friend_userAvatar;
    }

    public String getFriend_userName() {
        return friend_userName;
    }

    public void setFriend_userName(String friend_userName) {
        this.friend_userName = friend_userName;
    }

    public String getFriend_userId() {
        return friend_userId;
    }

    public void setFriend_userId(String friend_userId) {
        this.friend_userId = friend_userId;
    }

    public String getSelf_userAvatar() {
        return self_userAvatar;
    }

    public void setSelf_userAvatar(String self_userAvatar) {
        this.self_userAvatar = self_userAvatar;
    }

    public String getSelf_userName() {
        return self_userName;
    }

    public void setSelf_userName(String self_userName) {
        this.self_userName = self_userName;
    }

    public String getSelf_userId() {
        return self_userId;
    }

    public void setSelf_userId(String self_userId) {
        this.self_userId = self_userId;
    }

    public String getLast_content() {
        return last_content;
    }

    public void setLast_content(String last_content) {
        this.last_content = last_content;
    }

    public String getLast_sentTime() {
        return last_sentTime;
    }

    public void setLast_sentTime(String last_sentTime) {
        this.last_sentTime = last_sentTime;
    }
}
