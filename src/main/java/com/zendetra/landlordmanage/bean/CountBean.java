/*
 * Holds one statistics-table row as text fields that have only getters, so a row is filled once
 * when the reply is parsed and then only read. Under Gson's default naming each field is bound to
 * the JSON key spelled exactly like it, with no setters or constructors involved. A key missing
 * from the reply leaves its field, and so its getter, null, and a key with no matching field is
 * dropped.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 统计表的一行 (one row of a statistics table), parsed with Gson from the statistics APIs.
 * Every value is kept as text: HistoryCountBean.getArrowData picks the cells of a row by table type
 * and shows them as they are (counts, percentages such as "50%"). Values absent from the reply stay
 * null.
 */
public class CountBean implements Serializable {

    /**
     * Fixed so that Java serialization does not derive the id from the field list; adding or
     * removing a column keeps older serialized rows readable, with the new fields read as null.
     */
    private static final long serialVersionUID = 1L;

    //组织机构编码 of the row (the next level is asked for with it; longer than 12 characters at
    //the lowest level)
    private String orgCode;
    //统计项ID of a row of the hazard statistics (type 120)
    private String statisticsid;
    //区域名称
    private String areaName;
    //组织名称
    private String orgName;
    //统计项名称
    private String statisticsName;
    /**
     * From here on the counters are unconverted copies of the reply, so code that adds or compares
     * them must parse them first, and Integer.parseInt throws on null or on text with a suffix.
     */
    private String allnum;
    private String appActiveNum;
    private String appOperationNum;
    private String appUserNum;
    private String bindNum;
    private String checkNum;
    /**
     * Unlike checkNum beside it, this is a ratio meant for display; any '%' sign must be stripped
     * before numeric use, e.g. "50%" becomes 50.
     */
    private String checkNumPercent;
    /**
     * Keys such as checkcount, checkincount and checkoutcount are all lower-case while checkNum is
     * camel-case; Gson matches case exactly, so changing either spelling to match the other would
     * leave that value null.
     */
    private String checkcount;
    private String checkincount;
    private String checkoutcount;
    private String checkpendNum;
    //流动人口数
    private String floatPopulationNum;
    private String greaterZeroHouseNum;
    private String greaterZeroPeopleNum;
    private String greenNum;
    private String greenPeopleNum;
    /**
     * Every colour change appears twice, as greenToRed and greenToRedNum; the two are separate
     * keys bound independently, and which one a table shows is chosen outside this class.
     */
    private String greenToRed;
    private String greenToRedNum;
    private String greenToYellow;
    private String greenToYellowNum;
    /**
     * Grey has transitions to all three other colours, each with and without the Num suffix, while
     * green, red and yellow have two each; no field covers a move into grey.
     */
    private String greyNum;
    private String greyPeopleNum;
    private String greyToGreen;
    private String greyToGreenNum;
    private String greyToRed;
    private String greyToRedNum;
    private String greyToYellow;
    private String greyToYellowNum;
    private String houseMsgCount;
    //房屋数
    private String houseNum;
    private String landlordNum;
    //本地人口数
    private String localPeopleNum;
    private String minusnum;
    private String noAppearanceNum;
    private String noCompleteNum;
    private String noHouseOwnerNum;
    private String noInternalNum;
    private String noPriceNum;
    /**
     * noStarNum and starNum, like noThroughNum and throughNum, are separate keys; nothing here
     * checks that such a pair adds up to a total such as allnum.
     */
    private String noStarNum;
    private String noThroughNum;
    //数量
    private String num;
    private String otherNum;
    private String pendingNum;
    //人数
    private String peopleNum;
    private String rectifyPercent;
    private String redNum;
    private String redPeopleNum;
    private String redToGreen;
    private String redToGreenNum;
    private String redToYellow;
    private String redToYellowNum;
    private String rnum;
    private String scanNum;
    /**
     * scanNumPercent works like checkNumPercent: it is display text sitting beside the plain
     * scanNum and unScanNum counts.
     */
    private String scanNumPercent;
    private String starNum;
    private String tenHouseNum;
    private String tenPeopleNum;
    private String thirtyHouseNum;
    private String thirtyPeopleNum;
    private String throughNum;
    private String unCheckNum;
    private String unScanNum;
    private String unbindNum;
    private String unchangedNum;
    private String unum;
    private String userNum;
    private String yellowNum;
    private String yellowPeopleNum;
    private String yellowToGreen;
    private String yellowToGreenNum;
    private String yellowToRed;
    private String yellowToRedNum;
    /**
     * To add a column, add a String field named exactly like the reply's key plus a getter; no
     * other code in this class refers to the fields, so nothing else here changes.
     */
    private String zeroHouseNum;

    /**
     * An absent key gives null here, not an empty string, so a length test on the result throws
     * NullPointerException unless null is checked first.
     */
    public String getOrgCode() {
        return orgCode;
    }

    public String getStatisticsid() {
        return statisticsid;
    }

