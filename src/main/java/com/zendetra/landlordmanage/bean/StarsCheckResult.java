package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 星级评定结果.
 */
public class StarsCheckResult implements Serializable {

    private static final long serialVersionUID = 1L;

    //地址
    private String address;
    //房东姓名
    private String houseOwnerName;
    //电话
    private String mobile;
    //评定时间
    private String addDate;
    //得分
    private int score;

    public String getAddress() {
        return address;
    }

    public String getHouseOwnerName() {
        return houseOwnerName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddDate() {
        return addDate;
    }

    public int getScore() {
        return score;
    }
}
