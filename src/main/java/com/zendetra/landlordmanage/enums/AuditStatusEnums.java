package com.zendetra.landlordmanage.enums;

/**
 * 审核状态枚举: the status of an application or a report as the server keeps it. Lists ask for
 * CHECKPEND (待审核) rows; an audit sends THROUGH (通过) or NOTHROUGH (不通过).
 */
public enum AuditStatusEnums {

    CHECKPEND("0", "待审核"),
    THROUGH("1", "审核通过"),
    NOTHROUGH("2", "审核不通过");

    AuditStatusEnums(String key, String value) {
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
     * The constant with exactly this key; null for null or any unlisted key.
     */
    public static AuditStatusEnums getByKey(String key) {
        if (key != null) {
            for (AuditStatusEnums statusEnums : AuditStatusEnums.values()) {
                if (statusEnums.getKey().equals(key)) {
                    return statusEnums;
                }
            }
        }
        return null;
    }
}
