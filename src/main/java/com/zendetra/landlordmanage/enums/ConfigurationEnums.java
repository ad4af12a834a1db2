/*
 * Names household fittings, each with a string key. The keys are reused across three groups, "0"
 * to "3", "1" to "3" and "1" to "3", and getByKey resolves a key to a constant.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 房屋配置类别枚举
 */
public enum ConfigurationEnums {

    rsq("0", "热水器"),
    xyj("1", "洗衣机"),
    yg("2", "衣柜"),
    bx("3", "冰箱"),
    nq("1", "暖气"),
    kd("2", "宽带"),
    kt("3", "空调"),
    sf("1", "沙发"),
    c("2", "床"),
    ds("3", "电视");

    ConfigurationEnums(String key, String value) {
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

    public static ConfigurationEnums getByKey(String key){
        if(key != null) {
            for (ConfigurationEnums enums: ConfigurationEnums.values()) {
                // Because keys repeat, the first constant in declaration order wins: "1" returns
                // xyj and never nq or sf, and "3" returns bx; a null or unmatched key gives null.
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
