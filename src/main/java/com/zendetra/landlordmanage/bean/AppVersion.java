package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 版本信息 (request 000005): the app sends its type and installed version code; the server answers
 * with the latest version, where to download it and what it brings.
 */
public class AppVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    //应用类型, "android"
    private String apptype;
    //版本号 (versionCode), sent as the installed one and answered as the latest one
    private String versioncode;
    //版本名称, e.g. 2.1.0
    private String versionname;
    //安装包下载地址: a full URL, or a path under the server's file URL
    private String url;
    //更新内容
    private String content;
    //是否强制更新 (YesNoEnums key, "1" 是)
    private String isForce;

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersionCode(String versioncode) {
        this.versioncode = versioncode;
    }

    public String getVersionname() {
        return versionname;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getIsForce() {
        return isForce;
    }
}
