package com.zendetra.landlordmanage.enums;

/**
 * Yes/no flags as the server sends them: "1" for yes (e.g. a checked item), "0" for no.
 */
public enum YesNoEnums {
    YES("1", "是"), NO("0", "否");
    private String key;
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

    private YesNoEnums(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * The constant with this key ("1" or "0"); null for null or any other key.
     */
    public static YesNoEnums getByKey(String key) {
        if (key != null) {
            for (YesNoEnums temp : YesNoEnums.values())
                if (temp.getKey().equals(key))
                    return temp;
            return null;
        } else
            return null;
    }
}
