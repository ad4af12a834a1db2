package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 组织/区域信息, as stored in the cached area list and shown in the organisation pickers.
 */
public class OrgDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    //组织(区域)名称
    private String name;
    //组织(区域)编码
    private String code;
    //下级组织(区域)
    private List<OrgDetail> list = new ArrayList<OrgDetail>();
    //组织(区域)ID
    private String id;
    //上级组织(区域)ID
    private String pid;
    //查询人的用户类型 (sent when asking for the villages of a town, 200002)
    private String userType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<OrgDetail> getList() {
        return list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
