/*
 * Codes for the dangerous-building judgement: "0" not yet judged, "1" dangerous and "2" not
 * dangerous. getByKey returns the matching constant, or null for null and unknown codes.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 是否危房类别枚举
 */
public enum DangerousEnums {

    unattuned("0","未判定"),
    dangerous("1","危房"),
    security("2","非危房");

    DangerousEnums(String key, String value) {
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

    public static DangerousEnums getByKey(String key){
        if(key != null) {
            for (DangerousEnums enums:DangerousEnums.values()) {
                // The comparison is an exact string match, so "01" or " 1" finds nothing.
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
