/*
 * Carries one check's data as private fields with matching getter/setter pairs and no logic; most
 * values are Strings and two counts are ints. Several fields come in groups, such as status,
 * statusStr and statusVal, type and typeVal, and colorLevel and colorLevelVal. The class stores
 * each one independently, so setting one never updates another, and a caller that fills one must
 * fill the others itself. Dates are plain Strings, passed through unchanged.
 */
package com.zendetra.landlordmanage.bean;

/**
 * @className: FireCheckInfoBean
 * @packageName: com.zendetra.landlordmanage.bean
 */
public class FireCheckInfoBean {

    /**
     * The id, the add/update fields and version are plain text, so no uniqueness, format or
     * ordering is enforced here; an unset one reads null.
     */
    private String id;
    private String addUser;
    private String addDate;
    private String updateUser;
    private String updateDate;
    private String termTime;
    /**
     * fireTimes and allCheckInNum are int, so they default to 0 rather than null and cannot tell
     * "not set" apart from zero. Every other field here defaults to null.
     */
    private int fireTimes;
    private String landlordId;
    private String houseId;
    private String inspectionDate;
    private String type;
    private String status;
    private String addOrgId;
    private String content;
    private String point;
    private String pid;
    /**
     * isveto is a String, not a boolean, so its getter uses the get prefix and the field can hold
     * any text rather than just two states.
     */
    private String isveto;
    private String days;
    private String colorLevel;
    private String version;
    private String numUp;
    private int allCheckInNum;
    private String colorChangeType;
    private String grade;

    /**
     * The checkMobile accessors appear before the field they use. Java resolves fields by class
     * regardless of where they are declared, so this order compiles and behaves like the other
     * pairs.
     */
    public String getCheckMobile() {
        return checkMobile;
    }

    public void setCheckMobile(String checkMobile) {
        this.checkMobile = checkMobile;
    }

    private String checkMobile;

    private String address;

    /**
     * statusStr and statusVal sit beside status with no code linking them. For example, calling
     * setStatus and then getStatusStr still returns whatever was last given to setStatusStr, or
     * null.
     */
    private String statusStr;

    private String checkName;

    /**
     * typeVal and colorLevelVal likewise hold their own values, separate from type and colorLevel;
     * changing either source field leaves them as they were.
     */
    private String typeVal;

    private String colorLevelVal;

    private String statusVal;

    /**
     * Each getter returns the stored reference and each setter replaces it with no null check, so
     * passing null to a setter clears that value.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddUser() {
        return addUser;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getTermTime() {
        return termTime;
    }

    public void setTermTime(String termTime) {
        this.termTime = termTime;
    }

    public int getFireTimes() {
        return fireTimes;
    }

    public void setFireTimes(int fireTimes) {
        this.fireTimes = fireTimes;
    }

    public String getLandlordId() {
        return landlordId;
    }

    public void setLandlordId(String landlordId) {
        this.landlordId = landlordId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getInspectionDate() {
        return inspectionDate;
    }

    public void setInspectionDate(String inspectionDate) {
        this.inspectionDate = inspectionDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAddOrgId() {
        return addOrgId;
    }

    public void setAddOrgId(String addOrgId) {
        this.addOrgId = addOrgId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getIsveto() {
        return isveto;
    }

    public void setIsveto(String isveto) {
        this.isveto = isveto;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getColorLevel() {
        return colorLevel;
    }

    public void setColorLevel(String colorLevel) {
        this.colorLevel = colorLevel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNumUp() {
        return numUp;
    }

    public void setNumUp(String numUp) {
        this.numUp = numUp;
    }

    public int getAllCheckInNum() {
        return allCheckInNum;
    }

    public void setAllCheckInNum(int allCheckInNum) {
        this.allCheckInNum = allCheckInNum;
    }

    public String getColorChangeType() {
        return colorChangeType;
    }

    public void setColorChangeType(String colorChangeType) {
        this.colorChangeType = colorChangeType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public String getTypeVal() {
        return typeVal;
    }

    public void setTypeVal(String typeVal) {
        this.typeVal = typeVal;
    }

    public String getColorLevelVal() {
        return colorLevelVal;
    }

    public void setColorLevelVal(String colorLevelVal) {
        this.colorLevelVal = colorLevelVal;
    }

    public String getStatusVal() {
        return statusVal;
    }

    public void setStatusVal(String statusVal) {
        this.statusVal = statusVal;
    }

    /**
     * The grade accessors sit last even though the field is declared with the first group;
     * position has no effect on behavior.
     */
    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
