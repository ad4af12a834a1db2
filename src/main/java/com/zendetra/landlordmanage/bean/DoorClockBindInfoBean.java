package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 门禁开卡人员: one person holding a card on a door lock (request 900008), as listed for
 * unbinding a card or changing its permission.
 */
public class DoorClockBindInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //开卡记录ID
    private String id;
    //门禁ID
    private String lockId;
    //姓名
    private String name;
    //身份证号 (the card)
    private String idNo;
    //租客入住记录ID
    private String rrmId;

    public String getId() {
        return id;
    }

    public String getLockId() {
        return lockId;
    }

    public String getName() {
        return name;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getRrmId() {
        return rrmId;
    }
}
