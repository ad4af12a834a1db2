/*
 * Read-only description of one MAC collection device and its detection settings. It has no
 * setters, so its values come only from reflective filling such as deserialization.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * MAC采集设备, passed to the edit screen as "data".
 */
public class MacDeviceInfo implements Serializable {

    /**
     * Keep this fixed: changing it makes instances serialized before the change fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    //设备ID
    private String id;
    //厂商名称
    private String factoryName;
    //MAC地址/SN
    private String mac;
    //备注
    private String remark;
    //WiFi名称
    private String ssid;
    //起始距离 (米)
    private String startDistance;
    //结束距离 (米)
    private String endDistance;
    //离开判定时间 (秒)
    private String checkTime;
    //绑定时间
    private String addDate;

    public String getId() {
        return id;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public String getMac() {
        return mac;
    }

    public String getRemark() {
        return remark;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * Both distances and the leave time stay strings, in metres and seconds. Nothing here converts
     * them to numbers or checks that the start distance is below the end distance.
     */
    public String getStartDistance() {
        return startDistance;
    }

    public String getEndDistance() {
        return endDistance;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getAddDate() {
        return addDate;
    }
}
