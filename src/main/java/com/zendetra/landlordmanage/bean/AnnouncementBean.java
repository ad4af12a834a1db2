/*
 * Holds one announcement's id, title, HTML body, send time and importance name as a Serializable
 * value. Id, title and content have setters, while sendTime and importanceName only have getters,
 * so other code can read them but not set them.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 公告. content is the body as HTML.
 */
public class AnnouncementBean implements Serializable {

    /**
     * Declared explicitly so the serialized form does not depend on a computed class fingerprint.
     */
    private static final long serialVersionUID = 1L;

    //公告ID
    private String id;
    //标题
    private String title;
    //内容(HTML)
    private String content;
    //发布时间
    private String sendTime;
    //重要程度名称, e.g. 重要
    private String importanceName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getImportanceName() {
        return importanceName;
    }
}
