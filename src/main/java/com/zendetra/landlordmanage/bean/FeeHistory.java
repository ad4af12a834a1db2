package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 收费记录: one charge made for a room. chargeType "1" is metered (price per unit, with the last
 * and the current meter reading), "2" a fixed price.
 */
public class FeeHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    //收费项目名称, e.g. 水费
    private String typeValue;
    //收费依据: 1 按数值 2 固定收费
    private String chargeType;
    //收费依据名称
    private String chargeTypeValue;
    //单价 (chargeType 1) or 固定金额 (chargeType 2)
    private String price;
    //单位, e.g. 元/吨
    private String unit;
    //上期抄表数
    private String lastNum;
    //本期抄表数
    private String nowNum;
    //合计金额(元)
    private String totalPrice;
    //收费时间
    private String addDate;

    public String getTypeValue() {
        return typeValue;
    }

    public String getChargeType() {
        return chargeType;
    }

    public String getChargeTypeValue() {
        return chargeTypeValue;
    }

    public String getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public String getLastNum() {
        return lastNum;
    }

    public String getNowNum() {
        return nowNum;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getAddDate() {
        return addDate;
    }
}
