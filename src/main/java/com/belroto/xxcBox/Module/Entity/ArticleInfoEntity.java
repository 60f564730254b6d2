/*
 * Holds one campus broadcast article: title, body, creation time, a detail page link and a read
 * flag. Its fields have getters only, and nothing in the class assigns them.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 校园广播文章；read_status 为 read/unread。
 */
public class ArticleInfoEntity extends AbstractBaseEntity {

    private String title;
    private String content;
    private String created_at;
    private String article_detail_url;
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

    public String getArticle_detail_url() {
        return article_detail_url;
    }

    public String getRead_status() {
        return read_status;
    }
}
