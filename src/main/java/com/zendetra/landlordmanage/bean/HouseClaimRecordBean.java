package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 房屋认领记录. addDate is "yyyy-MM-dd HH:mm:ss"; the list shows only the date part.
 */
public class HouseClaimRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //地址
    private String address;
    //申请时间
    private String addDate;
    //原房东姓名
    private String originalName;
    //原房东电话
    private String originalMobile;
    //备注
    private String remark;
    //审核状态显示值
    private String statusVal;

    public String getAddress() {
        return address;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getOriginalMobile() {
        return originalMobile;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatusVal() {
        return statusVal;
    }
}
