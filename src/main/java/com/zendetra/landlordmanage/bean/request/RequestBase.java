/*
 * Holds one request's envelope: the caller fills it through the setters, Gson turns it into JSON,
 * and that JSON is encrypted and signed with the private key before being posted as cipher and
 * sign. Page fields a caller leaves unset stay 0.
 */
package com.zendetra.landlordmanage.bean.request;

import java.io.Serializable;

/**
 * The JSON envelope of every request: appid is the request code, data the payload as a JSON
 * string, the rest identify the page, the user and the device.
 */
public class RequestBase implements Serializable {
    private String appid;
    /**
     * Already JSON, made by Gson from the payload object, so the envelope carries a JSON string
     * inside JSON.
     */
    private String data;
    /**
     * FireCheckFragment counts pages from 1 and sends pagesize 10; a reply shorter than pagesize
     * ends the paging.
     */
    private int page;
    private int pagesize;
    private String personid;
    /**
     * FireCheckFragment fills it as "android:" followed by the device UUID.
     */
    private String onlyid;
    private String deviceToken;
    private String deviceType;
    private String userGuid;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public String getOnlyid() {
        return onlyid;
    }

    public void setOnlyid(String onlyid) {
        this.onlyid = onlyid;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }
}
