/*
 * Holds the detail of one 关注人员 and the single picture stored for them. Only url and fileId have
 * setters; every other field keeps the value it was parsed with.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 关注人员详情 (request 600017): the person and the one picture stored for them.
 */
public class GzryDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String name;
    //联系电话
    private String mobile;
    //身份证号
    private String idCard;
    //备注
    private String remark;
    //照片相对路径
    private String url;
    //照片文件ID
    private String fileId;
    //ID
    private String id;
    //照片文件ID
    private String photoFileId;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getRemark() {
        return remark;
    }

    public String getUrl() {
        return url;
    }

    /**
     * url and fileId can be rewritten on the device, while photoFileId, which has no setter, stays
     * as received, so the two file ids may differ.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getId() {
        return id;
    }

    public String getPhotoFileId() {
        return photoFileId;
    }
}
