package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 智慧用电设备, passed to ElectricityInfoActivity as ELECTRICITY_INFO; its id asks for the
 * readings (request 008008).
 */
public class ElectricityBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //设备ID
    private String id;
    //地址
    private String address;
    //绑定时间
    private String addDate;
    //绑定对象类型: 00 出租房, otherwise 房间
    private String type;
    //设备编号(UUID)
    private String efairyDeviceUuid;
    //状态: 0 未知 1 在线, otherwise 离线
    private String status;

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getType() {
        return type;
    }

    public String getEfairyDeviceUuid() {
        return efairyDeviceUuid;
    }

    public String getStatus() {
        return status;
    }
}
