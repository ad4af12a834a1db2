package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 房屋质量检查项. The items come as a flat list linked by pid ("0" for a top-level group); the
 * screens hang each item's children on childList, which is built on the device and never sent or
 * read as JSON.
 */
public class HouseQualityItem implements Serializable {

    private static final long serialVersionUID = 1L;

    //检查项ID
    private String id;
    //上级检查项ID, "0" for a top-level group
    private String pid;
    //检查内容
    private String content;
    //检查结果, a HouseQualityLevelEnums key
    private String result;
    //下级检查项 (built on the device)
    private transient List<HouseQualityItem> childList = new ArrayList<HouseQualityItem>();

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<HouseQualityItem> getChildList() {
        return childList;
    }

    public void setChildList(List<HouseQualityItem> childList) {
        this.childList = childList;
    }
}
