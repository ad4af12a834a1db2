/*
 * Holds one row of aggregated counts, tagged by a name and a code, together with a list of
 * HouseDetailBean items; each value is read and written only through its own getter and setter
 * pair. No method derives one count from another, so totals and their parts (bindcount and
 * unbindcount, inspectcount and uninspectcount, housecount and house) agree only if the code
 * filling the object sets each of them. Unset ints read as 0 and unset references as null.
 */
package com.zendetra.landlordmanage.bean;

import java.util.List;

public class Statistics {
	/**
	 * Both identifiers stay null until set, and nothing here checks them for blank or repeated
	 * values.
	 */
	private String name;
	private String code;
	private int approvecount; // 审批数
	private int qbrzcount;
	private int byrzcount;
	private int starscount;
	private int supplementcount;
	
	private int housecount;
	private int gridcount;
	private int firecount;
	
	
	/**
	 * These counters are separate from housecount and the others above; a new instance reports 0
	 * for each one until its setter runs.
	 */
	private int checkin;
	private int checkout;
	private int rectifycount;
	private int room;
	private int house;
	
	private int unbindcount;
	private int bindcount;
	
	private int inspectcount;
	private int uninspectcount;
	/**
	 * Stored by reference: the setter keeps the caller's list and the getter returns that same
	 * list, so changes made through either side show up in both; it is null until set.
	 */
	private List<HouseDetailBean> colorList;
	
	public int getHousecount() {
		return housecount;
	}
	public void setHousecount(int housecount) {
		this.housecount = housecount;
	}
	public int getUnbindcount() {
		return unbindcount;
	}
	public void setUnbindcount(int unbindcount) {
		this.unbindcount = unbindcount;
	}
	public int getBindcount() {
		return bindcount;
	}
	public void setBindcount(int bindcount) {
		this.bindcount = bindcount;
	}
	public int getUninspectcount() {
		return uninspectcount;
	}
	public void setUninspectcount(int uninspectcount) {
		this.uninspectcount = uninspectcount;
	}
	public int getInspectcount() {
		return inspectcount;
	}
	public void setInspectcount(int inspectcount) {
		this.inspectcount = inspectcount;
	}
	public List<HouseDetailBean> getColorList() {
		return colorList;
	}
	public void setColorList(List<HouseDetailBean> colorList) {
		this.colorList = colorList;
	}
	/**
	 * The suffixes run 0, 1, 3 and 4 with no field for 2, so each suffix maps to exactly one
	 * getter and setter pair below.
	 */
	private int color_0;
	private int color_1;
	private int color_3;
	private int color_4;
	
	
	public int getColor_0() {
		return color_0;
	}
	public void setColor_0(int color_0) {
		this.color_0 = color_0;
	}
	public int getColor_1() {
		return color_1;
	}
	public void setColor_1(int color_1) {
		this.color_1 = color_1;
	}
	public int getColor_3() {
		return color_3;
	}
	public void setColor_3(int color_3) {
		this.color_3 = color_3;
	}
	public int getColor_4() {
		return color_4;
	}
	public void setColor_4(int color_4) {
		this.color_4 = color_4;
	}
	public int getGridcount() {
		return gridcount;
	}
	public void setGridcount(int gridcount) {
		this.gridcount = gridcount;
	}
	public int getFirecount() {
		return firecount;
	}
	public void setFirecount(int firecount) {
		this.firecount = firecount;
	}
	public int getCheckin() {
		return checkin;
	}
	public void setCheckin(int checkin) {
		this.checkin = checkin;
	}
	public int getCheckout() {
		return checkout;
	}
	public void setCheckout(int checkout) {
		this.checkout = checkout;
	}
	public int getRectifycount() {
		return rectifycount;
	}
	public void setRectifycount(int rectifycount) {
		this.rectifycount = rectifycount;
	}
	public int getRoom() {
		return room;
	}
	public void setRoom(int room) {
		this.room = room;
	}
	public int getHouse() {
		return house;
	}
	public void setHouse(int house) {
		this.house = house;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getApprovecount() {
		return approvecount;
	}
	public void setApprovecount(int approvecount) {
		this.approvecount = approvecount;
	}
	public int getQbrzcount() {
		return qbrzcount;
	}
	public void setQbrzcount(int qbrzcount) {
		this.qbrzcount = qbrzcount;
	}
	public int getByrzcount() {
		return byrzcount;
	}
	public void setByrzcount(int byrzcount) {
		this.byrzcount = byrzcount;
	}
	public int getSupplementcount() {
		return supplementcount;
	}
	public void setSupplementcount(int supplementcount) {
		this.supplementcount = supplementcount;
	}
	public int getStarscount() {
		return starscount;
	}
	public void setStarscount(int starscount) {
		this.starscount = starscount;
	}
	
	
}
