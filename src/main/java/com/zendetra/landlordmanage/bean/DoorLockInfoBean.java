package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 门锁列表项 (passed to the lock screens as the "data" extra).
 */
public class DoorLockInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //门锁ID
    private String id;
    //设备号
    private String sn;
    //厂商名称
    private String factoryName;
    //安装地址
    private String address;
    //房间号
    private String roomNum;
    //绑定时间, yyyy-MM-dd HH:mm:ss
    private String addDate;

    public String getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public String getAddress() {
        return address;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public String getAddDate() {
        return addDate;
    }
}
