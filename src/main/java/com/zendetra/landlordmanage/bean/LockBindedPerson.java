/*
 * Read-only record of one person bound to a door lock, holding the validity window as two strings.
 * It has getters only, so its fields are filled by deserialization.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 门锁已绑定人员.
 */
public class LockBindedPerson implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String name;
    //电话
    private String mobile;
    //身份证号
    private String idCard;
    //有效期开始
    private String startDateStr;
    //有效期结束
    private String endDateStr;
    //绑定时间
    private String addDate;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getStartDateStr() {
        return startDateStr;
    }

    /**
     * The end stays a plain string: nothing here parses it or checks that it comes after the
     * start.
     */
    public String getEndDateStr() {
        return endDateStr;
    }

    public String getAddDate() {
        return addDate;
    }
}
