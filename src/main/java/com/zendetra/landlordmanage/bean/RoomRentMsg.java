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
    //房东电话
    private String owerMobile;
    //地址
    private String address;
    //入住时间, "yyyy-MM-dd HH:mm:ss"
    private String checkinDate;
    //性别, "1" 男 "2" 女
    private String sex;
    //身份证号
    private String idCardValue;
    //人口类型, "0" 流动人口 "2" 本地人口
    private String isHouseOwner;
    //登记人数
    private String peopleNum;
    //与户主关系, "3" 子女
    private String peopleRelation;
    //重点人员类别, "2"/"4" 标星
    private String qlzddtgkrylb;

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

    public String getOwerMobile() {
        return owerMobile;
    }

    public String getAddress() {
        return address;
    }

    public String getCheckinDate() {
        return checkinDate;
    }

    public String getSex() {
        return sex;
    }

    public String getIdCardValue() {
        return idCardValue;
    }

    public String getIsHouseOwner() {
        return isHouseOwner;
    }

    public String getPeopleNum() {
        return peopleNum;
    }

    public String getPeopleRelation() {
        return peopleRelation;
    }

    public String getQlzddtgkrylb() {
        return qlzddtgkrylb;
    }
}
