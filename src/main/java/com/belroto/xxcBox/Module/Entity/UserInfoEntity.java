/*
 * Profile of the logged-in user as returned by MainService.getUserInfo: id, name, avatar, gender,
 * phone and WeChat nickname. It has the fields of the local Account cache plus user_id, but it is
 * read-only and not related to Account by type.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 当前登录用户（家长或老师），gender 为 male/female。
 */
public class UserInfoEntity extends AbstractBaseEntity {

    private String user_id;
    private String name;
    private String avatar;
    private String gender;
    private String phone_num;
    private String weChat_nickName;

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public String getWeChat_nickName() {
        return weChat_nickName;
    }
}
