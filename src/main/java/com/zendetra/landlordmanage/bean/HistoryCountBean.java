/*
 * Holds the table layout for one statistics view, picked by the type string given to the
 * constructor, and turns count data into rows for that view. getHeaders switches on the type and
 * returns the header labels. As a side effect it fills the per-column arrays and the underline and
 * merge fields that the index getters read. Those getters throw NullPointerException until
 * getHeaders has run for a type that assigns them. getArrowData turns one CountBean into cell
 * strings in header order, and getWidth derives a cell width from the merge settings or the header
 * count.
 */
package com.zendetra.landlordmanage.bean;

import java.util.List;

/**
 * Mutable holder: getHeaders and getWidth write its fields, and only the constructor sets type, so
 * one instance serves one view code.
 */
public class HistoryCountBean {
    //标题
    private String[] titles;
    /**
     * Per-column API ids, assigned only by getHeaders; some entries are empty, e.g. columns 1 and
     * 2 of type "101".
     */
    private String[] apiId;
    /**
     * Per-column colour levels; types "106", "1061" and "107" assign an empty array, which
     * getNextColorLevel turns into "" for every column.
     */
    private String[] colorLevel;
    /**
     * Per-column drill codes; most non-empty values, such as "43" or "1061", are themselves case
     * labels of getHeaders and getArrowData, while "" and "0" match no case and give empty headers
     * there.
     */
    private String[] nextType;
    /**
     * Read by getLGTCheckInNum without a bounds check, so the empty arrays of types "106", "1061"
     * and "107" make every index throw.
     */
    private String[] lgtCheckInNum;//下一级人数标识字段
    /**
     * Drives every switch in the class and getWidth's "106" branch; a null value makes the
     * switches throw NullPointerException.
     */
    private String type;//类型
    /**
     * A string of digit characters, e.g. "0135" for type "4"; getHeaders is its only writer and no
     * method here parses it.
     */
    private String underLinePosition;
    /**
     * getHeaders never touches this field; only its setter writes it.
     */
    private String historyCode;//横向弹出页面code
    /**
     * Assigned only by the merge layouts; its length picks getWidth's divisor, one entry giving
     * thirds and two or more giving fifths.
     */
    private String[] mergeTitles;//需要合并的表格标题
    /**
     * Starts false; getHeaders sets it true for merge layouts but never back to false.
     */
    private boolean isMergeTitle = false;//是否有需要合并标题
    /**
     * Plain holder filled by the caller; no method of this class reads it.
     */
    private List<CountBean> countBeanList;
    /**
     * Assigned only for types 106, 1061, 107, 108, 109, 120, 121, 250, 290 and 300; for every
     * other type it stays null and getChangeColor throws.
     */
    private String[] changeColors;

    /**
     * The type is fixed here for the life of the instance; a null type makes getHeaders,
     * getArrowData and getColorTitle throw at their switch.
     */
    public HistoryCountBean(String type) {
        this.type = type;
    }

    public String getHistoryCode() {
        return historyCode;
    }

    /**
     * Returns null for non-merge types unless setMergeTitles was called.
     */
    public String[] getMergeTitles() {
        return mergeTitles;
    }

    /**
     * Reflects the layout only after getHeaders has run; on a fresh instance it is false for every
     * type.
     */
    public boolean isMergeTitle() {
        return isMergeTitle;
    }

    /**
     * A later getHeaders call sets this back to true for merge layouts; setting true on a layout
     * with no mergeTitles makes getWidth throw on mergeTitles.length.
     */
    public void setMergeTitle(boolean mergeTitle) {
        isMergeTitle = mergeTitle;
    }

    public void setHistoryCode(String historyCode) {
        this.historyCode = historyCode;
    }

    public String getType() {
        return type;
    }

    /**
     * No bounds check: type "43" has two entries, so column 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getLGTCheckInNum(int columnPosition) {
        return lgtCheckInNum[columnPosition];
    }

    /**
     * Null until getHeaders has run for a known type.
     */
    public String getUnderLinePosition() {
        return underLinePosition;
    }

    /**
     * For type "4", column 3 gives "43", which is a case label of getHeaders.
     */
    public String getNextType(int columnPosition) {
        return nextType[columnPosition];
    }

    /**
     * Type "1" assigns an empty titles array, so every index throws there.
     */
    public String getTitle(int columnPosition) {
        return titles[columnPosition];
    }

    /**
     * Replaced the next time getHeaders runs for a merge layout.
     */
    public void setMergeTitles(String[] mergeTitles) {
        this.mergeTitles = mergeTitles;
    }

    /**
     * Valid only for the ten types that assign changeColors; type "1061" column 1 gives "13".
     */
    public String getChangeColor(int columnPosition) {
        return changeColors[columnPosition];
    }

    //获取变色的文字颜色
    public String getNextColorLevel(int columnPosition) {
        // This getter alone checks bounds. An empty array or an index at or past its end yields
        // "". Type "106" takes this first branch. Type "43" holds two entries, so column 2 reaches
        // the inner check and returns "". A null array from a fresh instance still throws.
        if (colorLevel.length == 0) {
            return "";
        } else {
            if (colorLevel.length <= columnPosition) {
                return "";
            }
            return colorLevel[columnPosition];
        }
    }

