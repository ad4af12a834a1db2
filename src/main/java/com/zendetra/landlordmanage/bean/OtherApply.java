package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 其他人员申请: one application of a person other than a tenant (e.g. a worker) to a house, as
 * listed by the app center. confirmStatus: blank or "0" 未审核, "1" 同意, "2" 不同意.
 */
public class OtherApply implements Serializable {

    private static final long serialVersionUID = 1L;

    //申请ID
    private String id;
    //所属对象ID (the house the application is for)
    private String exId;
    //审核状态: 0 未审核 1 同意 2 不同意
    private String confirmStatus;
    //地址
    private String address;
    //姓名
    private String name;
    //手机号
    private String mobile;
    //身份证号
    private String idCard;
    //申请时间
    private String addDate;
    //已授权的门禁设备ID, comma separated
    private String entranceId;
    //已授权的其他门禁设备ID (the device page after the cameras), comma separated
    private String entranceId1;
    //已授权的摄像头ID, comma separated
    private String cameraId;

    public String getId() {
        return id;
    }

    public String getExId() {
        return exId;
    }

    public String getConfirmStatus() {
        return confirmStatus;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getEntranceId() {
        return entranceId;
    }

    public String getEntranceId1() {
        return entranceId1;
    }

    public String getCameraId() {
        return cameraId;
    }
}
