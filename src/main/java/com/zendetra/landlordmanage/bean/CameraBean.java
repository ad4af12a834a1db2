package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 摄像头/设备信息.
 */
public class CameraBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //地址
    private String address;
    //备注
    private String remark;
    //设备IMEI
    private String imei;
    //是否在线
    private boolean online;

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }

    public String getImei() {
        return imei;
    }

    public boolean isOnline() {
        return online;
    }
}
