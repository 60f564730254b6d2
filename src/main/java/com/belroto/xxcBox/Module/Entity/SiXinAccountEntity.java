/*
 * Holds one record as ten String fields with plain accessors over AbstractBaseEntity. The read,
 * deletion and withdraw flags are strings, not booleans, so their meaning rests entirely on the
 * values stored in them, and nothing here checks those values.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

public class SiXinAccountEntity extends AbstractBaseEntity {

    private String siXin_id;
    private String sender_userId;
    private String receiver_userId;
    private String content;
    /**
     * Text, so a check of its value must use equals; == compares references and can fail for equal
     * strings.
     */
    private String read_status;
    /**
     * Sender and receiver each have a separate field; setting one does not change the other.
     */
    private String sender_del_status;
    private String receiver_del_status;
    private String withdraw_status;
    /**
     * Has the same name as the dialog_index parameter of MainDao.getSiXinList.
     */
    private String dialog_index;
    /**
     * Stored as text; no date parsing or ordering happens here.
     */
    private String created_at;

    public String getDialog_index() {
        return dialog_index;
    }

    public void setDialog_index(String dialog_index) {
        this.dialog_index = dialog_index;
    }

    public String getSender_userId() {
        return sender_userId;
    }

    public void setSender_userId(String sender_userId) {
        this.sender_userId = sender_userId;
    }

    public String getReceiver_userId() {
        return receiver_userId;
    }

    public void setReceiver_userId(String receiver_userId) {
        this.receiver_userId = receiver_userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRead_status() {
        return read_status;
    }

    public void setRead_status(String read_status) {
        this.read_status = read_status;
    }

    public String getSender_del_status() {
        return sender_del_status;
    }

    public void setSender_del_status(String sender_del_status) {
        this.sender_del_status = sender_del_status;
    }

    public String getReceiver_del_status() {
        return receiver_del_status;
    }

    public void setReceiver_del_status(String receiver_del_status) {
        this.receiver_del_status = receiver_del_status;
    }

    public String getWithdraw_status() {
        return withdraw_status;
    }

    public void setWithdraw_status(String withdraw_status) {
        this.withdraw_status = withdraw_status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getSiXin_id() {
        return siXin_id;
    }

    public void setSiXin_id(String siXin_id) {
        this.siXin_id = siXin_id;
    }
}
