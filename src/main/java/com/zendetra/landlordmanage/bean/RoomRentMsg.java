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
    //记录ID
    private String id;
    //房间ID
    private String roomId;
    //出租房ID
    private String houseId;
    //身份证号 (as entered; idCardValue is the stored one)
    private String idCard;
    //民族, a NationEnums key
    private String national;
    //出生日期, "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"
    private String birthDay;
    //登记的入住时间, "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"
    private String checkInTime;
    //入住类型, a CheckInTypeEnums key
    private String checkinType;
    //证件照片, the picture file as hex digits or Base64
    private String picString;
    //户籍地址
    private String homeAddress;
    //登记时间
    private String addDate;
    //登记位置纬度
    private String lat;
    //登记位置经度
    private String lng;
    //登记人组织ID
    private String addOrgId;
    //登记人ID
    private String addUser;
    //修改人ID
    private String updateUser;
    //工作单位
    private String workunit;
    //登记时间, "yyyy-MM-dd HH:mm:ss"
    private String cdate;
    //审核状态: "1" 已审核, anything else 未审核 (sent back with a room change or a check-out)
    private String ctype;
    //流管通登记记录ID, blank while the tenant has no 流管通 registration
    private String lpwId;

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

    public void setOwer(String ower) {
        this.ower = ower;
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

    public String getId() {
        return id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getNational() {
        return national;
    }

    public void setNational(String national) {
        this.national = national;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public void setCheckinType(String checkinType) {
        this.checkinType = checkinType;
    }

    public void setPeopleNum(String peopleNum) {
        this.peopleNum = peopleNum;
    }

    public String getPicString() {
        return picString;
    }

    public void setPicString(String picString) {
        this.picString = picString;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setAddOrgId(String addOrgId) {
        this.addOrgId = addOrgId;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public String getCheckinType() {
        return checkinType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public void setCheckinDate(String checkinDate) {
        this.checkinDate = checkinDate;
    }

    public String getWorkunit() {
        return workunit;
    }

    public void setWorkunit(String workunit) {
        this.workunit = workunit;
    }

    public String getCdate() {
        return cdate;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getLpwId() {
        return lpwId;
    }
}
