package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 摄像头/设备信息.
 */
public class CameraBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //地址
    private String address;
    //备注
    private String remark;
    //设备IMEI
    private String imei;
    //是否在线 (set on the phone from the camera SDK's status report)
    private boolean online;
    //设备ID
    private String id;
    //联系人
    private String name;
    //联系电话
    private String mobile;
    //纬度
    private String lat;
    //经度
    private String lng;
    //图片ID, each followed by ","
    private String photoUrl;
    //设备图片
    private List<FileDetail> fileList;
    //添加名称: the name given when the camera was added, shown as the device's name when opened
    private String addName;
    //绑定时扫描的二维码
    private String qrCode;
    //绑定到的房屋ID
    private String houseId;
    //绑定类型, "00" for a camera bound from a house
    private String type;
    //房屋所属机构ID
    private String orgId;

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }

    public String getImei() {
        return imei;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public List<FileDetail> getFileList() {
        return fileList;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getAddName() {
        return addName;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
