package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 同住人员 (a child or other co-resident) of one tenant registration, kept in LGTJsonBean's lptList.
 * Codes: xb 1 男 2 女; jxqk / ywyfjzz "1" 是, "0" 否; gx a code of the "xdgx" (携带关系) list, whose
 * name is kept in relationName for display.
 */
public class LgtPeopelTogether implements Serializable {

    private static final long serialVersionUID = 1L;

    //ID, blank for an entry added on this device and not yet saved
    private String id;
    //身份证号
    private String sfzh;
    //姓名
    private String xm;
    //出生日期, e.g. 2015-03-08 00:00:00
    private String csrq;
    //性别: 1 男 2 女
    private String xb;
    //关系(code of the xdgx list)
    private String gx;
    //关系名称 (display only)
    private String relationName;
    //是否本地就学: 1 是 0 否
    private String jxqk;
    //就学处所
    private String jdxx;
    //有无预防接种证: 1 是 0 否
    private String ywyfjzz;
    //是否为本地新增 (not yet on the server, so it is removed without a cancellation request)
    private boolean localAdd;

    public String getId() {
        return id;
    }

    public String getSfzh() {
        return sfzh;
    }

    public void setSfzh(String sfzh) {
        this.sfzh = sfzh;
    }

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getCsrq() {
        return csrq;
    }

    public void setCsrq(String csrq) {
        this.csrq = csrq;
    }

    public String getXb() {
        return xb;
    }

    public void setXb(String xb) {
        this.xb = xb;
    }

    public String getGx() {
        return gx;
    }

    public void setGx(String gx) {
        this.gx = gx;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public String getJxqk() {
        return jxqk;
    }

    public void setJxqk(String jxqk) {
        this.jxqk = jxqk;
    }

    public String getJdxx() {
        return jdxx;
    }

    public void setJdxx(String jdxx) {
        this.jdxx = jdxx;
    }

    public String getYwyfjzz() {
        return ywyfjzz;
    }

    public void setYwyfjzz(String ywyfjzz) {
        this.ywyfjzz = ywyfjzz;
    }

    public boolean isLocalAdd() {
        return localAdd;
    }

    public void setLocalAdd(boolean localAdd) {
        this.localAdd = localAdd;
    }
}
