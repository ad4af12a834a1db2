package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 门锁授权信息, one element of a lock's authority list (parsed with Gson and shown by
 * DoorLockAuthorityListAdapter).
 */
public class DoorLockAuthorityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String name;
    //电话
    private String mobile;
    //权限类型显示值
    private String typeVal;
    //有效期开始
    private String startDateStr;
    //有效期结束
    private String endDateStr;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTypeVal() {
        return typeVal;
    }

    public String getStartDateStr() {
        return startDateStr;
    }

    public String getEndDateStr() {
        return endDateStr;
    }
}
