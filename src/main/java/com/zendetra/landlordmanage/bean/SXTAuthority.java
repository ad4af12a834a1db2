package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 摄像头(人脸)授权人员.
 * ctype: "0" 自主申报, "1" 租客, anything else 工作人员. selected is local UI state.
 */
public class SXTAuthority implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String name;
    //人员类型
    private String ctype;
    //列表中是否勾选
    private boolean selected;
    //人员ID
    private String id;
    //所在房屋ID
    private String houseId;

    public String getName() {
        return name;
    }

    public String getCtype() {
        return ctype;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getHouseId() {
        return houseId;
    }
}
