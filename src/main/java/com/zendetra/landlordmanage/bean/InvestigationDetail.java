package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 消防检查记录. As a list query it carries status, departmentCode and address.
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
    //颜色变化类型 (HouseColorChangeEnums key)
    private String colorChangeType;
    //颜色等级 (HouseLevelEnums key)
    private String colorLevel;
    //检查时间
    private String inspectionDate;
    //整改期限
    private String termTime;
    //检查人
    private String checkName;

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

    public String getColorChangeType() {
        return colorChangeType;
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
}
