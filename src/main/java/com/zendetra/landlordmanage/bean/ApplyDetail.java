package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 租住申请. confirmStatus: 房东确认状态, "0" 未确认, "1" 同意, "2" 不同意.
 */
public class ApplyDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    //申请类型名称
    private String typeName;
    //状态名称
    private String statusName;
    //地址
    private String address;
    //房间号
    private String roomNum;
    //租客姓名
    private String name;
    //租客电话
    private String mobile;
    //房东姓名
    private String ower;
    //房东电话
    private String owerMobile;
    //房东确认状态
    private String confirmStatus;
    //申请时间, "yyyy-MM-dd HH:mm:ss"
    private String addDate;
    //申请类型
    private String type;

    public String getTypeName() {
        return typeName;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getAddress() {
        return address;
    }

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

    public String getConfirmStatus() {
        return confirmStatus;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setType(String type) {
        this.type = type;
    }
}
