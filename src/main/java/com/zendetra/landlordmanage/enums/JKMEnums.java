/*
 * Health-code colours keyed by lowercase English words, each with a Chinese display name. getByKey
 * maps a key back to its constant.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 健康码颜色枚举
 */
public enum JKMEnums {

    GREEN("green","绿色"),
    RED("red","红色"),
    YELLOW("yellow","黄色");
    /**
     * key
     */
    private String key;
    /**
     * value
     */
    private String value;

    JKMEnums(String key,String value){
        this.key = key;
        this.value = value;
    }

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

    public static JKMEnums getByKey(String key){
        if(key != null) {
            for (JKMEnums enums:JKMEnums.values()) {
                // String.equals is case-sensitive, so "GREEN" or "Green" returns null and only
                // "green" matches.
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
