package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * Request data of the code-list queries (000002, 007002, 007003): the list type and, for lists that
 * depend on another record (007002: the DOOR_ID the picker was opened with), that record's id;
 * also of 007009, cancelling a registered child: its id and the reason (etzxyy); and of the device
 * list queries (005001/005006 cameras, 003010/003002 smoke detectors): the address keyword searched
 * for. Unset fields are left out of the JSON.
 */
public class GSONBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //类型, e.g. mz
    private String type;
    //关联记录ID
    private String id;
    //儿童注销原因 (a code of the zxyy list)
    private String etzxyy;
    //地址关键字 of a device search
    private String address;

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEtzxyy(String etzxyy) {
        this.etzxyy = etzxyy;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
