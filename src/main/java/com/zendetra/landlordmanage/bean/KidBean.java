package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 携带儿童 (a child row) of a tenant application, sent in the application's lptList (400003).
 * Codes: xb 1 男 2 女; jxqk / ywyfjzz "1" 是, "0" 否; gx a code of the "xdgx" (携带关系) list.
 */
public class KidBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String xm;
    //身份证号, optional
    private String sfzh;
    //出生日期, yyyy-MM-dd
    private String csrqstr;
    //性别: 1 男 2 女
    private String xb;
    //关系 (code of the xdgx list)
    private String gx;
    //是否在居住地上学: 1 是 0 否
    private String jxqk;
    //就读学校, only when jxqk is 1
    private String jdxx;
    //是否在本地卫生院建档: 1 是 0 否
    private String ywyfjzz;

    public void setXm(String xm) {
        this.xm = xm;
    }

    public void setSfzh(String sfzh) {
        this.sfzh = sfzh;
    }

    public void setCsrqstr(String csrqstr) {
        this.csrqstr = csrqstr;
    }

    public void setXb(String xb) {
        this.xb = xb;
    }

    public void setGx(String gx) {
        this.gx = gx;
    }

    public void setJxqk(String jxqk) {
        this.jxqk = jxqk;
    }

    public void setJdxx(String jdxx) {
        this.jdxx = jdxx;
    }

    public void setYwyfjzz(String ywyfjzz) {
        this.ywyfjzz = ywyfjzz;
    }
}
