/*
 * Codes for smart-electricity events (warning, alarm, open circuit and short circuit) under the
 * four-digit keys 1101 to 1104. getByKey looks one up by its key string.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 用电报警相关类别枚举
 */
public enum ElectricityAlarmEnums {

    /**
     * Constant names take a leading underscore because a Java identifier cannot start with a
     * digit.
     */
    _1101("1101","智慧用电预警"),
    _1102("1102","智慧用电报警"),
    _1103("1103","智慧用电开路"),
    _1104("1104","智慧用电短路");

    ElectricityAlarmEnums(String key, String value) {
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

    public static ElectricityAlarmEnums getByKey(String key){
        if(key != null) {
            for (ElectricityAlarmEnums enums: ElectricityAlarmEnums.values()) {
                // Keys compare as strings, so a numeric 1101 must be turned into "1101" first;
                // null or other codes return null.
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
