package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 基础类型数据: one entry of a code list (民族 mz, 婚姻状况 hyzk, 文化程度 whcd, 政治面貌 zzmm …) from
 * request 000002 / 007002, cached per list type in the "lgt_item_type_data" preferences. The
 * picker screens hand the chosen entry back as the "data" extra.
 */
public class LGTTypeDataBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //ID (an org entry's id: the parent of the committees of a station, request 007002)
    private String id;
    //编码, e.g. 01 (what is sent to the server)
    private String code;
    //名称, e.g. 汉族
    private String name;
    //所属类型, e.g. mz
    private String type;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }
}
