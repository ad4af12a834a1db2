package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 健康码统计 of one house's tenants (request 710005): how many have a green, yellow or red code or
 * none, and when the codes were last queried.
 */
public class JKMCount implements Serializable {

    private static final long serialVersionUID = 1L;

    //绿码人数
    private int greenCount;
    //黄码人数
    private int yellowCount;
    //红码人数
    private int redCount;
    //无码人数
    private int zsbCount;
    //最新查询时间, e.g. 2020-03-01 10:00:00
    private String yjsj;

    public int getGreenCount() {
        return greenCount;
    }

    public int getYellowCount() {
        return yellowCount;
    }

    public int getRedCount() {
        return redCount;
    }

    public int getZsbCount() {
        return zsbCount;
    }

    public String getYjsj() {
        return yjsj;
    }
}
