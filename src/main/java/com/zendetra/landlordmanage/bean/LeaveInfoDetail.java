/*
 * Read-only record of a tenant's departure. It has only private string fields with getters, and no
 * setters or constructor, so its values can arrive only through reflective filling such as JSON
 * parsing or Java deserialization.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 租客离开详情 (request 400017).
 */
public class LeaveInfoDetail implements Serializable {

    /**
     * Keep this fixed: changing it makes instances serialized before the change fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    //姓名
    private String name;
    //身份证号
    private String idCardValue;
    //手机号
    private String mobile;
    //地址
    private String address;
    //房间号
    private String roomNum;
    //租金 (元/月), may be blank
    private String price;
    //离开时间, yyyy-MM-dd HH:mm:ss
    private String addDate;
    //照片相对路径
    private String photoUrl;

    public String getName() {
        return name;
    }

    public String getIdCardValue() {
        return idCardValue;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getRoomNum() {
        return roomNum;
    }

    /**
     * Returned unchanged, so callers must handle a blank or null rent themselves.
     */
    public String getPrice() {
        return price;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
