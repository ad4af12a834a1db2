/*
 * Describes one additional person on a residence registration, holding relation, identity,
 * addresses, work and contact details as strings. Every accessor passes its value straight through
 * except getBirthDay, which merges the two birth date fields.
 */
package com.zendetra.landlordmanage.bean;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

/**
 * 居住登记-其他人员
 */
public class LGTOtherPeopleBean implements Serializable {

	private String id;// 编号id
	private String realtion;// 与户主关系
	private String idCard;// 身份证号
	private String pname;// 姓名
	/**
	 * birthDay and birthDayStr use different formats, so getBirthDay may return either shape and
	 * callers must handle both.
	 */
	private String birthDay;// 出生日期(yyyy-MM-dd hh:mm:ss)
	private String birthDayStr;// 出生日期(yyyyMMdd) 如果没有 birthDay 必填
	private String sex;// 性别(1-男，0-女)
	private String hkAddress;// 户口地址
	private String xzAddress;// 现住地址
	private String workAddress;// 工作地点
	private String professional;// 从事专业
	private String mobile;// 手机号码

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRealtion() {
		return realtion;
	}

	public void setRealtion(String realtion) {
		this.realtion = realtion;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idcCard) {
		this.idCard = idcCard;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	/**
	 * Prefers birthDay and falls back to birthDayStr when birthDay is null, empty or only
	 * whitespace, as StringUtils.isBlank decides. With birthDay " " and birthDayStr "19900101" it
	 * returns "19900101"; with both null it returns null. getBirthDayStr still returns its raw
	 * field.
	 */
	public String getBirthDay() {
		return StringUtils.isBlank(birthDay) ? birthDayStr : birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getBirthDayStr() {
		return birthDayStr;
	}

	public void setBirthDayStr(String birthDayStr) {
		this.birthDayStr = birthDayStr;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHkAddress() {
		return hkAddress;
	}

	public void setHkAddress(String hkAddress) {
		this.hkAddress = hkAddress;
	}

	public String getXzAddress() {
		return xzAddress;
	}

	public void setXzAddress(String xzAddress) {
		this.xzAddress = xzAddress;
	}

	public String getWorkAddress() {
		return workAddress;
	}

	public void setWorkAddress(String workAddress) {
		this.workAddress = workAddress;
	}

	public String getProfessional() {
		return professional;
	}

	public void setProfessional(String professional) {
		this.professional = professional;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
