/*
 * Lists the common-code categories, each with a short lowercase key and a Chinese name that
 * getValue returns. getByKey finds the constant whose key equals the argument exactly.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 常用代码分类枚举
 */
public enum CydmSortEnums {

    gjdq("gjdq","国家地区"),
    lydylb("lydylb","人员地域类别"),
    zjlx("zjlx","证件类型"),
    lylx("lylx","人员类型"),
    jtgx("jtgx","与境外人员关系"),
    xb("xb","性别"),
    rjka("rjka","入境口岸"),
    wgrqzlx("wgrqzlx","签证种类"),
    xzqh("xzqh","行政区划"),
    tlsy("tlsy","停留事由"),
    /**
     * The key is two category keys joined by a comma, so only the full string "gjdq,xzqh" selects
     * this constant, while "gjdq" alone returns gjdq.
     */
    other("gjdq,xzqh","其他组合");

    CydmSortEnums(String key, String name) {
        this.key = key;
        this.name = name;
    }

    /**
     * key
     */
    private String key;
    /**
     * 名称
     */
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return name;
    }

    public void setValue(String value) {
        this.name = value;
    }

    public static CydmSortEnums getByKey(String key){
        for (CydmSortEnums typeEnums:CydmSortEnums.values()) {
            // equals is called on the stored key, so a null argument matches nothing and the
            // method returns null.
            if(typeEnums.getKey().equals(key)) {
                return typeEnums;
            }
        }
        return null;
    }
}
