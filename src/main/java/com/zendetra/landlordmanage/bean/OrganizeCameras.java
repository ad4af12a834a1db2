/*
 * Read-only pair of a camera group's display name and device code. It has no setters, so
 * deserialization fills it.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 组织下的摄像头分组.
 */
public class OrganizeCameras implements Serializable {

    private static final long serialVersionUID = 1L;

    //名称
    private String name;
    //设备编码
    private String deviceCode;

    public String getName() {
        return name;
    }

    public String getDeviceCode() {
        return deviceCode;
    }
}
