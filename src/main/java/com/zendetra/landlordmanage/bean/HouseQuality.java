/*
 * Holds one 房屋质量检查记录. When it is read back, it gives the address, content, date and id. When a
 * check screen sends it, it carries the house, the property and structure codes, area, floor,
 * inspector name and phone, the inspector's organisation and user, and the answered items. The
 * record is built field by field through the setters.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 房屋质量检查记录.
 */
public class HouseQuality implements Serializable {

    private static final long serialVersionUID = 1L;

    //地址
    private String address;
    //检查内容
    private String content;
    //检查时间
    private String addDate;
    //检查记录ID
    private String id;
    //出租房ID
    private String houseId;
    //房屋性质, a CommonSort code of type "houseproperty"
    private String property;
    //房屋结构, a CommonSort code of type "housestructure"
    private String structure;
    //房屋面积
    private String area;
    //楼层
    private String floor;
    //检查人姓名
    private String name;
    //检查人电话
    private String mobile;
    //检查人组织ID
    private String addOrgId;
    //检查人ID
    private String addUser;
    //检查项
    private List<HouseQualityItem> hsiList;

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * houseId, addOrgId and addUser have setters but no getters. They reach the server only when
     * this object is serialized, and nothing on the device reads them back.
     */
    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    /**
     * property and structure hold codes, not display text, so a screen must map them through the
     * matching CommonSort lists before showing them.
     */
    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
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

    public void setContent(String content) {
        this.content = content;
    }

    public void setAddOrgId(String addOrgId) {
        this.addOrgId = addOrgId;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }

    /**
     * Returns the stored list or null. Unlike the child lists of the check items, it is never
     * initialised here, so callers must check for null before iterating.
     */
    public List<HouseQualityItem> getHsiList() {
        return hsiList;
    }

    /**
     * Keeps the caller's list, not a copy, so items added to or changed in it afterwards go out
     * with this record.
     */
    public void setHsiList(List<HouseQualityItem> hsiList) {
        this.hsiList = hsiList;
    }

    public String getId() {
        return id;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
