/*
 * Codes an input control type: "0" single choice, "1" multiple choice, "2" dropdown, each with a
 * Chinese label and resolved from the code by getByKey.
 */
package com.zendetra.landlordmanage.enums;

public enum StarsItemTypeEnums {
    RADIO("0", "单选"),
    CHECKBOX("1", "多选"),
    SELECT("2","下拉框");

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

    private StarsItemTypeEnums(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Null and unknown codes both return null, e.g. getByKey("3") returns null.
     */
    public static StarsItemTypeEnums getByKey(String key) {
        if (key != null) {
            for (StarsItemTypeEnums temp : StarsItemTypeEnums.values())
                if (temp.getKey().equals(key))
                    return temp;
            return null;
        } else
            return null;
    }

}
