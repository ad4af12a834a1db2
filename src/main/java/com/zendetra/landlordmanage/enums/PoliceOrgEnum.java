/*
 * Pairs eleven six-digit area codes with 32-character hex strings and offers lookup by code only;
 * the codes are the same set that TzareaEnums uses.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 公安机关
 *
 */
public enum PoliceOrgEnum {
    /**
     * Names _00 to _10 follow declaration order, not code order (_10 holds 331021); _00 and _03
     * share one value, so a value does not identify a code.
     */
    _00("331002","dd1d99bffdbc87a9c9598f2b819ae9e3"),
    _01("331003","137ffc00baf606c8e25b4c15cd72f6a0"),
    _02("331004","cab2ad95476b3b46ba8bc26e639a9073"),
    _03("331005","dd1d99bffdbc87a9c9598f2b819ae9e3"),
    _04("331009","707940518f56b0487f371e0e102729f0"),
    _05("331022","5dee6540df9125ac3b3ac54ba5dffbd7"),
    _06("331023","cf02a6eef5338a72ff06be97fd2210e9"),
    _07("331024","2bcd1e39d7504e638148602650aa8aed"),
    _08("331081","b23529b8600e534f0123b3e60436f203"),
    _09("331082","6a0ea9f4bb05c6435815c54a9ab8afe7"),
    _10("331021","82cd36f6b744b3a3bcf57d1d03272663");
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

    private PoliceOrgEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A null key returns null without scanning; otherwise the first constant whose code equals the
     * key is returned, else null.
     */
    public static PoliceOrgEnum getByKey(String key) {
        if (key != null) {
            for (PoliceOrgEnum temp : PoliceOrgEnum.values())
                if (temp.getKey().equals(key))
                    return temp;
            return null;
        } else
            return null;
    }
}
