/*
 * Versions 1.0 to 3.0 of the fire-safety rules under codes "01" to "03". getByKey maps a code to
 * its constant and returns null for null or unknown codes.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 消防规范版本枚举
 */
public enum FirePointOptionVersionEnums {

    _01("01","1.0版本"),
    _02("02","2.0版本"),
    _03("03","3.0版本");

    FirePointOptionVersionEnums(String key, String value) {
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

    public static FirePointOptionVersionEnums getByKey(String key){
        if(key != null) {
            for (FirePointOptionVersionEnums enums: FirePointOptionVersionEnums.values()) {
                // The comparison is exact, so "1" or "1.0" finds nothing.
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
