// Stand-in for the outside library Intsig ID-card scan SDK (class ResultData): a small working
// replacement written from this app's callers. The camera scanner cannot run here; the data comes
// from a setting, see ISCardScanActivity.
package com.intsig.idcardscan.sdk;

import java.io.Serializable;

/**
 * The text read from the front of a second-generation ID card, handed back by
 * {@link ISCardScanActivity} in the extra {@link ISCardScanActivity#EXTRA_KEY_RESULT}.
 * Parts the scan did not read are null.
 */
public class ResultData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String sex;
    private final String national;
    private final String birthday;
    private final String address;
    private final String id;

    /**
     * @param name     姓名
     * @param sex      性别 as printed, e.g. "男"
     * @param national 民族 as printed, e.g. "汉"
     * @param birthday 出生 as printed, "yyyy年MM月dd日", e.g. "1990年01月02日"
     * @param address  住址
     * @param id       公民身份号码 (18 characters)
     */
    public ResultData(String name, String sex, String national, String birthday, String address,
                      String id) {
        this.name = name;
        this.sex = sex;
        this.national = national;
        this.birthday = birthday;
        this.address = address;
        this.id = id;
    }

    /** 姓名 */
    public String getName() {
        return name;
    }

    /** 性别, e.g. "男" or "女". */
    public String getSex() {
        return sex;
    }

    /** 民族 as printed on the card, e.g. "汉". */
    public String getNational() {
        return national;
    }

    /** 出生日期 in the form "yyyy年MM月dd日". */
    public String getBirthday() {
        return birthday;
    }

    /** 住址 */
    public String getAddress() {
        return address;
    }

    /** 公民身份号码 */
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "ResultData{name=" + name + ", sex=" + sex + ", national=" + national
                + ", birthday=" + birthday + ", address=" + address + ", id=" + id + "}";
    }
}
