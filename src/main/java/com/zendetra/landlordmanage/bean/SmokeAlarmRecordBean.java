package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 烟感报警记录. typeVal / statusVal are display texts from the server.
 */
public class SmokeAlarmRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //设备IMEI
    private String imei;
    //备注
    private String remark;
    //报警类型
    private String typeVal;
    //报警时间
    private String addDate;
    //处理状态
    private String statusVal;

    public String getImei() {
        return imei;
    }

    public String getRemark() {
        return remark;
    }

    public String getTypeVal() {
        return typeVal;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getStatusVal() {
        return statusVal;
    }
}
