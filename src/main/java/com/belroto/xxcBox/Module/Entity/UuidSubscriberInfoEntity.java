/*
 * One follower of a course code, with user id, name and the code followed. The manager flag is a
 * primitive boolean read through is_manager(), so a missing value reads as false.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 课程码的一位关注者；is_manager 为该课程的管理者。
 */
public class UuidSubscriberInfoEntity extends AbstractBaseEntity {

    private String user_id;
    private String name;
    private String uuid;
    private boolean is_manager;

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean is_manager() {
        return is_manager;
    }
}