    /**
     * No bounds check: type "1" has a single apiId entry, so only column 0 is readable.
     */
    public String getNextApiId(int columnPosition) {
        return apiId[columnPosition];
    }

    public List<CountBean> getCountBeanList() {
        return countBeanList;
    }

    public void setCountBeanList(List<CountBean> countBeanList) {
        this.countBeanList = countBeanList;
    }

    /**
     * Reads only type and needs no getHeaders call; "4"/"32", "5"/"33" and "7"/"35" name a colour,
     * and every other type, "6" and "34" included, gives "".
     */
    public String getColorTitle() {
        // Kept as the result when no case matches.
        String title = "";
        switch (type) {
            //出租房页面出租房颜色
            case "4":
            case "32":
                title = "绿色出租房";
                break;
            case "5":
            case "33":
                title = "黄色出租房";
                break;
            case "7":
            case "35":
                title = "灰色出租房";
                break;
        }
        return title;
    }

    /**
     * 首页统计可横向点击浮窗
     */
    public String[] getHeaders() {
        // Each case assigns the layout's arrays and fields and returns its headers. Fresh arrays
        // are built on every call, so the per-column getters see this call's values. Unknown types
        // return an empty array before touching any field. The per-column array lengths vary by
        // case and need not match the header count: type "1" has four headers but one apiId entry.
        String[] headers;
        switch (type) {
            // Case "2" below assigns exactly the same values as this case.
            case "1"://重点人员,流动人口人数
                //单级统计可单个点击
                underLinePosition = "0";
                // The single entry means only column 0 has an API id for this layout.
                apiId = new String[]{"200007"};
                colorLevel = new String[]{"", "", "1", "3", "4", "0", ""};
                nextType = new String[]{"1"};
                lgtCheckInNum = new String[]{"", "", "", "", "", "", "10"};
                // Empty, so getTitle throws for any column of types "1" and "2".
                titles = new String[]{};
                headers = new String[]{"县市区", "流动人口数", "本地租客数", "小计"};
                break;
            case "2":
                //单级统计可单个点击
                underLinePosition = "0";
                apiId = new String[]{"200007"};
                colorLevel = new String[]{"", "", "1", "3", "4", "0", ""};
                nextType = new String[]{"1"};
                lgtCheckInNum = new String[]{"", "", "", "", "", "", "10"};
                titles = new String[]{};
                headers = new String[]{"县市区", "流动人口数", "本地租客数", "小计"};
                break;

            //单级有颜色
            case "3"://二级出租房维度
                // Eight digits, one for each of the eight apiId entries.
                underLinePosition = "01234567";
                apiId = new String[]{"200010", "200010", "200008", "200008", "200008", "200008", "200023", "200023"};
                colorLevel = new String[]{"", "", "1", "3", "4", "0", "", ""};
                //绿 黄 红 灰
                nextType = new String[]{"3", "3", "32", "33", "34", "35", "36", "37"};
                lgtCheckInNum = new String[]{"", "", "", "", "", "", "10", "30"};
                //合并一组标题,第一级
                titles = new String[]{"出租房总数", "出租房", "绿色出租房", "黄色出租房", "红色出租房", "灰色出租房", "10人上出租房", "30人上出租房"};
                headers = new String[]{"县市区", "出租房总数", "绿色出租房", "黄色出租房", "红色出租房", "灰色出租房", "10人以上\n出租房", "30人以上\n出租房"};
                break;
            case "4"://绿色出租房
            // Falls through with "4", so "32" gets the same layout.
            case "32":
                underLinePosition = "0135";
                // Three mergeTitles entries follow, so getWidth divides by five for this layout
                // once getHeaders has run.
                isMergeTitle = true;
                apiId = new String[]{"200008", "200008", "200008", "200008", "200008", "200023", "200023"};
                colorLevel = new String[]{"1", "1", "1", "1", "1", "1", "1"};
                // Columns 3 and 5 lead to cases "43" and "45" below; the empty entries match no
                // case.
                nextType = new String[]{"4", "4", "", "43", "", "45", ""};
                lgtCheckInNum = new String[]{"", "", "", "10", "", "30", "0"};
                //合并一组标题,第一级
                titles = new String[]{"", "绿色出租房", "", "10人以上绿色出租房", "", "30人以上绿色出租房", ""};
                // Lists the non-empty titles at columns 1, 3 and 5 in the same order.
                mergeTitles = new String[]{"绿色出租房", "10人以上绿色出租房", "30人以上绿色出租房"};
                headers = new String[]{"县市区", "房屋数", "入住人数", "10人以上\n出租房数", "10人以上\n出租人数", "30人以上\n出租房数", "30人以上\n出租人数"};
                break;
            case "5"://黄色出租房
            case "33":
                underLinePosition = "0135";
                isMergeTitle = true;
                apiId = new String[]{"200008", "200008", "200008", "200008", "200008", "200023", "200023"};
                colorLevel = new String[]{"3", "3", "3", "3", "3", "3", "3"};
                // The "0" entries match no case of getHeaders, so that code yields empty headers.
                nextType = new String[]{"5", "5", "52", "53", "0", "55", "0"};
                lgtCheckInNum = new String[]{"", "", "", "10", "", "30", ""};
                titles = new String[]{"", "黄色出租房", "", "10人以上黄色出租房", "", "30人以上黄色出租房", ""};
                mergeTitles = new String[]{"黄色出租房", "10人以上黄色出租房", "30人以上黄色出租房"};
                headers = new String[]{"县市区", "黄色房屋数", "入住人数", "10人以上\n出租房数", "10人以上\n出租人数", "30人以上\n出租房数", "30人以上\n出租人数"};
                break;
            case "6"://红色出租房
            case "34":
                // No merge fields are set, so getWidth uses the header count: five headers give 0.
                underLinePosition = "0123";
                apiId = new String[]{"200008", "200008", "200008", "200008", "200008"};
                colorLevel = new String[]{"4", "4", "4", "4", "4"};
                nextType = new String[]{"6", "6", "6", "63", ""};
                lgtCheckInNum = new String[]{"", "", "1", "1", ""};
                titles = new String[]{"", "红色出租房", "已清人出租房", "仍在出租房", "", ""};
                headers = new String[]{"县市区", "红色出租房\n总数", "已清人\n房屋数", "仍在出租\n房屋数", "入住人数"};
                break;
            case "7"://灰色出租房
            case "35":
                underLinePosition = "0135";
                isMergeTitle = true;
                apiId = new String[]{"200008", "200008", "200008", "200008", "200008", "200023", "200023"};
                colorLevel = new String[]{"0", "0", "0", "0", "0", "0", "0"};
                nextType = new String[]{"7", "7", "", "73", "0", "75", ""};
                lgtCheckInNum = new String[]{"", "", "", "10", "", "30", ""};
                //合并一组标题,第一级
                titles = new String[]{"", "灰色出租房", "", "10人以上灰色出租房", "", "30人以上灰色出租房", ""};
                mergeTitles = new String[]{"灰色出租房", "10人以上灰色出租房", "30人以上灰色出租房"};
                headers = new String[]{"县市区", "灰色房屋数", "入住人数", "10人以上\n出租房数", "10人以上\n出租人数", "30人以上\n出租房数", "30人以上\n出租人数"};
                break;

            //二维码统计
            case "8":
                // Columns 0 and 3 carry drill code "8" back to this same case.
                underLinePosition = "03";
                apiId = new String[]{"200009", "200009", "200009", "200009"};
                colorLevel = new String[]{"", "", "", ""};
                nextType = new String[]{"8", "", "", "8"};
                lgtCheckInNum = new String[]{"", "", "", ""};
                titles = new String[]{"", "出租房总数", "二维码\n绑定数", "未绑定二维码房屋"};
                headers = new String[]{"县市区", "出租房总数", "二维码\n绑定数", "二维码\n未绑定数"};
                break;
            //统计分析-小子级
            case "36":
                // Eleven columns with five merge titles, so getWidth divides by five.
                underLinePosition = "013579";
                isMergeTitle = true;
                apiId = new String[]{"200023", "200023", "200023", "200023", "200023", "200023", "200023", "200023", "200023", "200023", "200023"};
                colorLevel = new String[]{"", "", "", "1", "1", "3", "3", "4", "4", "0", "0"};
                // Columns 3, 5, 7 and 9 lead to the colour cases "431", "531", "641" and "731"
                // below.
                nextType = new String[]{"36", "36", "", "431", "0", "531", "", "641", "", "731", ""};
                lgtCheckInNum = new String[]{"", "10", "", "10", "", "10", "", "10", "", "10", ""};
                titles = new String[]{"", "10人上出租房", "", "10人以上绿色出租房", "", "10人以上黄色出租房", "", "10人以上红色出租房", "", "10人以上灰色出租房", ""};
                mergeTitles = new String[]{"10人上出租房", "10人以上绿色出租房", "10人以上黄色出租房", "10人以上红色出租房", "10人以上灰色出租房"};
                headers = new String[]{"县市区", "10人以上\n出租房数", "10人以上\n出租人数", "10人以上\n出租房数", "10人以上\n出租人数", "10人以上\n出租房数", "10人以上\n出租人数", "10人以上\n出租房数", "10人以上\n出租人数", "10人以上\n出租房数", "10人以上\n出租人数"};
                break;
            case "37":
                underLinePosition = "013579";
                isMergeTitle = true;
                apiId = new String[]{"200023", "200023", "200023", "200023", "200023", "200023", "200023", "200023", "200023", "200023", "200023"};
                colorLevel = new String[]{"", "", "", "1", "1", "3", "3", "4", "4", "0", "0"};
                // Type "37" leads to "45", "55", "65" and "75" instead of the "…31" codes used by
                // "36".
                nextType = new String[]{"37", "37", "", "45", "0", "55", "", "65", "", "75", ""};
                lgtCheckInNum = new String[]{"", "30", "", "30", "", "30", "", "30", "", "30", ""};
                titles = new String[]{"", "30人上出租房", "", "30人以上绿色出租房", "", "30人以上黄色出租房", "", "30人以上红色出租房", "", "30人以上灰色出租房", ""};
                //合并一组标题,第一级
                mergeTitles = new String[]{"30人上出租房", "30人以上绿色出租房", "30人以上黄色出租房", "30人以上红色出租房", "30人以上灰色出租房"};
                headers = new String[]{"县市区", "30人以上\n出租房数", "30人以上\n出租人数", "30人以上\n出租房数", "30人以上\n出租人数", "30人以上\n出租房数", "30人以上\n出租人数", "30人以上\n出租房数", "30人以上\n出租人数", "30人以上\n出租房数", "30人以上\n出租人数"};
                break;
            case "43"://绿10人
                // One mergeTitles entry, so getWidth gives thirds: 900 becomes 300.
                underLinePosition = "01";
                isMergeTitle = true;
                apiId = new String[]{"200008", "200008"};
                colorLevel = new String[]{"1", "1"};
                nextType = new String[]{"43", "43"};
                lgtCheckInNum = new String[]{"", "10"};
                //合并一组标题,第二级
                titles = new String[]{"绿色房屋数", "10人以上绿色出租房"};
                mergeTitles = new String[]{"10人以上绿色出租房"};
                headers = new String[]{"县市区", "10人以上\n出租房数", "10人以上\n出租人数"};
                break;
            // Same labels as "43", but apiId is "200023" and getArrowData fills the row from the
            // green counts instead of the ten-plus counts.
            case "431"://绿10人
                underLinePosition = "01";
                isMergeTitle = true;
                apiId = new String[]{"200023", "200023"};
                colorLevel = new String[]{"1", "1"};
                nextType = new String[]{"431", "431"};
                lgtCheckInNum = new String[]{"", "10"};
                //合并一组标题,第二级
                titles = new String[]{"绿色房屋数", "10人以上绿色出租房"};
                mergeTitles = new String[]{"10人以上绿色出租房"};
                headers = new String[]{"县市区", "10人以上\n出租房数", "10人以上\n出租人数"};
                break;
            case "45"://绿30人
                // One merge title again, so width 1000 gives 333 after integer division.
                underLinePosition = "01";
                isMergeTitle = true;
                apiId = new String[]{"200023", "200023"};
                colorLevel = new String[]{"1", "1"};
                nextType = new String[]{"45", "45"};
                lgtCheckInNum = new String[]{"", "30"};
                //合并一组标题,第二级
                titles = new String[]{"绿色房屋数", "30人以上绿色出租房"};
                mergeTitles = new String[]{"30人以上绿色出租房"};
                headers = new String[]{"县市区", "30人以上\n出租房数", "30人以上\n出租人数"};
                break;
            case "53"://黄10人
                // colorLevel has three entries, so getNextColorLevel(2) returns the stored ""
                // rather than hitting its length check.
                underLinePosition = "01";
                isMergeTitle = true;
                apiId = new String[]{"200008", "200008"};
                colorLevel = new String[]{"3", "3", ""};
                nextType = new String[]{"53", "53", ""};
                lgtCheckInNum = new String[]{"", "10", ""};
                //合并一组标题,第二级
                titles = new String[]{"黄色房屋数", "10人以上黄色出租房"};
                mergeTitles = new String[]{"10人以上黄色出租房"};
                headers = new String[]{"县市区", "10人以上\n出租房数", "10人以上\n出租人数"};
                break;
            case "531"://黄10人
                underLinePosition = "01";
                isMergeTitle = true;
                apiId = new String[]{"200023", "200023"};
                colorLevel = new String[]{"3", "3", ""};
                nextType = new String[]{"531", "531", ""};
                lgtCheckInNum = new String[]{"", "10", ""};
                //合并一组标题,第二级
                titles = new String[]{"黄色房屋数", "10人以上黄色出租房"};
                mergeTitles = new String[]{"10人以上黄色出租房"};
                headers = new String[]{"县市区", "10人以上\n出租房数", "10人以上\n出租人数"};
                break;
            case "55"://黄30人
                underLinePosition = "01";
                isMergeTitle = true;
                apiId = new String[]{"200023", "200023"};
                colorLevel = new String[]{"3", "3"};
                nextType = new String[]{"55", "55"};
                lgtCheckInNum = new String[]{"", "30"};
                //合并一组标题,第二级
                titles = new String[]{"黄色房屋数", "30人以上黄色出租房"};
                mergeTitles = new String[]{"30人以上黄色出租房"};
                headers = new String[]{"县市区", "30人以上\n出租房数", "30人以上\n出租人数"};
                break;
            case "63"://红色出租房跳转
                // Single merge title, so getWidth divides by three.
                underLinePosition = "01";
                isMergeTitle = true;
                apiId = new String[]{"200008", "200008"};
                colorLevel = new String[]{"4", "4"};
                nextType = new String[]{"63", "63"};
                lgtCheckInNum = new String[]{"", "1"};
                mergeTitles = new String[]{"仍在出租房屋数"};
                titles = new String[]{"红色房屋数", "仍在出租房屋", "仍在出租人数"};
                headers = new String[]{"县市区", "仍在出租数", "仍在出租人数"};
                break;
            case "641"://红色10人
                underLinePosition = "01";
                isMergeTitle = true;
                apiId = new String[]{"200023", "200023"};
                colorLevel = new String[]{"4", "4"};
                nextType = new String[]{"641", "641"};
                lgtCheckInNum = new String[]{"", "10"};
                mergeTitles = new String[]{"10人以上红色出租房"};
                //合并一组标题,第二级
                titles = new String[]{"红色色房屋数", "10人以上红色出租房"};
                headers = new String[]{"县市区", "10人以上\n出租房数", "10人以上\n出租人数"};
                break;
            case "65"://红色30人
                underLinePosition = "01";
                isMergeTitle = true;
                apiId = new String[]{"200023", "200023"};
                colorLevel = new String[]{"4", "4"};
                nextType = new String[]{"65", "65"};
                lgtCheckInNum = new String[]{"", "30"};
                mergeTitles = new String[]{"30人以上红色出租房"};
                //合并一组标题,第二级
                titles = new String[]{"红色色房屋数", "30人以上红色出租房"};
                headers = new String[]{"县市区", "30人以上\n出租房数", "30人以上\n出租人数"};
                break;
            case "73"://灰色10人
                // Uses apiId "200008" and the ten-plus counts; "731" below uses "200023" and the
                // grey counts.
                underLinePosition = "01";
                isMergeTitle = true;
                apiId = new String[]{"200008", "200008"};
                colorLevel = new String[]{"0", "0"};
                nextType = new String[]{"73", "73"};
                lgtCheckInNum = new String[]{"", "10"};
                mergeTitles = new String[]{"10人以上灰色出租房"};
                titles = new String[]{"", "10人以上灰色出租房"};
                headers = new String[]{"县市区", "10人以上\n出租房数", "10人以上\n出租人数"};
                break;
            case "731"://灰色10人
                underLinePosition = "01";
                isMergeTitle = true;
                apiId = new String[]{"200023", "200023"};
                colorLevel = new String[]{"0", "0"};
                nextType = new String[]{"731", "731"};
                lgtCheckInNum = new String[]{"", "10"};
                mergeTitles = new String[]{"10人以上灰色出租房"};
                titles = new String[]{"", "10人以上灰色出租房"};
                headers = new String[]{"县市区", "10人以上\n出租房数", "10人以上\n出租人数"};
                break;
            case "75"://灰色30人
                // Single merge title, so getWidth divides by three.
                underLinePosition = "01";
                isMergeTitle = true;
                apiId = new String[]{"200023", "200023"};
                colorLevel = new String[]{"0", "0"};
                nextType = new String[]{"75", "75"};
                lgtCheckInNum = new String[]{"", "30"};
                //合并一组标题,第二级
                mergeTitles = new String[]{"灰色30人上出租房"};
                titles = new String[]{"", "灰色30人上出租房"};
                headers = new String[]{"县市区", "30人以上\n出租房数", "30人以上\n出租人数"};
                break;
            case "101":
                // Columns 0 and 3 have an API id; columns 1 and 2 carry empty ids and drill codes.
                underLinePosition = "03";
                apiId = new String[]{"200011", "", "", "200011"};
                colorLevel = new String[]{"", "", "", ""};
                nextType = new String[]{"101", "", "", "101"};
                lgtCheckInNum = new String[]{"", "", "", ""};
                titles = new String[]{"", "", "", "未检查"};
                headers = new String[]{"县市区", "出租房总数", "已排查\n出租房", "未排查\n出租房", "排查率"};
                break;
            case "102":
                // Identical to "101" except the API id.
                underLinePosition = "03";
                apiId = new String[]{"200012", "", "", "200012"};
                colorLevel = new String[]{"", "", "", ""};
                nextType = new String[]{"102", "", "", "102"};
                lgtCheckInNum = new String[]{"", "", "", ""};
                titles = new String[]{"", "", "", "未检查"};
                headers = new String[]{"县市区", "出租房总数", "已排查\n出租房", "未排查\n出租房", "排查率"};
                break;
            case "103":
                // Four headers and no merge, so getWidth gives a quarter of the width.
                underLinePosition = "0123";
                apiId = new String[]{"200013", "200013", "200013", "200013"};
                colorLevel = new String[]{"0", "", "", ""};
                nextType = new String[]{"103", "103", "103", "103"};
                lgtCheckInNum = new String[]{"", "", "", ""};
                titles = new String[]{"", "自主申报审批", "自主申报审批"};
                headers = new String[]{"县市区", "入住申请", "离开申请", "申请总数"};
                break;
            case "120"://不合格项
                //单级统计可单个点击
                underLinePosition = "1";
                apiId = new String[]{"", "200021"};
                //无颜色
                colorLevel = new String[]{"", ""};
                // Column 1 drills into the different layout "121", while column 0 stays on "120".
                nextType = new String[]{"120", "121"};
                lgtCheckInNum = new String[]{"", ""};
                titles = new String[]{"", ""};
                changeColors = new String[]{"", ""};
                headers = new String[]{"不合格项", "小计"};
                break;
            case "121":
                // Four headers, so getWidth gives width / 4.
                underLinePosition = "01";
                apiId = new String[]{"200021", "200021", "200021"};
                colorLevel = new String[]{"", "", "", ""};
                nextType = new String[]{"121", "121", "", ""};
                lgtCheckInNum = new String[]{"", "", "", ""};
                titles = new String[]{"", "消防检查不合格项", "", ""};
                changeColors = new String[]{"", "", "", ""};
                headers = new String[]{"县市区", "当前隐患数", "累计整改数", "累计隐患数"};
                break;
            case "290":
                //单级统计可单个点击
                underLinePosition = "01";
                apiId = new String[]{"200029", "200029"};
                //无颜色
                colorLevel = new String[]{"", "", "", ""};
                nextType = new String[]{"290", "290", "", ""};
                lgtCheckInNum = new String[]{"", "", "", ""};
                titles = new String[]{"", "", "", ""};
                changeColors = new String[]{"", "", "", ""};
                headers = new String[]{"县市区", "信息不全", "外观信息不全", "内部信息不全", "房东信息不全", "租金信息不全"};
                break;
            case "300":
                // Four headers, so width 800 gives 200 in getWidth.
                underLinePosition = "0";
                apiId = new String[]{"200030"};
                colorLevel = new String[]{"", "", "", ""};
                nextType = new String[]{"300", "", "", ""};
                lgtCheckInNum = new String[]{"", "", "", ""};
                titles = new String[]{"", "", "", ""};
                changeColors = new String[]{"", "", "", ""};
                headers = new String[]{"县市区", "扫码数", "未扫码数", "扫码覆盖率"};
                break;
            case "106":
                // getWidth has a dedicated branch for this type, since its six headers would
                // otherwise give 0.
                underLinePosition = "01234";
                apiId = new String[]{"200016", "200016", "200016", "200016", "200024", ""};
                colorLevel = new String[]{};
                // Column 4 leads to case "1061"; colorLevel and lgtCheckInNum are empty for this
                // layout.
                nextType = new String[]{"106", "106", "106", "106", "1061", "1061", ""};
                lgtCheckInNum = new String[]{};
                titles = new String[]{"", "红转绿", "红转黄", "黄转绿", "其他", ""};
                changeColors = new String[]{"", "41", "43", "31", "00", ""};
                headers = new String[]{"县市区", "红转绿", "红转黄", "黄转绿", "其他", "小计"};
                break;
            case "1061":
                // Eight headers and no merge, so getWidth returns 0.
                underLinePosition = "01234567";
                apiId = new String[]{"200024", "200024", "200024", "200024", "200024", "200024", "200024", "200024"};
                colorLevel = new String[]{};
                nextType = new String[]{"1061", "1061", "1061", "1061", "1061", "1061", "1061", "1061"};
                lgtCheckInNum = new String[]{};
                titles = new String[]{"", "绿转黄", "绿转红", "黄转红", "灰转绿", "灰转黄", "灰转红", "无变色"};
                changeColors = new String[]{"", "13", "14", "34", "01", "03", "04", "99"};
                headers = new String[]{"县市区", "绿转黄", "绿转红", "黄转红", "灰转绿", "灰转黄", "灰转红", "无变色"};
                break;
            case "107":
                // Only column 0 is listed for underlining, and apiId has a single entry.
                underLinePosition = "0";
                apiId = new String[]{"200017"};
                colorLevel = new String[]{};
                nextType = new String[]{"107"};
                lgtCheckInNum = new String[]{};
                titles = new String[]{"", "红转绿", "红转黄", "黄转绿", "黄转红", "绿转红", "绿转黄", "灰转红", "灰转黄", "绿转绿"};
                changeColors = new String[]{"", "41", "43", "31", "00", ""};
                headers = new String[]{"县市区", "红转绿", "红转黄", "黄转绿", "黄转红", "绿转红", "绿转黄", "灰转绿", "灰转黄", "灰转红"};
                break;
            case "108":
                // Four headers give a quarter of the width in getWidth.
                underLinePosition = "0";
                apiId = new String[]{"200018", "200018", "200018"};
                colorLevel = new String[]{"", "", ""};
                nextType = new String[]{"108", "108", "108"};
                lgtCheckInNum = new String[]{"", "", ""};
                titles = new String[]{"", "整改数", "隐患数"};
                changeColors = new String[]{"", "", ""};
                headers = new String[]{"县市区", "已整改\n房屋数", "待整改\n房屋数", "整改率"};
                break;
            case "105":
                // Three headers give a third of the width in getWidth.
                underLinePosition = "02";
                apiId = new String[]{"200015", "", "200015"};
                colorLevel = new String[]{"", "", ""};
                nextType = new String[]{"105", "", "105"};
                lgtCheckInNum = new String[]{"", "", ""};
                titles = new String[]{"", "", "未检查五星评定"};
                headers = new String[]{"县市区", "已检查", "未检查"};
                break;
            case "104":
                // Five headers and no merge, so getWidth returns 0.
                underLinePosition = "0";
                apiId = new String[]{"200014", "", "", "", ""};
                colorLevel = new String[]{"", "", "", "", ""};
                nextType = new String[]{"104", "", "", "", ""};
                lgtCheckInNum = new String[]{"", "", "", "", ""};
                titles = new String[]{};
                headers = new String[]{"县市区", "未审核", "审核通过", "审核\n不通过", "小计"};
                break;
            case "109":
                // Three column digits with three API ids; the fourth nextType entry is empty.
                underLinePosition = "012";
                apiId = new String[]{"200019", "200019", "200019"};
                colorLevel = new String[]{"", "", "", ""};
                nextType = new String[]{"109", "109", "109", ""};
                lgtCheckInNum = new String[]{"", "", "", ""};
                titles = new String[]{"", "待整改", "房东已整改", ""};
                changeColors = new String[]{"", "", "", ""};
                headers = new String[]{"县市区", "待整改数", "房东\n已整改数", "小计"};
                break;
            case "250":
                // Five headers, so getWidth returns 0.
                underLinePosition = "0";
                apiId = new String[]{"200025"};
                colorLevel = new String[]{"", "", "", ""};
                nextType = new String[]{"250", "", "", ""};
                lgtCheckInNum = new String[]{"", "", "", ""};
                titles = new String[]{"", "", "", ""};
                changeColors = new String[]{"", "", "", ""};
                headers = new String[]{"县市区", "用户总数", "APP用户数", "APP活跃\n用户数", "APP操作数"};
                break;
            // Returns before any field is assigned, so the arrays keep earlier values, which are
            // null on a fresh instance.
            default:
                return new String[]{};
        }
        return headers;
    }

