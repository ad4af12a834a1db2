package com.zendetra.landlordmanage.enums;

/**
 * The "status" field of every server answer. OK carries result, msg and extra; ERROR carries a
 * message to show; RELOGIN means the session ended and the user must log in again.
 */
public enum RequestStatusEnums {
    OK("200", "成功"), ERROR("300", "失败"), RELOGIN("400", "请重新登录");
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    private RequestStatusEnums(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static RequestStatusEnums getByKey(String key) {
        if (key != null) {
            for (RequestStatusEnums temp : RequestStatusEnums.values())
                if (temp.getKey().equals(key))
                    return temp;
        }
        return null;
    }
}
