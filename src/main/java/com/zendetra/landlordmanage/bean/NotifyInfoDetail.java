/*
 * Mutable holder for one request to have a door opened: the applicant's identity, a remark and a
 * photo path. Each field has a getter and a setter, so code can fill it as well as
 * deserialization.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 开门申请详情: who asks to have the door opened.
 */
public class NotifyInfoDetail implements Serializable {

    /**
     * Keep this fixed so that serialized copies stay readable.
     */
    private static final long serialVersionUID = 1L;

    //申请ID
    private String id;
    //申请人姓名
    private String name;
    //身份证号
    private String idCard;
    //电话
    private String mobile;
    //备注
    private String remark;
    //申请人照片, relative to Constant.getHTTP_FILE_URL()
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returned without the base address, so the caller must join the prefix before loading the
     * photo.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
