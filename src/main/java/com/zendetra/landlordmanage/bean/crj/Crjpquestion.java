/*
 * Holds one question record with its reply text, display order, creation time and creator
 * identifiers, all kept as Strings behind getter and setter pairs.
 */
package com.zendetra.landlordmanage.bean.crj;

public class Crjpquestion {
	private String ID;// 主键
	private String CONTENT;// 问题内容
	private String RECONTENT;// 回复内容
	/**
	 * Kept as text, so no numeric parsing or range check happens here; an unset value reads as
	 * null rather than 0.
	 */
	private String TOPNUM;// 置顶次序
	private String ADDDATE;// 添加时间
	private String ADDUSERID;// 添加人id
	private String ADDUNITID;// 添加单位id

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	public String getRECONTENT() {
		return RECONTENT;
	}

	public void setRECONTENT(String rECONTENT) {
		RECONTENT = rECONTENT;
	}

	public String getTOPNUM() {
		return TOPNUM;
	}

	public void setTOPNUM(String tOPNUM) {
		TOPNUM = tOPNUM;
	}

	public String getADDDATE() {
		return ADDDATE;
	}

	public void setADDDATE(String aDDDATE) {
		ADDDATE = aDDDATE;
	}

	public String getADDUSERID() {
		return ADDUSERID;
	}

	public void setADDUSERID(String aDDUSERID) {
		ADDUSERID = aDDUSERID;
	}

	public String getADDUNITID() {
		return ADDUNITID;
	}

	public void setADDUNITID(String aDDUNITID) {
		ADDUNITID = aDDUNITID;
	}

}
