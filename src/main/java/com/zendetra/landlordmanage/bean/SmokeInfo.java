package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 烟感设备信息.
 */
public class SmokeInfo implements Serializable {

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

    public List<FileDetail> getFileList() {
        return fileList;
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

    public void setExampleId(String exampleId) {
        this.exampleId = exampleId;
    }
}
