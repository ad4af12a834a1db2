/*
 * Holds the signed-in user's profile for both landlord and tenant accounts, which answer with
 * different id keys, so userid and userId exist side by side. Most fields have a getter and setter
 * pair. email, birthDay, userId, the four *Name fields, headPhoto and the ID-card photo paths are
 * read-only, so only parsing fills them. The three password fields are write-only and exist to be
 * sent. Every value is a String, flags included, so callers compare text codes.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 登录用户信息.
 * Kept in the "userinfo" SharedPreferences file by common.User (every value a String, "" when never
 * stored) and also parsed from server JSON, so field names follow the server's keys.
 */
public class Userdata implements Serializable {

    /**
     * A fixed serial version keeps serialized copies loadable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    //ID
    private String id;
    //编码
    private String code;
    //职务
    private String duty;
    //管理的所有组织
    private String manageorgs;
    //手机号
    private String mobile;
    //姓名
    private String name;
    //组织名称
    private String orgName;
    //用户类型
    private String userType;
    //组织id
    private String orgId;
    //性别
    private String sex;
    //用户id
    private String userid;
    //用户的信息ID
    private String userinfoid;
    //组织的code
    private String orgCode;
    //部门的名称
    private String departmentName;
    //是否只具有扫描权限
    private String isOnlyScan;
    //设备的id
    private String deviceId;
    //设备的token
    private String deviceToken;
    //用户GUID
    private String userGuid;
    //是否已绑定手机号
    private String haveMobile;
    //邮箱
    private String email;
    //出生日期
    private String birthDay;
    //是否已实名认证: "1" 已认证
    private String isReal;
    //租客端用户ID (the tenant side answers with userId, the landlord side with userid)
    private String userId;
    //身份证号
    private String idCard;
    //民族名称
    private String mzName;
    //婚姻状况名称
    private String hyzkName;
    //文化程度名称
    private String whcdName;
    //政治面貌名称
    private String zzmmName;
    //头像文件ID, blank when there is none
    private String headPhoto;
    //头像相对路径 (or a full http URL)
    private String headPhotoUrl;
    //身份证照片相对路径
    private String idCardPhotoUrl;
    //身份证头像相对路径 (or a full http URL)
    private String idCardHeadPhotoUrl;
    //新密码 (修改密码)
    private String pwd;
    //再次输入的新密码
    private String newPwd;
    //原密码
    private String oldPwd;

    /**
     * id, userid, userinfoid and userGuid are distinct identifiers kept separately, with nothing
     * in this class linking them.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    /**
     * All managed organisations are held in one String. Nothing here splits or parses it, so its
     * format is whatever text was stored or received.
     */
    public String getManageorgs() {
        return manageorgs;
    }

    public void setManageorgs(String manageorgs) {
        this.manageorgs = manageorgs;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * Text here but an int in UserBean; converting between the two is left to callers.
     */
    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserinfoid() {
        return userinfoid;
    }

    public void setUserinfoid(String userinfoid) {
        this.userinfoid = userinfoid;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    /**
     * Kept as text, not a boolean. A copy read back from storage holds "" when the value was never
     * saved, and a parsed one can hold null, so callers compare strings rather than test for
     * presence.
     */
    public String getIsOnlyScan() {
        return isOnlyScan;
    }

    public void setIsOnlyScan(String isOnlyScan) {
        this.isOnlyScan = isOnlyScan;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getHaveMobile() {
        return haveMobile;
    }

    public void setHaveMobile(String haveMobile) {
        this.haveMobile = haveMobile;
    }

    public String getEmail() {
        return email;
    }

    public String getBirthDay() {
        return birthDay;
    }

    /**
     * "1" is the only value given a meaning; null and "" fall outside it.
     */
    public String getIsReal() {
        return isReal;
    }

    public void setIsReal(String isReal) {
        this.isReal = isReal;
    }

    /**
     * Differs from getUserid only in letter case. Which one is filled depends on the side that
     * answered, so reading the other one returns null.
     */
    public String getUserId() {
        return userId;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getMzName() {
        return mzName;
    }

    public String getHyzkName() {
        return hyzkName;
    }

    public String getWhcdName() {
        return whcdName;
    }

    public String getZzmmName() {
        return zzmmName;
    }

    /**
     * Returns a file ID, not a path; getHeadPhotoUrl gives the picture's location.
     */
    public String getHeadPhoto() {
        return headPhoto;
    }

    /**
     * May hold either a relative path or a full http URL, so a caller must check for the http
     * prefix before joining it to the file server's address.
     */
    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    public void setHeadPhotoUrl(String headPhotoUrl) {
        this.headPhotoUrl = headPhotoUrl;
    }

    public String getIdCardPhotoUrl() {
        return idCardPhotoUrl;
    }

    public String getIdCardHeadPhotoUrl() {
        return idCardHeadPhotoUrl;
    }

    /**
     * The password fields are write-only: this object carries them outward for a password change,
     * and nothing here reads them back.
     */
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * newPwd repeats pwd, and nothing in this class compares the two values.
     */
    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }
}
