/*
 * Maps the check-in category codes "0", "1" and "2" to display names. getByKey scans the constants
 * in declaration order and returns the first one whose key equals the argument.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 入住信息类别枚举
 */
public enum CheckInTypeEnums {

    FLOATPOPULATION("0","流动人口"),
    HOUSEOWNER("1","房东"),
    LOCALPEOPLE("2","本地人口");

    CheckInTypeEnums(String key, String value) {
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

    /**
     * Changes the shared constant, so every later getByKey lookup matches the new key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static CheckInTypeEnums getByKey(String key){
        // A null key or any code outside "0" to "2" returns null, so check the result before
        // calling getValue.
        if(key != null) {
            for (CheckInTypeEnums typeEnums:CheckInTypeEnums.values()) {
                if(typeEnums.getKey().equals(key)) {
                    return typeEnums;
                }
            }
        }else {
            return null;
        }
        return null;
    }
}
