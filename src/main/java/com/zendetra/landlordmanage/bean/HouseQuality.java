package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 房屋质量检查记录.
 */
public class HouseQuality implements Serializable {

    private static final long serialVersionUID = 1L;

    //地址
    private String address;
    //检查内容
    private String content;
    //检查时间
    private String addDate;

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public String getAddDate() {
        return addDate;
    }
}
