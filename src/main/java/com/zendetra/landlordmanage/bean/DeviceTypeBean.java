package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 设备类型, shown by name in the type picker; the picked bean travels as the row's tag.
 */
public class DeviceTypeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //类型名称
    private String name;
    //类型/厂商编码
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
