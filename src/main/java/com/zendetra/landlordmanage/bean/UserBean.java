/*
 * Holds the signed-in account of either a landlord or a tenant, carried whole so it can be stored
 * and restored. userType and isCheck are plain codes with no validation, so an unexpected value
 * passes through unchanged. userGuid, userId and id are separate identifiers.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 登录账号 (landlord / tenant login), saved as JSON under key "user" in preference file "data"
 * and parsed back with Gson.
 */
public class UserBean implements Serializable {

    /**
     * Fixed so that serialized copies keep deserializing after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    //用户类型: 1 房东, 2 租客 (0 when absent)
    private int userType;
    //用户id
    private String userId;
    //用户GUID
    private String userGuid;
    //设备的token
    private String deviceToken;
    //姓名
    private String name;
    //手机号
    private String mobile;
    //身份证号
    private String idCard;
    //账号记录ID (added/updated-by of the records this user saves)
    private String id;
    //登录账号
    private String userName;
    //性别 (SexEnums key)
    private String sex;
    //性别名称
    private String sexMsg;
    //出生日期
    private String birthDay;
    //出生时间
    private String birthTime;
    //待完成的验证: "0" 无, "1" 需绑定手机号, "2"/"3" 需实名认证; blank counts as "0"
    private String isCheck;

    /**
     * A primitive int is never null, so any value other than 1 or 2 matches neither account type.
     */
    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Changes only this object; nothing in this class writes the new token back to storage.
     */
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getId() {
        return id;
    }

    /**
     * The identifier setters for userGuid, userId and id are independent: setting one does not
     * update the others.
     */
    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSexMsg() {
        return sexMsg;
    }

    public void setSexMsg(String sexMsg) {
        this.sexMsg = sexMsg;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getBirthTime() {
        return birthTime;
    }

    public void setBirthTime(String birthTime) {
        this.birthTime = birthTime;
    }

    /**
     * Returned raw. A null or "" is not normalised to "0" here, so the caller has to treat it that
     * way itself.
     */
    public String getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }
}
