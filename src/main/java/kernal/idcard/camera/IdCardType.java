/*
 * Maps a recognised document's main type number, and for some types a sub-type number, to a
 * localised display name. getIdName switches on the main number and picks a string resource name
 * for it. It resolves that name in the caller's package through Resources.getIdentifier and
 * returns the text from Context.getString. For main numbers 1001, 1005, 2010, 2012 and 2013, the
 * sub-type selects a variant, and an unmatched sub-type falls through into the case written below
 * it, so the order of the cases decides those results. Numbers without a case give an empty
 * string.
 */
package kernal.idcard.camera;

import android.content.Context;

/**
 * Holds no state; the only method is static and needs just a Context for resource access.
 */
public class IdCardType {
    /**
     * Each name is looked up at run time by its text rather than through a generated resource
     * constant, so every name used below must exist as a string resource in the package given by
     * context.getPackageName(). Renaming a resource therefore fails only when that document type
     * is shown, not at build time. nSubID is read only by the five cases that test it.
     */
    public static String getIdName(Context context, int nMainIDX, int nSubID) {
        // Stays empty for any main number without a case, for example 1, 3 or 8, and that empty
        // string is what the caller receives.
        String strShowName = "";
        switch (nMainIDX) {
            //基础证件----------------------------------------------------------------------
            case 2:
                // getIdentifier returns 0 when no string of that name exists, and getString(0)
                // then throws Resources.NotFoundException, so a missing name surfaces as an
                // exception rather than as an empty result.
                strShowName = context.getString(context.getResources().getIdentifier("ID_card", "string", context.getPackageName()));
                break;
            case 4:
                strShowName = context.getString(context.getResources().getIdentifier("Interim_ID_card", "string", context.getPackageName()));
                break;
            // Plain cases like this one end in their own break, so nSubID has no effect on them:
            // (5, 0) and (5, 9) give the same name.
            case 5://5：China Vehicle Driving License  驾驶证：
                strShowName = context.getString(context.getResources().getIdentifier("china_driver", "string", context.getPackageName()));
                break;
            case 6:
                strShowName = context.getString(context.getResources().getIdentifier("china_driving_license", "string", context.getPackageName()));
                break;
            case 7:
                strShowName = context.getString(context.getResources().getIdentifier("ChineseOfficer", "string", context.getPackageName()));
                break;

            case 9:
                strShowName = context.getString(context.getResources().getIdentifier("EPT_HK_Macau", "string", context.getPackageName()));
                break;
            case 10:
                strShowName = context.getString(context.getResources().getIdentifier("TRTTTMTP", "string", context.getPackageName()));
                break;
            case 11:
                strShowName = context.getString(context.getResources().getIdentifier("MRTTTP", "string", context.getPackageName()));
                break;
            case 12:
                strShowName = context.getString(context.getResources().getIdentifier("visa", "string", context.getPackageName()));
                break;
            case 13:
                strShowName = context.getString(context.getResources().getIdentifier("passport", "string", context.getPackageName()));
                break;
            case 14:
                strShowName = context.getString(context.getResources().getIdentifier("HRPO", "string", context.getPackageName()));
                break;
            case 15:
                strShowName = context.getString(context.getResources().getIdentifier("HRPR", "string", context.getPackageName()));
                break;
            case 1001://香港身份证
                // Sub-types 0, 1 and 2 each break with their own variant; any other value, for
                // example 3, leaves this case without a break.
                if (nSubID == 0) {
                    strShowName = context.getString(context.getResources().getIdentifier("HK_IDcard", "string", context.getPackageName()));
                    break;
                }
                if (nSubID == 1) {
                    strShowName = context.getString(context.getResources().getIdentifier("HK_IDcard_2003", "string", context.getPackageName()));
                    break;
                }
                if (nSubID == 2) {
                    strShowName = context.getString(context.getResources().getIdentifier("HK_IDcard_2018", "string", context.getPackageName()));
                    break;
                }
                //未匹配的子类型继续执行下一个case
            case 16://户口本
                // Reached directly for 16 and by fall-through from 1001 with an unmatched
                // sub-type, so getIdName(ctx, 1001, 3) returns the same text as getIdName(ctx, 16,
                // any sub-type).
                strShowName = context.getString(context.getResources().getIdentifier("Household_Register", "string", context.getPackageName()));
                break;

            case 22://NEEPT_HK_MACAU
                strShowName = context.getString(context.getResources().getIdentifier("NEEPT_HK_Macau", "string", context.getPackageName()));
                break;
            case 25://NTRTTTMTP
                strShowName = context.getString(context.getResources().getIdentifier("NTRTTTMTP", "string", context.getPackageName()));
                break;
            case 26://出入境通行证MRP型
                strShowName = context.getString(context.getResources().getIdentifier("NTRTTTMTP_01", "string", context.getPackageName()));
                break;
            case 28:
                strShowName = context.getString(context.getResources().getIdentifier("china_driver01", "string", context.getPackageName()));
                break;
            case 29:
                strShowName = context.getString(context.getResources().getIdentifier("New_MRTTTP", "string", context.getPackageName()));
                break;
            case 30://中国机动车驾驶证（车辆管理机构备案或转档版）副页
                strShowName = context.getString(context.getResources().getIdentifier("China_Driving_License_Vice_Page", "string", context.getPackageName()));
                break;
            case 31://港澳台居住证（正面）
                strShowName = context.getString(context.getResources().getIdentifier("Residence_permitforHMT_residents_Portrait_Page", "string", context.getPackageName()));
                break;
            case 32://港澳台居住证（背面）
                strShowName = context.getString(context.getResources().getIdentifier("Residence_permitforHMT_residents_Authority_Page", "string", context.getPackageName()));
                break;
            case 33://外国人永久居留证（正面）
                strShowName = context.getString(context.getResources().getIdentifier("Permanent_Residence_Permit_for_Aliens_Portrait_Page", "string", context.getPackageName()));
                break;
            case 1005://Macau Identity Card 澳门身份证(澳门居住证)
                // Unlike 1001, sub-type 0 has no branch here, so (1005, 0) falls through to the
                // 1012 case.
                if (nSubID == 1) {
                    //1：IDCard_Macau澳门居住证 (澳门身份证)
                    strShowName = context.getString(context.getResources().getIdentifier("IDCard_Macau", "string", context.getPackageName()));
                    break;
                }
                if (nSubID == 2) {
                    //2：New_IDCard_Macau澳门居住证 (澳门身份证)
                    strShowName = context.getString(context.getResources().getIdentifier("New_IDCard_Macau", "string", context.getPackageName()));
                    break;
                }
                //未匹配的子类型继续执行下一个case
            case 1012:
                //New_IDCard_Macau澳门居住证 (澳门身份证)
                strShowName = context.getString(context.getResources().getIdentifier("New_IDCard_Macau", "string", context.getPackageName()));
                break;
            case 1013:
                strShowName = context.getString(context.getResources().getIdentifier("Shenzhen_Resident_Permit", "string", context.getPackageName()));
                break;
            case 1014:
                strShowName = context.getString(context.getResources().getIdentifier("Macao_blue_card", "string", context.getPackageName()));
                break;
            case 1015:
                strShowName = context.getString(context.getResources().getIdentifier("HK_entry_ticket", "string", context.getPackageName()));
                break;

            case 1021://北京市电子市民卡
                strShowName = context.getString(context.getResources().getIdentifier("Beijingsscard", "string", context.getPackageName()));
                break;

            case 1030://居民健康保险卡
                strShowName = context.getString(context.getResources().getIdentifier("National_health_insurance_card", "string", context.getPackageName()));
                break;
            case 1031:
                // 1031 and 1032 are separate main numbers for the two sides rather than sub-types
                // of one number, so each needs its own case.
                strShowName = context.getString(context.getResources().getIdentifier("Taiwan_IDcard_front", "string", context.getPackageName()));
                break;
            case 1032:
                strShowName = context.getString(context.getResources().getIdentifier("Taiwan_IDcard_reverse", "string", context.getPackageName()));
                break;
            case 1039:
                strShowName = context.getString(context.getResources().getIdentifier("CXSS_Card_Portrait_Page", "string", context.getPackageName()));
                break;
            case 1041://台湾居民来往大陆通行证（正面）
                strShowName = context.getString(context.getResources().getIdentifier("CFSS_Card_Portrait_Page", "string", context.getPackageName()));
                break;

            //国际证件----------------------------------------------------------------------
            case 2001:
                // International documents start at 2001 and follow the same one-resource-per-case
                // pattern; gaps such as 2005, 2007 and 2008 reach the default.
                strShowName = context.getString(context.getResources().getIdentifier("MyKad", "string", context.getPackageName()));
                break;
            case 2002:
                strShowName = context.getString(context.getResources().getIdentifier("California_driver_license", "string", context.getPackageName()));
                break;
            case 2003:
                strShowName = context.getString(context.getResources().getIdentifier("Driver_license", "string", context.getPackageName()));
                break;
            case 2004:
                strShowName = context.getString(context.getResources().getIdentifier("Singapore_IDcard", "string", context.getPackageName()));
                break;

            case 2006:
                strShowName = context.getString(context.getResources().getIdentifier("TD2_Machine_Readable_Travel_Documents", "string", context.getPackageName()));
                break;
            case 2009:
                strShowName = context.getString(context.getResources().getIdentifier("TD1_Machine_Readable_Travel_Documents", "string", context.getPackageName()));
                break;
            case 2010:
                //2010：Indonesia_Id_Card印尼身份证
                //1：Indonesia_Id_Card_KEPT 
                //2：Indonesia_Id_Card_KPT
                if (nSubID == 1) {
                    strShowName = context.getString(context.getResources().getIdentifier("Indonesia_Id_Card_KEPT", "string", context.getPackageName()));
                    break;
                }
                if (nSubID == 2) {
                    strShowName = context.getString(context.getResources().getIdentifier("Indonesia_Id_Card_KPT", "string", context.getPackageName()));
                    break;
                }
                //未匹配的子类型继续执行下一个case
            case 2011://泰国身份证制式1
                // Reached for 2011 and for 2010 with a sub-type other than 1 or 2, both giving
                // this name.
                strShowName = context.getString(context.getResources().getIdentifier("Thailand_id_card", "string", context.getPackageName()));
                break;
            case 2012:
                //2012：泰国驾照
                //1：THIS_DRIVING_LICENSE（联驾双语版）
                //2：THIS_DRIVING_LICENSE（私家车单语版）
                if (nSubID == 1) {
                    strShowName = context.getString(context.getResources().getIdentifier("Thailand_Driving_License", "string", context.getPackageName()));
                    break;
                }
                if (nSubID == 2) {
                    strShowName = context.getString(context.getResources().getIdentifier("Thailand_Driving_License_private", "string", context.getPackageName()));
                    break;
                }
                //未匹配的子类型继续执行下一个case
            case 2013:
                //2013：墨西哥国家选民登记证I型
                //1：Mexico_I_Portrait_Page_AB 墨西哥国家选民登记证 I型（AB面）
                //2：Mexico_I_Portrait_Page_C 墨西哥国家选民登记证 I型（C面）
                //3：Mexico_I_Portrait_Page_DE 墨西哥国家选民登记证 I型（DE面）
                if (nSubID == 1) {
                    // These tests run both for 2013 and for 2012 arriving by fall-through, since
                    // both compare the same nSubID variable.
                    strShowName = context.getString(context.getResources().getIdentifier("Mexico_I_Portrait_Page_AB", "string", context.getPackageName()));
                    break;
                }
                if (nSubID == 2) {
                    strShowName = context.getString(context.getResources().getIdentifier("Mexico_I_Portrait_Page_C", "string", context.getPackageName()));
                    break;
                }
                if (nSubID == 3) {
                    strShowName = context.getString(context.getResources().getIdentifier("Mexico_I_Portrait_Page_DE", "string", context.getPackageName()));
                    break;
                }
                //未匹配的子类型继续执行下一个case
            case 2014://Mexico_I_Reverse_Page墨西哥国家选民登记证 I型（反面EF面）
                // Reached for 2014, for 2013 with a sub-type outside 1 to 3, and for 2012 with a
                // sub-type outside 1 to 3; for example, (2012, 4) and (2013, 0) both land here.
                strShowName = context.getString(context.getResources().getIdentifier("Mexico_I_Reverse_Page", "string", context.getPackageName()));
                break;

            case 2016://Thailand_id_card_1泰国身份证制式2
                strShowName = context.getString(context.getResources().getIdentifier("Thailand_id_card_1", "string", context.getPackageName()));
                break;


            case 2021:
                strShowName = context.getString(context.getResources().getIdentifier("Malaysia_Driving_license", "string", context.getPackageName()));
                break;

            case 2022://Philippine_ID_card 菲律宾ID卡
                strShowName = context.getString(context.getResources().getIdentifier("Philippine_ID_card", "string", context.getPackageName()));
                break;
            case 2031: //Singapore_Driving_License新加坡驾照
                strShowName = context.getString(context.getResources().getIdentifier("Singapore_Driving_License", "string", context.getPackageName()));
                break;

            case 2041://印尼驾驶证
                strShowName = context.getString(context.getResources().getIdentifier("Indonesia_Driving_License", "string", context.getPackageName()));
                break;
            case 2051://日本驾驶证
                strShowName = context.getString(context.getResources().getIdentifier("Japan_Driving_License", "string", context.getPackageName()));
                break;
            case 3000:
                //3000 MRZ
                strShowName = context.getString(context.getResources().getIdentifier("mrz", "string", context.getPackageName()));
                break;

            // Leaves strShowName at its initial empty value, so unknown numbers produce no
            // exception.
            default:
                break;
        }
        // Returns either a resolved resource string or the empty string; it is not null, because
        // every assignment comes from getString or the initial value.
        return strShowName;
    }
}
