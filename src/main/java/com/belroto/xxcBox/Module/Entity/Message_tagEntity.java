/*
 * Pairs a message tag's id with its display name; the id is the kind of value MainService passes
 * as messageTag_id to filter message lists.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

public class Message_tagEntity extends AbstractBaseEntity {

    private String messageTag_id;
    private String name;

    public String getMessageTag_id() {
        return messageTag_id;
    }

    public String getName() {
        return name;
    }
}
