/*
 * Maps a person category between a code string ("1" or "2") and its Chinese label, with a linear
 * lookup in each direction over the two constants; both lookups return null for null or unmatched
 * input.
 */
package com.zendetra.landlordmanage.enums;

public enum PersonkindEnums {
    longteim("1", "长期在华人员"),
    temporary("2", "临时来华人员");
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

    private PersonkindEnums(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Matching uses String.equals, so "01" or " 1" do not match; for example getByKey("2") returns
     * temporary.
     */
    public static PersonkindEnums getByKey(String key) {
        if (key != null) {
            for (PersonkindEnums temp : PersonkindEnums.values())
                if (temp.getKey().equals(key))
                    return temp;
            return null;
        } else
            return null;
    }

    public static PersonkindEnums getByValue(String value) {
        if (value != null) {
            for (PersonkindEnums temp : PersonkindEnums.values())
                if (temp.getValue().equals(value))
                    return temp;
            return null;
        } else
            return null;
    }
}
