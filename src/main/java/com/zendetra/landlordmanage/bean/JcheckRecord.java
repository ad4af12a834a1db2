/*
 * Gathers what a rental-house check screen submits: the house id plus, depending on the check, the
 * answered house information items, the general items, a head count, or the area, owner and
 * address of a newly found house. Every field has a plain getter and setter. The two item lists
 * start as null and are stored exactly as given, with no copying or validation.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 出租房检查记录, as sent by the check screens: the house and, depending on the check, the
 * answered items, the counted people or the data of a newly found house.
 */
public class JcheckRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    //出租房ID
    private String houseId;
    //房屋信息检查项
    private List<JcheckHouseItem> jhiList;
    //通用检查项
    private List<JuniversalItem> juiList;
    //检查人数
    private int npeoplenum;
    //所属社区(村)ID
    private String houseareaid;
    //房东姓名
    private String ownername;
    //房东电话
    private String mobile;
    //详细地址
    private String address;

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public List<JcheckHouseItem> getJhiList() {
        return jhiList;
    }

    /**
     * Stores the caller's list itself, so items added to it later are part of the record.
     */
    public void setJhiList(List<JcheckHouseItem> jhiList) {
        this.jhiList = jhiList;
    }

    public List<JuniversalItem> getJuiList() {
        return juiList;
    }

    public void setJuiList(List<JuniversalItem> juiList) {
        this.juiList = juiList;
    }

    public int getNpeoplenum() {
        return npeoplenum;
    }

    /**
     * npeoplenum is a primitive int, so an unset count reads as 0 and cannot be told apart from a
     * real count of zero.
     */
    public void setNpeoplenum(int npeoplenum) {
        this.npeoplenum = npeoplenum;
    }

    public String getHouseareaid() {
        return houseareaid;
    }

    /**
     * houseareaid, ownername, mobile and address describe the newly found house, and mobile is the
     * owner's phone, not the inspector's.
     */
    public void setHouseareaid(String houseareaid) {
        this.houseareaid = houseareaid;
    }

    public String getOwnername() {
        return ownername;
    }

    public void setOwnername(String ownername) {
        this.ownername = ownername;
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
}
