/*
 * Codes for a change in safety colour. The first digit is the old level and the second is the new
 * one, using the HouseLevelEnums keys 0 grey, 1 green, 3 yellow and 4 red.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 安全等级变色枚举
 */
public enum HouseColorChangeEnums {

    /**
     * For example, "01" is grey to green and "34" is yellow to red; no code ends in 0, so none
     * leads back to grey.
     */
    _01("01","灰转绿"),
    _03("03","灰转黄"),
    _04("04","灰转红"),
    _13("13","绿转黄"),
    _14("14","绿转红"),
    _31("31","黄转绿"),
    _34("34","黄转红"),
    _41("41","红转绿"),
    _43("43","红转黄");

    HouseColorChangeEnums(String key, String value) {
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

    public static HouseColorChangeEnums getByKey(String key){
        if(key != null) {
            for (HouseColorChangeEnums enums:HouseColorChangeEnums.values()) {
                // Null, or any pair not listed such as "10", returns null.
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
