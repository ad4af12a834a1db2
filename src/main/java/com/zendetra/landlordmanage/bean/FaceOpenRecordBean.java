package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 人脸开门记录. result "1" means the door opened.
 */
public class FaceOpenRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String name;
    //电话
    private String mobile;
    //开门结果: "1" 成功, otherwise 失败
    private String result;
    //时间
    private String addDate;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getResult() {
        return result;
    }

    public String getAddDate() {
        return addDate;
    }
}
