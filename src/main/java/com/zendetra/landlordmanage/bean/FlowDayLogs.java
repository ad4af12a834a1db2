/*
 * Holds one log entry's values: text fields for counts, battery readings and state, plus a Date
 * for the creation time. The fields are public, so code may read or write them directly and bypass
 * the accessors, which only pass values through.
 */
package com.zendetra.landlordmanage.bean;

import java.util.Date;

public class FlowDayLogs {
    public String imei;
    public String houseId;
    //总的人数
    public String totalCount;
    /**
     * The counts are Strings, so no arithmetic or check ties totalCount to inCount and outCount;
     * for example, "5", "3" and "1" can be stored together unchanged.
     */
    public String inCount;
    public String outCount;
    //更新时间
    public String updateTime;
    public Date createTime;
    public String focusState;
    public String batPercent;
    public String batVoltage;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getInCount() {
        return inCount;
    }

    public void setInCount(String inCount) {
        this.inCount = inCount;
    }

    public String getOutCount() {
        return outCount;
    }

    public void setOutCount(String outCount) {
        this.outCount = outCount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Both setupdateTime and setUpdateTime write the same field, so either call has the same
     * effect, and whichever runs last wins.
     */
    public void setupdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getBatPercent() {
        return batPercent;
    }

    public void setBatPercent(String batPercent) {
        this.batPercent = batPercent;
    }

    public String getBatVoltage() {
        return batVoltage;
    }

    public void setBatVoltage(String batVoltage) {
        this.batVoltage = batVoltage;
    }

    public String getFocusState() {
        return focusState;
    }

    public void setFocusState(String focusState) {
        this.focusState = focusState;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    /**
     * Returns the held Date object. Date is mutable, so changes made through the returned
     * reference alter this entry's createTime.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

}
