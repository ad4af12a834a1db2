/*
 * Maps system user type codes to roles such as grid worker, firefighter, back-office admin and
 * inspector, and resolves a code back to its role with getByKey.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 系统用户类型
 */
public enum SystemUserInfoEnums {
	GRIDER("0", "网格员"), 
	FIREFIGHTER("1", "消防员"),
	FIREFIGHTERANDGRIDER("2","消防员和网格员"),
	SYSTEMMANAGER("3","后台管理人员"),
	WORKSTATSION("4","消防工作站人员"),
	AREAMANAGER("5","片区管理员"),
	/**
	 * Codes are not contiguous: "6" and "7" are unused, so getByKey("6") returns null, as does a
	 * null key.
	 */
	INSPECTOR("8","巡查员");
	private String key;
	private String value;
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	//构造函数
	private SystemUserInfoEnums(String key, String value) {
		this.key = key;
		this.value = value;
	}
	public static SystemUserInfoEnums getByKey(String key) {
		if(key != null){
			for(SystemUserInfoEnums temp: SystemUserInfoEnums.values()){
				if(temp.getKey().equals(key))
					return temp;
			}
			return null;
		}else{
			return null;
		}
	}
}
