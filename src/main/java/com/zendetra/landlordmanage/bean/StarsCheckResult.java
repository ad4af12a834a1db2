package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 星级评定结果. As a detail (001004) it also brings the answered items (siList, flat, one row per
 * picture of an item); the rating form sends it (001002) with the whole item list as answered,
 * the house and the rating user.
 */
public class StarsCheckResult implements Serializable {

    private static final long serialVersionUID = 1L;

    //记录ID
    private String id;
    //地址
    private String address;
    //房东姓名
    private String houseOwnerName;
    //电话
    private String mobile;
    //评定时间
    private String addDate;
    //得分
    private int score;
    //评定项, flat and linked by pid ("0" for the top items); null unless sent or set
    private List<StarsItem> siList;
    //出租房ID
    private String houseId;
    //评定人用户ID / 机构ID
    private String addUser;
    private String addOrgId;
    //评定时的经度 / 纬度 (bd09ll), unset without a location fix
    private String lng;
    private String lat;
    //关键字 (address or landlord searched for in the rating list, 001003)
    private String keyword;

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getHouseOwnerName() {
        return houseOwnerName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddDate() {
        return addDate;
    }

    public int getScore() {
        return score;
    }

    public List<StarsItem> getSiList() {
        return siList;
    }

    /** Keeps the caller's list, not a copy. */
    public void setSiList(List<StarsItem> siList) {
        this.siList = siList;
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

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
