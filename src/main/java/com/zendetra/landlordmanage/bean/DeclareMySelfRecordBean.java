package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 自主申报记录. statutVal (sic) is the status display text sent by the server.
 */
public class DeclareMySelfRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //地址
    private String address;
    //申请时间
    private String addDate;
    //状态显示值
    private String statutVal;

    public String getAddress() {
        return address;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getStatutVal() {
        return statutVal;
    }
}
