/*
 * Carries one tenant's check-in application from the server's JSON to the screens. Every field is
 * a string with a plain getter, and all but the health-code status also have a setter. Because it
 * is Serializable, the whole object can be passed in an Intent or a Bundle.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 租客入住申请详情. The picture paths are full URLs when they contain "http", otherwise
 * relative to Constant.getHTTP_FILE_URL().
 */
public class ZuKeDetail implements Serializable {

    /**
     * Fixed at 1L: changing it makes copies serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    //申请ID
    private String id;
    //姓名
    private String name;
    //电话
    private String mobile;
    //身份证号
    private String idCard;
    //房间ID
    private String roomId;
    //房间号
    private String roomNum;
    //人像照片
    private String photoUrl;
    //身份证照片
    private String idCardUrl;
    //健康码状态: "green", "yellow" or "red" (JKMEnums)
    private String mzt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    /**
     * Returned as stored; joining a relative path to the file URL is left to the caller, and the
     * same holds for getIdCardUrl.
     */
    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getIdCardUrl() {
        return idCardUrl;
    }

    public void setIdCardUrl(String idCardUrl) {
        this.idCardUrl = idCardUrl;
    }

    public String getMzt() {
        return mzt;
    }
}
