package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 问题上报. location stands in for the address when the address is blank. Also the request data of
 * a new report (700001): the reporter and their org, the house, the text, the position where it
 * was written and the uploaded pictures.
 */
public class ProblemReport implements Serializable {

    private static final long serialVersionUID = 1L;

    //地址
    private String address;
    //位置
    private String location;
    //内容
    private String content;
    //状态名称
    private String statusName;
    //上报时间, "yyyy-MM-dd HH:mm:ss"
    private String addDate;
    //审核状态 (AuditStatusEnums key)
    private String status;
    //出租房ID
    private String houseId;
    //上报人ID
    private String addUser;
    //上报人机构ID
    private String addOrgId;
    //是否纪律问题 (YesNoEnums key)
    private String isDiscipline;
    //纬度
    private String lat;
    //经度
    private String lng;
    //图片 (uploaded files, by id)
    private List<FileDetail> fileList;

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }

    public String getContent() {
        return content;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }

    public void setAddOrgId(String addOrgId) {
        this.addOrgId = addOrgId;
    }

    public void setIsDiscipline(String isDiscipline) {
        this.isDiscipline = isDiscipline;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setFileList(List<FileDetail> fileList) {
        this.fileList = fileList;
    }
}
