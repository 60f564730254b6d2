package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 家长登录的应答（调用方不读取字段）。
 */
public class ParentEntity extends AbstractBaseEntity {
}
