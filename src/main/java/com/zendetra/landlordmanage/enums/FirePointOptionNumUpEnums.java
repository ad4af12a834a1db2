/*
 * Occupancy bands for the fire-safety rules: "00" is the initial version, "01" the under-ten band
 * and "02" the over-ten band. getByKey finds a band by its code.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 消防规范人数枚举
 */
public enum FirePointOptionNumUpEnums {

    _00("00","初始版本"),
    _01("01","10人以下"),
    _02("02","10人以上");

    FirePointOptionNumUpEnums(String key, String value) {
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

    public static FirePointOptionNumUpEnums getByKey(String key){
        if(key != null) {
            for (FirePointOptionNumUpEnums enums: FirePointOptionNumUpEnums.values()) {
                // Keys are two characters, so "1" returns null and only "01" matches; a null key
                // also returns null.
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
