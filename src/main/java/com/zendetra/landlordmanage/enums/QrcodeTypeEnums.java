/*
 * Names the two QR code targets, a whole rental house ("house") and a single room ("room"), each
 * with a Chinese label, resolved from the lowercase key string by getByKey.
 */
package com.zendetra.landlordmanage.enums;

public enum QrcodeTypeEnums {
    HOUSE("house", "出租房二维码"),
    ROOM("room", "房间二维码");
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

    private QrcodeTypeEnums(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Matching is case-sensitive, so "HOUSE" yields null; null input also yields null.
     */
    public static QrcodeTypeEnums getByKey(String key) {
        if (key != null) {
            for (QrcodeTypeEnums temp : QrcodeTypeEnums.values())
                if (temp.getKey().equals(key))
                    return temp;
            return null;
        } else
            return null;
    }

}
