package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 身份证识别结果: the fields read from a scanned ID card and the files the scan left.
 */
public class SidContent implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String xm;
    //性别, as printed ("男"/"女")
    private String xb;
    //民族, as printed (e.g. "汉")
    private String mz;
    //出生日期, "yyyyMMdd"
    private String csrq;
    //住址
    private String zz;
    //身份证号码
    private String zjhm;
    //裁剪出的人像图片路径
    private String headPath;
    //整张证件图片路径
    private String picString;

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getXb() {
        return xb;
    }

    public void setXb(String xb) {
        this.xb = xb;
    }

    public String getMz() {
        return mz;
    }

    public void setMz(String mz) {
        this.mz = mz;
    }

    public String getCsrq() {
        return csrq;
    }

    public void setCsrq(String csrq) {
        this.csrq = csrq;
    }

    public String getZz() {
        return zz;
    }

    public void setZz(String zz) {
        this.zz = zz;
    }

    public String getZjhm() {
        return zjhm;
    }

    public void setZjhm(String zjhm) {
        this.zjhm = zjhm;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public String getPicString() {
        return picString;
    }

    public void setPicString(String picString) {
        this.picString = picString;
    }
}