    //根据不同类型查询数据
    public String[] getArrowData(CountBean countBean) {
        // Reads only type and the bean, so it does not depend on getHeaders. Cells follow the
        // header order of the same type. Column 0 holds the area name for types 1, 2, 3, 8, 36 and
        // 37, the statistics name for 120, and the org name elsewhere.
        String[] countData;
        switch (type) {
            case "1":
                countData = new String[]{countBean.getAreaName(), countBean.getFloatPopulationNum(), countBean.getLocalPeopleNum(), countBean.getPeopleNum()};
                break;
            case "2":
                countData = new String[]{countBean.getAreaName(), countBean.getFloatPopulationNum(), countBean.getLocalPeopleNum(), countBean.getPeopleNum()};
                break;
            case "3":
                countData = new String[]{countBean.getAreaName(), countBean.getHouseMsgCount(), countBean.getGreenNum(), countBean.getYellowNum(), countBean.getRedNum(), countBean.getGreyNum(), countBean.getTenHouseNum(), countBean.getThirtyHouseNum()};
                break;
            // The green, yellow and grey layouts and their "3x" aliases share one seven-cell row
            // shape.
            case "4":
            case "32":
            case "5":
            case "33":
            case "7":
            case "35":
                countData = new String[]{countBean.getOrgName(), countBean.getHouseNum(), countBean.getPeopleNum(), countBean.getTenHouseNum(), countBean.getTenPeopleNum(), countBean.getThirtyHouseNum(), countBean.getThirtyPeopleNum()};
                break;
            case "6":
            case "34":
                countData = new String[]{countBean.getOrgName(), countBean.getHouseNum(), countBean.getZeroHouseNum(), countBean.getGreaterZeroHouseNum(), countBean.getGreaterZeroPeopleNum()};
                break;
            case "8":
                countData = new String[]{countBean.getAreaName(), countBean.getHouseNum(), countBean.getBindNum(), countBean.getUnbindNum()};
                break;
            // Both share one row; the two layouts differ only in labels, limits and drill codes
            // set by getHeaders.
            case "36":
            case "37":
                countData = new String[]{countBean.getAreaName(), countBean.getHouseNum(), countBean.getPeopleNum(), countBean.getGreenNum(), countBean.getGreenPeopleNum(), countBean.getYellowNum(), countBean.getYellowPeopleNum(), countBean.getRedNum(), countBean.getRedPeopleNum(), countBean.getGreyNum(), countBean.getGreyPeopleNum()};
                break;
            // These read the ten-plus getters, while "431", "531", "641" and "731" read the colour
            // getters.
            case "43":
            case "53":
            case "73":
                countData = new String[]{countBean.getOrgName(), countBean.getTenHouseNum(), countBean.getTenPeopleNum()};
                break;
            case "431":
                countData = new String[]{countBean.getOrgName(), countBean.getGreenNum(), countBean.getGreenPeopleNum()};
                break;
            case "531":
                countData = new String[]{countBean.getOrgName(), countBean.getYellowNum(), countBean.getYellowPeopleNum()};
                break;
            case "641":
                countData = new String[]{countBean.getOrgName(), countBean.getRedNum(), countBean.getRedPeopleNum()};
                break;
            case "731":
                countData = new String[]{countBean.getOrgName(), countBean.getGreyNum(), countBean.getGreyPeopleNum()};
                break;
            case "45":
                countData = new String[]{countBean.getOrgName(), countBean.getGreenNum(), countBean.getGreenPeopleNum()};
                break;
            case "55":
                countData = new String[]{countBean.getOrgName(), countBean.getYellowNum(), countBean.getYellowPeopleNum()};
                break;
            case "65":
                countData = new String[]{countBean.getOrgName(), countBean.getRedNum(), countBean.getRedPeopleNum()};
                break;
            case "75":
                countData = new String[]{countBean.getOrgName(), countBean.getGreyNum(), countBean.getGreyPeopleNum()};
                break;
            case "61":
                countData = new String[]{countBean.getOrgName(), countBean.getHouseNum()};
                break;
            case "63":
                countData = new String[]{countBean.getOrgName(), countBean.getGreaterZeroHouseNum(), countBean.getGreaterZeroPeopleNum()};
                break;
            case "101":
            case "102":
                countData = new String[]{countBean.getOrgName(), countBean.getNum(), countBean.getCheckNum(), countBean.getUnCheckNum(), countBean.getCheckNumPercent()};
                break;
            case "103":
                countData = new String[]{countBean.getOrgName(), countBean.getCheckincount(), countBean.getCheckoutcount(), countBean.getCheckcount()};
                break;
            case "104":
                countData = new String[]{countBean.getOrgName(), countBean.getCheckpendNum(), countBean.getThroughNum(), countBean.getNoThroughNum(), countBean.getNum()};
                break;
            case "105":
                countData = new String[]{countBean.getOrgName(), countBean.getStarNum(), countBean.getNoStarNum()};
                break;
            case "106":
                countData = new String[]{countBean.getOrgName(), countBean.getRedToGreenNum(),
                        countBean.getRedToYellowNum(), countBean.getYellowToGreenNum(),
                        countBean.getOtherNum(), countBean.getNum()};
                break;
            case "1061":
                countData = new String[]{countBean.getOrgName(), countBean.getGreenToYellowNum(), countBean.getGreenToRedNum(),
                        countBean.getYellowToRedNum(), countBean.getGreyToGreenNum(), countBean.getGreyToYellowNum(), countBean.getGreyToRedNum(), countBean.getUnchangedNum()};
                break;
            case "107":
                countData = new String[]{countBean.getOrgName(), countBean.getRedToGreen(),
                        countBean.getRedToYellow(), countBean.getYellowToGreen(),
                        countBean.getYellowToRed(), countBean.getGreenToRed(), countBean.getGreenToYellow(),
                        countBean.getGreyToGreen(), countBean.getGreyToYellow(), countBean.getGreyToRed()};
                break;
            case "108":
                countData = new String[]{countBean.getOrgName(), countBean.getRnum(),
                        countBean.getUnum(), countBean.getRectifyPercent()};
                break;
            case "109":
                countData = new String[]{countBean.getOrgName(), countBean.getPendingNum(),
                        countBean.getLandlordNum(), countBean.getNum()};
                break;
            // Two cells matching the item-name and subtotal headers of type "120".
            case "120":
                countData = new String[]{countBean.getStatisticsName(), countBean.getNum()};
                break;
            case "121":
                countData = new String[]{countBean.getOrgName(), countBean.getNum(), countBean.getMinusnum(), countBean.getAllnum()};
                break;
            case "250":
                countData = new String[]{countBean.getOrgName(), countBean.getUserNum(),
                        countBean.getAppUserNum(), countBean.getAppActiveNum(), countBean.getAppOperationNum()};
                break;
            case "290":
                countData = new String[]{countBean.getOrgName(), countBean.getNoCompleteNum(),
                        countBean.getNoAppearanceNum(), countBean.getNoInternalNum(), countBean.getNoHouseOwnerNum(), countBean.getNoPriceNum()};
                break;
            case "300":
                countData = new String[]{countBean.getOrgName(), countBean.getScanNum(), countBean.getUnScanNum(), countBean.getScanNumPercent()};
                break;
            // Unknown types yield an empty row, matching the empty headers from getHeaders.
            default:
                return new String[]{};
        }
        return countData;
    }

