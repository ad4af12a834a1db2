package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 门禁设备信息.
 */
public class DoorClockInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //ID
    private String id;

    public String getId() {
        return id;
    }
}
