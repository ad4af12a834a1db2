package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 设备信息 (door controllers and other devices listed for selection).
 * isUse doubles as the selection mark in SelectDeviceListAdapter: "1" selected, "0" not.
 */
public class DeviceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    //设备名称
    private String name;
    //安装地址
    private String address;
    //设备号
    private String sn;
    //备注
    private String remark;
    //添加时间
    private String addDate;
    //设备类型, e.g. "61" 单门双向控制器, "62" 双门双向控制器, "64" 四门单向控制器
    private String type;
    //是否使用/选中: "1" or "0"
    private String isUse;
    //设备ID
    private String id;
    //厂商名称 (中文)
    private String factoryZw;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getSn() {
        return sn;
    }

    public String getRemark() {
        return remark;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getType() {
        return type;
    }

    public String getIsUse() {
        return isUse;
    }

    public void setIsUse(String isUse) {
        this.isUse = isUse;
    }

    public String getId() {
        return id;
    }

    public String getFactoryZw() {
        return factoryZw;
    }
}
