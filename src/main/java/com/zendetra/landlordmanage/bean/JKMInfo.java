package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 健康码信息 of one person, as the health-code query answers it (710003, in the answer's extra);
 * passed to the tenant application as JKM_DETAIL, which prefills the form from it and sends
 * cityNo, level and reason with the application (mffd, mzt, hmcmyy).
 */
public class JKMInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String name;
    //身份证号
    private String idcardNo;
    //手机号码
    private String phone;
    //健康码颜色, a JKMEnums key (green / yellow / red)
    private String level;
    //发码地 (city code)
    private String cityNo;
    //赋码原因
    private String reason;

    public String getName() {
        return name;
    }

    public String getIdcardNo() {
        return idcardNo;
    }

    public String getPhone() {
        return phone;
    }

    public String getLevel() {
        return level;
    }

    public String getCityNo() {
        return cityNo;
    }

    public String getReason() {
        return reason;
    }
}
