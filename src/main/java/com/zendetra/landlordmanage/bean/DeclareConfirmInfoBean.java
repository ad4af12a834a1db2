package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 租客申报待确认信息, one row per tenant; rows of one room come together.
 */
public class DeclareConfirmInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //房间号
    private String roomNum;
    //姓名
    private String name;
    //电话
    private String mobile;
    //身份证号
    private String idCard;
    //入住时间
    private String addDate;
    //申报ID
    private String id;

    public String getRoomNum() {
        return roomNum;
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

    public String getId() {
        return id;
    }
}
