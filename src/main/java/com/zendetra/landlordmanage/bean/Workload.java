package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 工作量查询的条件 (request 200004): whose workload, over which period (the answer is a
 * {@link Statistics}).
 */
public class Workload implements Serializable {

    private static final long serialVersionUID = 1L;

    //用户ID
    private String userid;
    //开始时间, yyyy-MM-dd
    private String first;
    //结束时间, yyyy-MM-dd HH:mm:ss
    private String last;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setLast(String last) {
        this.last = last;
    }
}
