package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 人脸设备抓拍照片 (request 600018). url is either a full http(s) address or a path relative to
 * Constant.getHTTP_FILE_URL().
 */
public class PhotoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    //图片地址
    private String url;

    public String getUrl() {
        return url;
    }
}
