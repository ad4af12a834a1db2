package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 入住人员(境内旅客) read from an ID card; field names follow the card reader's keys.
 */
public class HotelDomesticGuest implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String xm;
    //性别 (SexEnums key)
    private String xb;
    //民族 (NationEnums key)
    private String mz;
    //出生日期
    private String csrq;
    //住址
    private String zz;
    //证件号码
    private String zjhm;
    //联系电话
    private String lxdh;
    //入住时间
    private String rzsj;
    //房号
    private String fh;
    //证件照片 (image bytes as hex or Base64, read with ReadImgToBinary.stringtoBitmap)
    private String picString;

    public String getXm() {
        return xm;
    }

    public String getXb() {
        return xb;
    }

    public String getMz() {
        return mz;
    }

    public String getCsrq() {
        return csrq;
    }

    public String getZz() {
        return zz;
    }

    public String getZjhm() {
        return zjhm;
    }

    public String getLxdh() {
        return lxdh;
    }

    public String getRzsj() {
        return rzsj;
    }

    public String getFh() {
        return fh;
    }

    public String getPicString() {
        return picString;
    }
}
