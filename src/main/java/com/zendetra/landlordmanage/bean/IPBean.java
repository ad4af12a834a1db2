package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 门禁控制器的网络信息 (request 900012, looked up by SN after a card was swiped on it): its IP
 * address and the door it controls.
 */
public class IPBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //IP地址
    private String ip;
    //房门号
    private String doorNo;

    public String getIp() {
        return ip;
    }

    public String getDoorNo() {
        return doorNo;
    }
}
