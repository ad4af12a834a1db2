package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * Request data of the code-list queries (000002, 007002, 007003): the list type and, for lists that
 * depend on another record (007002: the DOOR_ID the picker was opened with), that record's id;
 * also of 007009, cancelling a registered child: its id and the reason (etzxyy); and of the device
 * list queries (005001/005006 cameras, 003010/003002 smoke detectors): the address keyword searched
 * for; of the 流管通 registrations (007005: the house and an ID number searched for; 007010, a
 * person leaving: the registration's id as lpwId and the reason as zxyy); and of the statistics
 * (2000xx): the org code of the level shown, the period (first / last, or the date of the week or
 * month), the colour level of the houses, the persons-per-house threshold and the inspection
 * item. Unset fields are left out of the JSON.
 */
public class GSONBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //类型, e.g. mz
    private String type;
    //关联记录ID
    private String id;
    //儿童注销原因 (a code of the zxyy list)
    private String etzxyy;
    //地址关键字 of a device search
    private String address;
    //房屋ID
    private String houseId;
    //身份证号 searched for
    private String sfzh;
    //流管通登记记录ID (a person leaving)
    private String lpwId;
    //注销原因 (a code of the zxyy list)
    private String zxyy;
    //组织机构编码 of the statistics level
    private String orgCode;
    //统计开始时间 "yyyy-MM-dd"
    private String first;
    //统计结束时间 "yyyy-MM-dd HH:mm:ss"
    private String last;
    //统计日期 "yyyy-MM-dd" (a day of the week, or the first of the month, counted)
    private String date;
    //房屋颜色等级: "1" 绿, "3" 黄, "4" 红, "0" 灰
    private String colorLevel;
    //入住人数下限 (e.g. "10", "30")
    private String lgtCheckInNum;
    //统计项ID (an inspection item of the hazard statistics)
    private String statisticsid;

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEtzxyy(String etzxyy) {
        this.etzxyy = etzxyy;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setSfzh(String sfzh) {
        this.sfzh = sfzh;
    }

    public void setLpwId(String lpwId) {
        this.lpwId = lpwId;
    }

    public void setZxyy(String zxyy) {
        this.zxyy = zxyy;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setColorLevel(String colorLevel) {
        this.colorLevel = colorLevel;
    }

    public void setLgtCheckInNum(String lgtCheckInNum) {
        this.lgtCheckInNum = lgtCheckInNum;
    }

    public void setStatisticsid(String statisticsid) {
        this.statisticsid = statisticsid;
    }
}
