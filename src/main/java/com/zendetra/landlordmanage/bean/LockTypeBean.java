package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 设备厂商/类型 (request 000013), shown by name in the type picker; the picked bean travels as the
 * row's tag.
 */
public class LockTypeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //名称
    private String name;
    //编码, sent as "factory" when a lock or MAC device is added
    private String code;
    //扩展字段1: "out" marks the door-controller types offered for binding
    private String field1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getField1() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }
}
