package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 摄像头人脸抓拍记录 (轨迹).
 * picUri is a full http URL or a path relative to the file server; type "1" marks a known person.
 * pName / eName keep the server's key spelling.
 */
public class SXTFaceBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //抓拍图片
    private String picUri;
    //类型
    private String type;
    //姓名, blank for a stranger
    private String pName;
    //房间号
    private String roomNum;
    //设备名称(备注)
    private String eName;
    //抓拍时间
    private String alarmTime;

    public String getPicUri() {
        return picUri;
    }

    public String getType() {
        return type;
    }

    public String getpName() {
        return pName;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public String geteName() {
        return eName;
    }

    public String getAlarmTime() {
        return alarmTime;
    }
}
