/*
 * Carries one message from whoever builds the chat list to ChatMsgViewAdapter, which reads msgType
 * to choose the left or right bubble layout and the fallback avatar; nothing is checked or
 * converted on the way.
 */
package com.belroto.xxcBox.PrivateLatter;

/**
 * One chat bubble: who wrote it (msgType true = the friend, false = oneself), avatar, name, time
 * and text.
 */
public class ChatMsgEntity {
    /**
     * May stay null, in which case ChatMsgViewAdapter loads a bundled default picture instead of a
     * URL.
     */
    private String userAvatar;
    private String name;
    private String date;
    private String message;
    /**
     * Also decides the row's view type in ChatMsgViewAdapter, so it must not change for an entity
     * already shown.
     */
    private boolean msgType;

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getMsgType() {
        return msgType;
    }

    public void setMsgType(boolean msgType) {
        this.msgType = msgType;
    }
}
