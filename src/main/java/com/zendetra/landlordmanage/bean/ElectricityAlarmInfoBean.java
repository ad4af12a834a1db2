package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 电气火灾报警记录. Note the lower-case "adddate" and "houseid" keys used by this record. Asked for
 * by id (008011) and handled by id (003009).
 */
public class ElectricityAlarmInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //ID
    private String id;
    //出租房ID
    private String houseid;
    //联系人姓名
    private String name;
    //联系电话
    private String mobile;
    //地址
    private String address;
    //设备IMEI
    private String imei;
    //备注
    private String remark;
    //报警类型 (ElectricityAlarmEnums key, e.g. "1102")
    private String type;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHouseid() {
        return houseid;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The alarm as the alarm screen (AlarmInfoActivity) takes it: a SmokeAlarmInfo with this
     * record's id, house, contact and address.
     */
    public SmokeAlarmInfo toSmokeAlarmInfo() {
        SmokeAlarmInfo info = new SmokeAlarmInfo();
        info.setId(id);
        info.setHouseId(houseid);
        info.setName(name);
        info.setMobile(mobile);
        info.setAddress(address);
        return info;
    }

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

    public String getType() {
        return type;
    }
}
