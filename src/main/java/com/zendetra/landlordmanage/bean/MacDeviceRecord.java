package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * MAC采集记录 (a terminal seen by a MAC probe).
 */
public class MacDeviceRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    //终端MAC地址
    private String mac;
    //终端厂家
    private String macFactory;
    //WIFI名称
    private String ssid;
    //参考距离(米)
    private String distance;
    //持续时间
    private String inTimes;
    //第一次采集时间
    private String firstDate;
    //最后采集时间
    private String lastDate;
    //绑定人员姓名, blank when the terminal is not bound to a person
    private String name;
    //绑定人员联系电话
    private String mobile;

    public String getMac() {
        return mac;
    }

    public String getMacFactory() {
        return macFactory;
    }

    public String getSsid() {
        return ssid;
    }

    public String getDistance() {
        return distance;
    }

    public String getInTimes() {
        return inTimes;
    }

    public String getFirstDate() {
        return firstDate;
    }

    public String getLastDate() {
        return lastDate;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }
}
