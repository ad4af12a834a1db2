/*
 * Notice as returned by the server and read through getters. Only id has a setter, so the other
 * fields come only from deserialization.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 通知公告. content is the notice body as HTML.
 */
public class NotifyDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    //ID
    private String id;
    //标题
    private String title;
    //内容(HTML)
    private String content;
    //重要性
    private String importanceName;
    //发送时间, "yyyy-MM-dd HH:mm:ss"
    private String sendTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the HTML as stored; it is not escaped or stripped here.
     */
    public String getContent() {
        return content;
    }

    public String getImportanceName() {
        return importanceName;
    }

    public String getSendTime() {
        return sendTime;
    }
}
