package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 门锁开门记录, one element of the list returned for a lock (parsed with Gson and shown by
 * DoorLockRecordListAdapter). status "1" means the opening passed.
 */
public class DoorLockOpenRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String name;
    //电话
    private String mobile;
    //状态: "1" 通过, otherwise 未通过
    private String status;
    //开门类型显示值
    private String typeVal;
    //开门时间
    private String addDate;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStatus() {
        return status;
    }

    public String getTypeVal() {
        return typeVal;
    }

    public String getAddDate() {
        return addDate;
    }
}
