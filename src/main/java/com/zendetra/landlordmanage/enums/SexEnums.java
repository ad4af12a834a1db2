/*
 * Maps sex codes to Chinese labels in both directions: "0" man, "1" woman, "2" undisclosed.
 */
package com.zendetra.landlordmanage.enums;

public enum SexEnums {
    /**
     * SECRECY is declared first, so ordinal() and values() order differ from the codes: MAN has
     * ordinal 1 but key "0".
     */
    SECRECY("2", "保密"),MAN("0", "男"), WOMAN("1", "女");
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

    private SexEnums(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static SexEnums getByKey(String key) {
        if (key != null) {
            for (SexEnums temp : SexEnums.values())
                if (temp.getKey().equals(key))
                    return temp;
            return null;
        } else
            return null;
    }

    /**
     * Matches the exact label text, e.g. getByValue("女") gives WOMAN; null or unmatched input
     * gives null.
     */
    public static SexEnums getByValue(String value) {
        if (value != null) {
            for (SexEnums temp : SexEnums.values())
                if (temp.getValue().equals(value))
                    return temp;
            return null;
        } else
            return null;
    }
}
