/*
 * Holds one system notification: title, content, creation time, a detail page link and a read
 * flag. It matches ArticleInfoEntity field for field, except for the name of the link field, and
 * has getters only.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 系统消息；read_status 为 read/unread。
 */
public class NotificationInfoEntity extends AbstractBaseEntity {

    private String title;
    private String content;
    private String created_at;
    private String notification_detail_url;
    private String read_status;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getNotification_detail_url() {
        return notification_detail_url;
    }

    public String getRead_status() {
        return read_status;
    }
}
