package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 人流量统计设备.
 * updateTime is text in the form "yyyy-MM-dd HH:mm:ss"; online comes from the server.
 */
public class FlowListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //设备
    private String imei;
    //总人数
    private String total;
    //进入人数
    private String inCount;
    //离开人数
    private String outCount;
    //更新时间
    private String updateTime;
    //是否在线
    private boolean online;
    //电量百分比, e.g. 85
    private String batPercent;
    //所属出租房ID
    private String houseId;
    //地址
    private String address;
    //纬度(bd09ll), blank when unknown
    private String lat;
    //经度(bd09ll), blank when unknown
    private String lng;

    public String getImei() {
        return imei;
    }

    public String getTotal() {
        return total;
    }

    public String getInCount() {
        return inCount;
    }

    public String getOutCount() {
        return outCount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isOnline() {
        return online;
    }

    public String getBatPercent() {
        return batPercent;
    }

    public String getHouseId() {
        return houseId;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
