package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 电气火灾报警记录. Note the lower-case "adddate" key used by this record.
 */
public class ElectricityAlarmInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //设备IMEI
    private String imei;
    //备注
    private String remark;
    //报警类型
    private String typeVal;
    //报警时间
    private String adddate;
    //处理状态
    private String statusVal;
    //纬度
    private String lat;
    //经度
    private String lng;

    public String getImei() {
        return imei;
    }

    public String getRemark() {
        return remark;
    }

    public String getTypeVal() {
        return typeVal;
    }

    public String getAdddate() {
        return adddate;
    }

    public String getStatusVal() {
        return statusVal;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
