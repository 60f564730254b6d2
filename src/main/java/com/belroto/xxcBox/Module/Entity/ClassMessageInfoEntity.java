/*
 * Holds one message as String fields plus a list of attached resources, each a
 * ClassMResourceEntity. The accessors only store and return values. The image, receiver and read
 * totals are kept as text and are not checked against the list size or against each other. The
 * resource list is null until setMessage_resource is called, and the setter keeps the exact list
 * it receives rather than a copy, so changes the caller makes later show through the getter.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

import java.util.List;

public class ClassMessageInfoEntity extends AbstractBaseEntity {

    private String message_id;
    private String message_userId;
    private String message_classId;
    private String message_content;
    private String message_createdAt;
    private String message_detail_url;
    private String messageTag_name;
    /**
     * Text, not a number, and not derived from message_resource, so it can differ from that list's
     * size.
     */
    private String message_image_count;
    private String message_receiver_count;
    /**
     * Stored on its own; a read count above the receiver count is not rejected here.
     */
    private String message_receiver_read_count;

    /**
     * Returns the stored list itself, or null when none was set, so a caller must check for null
     * before iterating.
     */
    public List<ClassMResourceEntity> getMessage_resource() {
        return message_resource;
    }

    public void setMessage_resource(List<ClassMResourceEntity> message_resource) {
        this.message_resource = message_resource;
    }

    /**
     * Declared after its accessors; the order of field declarations in Java does not affect them.
     */
    private List<ClassMResourceEntity> message_resource;

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getMessage_userId() {
        return message_userId;
    }

    public void setMessage_userId(String message_userId) {
        this.message_userId = message_userId;
    }

    public String getMessage_classId() {
        return message_classId;
    }

    public void setMessage_classId(String message_classId) {
        this.message_classId = message_classId;
    }

    public String getMessage_content() {
        return message_content;
    }

    public void setMessage_content(String message_content) {
        this.message_content = message_content;
    }

    public String getMessage_createdAt() {
        return message_createdAt;
    }

    public void setMessage_createdAt(String message_createdAt) {
        this.message_createdAt = message_createdAt;
    }

    public String getMessage_detail_url() {
        return message_detail_url;
    }

    public void setMessage_detail_url(String message_detail_url) {
        this.message_detail_url = message_detail_url;
    }

    public String getMessageTag_name() {
        return messageTag_name;
    }

    public void setMessageTag_name(String messageTag_name) {
        this.messageTag_name = messageTag_name;
    }

    public String getMessage_image_count() {
        return message_image_count;
    }

    public void setMessage_image_count(String message_image_count) {
        this.message_image_count = message_image_count;
    }

    public String getMessage_receiver_count() {
        return message_receiver_count;
    }

    public void setMessage_receiver_count(String message_receiver_count) {
        this.message_receiver_count = message_receiver_count;
    }

    public String getMessage_receiver_read_count() {
        return message_receiver_read_count;
    }

    public void setMessage_receiver_read_count(String message_receiver_read_count) {
        this.message_receiver_read_count = message_receiver_read_count;
    }

    /**
     * A static nested class, so it needs no ClassMessageInfoEntity instance; unlike the outer
     * class it does not extend AbstractBaseEntity.
     */
    public static class ClassMResourceEntity {
        private String messageResource_id;
        /**
         * Its own message id, which nothing here keeps equal to the outer message_id.
         */
        private String message_id;
        private String url;
        private String type;
        private String created_at;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMessageResource_id() {
            return messageResource_id;
        }

        public void setMessageResource_id(String messageResource_id) {
            this.messageResource_id = messageResource_id;
        }

        public String getMessage_id() {
            return message_id;
        }

        public void setMessage_id(String message_id) {
            this.message_id = message_id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        /**
         * Lists all five fields in declaration order, each inside single quotes; a null field
         * prints as the text null, for example url='null'.
         */
        @Override
        public String toString() {
            return "ClassMResourceEntity{" +
                    "messageResource_id='" + messageResource_id + '\'' +
                    ", message_id='" + message_id + '\'' +
                    ", url='" + url + '\'' +
                    ", type='" + type + '\'' +
                    ", created_at='" + created_at + '\'' +
                    '}';
        }
    }
}
