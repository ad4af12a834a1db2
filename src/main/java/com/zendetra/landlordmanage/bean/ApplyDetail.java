package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 租住申请. confirmStatus: 房东确认状态, "0" 未确认, "1" 同意, "2" 不同意. Also the request data of
 * the application list (600001: type, status, org code, keyword, house) and of an audit (600102
 * check-in, 600202 check-out: the row with its status, the checked ID number and check-in type,
 * and the auditor's position).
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
    //申请类型 (CallTypeEnums key)
    private String type;
    //审核状态 (AuditStatusEnums key)
    private String status;
    //同住人数
    private String peopleNum;
    //入住日期, "yyyy-MM-dd HH:mm:ss"
    private String checkinDate;
    //离开日期, "yyyy-MM-dd HH:mm:ss"
    private String leaveDate;
    //身份证号
    private String idCard;
    //入住类型 (CheckInTypeEnums key)
    private String checkInType;
    //出租房ID
    private String houseId;
    //机构代码
    private String orgCode;
    //查询关键字
    private String keyWord;
    //纬度
    private String lat;
    //经度
    private String lng;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPeopleNum() {
        return peopleNum;
    }

    public String getCheckinDate() {
        return checkinDate;
    }

    public String getLeaveDate() {
        return leaveDate;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setCheckInType(String checkInType) {
        this.checkInType = checkInType;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
