/*
 * Maps Taizhou administrative area codes to district names in both directions across eleven
 * constants; the codes match the keys of PoliceOrgEnum.
 */
package com.zendetra.landlordmanage.enums;

/**
 * 台州行政区域划分
 */
public enum TzareaEnums {
	_JIAOJIANG("331002", "椒江区"), _HUANGYAN("331003", "黄岩区"),
	 _LUQIAO("331004", "路桥区"), _YUHUAN("331021", "玉环市"),
	 _SANMEN("331022", "三门县"), _TIANTAI("331023", "天台县"),
	 _XIANJU("331024", "仙居县"), _WENLING("331081", "温岭市"),
	 _LINHAI("331082", "临海市"),_KAIFAQU("331005", "开发区"),_JIJU("331009", "集聚区");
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
	private TzareaEnums(String key, String value) {
		this.key = key;
		this.value = value;
	}
	/**
	 * Has no explicit null check, but since String.equals(null) is false, a null key scans all
	 * constants and returns null.
	 */
	public static TzareaEnums getByKey(String key) {
		for (TzareaEnums myEnum : values()) {
			if (myEnum.getKey().equals(key)) {
				return myEnum;
			}
		}
		return null;
	}

	/**
	 * Exact label match, e.g. getByValue("临海市") gives _LINHAI; a null label likewise gives null.
	 */
	public static TzareaEnums getByValue(String value) {
		for (TzareaEnums myEnum : values()) {
			if (myEnum.getValue().equals(value)) {
				return myEnum;
			}
		}
		return null;
	}
}
