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

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