    /**
     * Branch order matters: the merge checks come first, then the fixed "106" width, then the
     * header count. The merge checks read fields that only getHeaders sets, so call getHeaders
     * first. On a fresh type "4" instance this returns 0, because the header branch finds seven
     * headers; once getHeaders has run, it returns width / 5.
     */
    public int getWidth(int width) {
        int cellWidth = 0;
        //有合并标题
        if (isMergeTitle && mergeTitles.length == 1) {
            // One merge title, e.g. type "43": width 900 gives 300, and 1000 gives 333 by integer
            // division.
            cellWidth = width / 3;
        } else if (isMergeTitle && mergeTitles.length >= 2) {
            // Two or more merge titles, e.g. type "4" with three or "36" with five: width 1000
            // gives 200.
            cellWidth = width / 5;
        } else if ("106".equals(type)) {
            // Type "106" has six headers, so the header-count rule would give 0; here 1000 gives
            // 200.
            cellWidth = width / 5;//定制化宽度,不受总标题影响
        } else if (getHeaders().length > 0 && getHeaders().length <= 4) {
            // getHeaders runs three times here and rewrites the per-column arrays each time. Four
            // headers with 800 give 200. An unknown type has zero headers, and the result then
            // stays 0.
            cellWidth = width / getHeaders().length;
        }
        // Still 0 for non-merge layouts with more than four headers, such as type "3" with eight.
        return cellWidth;
    }
}
