package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 问题上报. location stands in for the address when the address is blank.
 */
public class ProblemReport implements Serializable {

    private static final long serialVersionUID = 1L;

    //地址
    private String address;
    //位置
    private String location;
    //内容
    private String content;
    //状态名称
    private String statusName;
    //上报时间, "yyyy-MM-dd HH:mm:ss"
    private String addDate;

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }

    public String getContent() {
        return content;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
