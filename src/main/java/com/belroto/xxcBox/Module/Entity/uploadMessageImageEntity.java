/*
 * Wraps the single String that the image upload returns; unlike the other entities it has a
 * constructor, so it can be built directly from that value.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 上传消息图片的结果：data 为服务器保存的图片 id。
 */
public class uploadMessageImageEntity extends AbstractBaseEntity {

    private String data;

    public uploadMessageImageEntity(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
