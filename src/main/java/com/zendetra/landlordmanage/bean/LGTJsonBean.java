/*
 * Holds one tenant residence registration as plain text fields: identity, household, employment
 * and insurance, landlord, police station and tenancy details, plus the photo, file, house and
 * room ids that tie the record to stored data. Every scalar value, including dates and money
 * amounts, is kept as an unparsed String with no checks, so format rules are left to whoever fills
 * and reads it. Two lists go with it: other people, added one at a time through addLGTOtherPeople,
 * which builds its list on first use, and a list of LgtPeopelTogether entries that stays null
 * until setLptList is called.
 */
package com.zendetra.landlordmanage.bean;

import java.util.ArrayList;
import java.util.List;

public class LGTJsonBean {
	private String fileId;
	private String url;
	private String id;
	private String houseId;
	private String roomId;
	private String photo;// 租客证照照片

	// 经济情况
	private String zcjsdj;// 职业
	private String ldhtqk; // 劳动合同情况
	private String ylbx; // 养老保险
	private String yilbx;// 医疗保险
	private String sybx; // 失业保险
	private String gsbx; // 工伤保险
	private String syubx; // 生育保险
	private String potx; // 个人所得税
	/**
	 * The monthly and annual income are separate text fields and nothing here derives one from the
	 * other, so a monthly value of 5000 does not fill the annual field with 6 (5000 × 12 = 60000,
	 * which is 6 in ten-thousand yuan); both must be set.
	 */
	private String ysynhs;// 月收入（元）
	private String ysynvhs;// 年收入（万元）
	// 计生状况
	private String hybycs; // 婚姻状况未婚1已婚 2丧偶 4离婚 5其他 S未说明的配偶 Y已婚
	private String hyzjbh; // 婚姻证件编号
	private String cszy; // 从事专业
	private String gzdwfzr; // 工作单位负责人姓名
	private String dwdh; // 电话
	private String gzdz; // 工作地址

	// 房东信息
	private String bm; // 编码
	private String jwh; // 居委会
	private String fzsfzh; // 房主身份证号
	private String fzxm; // 房主姓名
	private String fzlxdh; // 房主联系电话

	// 特殊人群
	private String gzcs; // 是否工作超过1年(1.是 2.否）
	private String zzcs; // 是否在本市居住五年以上 (1.是 2.否）

	// 租房信息
	// 承租情况
	private String rzfh;
	private String djrq;
	private String dqrq;
	private String zzsy;// 租住事由
	private String fwlb; // 房屋类别(拼接字符串：1自有，2外资，3...
	private String zzdz;// 租住地址

	// 个人信息
	private String xm;// 姓名
	private String sfzh;// 身份证号
	private String csrq;// 出生日期
	private String xb;// 性别(1-男，0-女)
	private String mz; // 民族
	private String hksx;// 户籍所在
	private String hkxz;// 户口性质
	private String lxdh;// 联系电话
	/**
	 * Kept apart from hybycs above; the class never copies one marital field into the other, so
	 * each must be set on its own.
	 */
	private String hyzk; // 婚姻状况
	private String whcd;// 文化程度
	private String zzmm;// 政治面貌

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getZzcs() {
		return zzcs;
	}

	public void setZzcs(String zzcs) {
		this.zzcs = zzcs;
	}

