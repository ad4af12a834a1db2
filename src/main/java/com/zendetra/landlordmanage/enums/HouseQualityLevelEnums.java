/*
 * Severity of a house-inspection finding: "1" normal, "2" ordinary and "3" serious. getByKey
 * returns the matching constant.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 房屋检查质量等级枚举
 */
public enum HouseQualityLevelEnums {

    normal("1","正常"),
    commonly("2","一般"),
    serious("3","严重");

    HouseQualityLevelEnums(String key, String value) {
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

    public static HouseQualityLevelEnums getByKey(String key){
        if(key != null) {
            for (HouseQualityLevelEnums enums: HouseQualityLevelEnums.values()) {
                // There is no "0" code; that code, null and any other string all return null.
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
