package com.belroto.xxcBox.Module.Entity;

/**
 * 家长资料的本地缓存（MyApplication.getAccount）。
 */
public class Account {

    private String avatar;
    private String name;
    private String gender;
    private String phone_num;
    private String weChat_nickName;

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

    public String getWeChat_nickName() {
        return weChat_nickName;
    }

    public void setWeChat_nickName(String weChat_nickName) {
        this.weChat_nickName = weChat_nickName;
    }
}
