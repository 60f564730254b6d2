package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 点击统计记录（调用方只保存列表）。
 */
public class Tongji_click_logsEntity extends AbstractBaseEntity {
}
