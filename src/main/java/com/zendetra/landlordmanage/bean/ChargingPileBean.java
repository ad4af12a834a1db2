package com.zendetra.landlordmanage.bean;

/**
 * 充电设施 (a charging pile), listed like the 智慧用电 devices and opened with the same detail screen
 * (ElectricityInfoActivity reads it as an ElectricityBean, whose id asks for the readings).
 */
public class ChargingPileBean extends ElectricityBean {

    private static final long serialVersionUID = 1L;

    //所属组织名称
    private String orgName;
    //收费价格
    private String price;
    //建设单位
    private String unitConstruction;

    public String getOrgName() {
        return orgName;
    }

    public String getPrice() {
        return price;
    }

    public String getUnitConstruction() {
        return unitConstruction;
    }
}
