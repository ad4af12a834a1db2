package com.zendetra.landlordmanage.bean.crj;

import java.io.Serializable;

/**
 * 行政辖区 (the districts of the overseas-personnel forms, get_areacode_hz), shown by name in the
 * district picker.
 */
public class AreaDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    //辖区代码, e.g. 331002
    private String code;
    //辖区名称
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
