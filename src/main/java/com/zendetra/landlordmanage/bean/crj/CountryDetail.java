package com.zendetra.landlordmanage.bean.crj;

import java.io.Serializable;

/**
 * 国家(地区)代码 (country list of the overseas-personnel forms).
 */
public class CountryDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    //国家代码
    private String code;
    //国家名称
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
