/*
 * Holds one door-controller event as read-only text from a reply: type tells which of the three
 * record kinds it is, while status and result are separate keys, each read through its own getter.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 门禁开门记录.
 * status: "0" / "1" open result; type: "1" 刷卡记录, "2" 远程开门记录, "3" 报警记录.
 */
public class DoorClockOpenDoorRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String name;
    //电话
    private String mobile;
    //状态
    private String status;
    //操作时间
    private String addDate;
    //记录类型
    private String type;
    //身份证号
    private String idCard;
    //开门结果, "1" 成功 "2" 失败
    private String result;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStatus() {
        return status;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getType() {
        return type;
    }

    public String getIdCard() {
        return idCard;
    }

    /**
     * Returned as sent; nothing here maps it to 成功 or 失败.
     */
    public String getResult() {
        return result;
    }
}
