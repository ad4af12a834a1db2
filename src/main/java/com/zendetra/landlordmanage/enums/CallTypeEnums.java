package com.zendetra.landlordmanage.enums;

/**
 * 申请类型枚举: the type of a tenant's application (ApplyDetail.type), as the statistics of type
 * 103 count them: "0" 入住申请, "1" 离开申请. The value is the title of the audit dialog.
 */
public enum CallTypeEnums {

    CHECKIN("0", "入住申请"),
    CHECKOUT("1", "离开申请");

    CallTypeEnums(String key, String value) {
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

    /**
     * The constant with exactly this key; null for null or any unlisted key (e.g. "2").
     */
    public static CallTypeEnums getByKey(String key) {
        if (key != null) {
            for (CallTypeEnums typeEnums : CallTypeEnums.values()) {
                if (typeEnums.getKey().equals(key)) {
                    return typeEnums;
                }
            }
        }
        return null;
    }
}
