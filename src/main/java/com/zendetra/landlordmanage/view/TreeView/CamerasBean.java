package com.zendetra.landlordmanage.view.TreeView;

import com.zendetra.landlordmanage.view.TreeView.Bean.TreeNodeId;
import com.zendetra.landlordmanage.view.TreeView.Bean.TreeNodeLabel;
import com.zendetra.landlordmanage.view.TreeView.Bean.TreeNodeOrgCode;
import com.zendetra.landlordmanage.view.TreeView.Bean.TreeNodePid;

import java.io.Serializable;

/**
 * 监控组织机构: one organisation of the camera tree (the tree links them by id and pid), also
 * sent as the request naming an organisation by its code.
 */
public class CamerasBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //组织ID
    @TreeNodeId
    private String id;
    //上级组织ID
    @TreeNodePid
    private String pid;
    //组织名称
    @TreeNodeLabel
    private String name;
    //组织编码
    @TreeNodeOrgCode
    private String orgCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }
}
