package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 消息类型（仅作字段类型）。
 */
public class MessageType extends AbstractBaseEntity {
}
