package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 核验失败人员 (the failed-verification list and its detail screen); sent back as it is for review
 * (request 500018). Photo paths are relative to Constant.getHTTP_FILE_URL().
 */
public class IntegrationFailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String name;
    //身份证号
    private String idCard;
    //民族
    private String mzName;
    //婚姻状况
    private String hyzkName;
    //文化程度
    private String whcdName;
    //政治面貌
    private String zzmmName;
    //人脸照片文件ID
    private String headPhoto;
    //人脸照片路径
    private String headPhotoUrl;
    //身份证照片路径
    private String idCardPhotoUrl;
    //身份证头像路径
    private String idCardHeadPhotoUrl;
    //手机号
    private String mobile;
    //更新时间
    private String updateDate;

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getMzName() {
        return mzName;
    }

    public String getHyzkName() {
        return hyzkName;
    }

    public String getWhcdName() {
        return whcdName;
    }

    public String getZzmmName() {
        return zzmmName;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    public String getIdCardPhotoUrl() {
        return idCardPhotoUrl;
    }

    public String getIdCardHeadPhotoUrl() {
        return idCardHeadPhotoUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUpdateDate() {
        return updateDate;
    }
}
