package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 同住人员 (a co-resident row) of a tenant application, sent in the application's lfppList
 * (400003). relation is a code of the "lkshgx" (与户主关系) list.
 */
public class PeopleTogetherBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String pname;
    //手机号码
    private String mobile;
    //身份证号
    private String idCard;
    //关系 (code of the lkshgx list)
    private String relation;

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
