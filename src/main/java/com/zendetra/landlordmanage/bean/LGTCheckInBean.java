package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 流管通居住登记记录: one person's residence registration as the server answers it (requests 007005
 * list rows and 007006 details). Codes of the picker fields are the LGTTypeDataBean codes of the
 * named type; dates are "yyyy-MM-dd HH:mm:ss". Filled by Gson; the screens only read it.
 */
public class LGTCheckInBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //记录编号
    private String id;
    //入住房间id
    private String roomId;
    //人像照 (Base64)
    private String photo;
    //身份证号
    private String sfzh;
    //姓名
    private String xm;
    //别名
    private String bm;
    //出生日期 "yyyy-MM-dd HH:mm:ss"
    private String csrq;
    //性别: "1" 男, "2" 女
    private String xb;
    //民族代码 (类型 mz)
    private String mz;
    //户口省县代码 (身份证号前六位)
    private String hksx;
    //户口详址
    private String hkxz;
    //联系电话
    private String lxdh;
    //暂住地址
    private String zzdz;
    //工作单位
    private String gzcs;
    //婚姻状况代码 (类型 hyzk)
    private String hyzk;
    //文化程度代码 (类型 whcd)
    private String whcd;
    //政治面貌代码 (类型 zzmm)
    private String zzmm;
    //登记日期 "yyyy-MM-dd HH:mm:ss"
    private String djrq;
    //到期日期 "yyyy-MM-dd HH:mm:ss"
    private String dqrq;
    //居住事由代码 (类型 zzsy)
    private String zzsy;
    //住所类别代码 (类型 zzcs)
    private String zzcs;
    //派出所代码
    private String pcs;
    //派出所名称
    private String pcsName;
    //居委会代码
    private String jwh;
    //居委会名称
    private String jwhName;
    //房主身份证号
    private String fzsfzh;
    //房主姓名
    private String fzxm;
    //房主联系电话
    private String fzlxdh;
    //入住房号
    private String rzfh;
    //从事职业代码 (类型 cszy)
    private String cszy;
    //工作单位负责人
    private String gzdwfzr;
    //单位电话
    private String dwdh;
    //工作地址
    private String gzdz;
    //职称技术等级代码 (类型 jsdj)
    private String zcjsdj;
    //养老保险: "1" 有, otherwise 无
    private String ylbx;
    //医疗保险: "1" 有, otherwise 无
    private String yilbx;
    //失业保险: "1" 有, otherwise 无
    private String sybx;
    //工伤保险: "1" 有, otherwise 无
    private String gsbx;
    //生育保险: "1" 有, otherwise 无
    private String syubx;
    //配偶同行: "1" 是, otherwise 否
    private String potx;
    //已生育男孩数
    private String ysynhs;
    //已生育女孩数
    private String ysynvhs;
    //婚育避孕措施代码 (类型 hyqk)
    private String hybycs;
    //婚育证明编号
    private String hyzjbh;
    //注销日期; non-blank once the registration is cancelled
    private String zxrq;
    //注销原因代码 (类型 zxyy); non-blank once the registration is cancelled
    private String zxyy;
    //同住人员 (up to two, shown on pages 8 and 9 of the form)
    private List<LGTOtherPeopleBean> lfppList;
    //随行子女
    private List<LgtPeopelTogether> lptList;

    public String getId() {
        return id;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSfzh() {
        return sfzh;
    }

    public String getXm() {
        return xm;
    }

    public String getBm() {
        return bm;
    }

    public String getCsrq() {
        return csrq;
    }

    public String getXb() {
        return xb;
    }

    public String getMz() {
        return mz;
    }

    public String getHksx() {
        return hksx;
    }

    public String getHkxz() {
        return hkxz;
    }

    public String getLxdh() {
        return lxdh;
    }

    public String getZzdz() {
        return zzdz;
    }

    public String getGzcs() {
        return gzcs;
    }

    public String getHyzk() {
        return hyzk;
    }

    public String getWhcd() {
        return whcd;
    }

    public String getZzmm() {
        return zzmm;
    }

    public String getDjrq() {
        return djrq;
    }

    public String getDqrq() {
        return dqrq;
    }

    public String getZzsy() {
        return zzsy;
    }

    public String getZzcs() {
        return zzcs;
    }

    public String getPcs() {
        return pcs;
    }

    public String getPcsName() {
        return pcsName;
    }

    public String getJwh() {
        return jwh;
    }

    public String getJwhName() {
        return jwhName;
    }

    public String getFzsfzh() {
        return fzsfzh;
    }

    public String getFzxm() {
        return fzxm;
    }

    public String getFzlxdh() {
        return fzlxdh;
    }

    public String getRzfh() {
        return rzfh;
    }

    public String getCszy() {
        return cszy;
    }

    public String getGzdwfzr() {
        return gzdwfzr;
    }

    public String getDwdh() {
        return dwdh;
    }

    public String getGzdz() {
        return gzdz;
    }

    public String getZcjsdj() {
        return zcjsdj;
    }

    public String getYlbx() {
        return ylbx;
    }

    public String getYilbx() {
        return yilbx;
    }

    public String getSybx() {
        return sybx;
    }

    public String getGsbx() {
        return gsbx;
    }

    public String getSyubx() {
        return syubx;
    }

    public String getPotx() {
        return potx;
    }

    public String getYsynhs() {
        return ysynhs;
    }

    public String getYsynvhs() {
        return ysynvhs;
    }

    public String getHybycs() {
        return hybycs;
    }

    public String getHyzjbh() {
        return hyzjbh;
    }

    public String getZxrq() {
        return zxrq;
    }

    public String getZxyy() {
        return zxyy;
    }

    /**
     * The persons living with this one; an empty list (never null) when the record has none.
     */
    public List<LGTOtherPeopleBean> getLfppList() {
        if (lfppList == null) {
            lfppList = new ArrayList<LGTOtherPeopleBean>();
        }
        return lfppList;
    }

    /**
     * The children travelling with this person; null when the record has none.
     */
    public List<LgtPeopelTogether> getLptList() {
        return lptList;
    }
}
