/*
 * Carries seven independent int counters, each behind its own getter and setter, with no logic
 * tying them together; a fresh instance reads 0 in all of them.
 */
package com.zendetra.landlordmanage.bean;

public class StatisticsBean {
	private int realFailCount;
	private int faceCount;
	
	private int lgttbNum;
	private int qyygxxbqNum;
	private int lpwNum;
	
	/**
	 * monthNum and weekNum are stored separately, and nothing here checks that the week figure
	 * fits within the month one.
	 */
	private int monthNum;
	private int weekNum;
	
	
	public int getRealFailCount() {
		return realFailCount;
	}
	public void setRealFailCount(int realFailCount) {
		this.realFailCount = realFailCount;
	}
	public int getFaceCount() {
		return faceCount;
	}
	public void setFaceCount(int faceCount) {
		this.faceCount = faceCount;
	}
	public int getLgttbNum() {
		return lgttbNum;
	}
	public void setLgttbNum(int lgttbNum) {
		this.lgttbNum = lgttbNum;
	}
	public int getQyygxxbqNum() {
		return qyygxxbqNum;
	}
	public void setQyygxxbqNum(int qyygxxbqNum) {
		this.qyygxxbqNum = qyygxxbqNum;
	}
	public int getLpwNum() {
		return lpwNum;
	}
	public void setLpwNum(int lpwNum) {
		this.lpwNum = lpwNum;
	}
	public int getMonthNum() {
		return monthNum;
	}
	public void setMonthNum(int monthNum) {
		this.monthNum = monthNum;
	}
	public int getWeekNum() {
		return weekNum;
	}
	public void setWeekNum(int weekNum) {
		this.weekNum = weekNum;
	}
}
