package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 摄像头人脸抓拍记录: a track record (轨迹: picUri, type, pName, roomNum, eName, alarmTime), a
 * comparison record (比对记录: url, name, result, num, countId, remark, recordDate) or a stranger
 * record (陌生人: url, num, remark, addDate, updateDate, infoId, fileId), as the list asked for.
 * picUri and url are a full http URL or a path relative to the file server; type "1" marks a
 * known person. pName / eName keep the server's key spelling.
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
    //记录ID
    private String id;
    //抓拍图片, a full http URL or a path relative to the file server
    private String url;
    //比对到的姓名, blank for a stranger
    private String name;
    //比对结果: "1" 成功, "2" 陌生人(疑似), anything else 失败
    private String result;
    //比对/抓拍次数
    private String num;
    //同一人的抓拍记录统计ID, blank when there is none
    private String countId;
    //设备备注 (设备地址)
    private String remark;
    //抓拍时间
    private String recordDate;
    //第一次抓拍时间
    private String addDate;
    //最后一次抓拍时间
    private String updateDate;
    //抓拍设备ID
    private String infoId;
    //抓拍图片的文件ID
    private String fileId;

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

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getResult() {
        return result;
    }

    public String getNum() {
        return num;
    }

    public String getCountId() {
        return countId;
    }

    public String getRemark() {
        return remark;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getInfoId() {
        return infoId;
    }

    public String getFileId() {
        return fileId;
    }
}
