/*
 * Picture categories for uploaded files, keyed by two-character codes "00" to "04". getByKey turns
 * a code into its constant.
 */
package com.zendetra.landlordmanage.enums;

import org.apache.commons.lang3.StringUtils;

/**
 * 图片类型
 */
public enum FileTypeEnums {

    HOUSEFILE("00","出租房图片"),
    ROOMFILE("01","房间图片"),
    FIREFIGHTFILE("02", "消防检查"),
    FIRECHECKFILE("03","消防巡查"),
    STARSFILE("04", "五星评定");

    FileTypeEnums(String key, String name) {
        this.key = key;
        this.value = name;
    }

    /**
     * 字符值
     */
    private String key;
    /**
     * 名称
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

    public static FileTypeEnums getByKey(String key){
        // StringUtils.isBlank treats null, "" and whitespace-only strings alike, so all of them
        // return null without scanning.
        if(!StringUtils.isBlank(key)) {
            for (FileTypeEnums fileTypeEnums:FileTypeEnums.values()) {
                // The match is exact, so "0" does not find HOUSEFILE; only "00" does.
                if(fileTypeEnums.getKey().equals(key)) {
                    return fileTypeEnums;
                }
            }
        }else {
            return null;
        }
        return null;
    }
}
