/*
 * Holds one person's entry record as ten String fields, each set and read through its own accessor
 * pair with no validation or conversion in between.
 */
package com.zendetra.landlordmanage.bean.crj;

public class OverseasPersonnel {
	private String TBLNO;// 表内序号
	/**
	 * Dates are kept as raw text in whatever format the producer supplies; this class neither
	 * parses them nor checks that LEAVDATE comes after APPLDATE.
	 */
	private String APPLDATE;// 申请日期
	private String CCOUNTRY;// 申请者国籍代码
	private String PASSNO;// 证件号码或护照代码
	private String CSEX;// 性别
	private String ENSURNAME;// 姓(拼音大写)
	private String ENGIVENAME;// 名(拼音大写）
	private String LEAVDATE;// 离境日期
	/**
	 * Both flags are Strings rather than booleans, so the producer's values pass through
	 * unchanged, and an unset flag reads as null.
	 */
	private String UPLOADFLAG;// 是否上传
	private String CANEDIT;// 是否可编辑

	public String getTBLNO() {
		return TBLNO;
	}

	public void setTBLNO(String tBLNO) {
		TBLNO = tBLNO;
	}

	public String getAPPLDATE() {
		return APPLDATE;
	}

	public void setAPPLDATE(String aPPLDATE) {
		APPLDATE = aPPLDATE;
	}

	public String getCCOUNTRY() {
		return CCOUNTRY;
	}

	public void setCCOUNTRY(String cCOUNTRY) {
		CCOUNTRY = cCOUNTRY;
	}

	public String getPASSNO() {
		return PASSNO;
	}

	public void setPASSNO(String pASSNO) {
		PASSNO = pASSNO;
	}

	public String getCSEX() {
		return CSEX;
	}

	public void setCSEX(String cSEX) {
		CSEX = cSEX;
	}

	public String getENSURNAME() {
		return ENSURNAME;
	}

	public void setENSURNAME(String eNSURNAME) {
		ENSURNAME = eNSURNAME;
	}

	public String getENGIVENAME() {
		return ENGIVENAME;
	}

	public void setENGIVENAME(String eNGIVENAME) {
		ENGIVENAME = eNGIVENAME;
	}

	public String getLEAVDATE() {
		return LEAVDATE;
	}

	public void setLEAVDATE(String lEAVDATE) {
		LEAVDATE = lEAVDATE;
	}

	public String getUPLOADFLAG() {
		return UPLOADFLAG;
	}

	public void setUPLOADFLAG(String uPLOADFLAG) {
		UPLOADFLAG = uPLOADFLAG;
	}

	public String getCANEDIT() {
		return CANEDIT;
	}

	public void setCANEDIT(String cANEDIT) {
		CANEDIT = cANEDIT;
	}

}
