package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 房屋信息检查项: one point of the house information check, answered yes/no with a remark and
 * pictures.
 */
public class JcheckHouseItem implements Serializable {

    private static final long serialVersionUID = 1L;

    //检查项ID
    private String id;
    //检查内容
    private String content;
    //检查结果, a YesNoEnums key
    private String result;
    //备注
    private String remark;
    //检查图片 (uploaded files)
    private List<FileDetail> fileList = new ArrayList<FileDetail>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<FileDetail> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileDetail> fileList) {
        this.fileList = fileList;
    }
}
