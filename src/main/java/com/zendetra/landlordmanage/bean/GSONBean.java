package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * Request data of the code-list queries (000002, 007002, 007003): the list type and, for lists that
 * depend on another record (007002: the DOOR_ID the picker was opened with), that record's id.
 * Unset fields are left out of the JSON.
 */
public class GSONBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //类型, e.g. mz
    private String type;
    //关联记录ID
    private String id;

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }
}
