/*
 * Holds one user's unread counts for articles, class messages, notifications and private messages,
 * keyed by user_id. Getters and setters copy values straight through, so counts start at 0 and any
 * int, including a negative one, is accepted.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

public class UnreadStatusEntity extends AbstractBaseEntity {

    /**
     * Nothing here keeps the four counts in step or sums them; each setter changes only its own
     * field.
     */
    private int articleUnread_count;
    private int classMessageUnread_count;
    private int notificationUnread_count;
    private int siXinUnread_count;
    private String user_id;

    public int getArticleUnread_count() {
        return articleUnread_count;
    }

    public void setArticleUnread_count(int articleUnread_count) {
        this.articleUnread_count = articleUnread_count;
    }

    public int getClassMessageUnread_count() {
        return classMessageUnread_count;
    }

    public void setClassMessageUnread_count(int classMessageUnread_count) {
        this.classMessageUnread_count = classMessageUnread_count;
    }

    public int getNotificationUnread_count() {
        return notificationUnread_count;
    }

    public void setNotificationUnread_count(int notificationUnread_count) {
        this.notificationUnread_count = notificationUnread_count;
    }

    public int getSiXinUnread_count() {
        return siXinUnread_count;
    }

    public void setSiXinUnread_count(int siXinUnread_count) {
        this.siXinUnread_count = siXinUnread_count;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
