/*
 * Safety colour levels keyed "0", "1", "3" and "4", each with a Chinese colour name and an image
 * name string. getByKey looks a level up by its code and getByValue looks it up by its name, both
 * in declaration order.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 安全等级枚举
 */
public enum HouseLevelEnums {

    /**
     * No level uses key "2", so getByKey("2") returns null.
     */
    _0("0","灰色","colorlevel_0"),
    _1("1","绿色","colorlevel_1"),
    _3("3","黄色","colorlevel_3"),
    _4("4","红色","colorlevel_4");

    HouseLevelEnums(String key, String value, String img) {
        this.key = key;
        this.value = value;
        this.img = img;
    }

    /**
     * key
     */
    private String key;
    /**
     * value
     */
    private String value;
    /**
     * img
     */
    private String img;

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

    /**
     * The image name is "colorlevel_" followed by the level key, for example "colorlevel_3" for
     * yellow.
     */
    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public static HouseLevelEnums getByKey(String key){
        if(key != null) {
            for (HouseLevelEnums enums:HouseLevelEnums.values()) {
                if(enums.getKey().equals(key)) {
                    return enums;
                }
            }
        }else {
            return null;
        }
        return null;
    }

    public static HouseLevelEnums getByValue(String value){
        if(value != null) {
            for (HouseLevelEnums enums:HouseLevelEnums.values()) {
                // Matches the Chinese colour name exactly, so "绿色" returns _1; a null or unlisted
                // name returns null.
                if(enums.getValue().equals(value)) {
                    return enums;
                }
            }
        }else {
            return null;
        }
        return null;
    }
}
