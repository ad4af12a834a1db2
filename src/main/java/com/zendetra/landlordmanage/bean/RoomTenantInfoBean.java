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
}
