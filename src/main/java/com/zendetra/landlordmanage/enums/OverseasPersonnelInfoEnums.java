/*
 * Actions on an overseas person's record: "0" query, "1" edit and "2" register departure. getByKey
 * resolves a constant from its code and getByValue from its full Chinese label, each scanning in
 * declaration order and returning null on null or no match.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 境外人员信息枚举
 */
public enum OverseasPersonnelInfoEnums {

    _0("0","人员信息查询"),
    _1("1","人员信息修改"),
    _2("2","人员登记离开");

    OverseasPersonnelInfoEnums(String key, String value) {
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

    public static OverseasPersonnelInfoEnums getByKey(String key){
        if(key != null) {
            for (OverseasPersonnelInfoEnums enums:OverseasPersonnelInfoEnums.values()) {
                // The code match is exact, so "1" returns _1, while "01", null or any other code
                // returns null.
                if(enums.getKey().equals(key)) {
                    return enums;
                }
            }
        }else {
            return null;
        }
        return null;
    }

    public static OverseasPersonnelInfoEnums getByValue(String value){
        if(value != null) {
            for (OverseasPersonnelInfoEnums enums:OverseasPersonnelInfoEnums.values()) {
                // The whole label must match: "人员信息修改" returns _1, but partial text such as "修改"
                // returns null.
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
