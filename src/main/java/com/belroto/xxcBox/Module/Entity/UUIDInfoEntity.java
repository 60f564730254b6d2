/*
 * Describes one course a parent follows, keyed by its course code: organization, teacher, class
 * and its status, admission time, student and the unread message count. CourseFuctionActivity
 * reads it from an intent extra, shows the student name as its title, and either passes the entity
 * on or passes its uuid alone.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 一个孩子的课程（课程码 uuid）：学生、班级、机构、老师及未读消息数。
 */
public class UUIDInfoEntity extends AbstractBaseEntity {

    private String uuid;
    private String organization_id;
    private String organization_name;
    private String teacher_avatar;
    private String teacher_userId;
    private String class_name;
    private String class_status;
    private String admission_time;
    private String student_name;
    private String student_age;
    /**
     * A primitive int, so it reads as 0 when the server omits the field.
     */
    private int message_unreadCount;

    public String getUuid() {
        return uuid;
    }

    public String getOrganization_id() {
        return organization_id;
    }

    public String getOrganization_name() {
        return organization_name;
    }

    public String getTeacher_avatar() {
        return teacher_avatar;
    }

    public String getTeacher_userId() {
        return teacher_userId;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getClass_status() {
        return class_status;
    }

    public String getAdmission_time() {
        return admission_time;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getStudent_age() {
        return student_age;
    }

    public int getMessage_unreadCount() {
        return message_unreadCount;
    }
}
