package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 通用检查项: one point of the general house check, answered yes/no.
 */
public class JuniversalItem implements Serializable {

    private static final long serialVersionUID = 1L;

    //检查项ID
    private String id;
    //检查内容
    private String content;
    //检查结果, a YesNoEnums key
    private String result;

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
}
