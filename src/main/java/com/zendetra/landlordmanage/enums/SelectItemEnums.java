/*
 * Numbers seven kinds of selectable item lists, from nation and card type to room choice, with
 * codes "1" to "7" in declaration order and a Chinese label each; getByKey turns a code back into
 * its constant.
 */
package com.zendetra.landlordmanage.enums;

public enum SelectItemEnums {
    NATION("1", "民族类型"),
    CARDTYPE("2", "卡类型"),
    CHECKIN("3", "入住类型"),
    ROOMSTATUS("4", "房间状态"),
    VISATYPE("5", "签证类型"),
    COMMONSORT("6", "常用代码"),
    ROOM("7", "房间选择");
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

    private SelectItemEnums(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A null or unknown code, such as "8", gives null.
     */
    public static SelectItemEnums getByKey(String key) {
        if (key != null) {
            for (SelectItemEnums temp : SelectItemEnums.values())
                if (temp.getKey().equals(key))
                    return temp;
            return null;
        } else
            return null;
    }

}
