package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 设备信息 (smoke detectors, cameras).
 * statusVal / smorkStatusVal are display texts such as "在线".
 */
public class DeviceBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //厂家, e.g. "zilliz", "maolin"
    private String factory;
    //地址
    private String address;
    //添加时间
    private String addDate;
    //设备IMEI
    private String imei;
    //备注
    private String remark;
    //状态显示值
    private String statusVal;
    //烟感状态显示值
    private String smorkStatusVal;
    //设备ID
    private String id;
    //设备名称
    private String name;
    //所属组织名称
    private String orgName;
    //纬度(bd09ll), blank when unknown
    private String lat;
    //经度(bd09ll), blank when unknown
    private String lng;
    //联系电话
    private String mobile;

    public String getFactory() {
        return factory;
    }

    public String getAddress() {
        return address;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getImei() {
        return imei;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatusVal() {
        return statusVal;
    }

    public String getSmorkStatusVal() {
        return smorkStatusVal;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getMobile() {
        return mobile;
    }
}
