/*
 * Holds a title, an unread count and a received flag, with plain getters and setters over
 * AbstractBaseEntity.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

public class ArticleEntity extends AbstractBaseEntity {
    private String title;
    /**
     * A primitive int, so it reads 0 until set.
     */
    private int unreadNum;
    /**
     * A boxed Boolean, so it is null until set.
     */
    private Boolean hasReceivedArticle;

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getHasReceivedArticle() {
        return hasReceivedArticle;
    }

    public void setHasReceivedArticle(Boolean hasReceivedArticle) {
        this.hasReceivedArticle = hasReceivedArticle;
    }
}
