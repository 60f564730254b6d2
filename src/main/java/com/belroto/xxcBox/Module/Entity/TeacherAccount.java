/*
 * Mutable local profile holding avatar, name, gender and phone number, each with a getter and
 * setter. Unlike the server entities it does not extend AbstractBaseEntity, and Account extends
 * it, so a field added here appears in both caches.
 */
package com.belroto.xxcBox.Module.Entity;

/**
 * 老师资料的本地缓存（MyApplication.getUserInfo）。
 */
public class TeacherAccount {

    private String avatar;
    private String name;
    private String gender;
    private String phone_num;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }
}
