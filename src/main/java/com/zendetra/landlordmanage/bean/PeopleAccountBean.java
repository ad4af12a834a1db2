package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 户口省县: one household-registration region of the list from request 007003, cached under
 * "hksx" in the "lgt_item_type_data" preferences; the account picker returns it as "data".
 */
public class PeopleAccountBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //编码 (the first six digits of an ID number of the region, e.g. 331002)
    private String code;
    //名称
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
