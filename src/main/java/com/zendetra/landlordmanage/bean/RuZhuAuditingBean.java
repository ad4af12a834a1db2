/*
 * Holds the landlord's answer to a tenant's move-in request. Every field has a getter and none has
 * a setter, so values can arrive only through deserialization or reflection.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 租客入住申请处理结果 (request 100019).
 */
public class RuZhuAuditingBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //地址
    private String address;
    //房东姓名
    private String ownerName;
    //房东电话
    private String ownerMobile;
    //房间号
    private String roomNum;
    //处理结果: 1 同意, 2 不同意
    private String confirmStatus;

    public String getAddress() {
        return address;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerMobile() {
        return ownerMobile;
    }

    public String getRoomNum() {
        return roomNum;
    }

    /**
     * Kept as text and not parsed, so any value other than "1" or "2" matches neither documented
     * answer.
     */
    public String getConfirmStatus() {
        return confirmStatus;
    }
}
