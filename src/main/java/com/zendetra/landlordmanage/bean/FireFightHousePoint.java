/*
 * Holds one item's data as private fields with getter/setter pairs, plus a list of FileDetail
 * entries. The String fields are stored and returned unchanged, and the list is the only field
 * given an initial value.
 */
package com.zendetra.landlordmanage.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * @className: FireFightHousePoint
 * @packageName: com.zendetra.landlordmanage.bean
 */
public class FireFightHousePoint {

    private String id;
    private String addOrgId;// 添加人机构id
    private String fireFightPointId;// 检查项的id
    private String fireFightInspectionId;
    private String remark;// 问题描述
    /**
     * img, url and thumbNailPath are separate Strings with no link to fileList. Filling the list
     * does not set them, and setting them does not change the list.
     */
    private String img;// 检查项中问题描述的图片
    /**
     * isFirstCheck and isCheck are Strings, so their accessors use the get prefix and can store
     * any text, not only two states.
     */
    private String isFirstCheck;// 是否初次检查
    private String isCheck;// 是否检查
    private String url;
    private String thumbNailPath;
    private String version;
    private String numUp;

    /**
     * Starts as an empty ArrayList, so getFileList on a fresh object returns a list callers can
     * add to without a null check. setFileList may replace it with null, after which that no
     * longer holds.
     */
    private List<FileDetail> fileList = new ArrayList<FileDetail>();

    public String getFireFightInspectionId() {
        return fireFightInspectionId;
    }

    public void setFireFightInspectionId(String fireFightInspectionId) {
        this.fireFightInspectionId = fireFightInspectionId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFireFightPointId() {
        return fireFightPointId;
    }

    public void setFireFightPointId(String fireFightPointId) {
        this.fireFightPointId = fireFightPointId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddOrgId() {
        return addOrgId;
    }

    public void setAddOrgId(String addOrgId) {
        this.addOrgId = addOrgId;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    public String getIsFirstCheck() {
        return isFirstCheck;
    }

    public void setIsFirstCheck(String isFirstCheck) {
        this.isFirstCheck = isFirstCheck;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getThumbNailPath() {
        return thumbNailPath;
    }

    public void setThumbNailPath(String thumbNailPath) {
        this.thumbNailPath = thumbNailPath;
    }

    /**
     * Returns the held list itself, not a copy, so adding or removing through the result changes
     * this object. Likewise, setFileList keeps the caller's list, and later changes the caller
     * makes to it show up here.
     */
    public List<FileDetail> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileDetail> fileList) {
        this.fileList = fileList;
    }

    public String getNumUp() {
        return numUp;
    }

    public void setNumUp(String numUp) {
        this.numUp = numUp;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