	public String getHouseId() {
		return houseId;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * Creates lfppList on the first call even when the argument is null, then appends only
	 * non-null people; a person passed twice is stored twice, since a List keeps duplicates.
	 * Calling it with a, a, then null leaves a list of size 2.
	 */
	public void addLGTOtherPeople(LGTOtherPeopleBean lgtOtherPeopleBean) {
		if (lfppList == null)
			lfppList = new ArrayList<LGTOtherPeopleBean>();
		if (lgtOtherPeopleBean != null)
			lfppList.add(lgtOtherPeopleBean);
	}

	/**
	 * Stays null until addLGTOtherPeople runs; the class has no getter or setter for it, so that
	 * method is the only way it is filled.
	 */
	private List<LGTOtherPeopleBean> lfppList;

	public String getZcjsdj() {
		return zcjsdj;
	}

	public void setZcjsdj(String zcjsdj) {
		this.zcjsdj = zcjsdj;
	}

	public String getLdhtqk() {
		return ldhtqk;
	}

	public void setLdhtqk(String ldhtqk) {
		this.ldhtqk = ldhtqk;
	}

	public String getYlbx() {
		return ylbx;
	}

	public void setYlbx(String ylbx) {
		this.ylbx = ylbx;
	}

	public String getYilbx() {
		return yilbx;
	}

	public void setYilbx(String yilbx) {
		this.yilbx = yilbx;
	}

	public String getSybx() {
		return sybx;
	}

	public void setSybx(String sybx) {
		this.sybx = sybx;
	}

	public String getGsbx() {
		return gsbx;
	}

	public void setGsbx(String gsbx) {
		this.gsbx = gsbx;
	}

	public String getSyubx() {
		return syubx;
	}

	public void setSyubx(String syubx) {
		this.syubx = syubx;
	}

	public String getPotx() {
		return potx;
	}

	public void setPotx(String potx) {
		this.potx = potx;
	}

	public String getYsynhs() {
		return ysynhs;
	}

	public void setYsynhs(String ysynhs) {
		this.ysynhs = ysynhs;
	}

	public String getYsynvhs() {
		return ysynvhs;
	}

	public void setYsynvhs(String ysynvhs) {
		this.ysynvhs = ysynvhs;
	}

	public String getHybycs() {
		return hybycs;
	}

	public void setHybycs(String hybycs) {
		this.hybycs = hybycs;
	}

	public String getHyzjbh() {
		return hyzjbh;
	}

	public void setHyzjbh(String hyzjbh) {
		this.hyzjbh = hyzjbh;
	}

	public String getCszy() {
		return cszy;
	}

	public void setCszy(String cszy) {
		this.cszy = cszy;
	}

	public String getGzdwfzr() {
		return gzdwfzr;
	}

	public void setGzdwfzr(String gzdwfzr) {
		this.gzdwfzr = gzdwfzr;
	}

	public String getDwdh() {
		return dwdh;
	}

	public void setDwdh(String dwdh) {
		this.dwdh = dwdh;
	}

	public String getGzdz() {
		return gzdz;
	}

	public void setGzdz(String gzdz) {
		this.gzdz = gzdz;
	}

	public String getPcs() {
		return pcs;
	}

	public void setPcs(String pcs) {
		this.pcs = pcs;
	}

	public String getJwh() {
		return jwh;
	}

	public void setJwh(String jwh) {
		this.jwh = jwh;
	}

	public String getFzsfzh() {
		return fzsfzh;
	}

	public void setFzsfzh(String fzsfzh) {
		this.fzsfzh = fzsfzh;
	}

	public String getFzxm() {
		return fzxm;
	}

	public void setFzxm(String fzxm) {
		this.fzxm = fzxm;
	}

	public String getFzlxdh() {
		return fzlxdh;
	}

	public void setFzlxdh(String fzlxdh) {
		this.fzlxdh = fzlxdh;
	}

	public String getRzfh() {
		return rzfh;
	}

	public void setRzfh(String rzfh) {
		this.rzfh = rzfh;
	}

	public String getDjrq() {
		return djrq;
	}

	public void setDjrq(String djrq) {
		this.djrq = djrq;
	}

	public String getDqrq() {
		return dqrq;
	}

	public void setDqrq(String dqrq) {
		this.dqrq = dqrq;
	}

	public String getZzsy() {
		return zzsy;
	}

	public void setZzsy(String zzsy) {
		this.zzsy = zzsy;
	}

	public String getFwlb() {
		return fwlb;
	}

	public void setFwlb(String fwlb) {
		this.fwlb = fwlb;
	}

	public String getHyzk() {
		return hyzk;
	}

	public void setHyzk(String hyzk) {
		this.hyzk = hyzk;
	}

	public String getWhcd() {
		return whcd;
	}

	public void setWhcd(String whcd) {
		this.whcd = whcd;
	}

	public String getZzmm() {
		return zzmm;
	}

	public void setZzmm(String zzmm) {
		this.zzmm = zzmm;
	}

	public String getBm() {
		return bm;
	}

	public void setBm(String bm) {
		this.bm = bm;
	}

	public String getSfzh() {
		return sfzh;
	}

	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}

	public String getCsrq() {
		return csrq;
	}

	public void setCsrq(String csrq) {
		this.csrq = csrq;
	}

	public String getXb() {
		return xb;
	}

	public void setXb(String xb) {
		this.xb = xb;
	}

	public String getMz() {
		return mz;
	}

	public void setMz(String mz) {
		this.mz = mz;
	}

	public String getHksx() {
		return hksx;
	}

	public void setHksx(String hksx) {
		this.hksx = hksx;
	}

	public String getHkxz() {
		return hkxz;
	}

	public void setHkxz(String hkxz) {
		this.hkxz = hkxz;
	}

	public String getLxdh() {
		return lxdh;
	}

	public void setLxdh(String lxdh) {
		this.lxdh = lxdh;
	}

	public String getZzdz() {
		return zzdz;
	}

	public void setZzdz(String zzdz) {
		this.zzdz = zzdz;
	}

	public String getGzcs() {
		return gzcs;
	}

	public void setGzcs(String gzcs) {
		this.gzcs = gzcs;
	}

	/**
	 * Declared after its accessors, which Java allows; with no initializer it starts null like the
	 * other String fields.
	 */
	private String pcs;// 派出所

	/**
	 * Returns the stored reference, or null until setLptList is called; unlike lfppList, nothing
	 * here creates this list.
	 */
	public List<LgtPeopelTogether> getLptList() {
		return lptList;
	}

	/**
	 * Stores the given list reference itself, so later changes made through the caller's list show
	 * through this bean.
	 */
	public void setLptList(List<LgtPeopelTogether> lptList) {
		this.lptList = lptList;
	}

	private List<LgtPeopelTogether> lptList;

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}
}
