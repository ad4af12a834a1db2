/*
 * Holds one smoke-detector alarm, read from the server and sent back as an update once handled.
 * Only id, type, status, contact, address and houseId have setters. Room number, remark,
 * coordinates, smokeType, exampleId and addDate are read-only, so only deserialization can fill
 * them.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 烟感报警信息. Sent back with only id and status set when an alarm is handled (status "02").
 */
public class SmokeAlarmInfo implements Serializable {

    /**
     * A fixed serial version keeps serialized copies loadable after compatible field changes;
     * changing it makes older copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    //ID
    private String id;
    //报警类型 (SmokeAlarmEnums key)
    private String type;
    //处理状态
    private String status;
    //联系人姓名
    private String name;
    //联系电话
    private String mobile;
    //地址
    private String address;
    //房间号
    private String roomNum;
    //备注
    private String infoRemark;
    //纬度
    private String lat;
    //经度
    private String lng;
    //出租房ID
    private String houseId;
    //报警位置类型, "01" 房间报警
    private String smokeType;
    //报警对象ID (the room for a room alarm)
    private String exampleId;
    //报警时间 "yyyy-MM-dd HH:mm:ss"
    private String addDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public String getInfoRemark() {
        return infoRemark;
    }

    /**
     * Coordinates stay as unparsed Strings, so a caller that needs numbers must parse them itself
     * and handle null or blank values.
     */
    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getSmokeType() {
        return smokeType;
    }

    public String getExampleId() {
        return exampleId;
    }

    /**
     * The date text is not parsed or checked here, so a null or differently formatted value
     * reaches the caller unchanged.
     */
    public String getAddDate() {
        return addDate;
    }
}
