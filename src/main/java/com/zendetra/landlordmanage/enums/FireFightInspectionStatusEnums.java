/*
 * Status codes "0" to "4" for a fire-safety inspection: village review, awaiting review, awaiting
 * rectification, landlord reported and finished. getByKey maps a stored code to its constant.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 消防巡检状态枚举
 */
public enum FireFightInspectionStatusEnums {

    _0("0","村居审核"),
    _1("1","待审核"),
    _2("2","待整改"),
    _3("3","房东上报"),
    _4("4","已完结");

    FireFightInspectionStatusEnums(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * key
     */
    private String key;
    /**
     * value
     */
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static FireFightInspectionStatusEnums getByKey(String key){
        if(key != null) {
            for (FireFightInspectionStatusEnums enums: FireFightInspectionStatusEnums.values()) {
                // Null, unknown or padded codes such as "00" fall through and return null.
                if(enums.getKey().equals(key)) {
                    return enums;
                }
            }
        }else {
            return null;
        }
        return null;
    }
}
