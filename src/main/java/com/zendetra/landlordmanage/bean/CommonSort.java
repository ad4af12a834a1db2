package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 基础数据字典项, cached as JSON under "commonSort" and filtered by type.
 */
public class CommonSort implements Serializable {

    private static final long serialVersionUID = 1L;

    //字典类别, compared exactly (case-sensitive)
    private String type;

    public String getType() {
        return type;
    }
}
