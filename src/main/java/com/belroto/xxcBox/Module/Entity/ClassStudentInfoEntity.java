/*
 * Read-only record of one student in a class: name, age, gender, avatar, the relative who follows,
 * that relative's phone and the course code. Every value is a String, age included, so callers
 * must compare or format them as text.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 班级学生；student_kin 为 father/mother，studentClass_uuid 即课程码。
 */
public class ClassStudentInfoEntity extends AbstractBaseEntity {

    private String student_name;
    private String student_age;
    private String student_gender;
    private String student_avatar;
    private String student_kin;
    private String student_phone;
    private String studentClass_uuid;

    public String getStudent_name() {
        return student_name;
    }

    public String getStudent_age() {
        return student_age;
    }

    public String getStudent_gender() {
        return student_gender;
    }

    public String getStudent_avatar() {
        return student_avatar;
    }

    public String getStudent_kin() {
        return student_kin;
    }

    public String getStudent_phone() {
        return student_phone;
    }

    public String getStudentClass_uuid() {
        return studentClass_uuid;
    }
}
