/*
 * Carries one row of a parent's course message list, either a message or an article as tag tells,
 * with its text, time, detail link, tag name, share flag and read state. Attached resources reuse
 * the teacher-side ClassMResourceEntity type, and the nested MessageShareInfo holds what a share
 * action needs. All fields are read through getters only.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

import java.util.List;

/**
 * 家长端课程消息列表的一行。tag 为 message/article；messageUuid_status 为 unread/read；
 * messageTag_share 为 "1" 时可分享。
 */
public class MessageInfoEntity extends AbstractBaseEntity {

    private String message_id;
    private String message_content;
    private String message_createdAt;
    private String message_detail_url;
    private String messageTag_name;
    /**
     * Kept as a String, so a share check must compare it with "1" as text, not as a number.
     */
    private String messageTag_share;
    private String messageUuid_status;
    private String tag;
    /**
     * A primitive int, so it reads as 0 when the field was never set.
     */
    private int today_message_unread_count;
    /**
     * Null when it was never set; nothing here replaces it with an empty list.
     */
    private List<ClassMessageInfoEntity.ClassMResourceEntity> message_resource;
    /**
     * Null when no share data was set, so check it before reading the nested getters.
     */
    private MessageShareInfo message_share_info;

    public String getMessage_id() {
        return message_id;
    }

    public String getMessage_content() {
        return message_content;
    }

    public String getMessage_createdAt() {
        return message_createdAt;
    }

    public String getMessage_detail_url() {
        return message_detail_url;
    }

    public String getMessageTag_name() {
        return messageTag_name;
    }

    public String getMessageTag_share() {
        return messageTag_share;
    }

    public String getMessageUuid_status() {
        return messageUuid_status;
    }

    public String getTag() {
        return tag;
    }

    public int getToday_message_unread_count() {
        return today_message_unread_count;
    }

    public List<ClassMessageInfoEntity.ClassMResourceEntity> getMessage_resource() {
        return message_resource;
    }

    public MessageShareInfo getMessage_share_info() {
        return message_share_info;
    }

    /**
     * 分享到微信、QQ 等时用的标题、文字、图片和链接。
     */
    public static class MessageShareInfo {
        private String share_title;
        private String share_text;
        private String share_image_url;
        private String share_url;

        public String getShare_title() {
            return share_title;
        }

        public String getShare_text() {
            return share_text;
        }

        public String getShare_image_url() {
            return share_image_url;
        }

        public String getShare_url() {
            return share_url;
        }
    }
}
