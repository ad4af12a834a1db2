/*
 * Models one extra charge item with its type, name, initial value, unit price, billing cycle, unit
 * and start term, plus a selection flag. It implements Android Parcelable so instances can be
 * passed between components, which makes writeToParcel and the Parcel constructor a matched pair
 * that must keep the same field order. Identity is the integer type alone, and both equals and
 * hashCode use it.
 */
package com.zendetra.landlordmanage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 其他费用
 */
public class OtherFYInfo implements Parcelable {
	String id;
	int type;
	String chargeType = "2";// 费用类型 1．必需费用 2．
	String typeName;// 费用名称
	double initialValue;// 初始值
	double price;// '出租单价',
	String chargeCycle;// '计费周期 1-天 2周 3-月 4-季度 5-半年 6-年',
	String chargeUnit;// '计量单位 1-元 2-度',
	String chargeTerm;// ''计费开始时间',

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Sets type, name and id. chargeType keeps its default "2", and both amounts start at 0.
	 */
	public OtherFYInfo(int fyType, String fyTypeName, String id) {
		this.type = fyType;
		this.typeName = fyTypeName;
		this.id = id;
	}

	public String getChargeType() {
		return chargeType;
	}

	public void setChargeType(String chargeType) {
		this.chargeType = chargeType;
	}

	@Override
	public boolean equals(final Object o) {
		if (o instanceof OtherFYInfo) {
			return this.type == ((OtherFYInfo) o).type;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return type;
	}

	/**
	 * The public constructor leaves this false; it travels in the parcel as one byte, 1 for true
	 * and 0 for false.
	 */
	boolean isSelected;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public double getInitialValue() {
		return initialValue;
	}

	public void setInitialValue(double initialValue) {
		this.initialValue = initialValue;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getChargeCycle() {
		return chargeCycle;
	}

	public void setChargeCycle(String chargeCycle) {
		this.chargeCycle = chargeCycle;
	}

	public String getChargeUnit() {
		return chargeUnit;
	}

	public void setChargeUnit(String chargeUnit) {
		this.chargeUnit = chargeUnit;
	}

	public String getChargeTerm() {
		return chargeTerm;
	}

	public void setChargeTerm(String chargeTerm) {
		this.chargeTerm = chargeTerm;
	}

	/**
	 * Android reads this public static field to rebuild single instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<OtherFYInfo> CREATOR = new Creator<OtherFYInfo>() {
		@Override
		public OtherFYInfo createFromParcel(Parcel source) {
			return new OtherFYInfo(source);
		}

		@Override
		public OtherFYInfo[] newArray(int size) {
			return new OtherFYInfo[size];
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; inserting or moving a field
	 * in only one of the two methods shifts every later read onto the wrong value.
	 */
	protected OtherFYInfo(Parcel in) {
		this.id = in.readString();
		this.isSelected = in.readByte() != 0;
		this.type = in.readInt();
		this.chargeType = in.readString();
		this.typeName = in.readString();
		this.initialValue = in.readDouble();
		this.price = in.readDouble();
		this.chargeCycle = in.readString();
		this.chargeUnit = in.readString();
		this.chargeTerm = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
		dest.writeInt(this.type);
		dest.writeString(this.chargeType);
		dest.writeString(this.typeName);
		dest.writeDouble(this.initialValue);
		dest.writeDouble(this.price);
		dest.writeString(this.chargeCycle);
		dest.writeString(this.chargeUnit);
		dest.writeString(this.chargeTerm);
	}
}
