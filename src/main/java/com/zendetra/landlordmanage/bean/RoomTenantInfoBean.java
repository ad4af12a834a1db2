package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 房间租客信息.
 */
public class RoomTenantInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //房间号
    private String roomNum;
    //租客姓名
    private String name;
    //电话号码
    private String mobile;
    //入住时间
    private String cdate;
    //身份证号
    private String idCardValue;
    //租客记录ID
    private String id;
    //出租房ID
    private String houseId;
    //房间ID
    private String roomId;
    //审核状态: "1" 已审核
    private String ctype;
    //地址
    private String address;
    //门禁开卡状态 (tenants of a door lock, 900014): "1" 已开卡
    private String status;
    //已授权的门禁设备ID, comma separated
    private String entranceId;
    //已授权的其他门禁设备ID (the device page after the cameras), comma separated
    private String entranceId1;
    //已授权的摄像头ID, comma separated
    private String cameraId;
    //健康码状态: "green", "yellow" or "red" (JKMEnums)
    private String mzt;

    public String getRoomNum() {
        return roomNum;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCdate() {
        return cdate;
    }

    public String getIdCardValue() {
        return idCardValue;
    }

    public String getId() {
        return id;
    }

    public String getHouseId() {
        return houseId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getCtype() {
        return ctype;
    }

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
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

    public String getMzt() {
        return mzt;
    }
}
