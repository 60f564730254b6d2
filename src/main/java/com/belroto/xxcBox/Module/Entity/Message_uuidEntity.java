/*
 * Holds one record as seven String fields with plain getters and setters over AbstractBaseEntity,
 * with no validation or conversion.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

public class Message_uuidEntity extends AbstractBaseEntity {

    private String messageUuid_id;
    private String message_id;
    private String studentClass_uuid;
    /**
     * Free text; no allowed values are enforced, so a test must use equals rather than ==.
     */
    private String status;
    private String created_at;
    private String reader_userId;
    /**
     * Stored as text like created_at; no order between the two times is checked, and both stay
     * null until set.
     */
    private String read_time;

    public String getMessageUuid_id() {
        return messageUuid_id;
    }

    public void setMessageUuid_id(String messageUuid_id) {
        this.messageUuid_id = messageUuid_id;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getStudentClass_uuid() {
        return studentClass_uuid;
    }

    public void setStudentClass_uuid(String studentClass_uuid) {
        this.studentClass_uuid = studentClass_uuid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getReader_userId() {
        return reader_userId;
    }

    public void setReader_userId(String reader_userId) {
        this.reader_userId = reader_userId;
    }

    public String getRead_time() {
        return read_time;
    }

    public void setRead_time(String read_time) {
        this.read_time = read_time;
    }
}
