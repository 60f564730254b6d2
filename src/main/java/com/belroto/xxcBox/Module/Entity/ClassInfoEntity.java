/*
 * Holds class data as eight String fields with plain getters and setters over AbstractBaseEntity.
 * No value is checked, converted or derived from another field.
 */
package com.belroto.xxcBox.Module.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

public class ClassInfoEntity extends AbstractBaseEntity {

    private String class_id;
    private String class_name;
    /**
     * Free text; nothing here limits it to particular values, so a test must compare with equals
     * and not ==.
     */
    private String class_status;
    private String organization_id;
    private String object_name;
    private String class_createdAt;
    /**
     * A size kept as text, so arithmetic needs parsing first, and sorting these values as strings
     * puts "10" before "9".
     */
    private String class_size;

    /**
     * Declared apart from the other fields but stored and returned the same way.
     */
    private String class_description;

    public String getObject_name() {
        return object_name;
    }

    public void setObject_name(String object_name) {
        this.object_name = object_name;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_description() {
        return class_description;
    }

    public void setClass_description(String class_description) {
        this.class_description = class_description;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getOrganization_id() {
        return organization_id;
    }

    public void setOrganization_id(String organization_id) {
        this.organization_id = organization_id;
    }


    public String getClass_status() {
        return class_status;
    }

    public void setClass_status(String class_status) {
        this.class_status = class_status;
    }

    public String getClass_createdAt() {
        return class_createdAt;
    }

    public void setClass_createdAt(String class_createdAt) {
        this.class_createdAt = class_createdAt;
    }

    public String getClass_size() {
        return class_size;
    }

    public void setClass_size(String class_size) {
        this.class_size = class_size;
    }
}
