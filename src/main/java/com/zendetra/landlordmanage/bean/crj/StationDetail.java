/*
 * Pairs two String values, each stored and returned unchanged through its getter and setter.
 */
package com.zendetra.landlordmanage.bean.crj;

/**
 * 分局单位
 */
public class StationDetail {
	private String DWBH;
	private String CSZDPCS;
	
	public String getDWBH() {
		return DWBH;
	}
	public void setDWBH(String dWBH) {
		DWBH = dWBH;
	}
	public String getCSZDPCS() {
		return CSZDPCS;
	}
	public void setCSZDPCS(String cSZDPCS) {
		CSZDPCS = cSZDPCS;
	}
	
	
}
