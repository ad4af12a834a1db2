package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 房间租住人员信息. A row with a tenant name is a tenant, otherwise it stands for the landlord
 * (ower).
 */
public class RoomRentMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    //房间号
    private String roomNum;
    //租客姓名, blank for the landlord row
    private String name;
    //电话
    private String mobile;
    //房东姓名
    private String ower;

    public String getRoomNum() {
        return roomNum;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOwer() {
        return ower;
    }
}
