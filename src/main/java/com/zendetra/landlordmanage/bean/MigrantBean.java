package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 暂住人口: a person living in a house who is not yet registered (HouseDetailBean's unrrmList).
 * The 流管通 list offers to register each of them (LGTMigrantActivity), starting the form with the
 * person's name, ID number and phone in the room they live in.
 */
public class MigrantBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String name;
    //身份证号
    private String idCard;
    //手机号码
    private String mobile;
    //所住房间id
    private String roomId;

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRoomId() {
        return roomId;
    }
}
