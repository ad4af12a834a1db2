package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 消防检查记录. As a list query it carries status, departmentCode and address. As a detail (500102,
 * 200104) it brings the check items of the record's version (ffpList, a flat list linked by pid)
 * and the results already recorded for them (ffhpList); a check form sends it back with the items'
 * isCheck, remark and pictures filled in (500002 new check, 500006 rectification, and the
 * approvals), identified by id, houseId and the submitting user.
 */
public class InvestigationDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    //地址
    private String address;
    //状态 (FireFightInspectionStatusEnums key)
    private String status;
    //状态名称
    private String statusStr;
    //组织编号
    private String departmentCode;
    //统计的组织编号 (the statistics lists, 500016)
    private String orgCode;
    //统计项ID (the statistics lists, 500016)
    private String statisticsid;
    //颜色变化类型 (HouseColorChangeEnums key)
    private String colorChangeType;
    //颜色等级 (HouseLevelEnums key)
    private String colorLevel;
    //检查时间
    private String inspectionDate;
    //整改期限
    private String termTime;
    //检查人 (names joined with ",")
    private String checkName;
    //记录ID
    private String id;
    //出租房ID
    private String houseId;
    //检查人用户ID / 机构ID
    private String addUser;
    private String addOrgId;
    //审核人用户ID / 机构ID
    private String approveUserId;
    private String approveOrgId;
    //是否通知房东 (YesNoEnums key)
    private String isSendLandlord;
    //检查人数类型 (the checkFirePeopleNumType the form was opened with)
    private String numUp;
    //检查时的经度 / 纬度 (bd09ll), unset without a location fix
    private String lng;
    private String lat;
    //检查项版本 (FirePointOptionVersionEnums key, e.g. 02)
    private String version;
    //更新时间
    private String updateDate;
    /**
     * 检查项: every item of the check form, flat; pid "0" marks the top items. Null unless the
     * server sent it or it was set (an unset list is left out of a request's JSON).
     */
    private List<FireFightPoint> ffpList;
    //已有的检查结果, one row per picture of a result (rows of one result share its id); may be null
    private List<FireFightHousePoint> ffhpList;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public String getDepartmentCode() {
        return departmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setStatisticsid(String statisticsid) {
        this.statisticsid = statisticsid;
    }

    public String getColorChangeType() {
        return colorChangeType;
    }

    public void setColorChangeType(String colorChangeType) {
        this.colorChangeType = colorChangeType;
    }

    public String getColorLevel() {
        return colorLevel;
    }

    public String getInspectionDate() {
        return inspectionDate;
    }

    public String getTermTime() {
        return termTime;
    }

    public String getCheckName() {
        return checkName;
    }

    public void setTermTime(String termTime) {
        this.termTime = termTime;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHouseId() {
        return houseId;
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

    public void setApproveUserId(String approveUserId) {
        this.approveUserId = approveUserId;
    }

    public void setApproveOrgId(String approveOrgId) {
        this.approveOrgId = approveOrgId;
    }

    public void setIsSendLandlord(String isSendLandlord) {
        this.isSendLandlord = isSendLandlord;
    }

    public void setNumUp(String numUp) {
        this.numUp = numUp;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getVersion() {
        return version;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    /** The stored list itself, or null. */
    public List<FireFightPoint> getFfpList() {
        return ffpList;
    }

    /** Keeps the caller's list, not a copy: later changes to it are sent too. */
    public void setFfpList(List<FireFightPoint> ffpList) {
        this.ffpList = ffpList;
    }

    public List<FireFightHousePoint> getFfhpList() {
        return ffhpList;
    }
}
