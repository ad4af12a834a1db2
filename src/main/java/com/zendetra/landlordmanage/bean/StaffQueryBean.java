package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 工作人员查询结果 (staff that can be bound to a face-recognition device).
 * isBind is the server's binding flag ("1" bound, anything else unbound) that SelectStaffListAdapter
 * also uses as its selection mark; selected is a purely client-side tick used by SelectPerAdapter.
 */
public class StaffQueryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //姓名
    private String name;
    //是否绑定: "1" bound / selected, "0" otherwise
    private String isBind;
    //列表中是否勾选 (local UI state, false after parsing)
    private boolean selected;
    //人员ID
    private String id;
    //所在房屋ID
    private String houseId;
    //人员类型: "0" 自主申报, "1" 租客, anything else 工作人员
    private String ctype;

    public String getName() {
        return name;
    }

    public String getIsBind() {
        return isBind;
    }

    public void setIsBind(String isBind) {
        this.isBind = isBind;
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

    public String getCtype() {
        return ctype;
    }
}
