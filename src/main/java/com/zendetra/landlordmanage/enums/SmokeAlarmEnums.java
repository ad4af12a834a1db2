/*
 * Translates a four-character message type code in smoke detector data into a label; 0000 to 1111
 * cover every four-bit pattern, and 1112 to 1115 are extra codes. Lookup is by code only.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 烟感器数据解析格式
 *
 */
public enum SmokeAlarmEnums {
    /**
     * Six constants share the label "reserver", so that label cannot be mapped back to one code.
     */
    _0000("0000", "reserver"),
    _0001("0001", "设备开机"),
    _0010("0010", "设备心跳"),
    _0011("0011", "烟雾报警"),
    _0100("0100", "测试报警"),
    _0101("0101", "低电压报警"),
    _0110("0110", "烟雾消警"),
    _0111("0111", "静音命令"),
    _1000("1000", "设备入网"),
    _1001("1001", "设备消网"),
    _1010("1010", "修改服务器地址"),
    _1011("1011", "reserver"),
    _1100("1100", "reserver"),
    _1101("1101", "reserver"),
    _1110("1110", "reserver"),
    _1111("1111", "reserver"),
    /**
     * Codes 1112 to 1115 use digits other than 0 and 1; declaring 1112 last only changes values()
     * order.
     */
    _1113("1113","RZ_apply"),
    _1114("1114","LEAVE_tenant"),
    _1115("1115","APPLY_comfirm"),
    _1112("1112","open_apply");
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

    private SmokeAlarmEnums(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static SmokeAlarmEnums getByKey(String key) {
        if (key != null) {
            for (SmokeAlarmEnums temp : SmokeAlarmEnums.values())
                if (temp.getKey().equals(key))
                    return temp;
            return null;
        } else
            return null;
    }
}
