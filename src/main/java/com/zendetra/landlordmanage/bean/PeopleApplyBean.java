package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 入住人员: the main person of a tenant application as entered on the form (name, an 11-digit
 * mobile and the ID number).
 */
public class PeopleApplyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String name;
    //手机号码
    private String mobile;
    //身份证号
    private String idCard;

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
