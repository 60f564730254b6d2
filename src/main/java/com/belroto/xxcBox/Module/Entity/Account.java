/*
 * Adds the parent's WeChat nickname, with one getter and setter, to the profile fields it inherits
 * from TeacherAccount.
 */
package com.belroto.xxcBox.Module.Entity;

/**
 * 家长资料的本地缓存（MyApplication.getAccount）：老师资料的各项加上微信昵称。
 */
public class Account extends TeacherAccount {

    private String weChat_nickName;

    public String getWeChat_nickName() {
        return weChat_nickName;
    }

    public void setWeChat_nickName(String weChat_nickName) {
        this.weChat_nickName = weChat_nickName;
    }
}