    /**
     * Both the area and the organisation name are kept; which one labels the row is decided
     * outside this class.
     */
    public String getAreaName() {
        return areaName;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getStatisticsName() {
        return statisticsName;
    }

    public String getAllnum() {
        return allnum;
    }

    public String getAppActiveNum() {
        return appActiveNum;
    }

    public String getAppOperationNum() {
        return appOperationNum;
    }

    public String getAppUserNum() {
        return appUserNum;
    }

    public String getBindNum() {
        return bindNum;
    }

    public String getCheckNum() {
        return checkNum;
    }

    /**
     * Returns the reply's text untouched, sign included; no rounding or formatting is done here.
     */
    public String getCheckNumPercent() {
        return checkNumPercent;
    }

    public String getCheckcount() {
        return checkcount;
    }

    public String getCheckincount() {
        return checkincount;
    }

    public String getCheckoutcount() {
        return checkoutcount;
    }

    public String getCheckpendNum() {
        return checkpendNum;
    }

    public String getFloatPopulationNum() {
        return floatPopulationNum;
    }

    public String getGreaterZeroHouseNum() {
        return greaterZeroHouseNum;
    }

    public String getGreaterZeroPeopleNum() {
        return greaterZeroPeopleNum;
    }

    public String getGreenNum() {
        return greenNum;
    }

    public String getGreenPeopleNum() {
        return greenPeopleNum;
    }

    public String getGreenToRed() {
        return greenToRed;
    }

    public String getGreenToRedNum() {
        return greenToRedNum;
    }

    public String getGreenToYellow() {
        return greenToYellow;
    }

    public String getGreenToYellowNum() {
        return greenToYellowNum;
    }

    public String getGreyNum() {
        return greyNum;
    }

    public String getGreyPeopleNum() {
        return greyPeopleNum;
    }

    public String getGreyToGreen() {
        return greyToGreen;
    }

    public String getGreyToGreenNum() {
        return greyToGreenNum;
    }

    public String getGreyToRed() {
        return greyToRed;
    }

    public String getGreyToRedNum() {
        return greyToRedNum;
    }

    public String getGreyToYellow() {
        return greyToYellow;
    }

    public String getGreyToYellowNum() {
        return greyToYellowNum;
    }

    public String getHouseMsgCount() {
        return houseMsgCount;
    }

    public String getHouseNum() {
        return houseNum;
    }

    public String getLandlordNum() {
        return landlordNum;
    }

    public String getLocalPeopleNum() {
        return localPeopleNum;
    }

    public String getMinusnum() {
        return minusnum;
    }

    public String getNoAppearanceNum() {
        return noAppearanceNum;
    }

    public String getNoCompleteNum() {
        return noCompleteNum;
    }

    public String getNoHouseOwnerNum() {
        return noHouseOwnerNum;
    }

    public String getNoInternalNum() {
        return noInternalNum;
    }

    public String getNoPriceNum() {
        return noPriceNum;
    }

    public String getNoStarNum() {
        return noStarNum;
    }

    public String getNoThroughNum() {
        return noThroughNum;
    }

    public String getNum() {
        return num;
    }

    public String getOtherNum() {
        return otherNum;
    }

    public String getPendingNum() {
        return pendingNum;
    }

    public String getPeopleNum() {
        return peopleNum;
    }

    public String getRectifyPercent() {
        return rectifyPercent;
    }

    public String getRedNum() {
        return redNum;
    }

    public String getRedPeopleNum() {
        return redPeopleNum;
    }

    public String getRedToGreen() {
        return redToGreen;
    }

    public String getRedToGreenNum() {
        return redToGreenNum;
    }

    public String getRedToYellow() {
        return redToYellow;
    }

    public String getRedToYellowNum() {
        return redToYellowNum;
    }

    public String getRnum() {
        return rnum;
    }

    public String getScanNum() {
        return scanNum;
    }

    public String getScanNumPercent() {
        return scanNumPercent;
    }

    public String getStarNum() {
        return starNum;
    }

    public String getTenHouseNum() {
        return tenHouseNum;
    }

    public String getTenPeopleNum() {
        return tenPeopleNum;
    }

    public String getThirtyHouseNum() {
        return thirtyHouseNum;
    }

    public String getThirtyPeopleNum() {
        return thirtyPeopleNum;
    }

    public String getThroughNum() {
        return throughNum;
    }

    public String getUnCheckNum() {
        return unCheckNum;
    }

    public String getUnScanNum() {
        return unScanNum;
    }

    public String getUnbindNum() {
        return unbindNum;
    }

    public String getUnchangedNum() {
        return unchangedNum;
    }

    public String getUnum() {
        return unum;
    }

    public String getUserNum() {
        return userNum;
    }

    public String getYellowNum() {
        return yellowNum;
    }

    public String getYellowPeopleNum() {
        return yellowPeopleNum;
    }

    public String getYellowToGreen() {
        return yellowToGreen;
    }

    public String getYellowToGreenNum() {
        return yellowToGreenNum;
    }

    public String getYellowToRed() {
        return yellowToRed;
    }

    public String getYellowToRedNum() {
        return yellowToRedNum;
    }

    public String getZeroHouseNum() {
        return zeroHouseNum;
    }
}
