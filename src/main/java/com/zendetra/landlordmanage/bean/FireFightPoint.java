package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消防检查项. The items of a check form come as a flat list linked by pid ("0" for a top item);
 * a top item of type "0" is a veto item (否决项) shown as a checkbox itself, one of type "1" a
 * scored category (基本项) whose children are the checkboxes. The form marks the items found
 * wanting (isCheck), writes their remark, attaches the uploaded pictures to fileList and sends the
 * flat list back. ffhpList carries the results already recorded for the item; childList is built
 * on the device and never sent or read as JSON.
 */
public class FireFightPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    //检查项ID
    private String id;
    //上级检查项ID, "0" for a top item
    private String pid;
    //类型: "0" 否决项, "1" 扣分项 (YesNoEnums keys: a checked item of type "0" vetoes the check)
    private String type;
    //检查内容
    private String content;
    //扣分分值, e.g. "5" (may be blank or not a number for veto items)
    private String point;
    //是否勾选 (存在问题), a YesNoEnums key
    private String isCheck;
    //问题描述
    private String remark;
    //问题图片, the uploaded files (FileDetail from request 0000006)
    private List<FileDetail> fileList = new ArrayList<FileDetail>();
    //已有的检查结果 of this item, merged per result
    private List<FireFightHousePoint> ffhpList = new ArrayList<FireFightHousePoint>();
    //下级检查项 (built on the device)
    private transient List<FireFightPoint> childList = new ArrayList<FireFightPoint>();

    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getPoint() {
        return point;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** The stored list itself (never null): adding to it adds a picture to this item. */
    public List<FileDetail> getFileList() {
        if (fileList == null) {
            fileList = new ArrayList<FileDetail>();
        }
        return fileList;
    }

    /** The stored list itself (never null): adding to it attaches a recorded result. */
    public List<FireFightHousePoint> getFfhpList() {
        if (ffhpList == null) {
            ffhpList = new ArrayList<FireFightHousePoint>();
        }
        return ffhpList;
    }

    /** The stored list itself (never null): the screens append the children to it. */
    public List<FireFightPoint> getChildList() {
        if (childList == null) {
            childList = new ArrayList<FireFightPoint>();
        }
        return childList;
    }
}
