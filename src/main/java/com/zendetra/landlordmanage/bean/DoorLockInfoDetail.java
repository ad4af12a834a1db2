package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 门锁详情 (one lock's details, passed between the lock screens as the "data" extra).
 */
public class DoorLockInfoDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    //门锁ID
    private String id;
    //联系人
    private String name;
    //联系电话
    private String mobile;
    //安装地址
    private String address;
    //设备号
    private String sn;
    //备注
    private String remark;
    //照片
    private List<FileDetail> fileList;
    //纬度
    private String lat;
    //经度
    private String lng;
    //照片文件ID, comma-separated with a trailing comma, e.g. 12,15,
    private String photoUrl;
    //厂商名称
    private String factoryName;
    //绑定时间
    private String addDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getSn() {
        return sn;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getFactoryName() {
        return factoryName;
    }

    public String getAddDate() {
        return addDate;
    }
}
