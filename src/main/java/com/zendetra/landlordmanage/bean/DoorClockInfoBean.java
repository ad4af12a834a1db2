/*
 * Describes one door controller as read from a reply. Getters expose its identity, contact and
 * install data, while setters for remark, position, photo ids and type let a caller change those
 * in place. lat and lng can be set but have no getters here.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 门禁设备信息.
 */
public class DoorClockInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //ID
    private String id;
    //设备序列号
    private String sn;
    //联系人
    private String name;
    //联系电话
    private String mobile;
    //安装地址
    private String address;
    //备注
    private String remark;
    //纬度
    private String lat;
    //经度
    private String lng;
    //图片ID, each followed by ","
    private String photoUrl;
    //设备图片
    private List<FileDetail> fileList;
    //房门号
    private String doorNo;
    //绑定时间, yyyy-MM-dd HH:mm:ss
    private String addDate;
    //控制器类型: 61 单门双向, 62 双门双向, 64 四门单向
    private String type;

    public String getId() {
        return id;
    }

    public String getSn() {
        return sn;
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

    public String getRemark() {
        return remark;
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

    /**
     * Expects the ids already joined with trailing commas, e.g. 12 and 15 as "12,15,"; it leaves
     * fileList as it was, so the two are not kept in step.
     */
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * Null when the reply has no list key.
     */
    public List<FileDetail> getFileList() {
        return fileList;
    }

    public String getDoorNo() {
        return doorNo;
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
}
