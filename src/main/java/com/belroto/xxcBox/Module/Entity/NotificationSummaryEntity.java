/*
 * Holds the latest title, content and creation time as text plus an unread count, with plain
 * accessors; it has the same four fields and types as ArticleSummaryEntity.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

public class NotificationSummaryEntity extends AbstractBaseEntity {
    private String last_title;
    private String last_content;
    /**
     * Kept as text; no date parsing happens here.
     */
    private String last_createdAt;
    /**
     * A primitive int, so it reads 0 until set and is never null.
     */
    private int unread_count;

    public String getLast_title() {
        return last_title;
    }

    public void setLast_title(String last_title) {
        this.last_title = last_title;
    }

    public String getLast_content() {
        return last_content;
    }

    public void setLast_content(String last_content) {
        this.last_content = last_content;
    }

    public String getLast_createdAt() {
        return last_createdAt;
    }

    public void setLast_createdAt(String last_createdAt) {
        this.last_createdAt = last_createdAt;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }


}
