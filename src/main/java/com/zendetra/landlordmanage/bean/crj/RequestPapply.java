package com.zendetra.landlordmanage.bean.crj;

import java.io.Serializable;

/**
 * 出入境请求参数; serialised with Gson as the request body.
 */
public class RequestPapply implements Serializable {

    private static final long serialVersionUID = 1L;

    //代码类别
    private String sort;
    //手机号
    private String mobile;
    //验证码
    private String code;
    //辖区代码 (the stations of one district, get_stations)
    private String area;

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
