package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 烟感设备信息.
 */
public class SmokeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    //地址
    private String address;
    //备注
    private String remark;
    //设备IMEI
    private String imei;
    //ID
    private String id;
    //出租房ID
    private String houseId;
    //烟感设备ID
    private String smorkInfoId;

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }

    public String getImei() {
        return imei;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setSmorkInfoId(String smorkInfoId) {
        this.smorkInfoId = smorkInfoId;
    }
}
