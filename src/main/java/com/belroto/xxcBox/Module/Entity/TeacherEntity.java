package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 老师登录的应答（调用方不读取字段）。
 */
public class TeacherEntity extends AbstractBaseEntity {
}
