package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 基础数据字典项, cached as JSON under "commonSort" and filtered by type.
 */
public class CommonSort implements Serializable {

    private static final long serialVersionUID = 1L;

    //字典类别, compared exactly (case-sensitive)
    private String type;
    //字典项ID
    private String id;
    //字典编码
    private String code;
    //字典名称
    private String name;
    //拼音, also the name of the item's drawable icon
    private String spell;
    //是否选中, a YesNoEnums key
    private String isCheck;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getSpell() {
        return spell;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    public void setType(String type) {
        this.type = type;
    }
}
