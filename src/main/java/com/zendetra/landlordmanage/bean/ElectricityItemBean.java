package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 智慧用电读数: one record of request 008008. Readings are sent as text without units.
 */
public class ElectricityItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //设备IMEI
    private String imei;
    //上报时间
    private String addDate;
    //状态类型: 0 正常
    private String type;
    //状态类型名称
    private String typeVal;
    //状态名称
    private String statusVal;
    //漏电电流 mA
    private String ld;
    //A相电压 V
    private String axdy;
    //B相电压 V
    private String bxdy;
    //C相电压 V
    private String cxdy;
    //A相电流 A
    private String axdl;
    //B相电流 A
    private String bxdl;
    //C相电流 A
    private String cxdl;
    //温度1 °C
    private String wda;
    //温度2 °C
    private String wdb;
    //温度3 °C
    private String wdc;
    //温度4 °C
    private String wdd;

    public String getImei() {
        return imei;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getType() {
        return type;
    }

    public String getTypeVal() {
        return typeVal;
    }

    public String getStatusVal() {
        return statusVal;
    }

    public String getLd() {
        return ld;
    }

    public String getAxdy() {
        return axdy;
    }

    public String getBxdy() {
        return bxdy;
    }

    public String getCxdy() {
        return cxdy;
    }

    public String getAxdl() {
        return axdl;
    }

    public String getBxdl() {
        return bxdl;
    }

    public String getCxdl() {
        return cxdl;
    }

    public String getWda() {
        return wda;
    }

    public String getWdb() {
        return wdb;
    }

    public String getWdc() {
        return wdc;
    }

    public String getWdd() {
        return wdd;
    }
}
