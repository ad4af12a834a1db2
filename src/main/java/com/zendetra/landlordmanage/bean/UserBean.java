package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 登录账号 (landlord / tenant login), saved as JSON under key "user" in preference file "data"
 * and parsed back with Gson.
 */
public class UserBean implements Serializable {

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

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
