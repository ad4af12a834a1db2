package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 组织/区域信息, as stored in the cached area list and shown in the organisation pickers.
 */
public class OrgDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    //组织(区域)名称
    private String name;

    public String getName() {
        return name;
    }
}
