/*
 * Holds one 关注人员 row as the server sends it: name, phone, remark and id, with getters only, so the
 * fields are set solely when the object is parsed.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 关注人员.
 */
public class GzryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String name;
    //联系电话
    private String mobile;
    //备注
    private String remark;
    //ID
    private String id;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRemark() {
        return remark;
    }

    public String getId() {
        return id;
    }
}
