package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 智慧用电设备, passed to ElectricityInfoActivity as ELECTRICITY_INFO; its id asks for the
 * readings (request 008008).
 */
public class ElectricityBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //设备ID
    private String id;

    public String getId() {
        return id;
    }
}
