/*
 * Holds one smoke detector and its binding, and serves both directions. Getters cover what a list
 * shows: address, remark, IMEI, id, contact and photos. houseId, smorkInfoId, coordinates,
 * photoUrl, exampleId, type, the org fields and qrCode have only setters, so they are filled in
 * for sending and cannot be read back through this class.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 烟感设备信息.
 */
public class SmokeInfo implements Serializable {

    /**
     * A fixed serial version keeps serialized instances loadable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    //地址
    private String address;
    //备注
    private String remark;
    //设备IMEI
    private String imei;
    //ID
    private String id;
    //出租房ID
    private String houseId;
    //烟感设备ID
    private String smorkInfoId;
    //联系人
    private String name;
    //联系电话
    private String mobile;
    //照片
    private List<FileDetail> fileList;
    //纬度
    private String lat;
    //经度
    private String lng;
    //照片文件ID, comma-separated with a trailing comma, e.g. 12,15,
    private String photoUrl;
    //所属对象ID (the room or house the detector is bound to)
    private String exampleId;
    //绑定类型: "01" 房间, "00" 独栋楼
    private String type;
    //房东机构编号 / 名称 / ID
    private String orgCode;
    /**
     * orgName and orgId share the comment above with orgCode. Each has its own setter and nothing
     * ties the three together, so they are set one by one.
     */
    private String orgName;
    private String orgId;
    //设备二维码内容 (scanned when binding)
    private String qrCode;

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImei() {
        return imei;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setSmorkInfoId(String smorkInfoId) {
        this.smorkInfoId = smorkInfoId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Returns the stored list as is, with no null check. It has no initializer and no setter, so
     * it is null unless deserialization filled it.
     */
    public List<FileDetail> getFileList() {
        return fileList;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    /**
     * Stored as given. For files 12 and 15 the caller passes "12,15,"; nothing here parses the
     * string or trims the trailing comma.
     */
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setExampleId(String exampleId) {
        this.exampleId = exampleId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
