package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 星级评定项. The items come as a flat list linked by pid ("0" for a top section); the children
 * of a group are answered as radio buttons or check boxes according to their cinputType. The
 * rating form marks the chosen items (isCheck), attaches the uploaded pictures to fileList and
 * sends the flat list back; a rating's detail brings one row per picture of an item (url,
 * thumbNailPath), which the detail screen merges into fileList. childList is built on the device
 * and never sent or read as JSON.
 */
public class StarsItem implements Serializable {

    private static final long serialVersionUID = 1L;

    //评定项ID
    private String id;
    //上级评定项ID, "0" for a top section
    private String pid;
    //评定内容
    private String content;
    //输入方式, a StarsItemTypeEnums key (0 单选, 1 多选, 2 下拉框)
    private String cinputType;
    //分类
    private String classify;
    //类型
    private String type;
    //是否选中, a YesNoEnums key
    private String isCheck;
    //图片相对路径 / 缩略图相对路径 of one picture row in a rating's detail
    private String url;
    private String thumbNailPath;
    //图片
    private List<FileDetail> fileList = new ArrayList<FileDetail>();
    //下级评定项 (built on the device)
    private transient List<StarsItem> childList = new ArrayList<StarsItem>();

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

    public String getCinputType() {
        return cinputType;
    }

    public void setCinputType(String cinputType) {
        this.cinputType = cinputType;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbNailPath() {
        return thumbNailPath;
    }

    /** The stored list itself (never null): adding to it adds a picture to this item. */
    public List<FileDetail> getFileList() {
        if (fileList == null) {
            fileList = new ArrayList<FileDetail>();
        }
        return fileList;
    }

    /** The stored list itself (never null): the screens append the children to it. */
    public List<StarsItem> getChildList() {
        if (childList == null) {
            childList = new ArrayList<StarsItem>();
        }
        return childList;
    }
}
