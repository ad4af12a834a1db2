/*
 * Holds one alarm record as plain String properties: device ids, status and type codes with their
 * display values, location, contact details, network address fields and the raw received data.
 * Each getter returns and each setter stores the value unchanged, with no validation, conversion
 * or default, so every field stays null until set. Being Serializable, an instance can go through
 * Java serialization as a single object.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure; adding,
 * removing or retyping a field makes instances serialized before the change fail to deserialize.
 */
public class CameraAlarmInfo implements Serializable{

	private String id;
	private String cameraInfoId;
	private String imei;
	private String status;
	private String type;
	private String address;
	private String addDate;
	/**
	 * This flag, like sucFlag and isUse, is a String rather than a boolean, so any test of it is a
	 * text comparison and null is a possible third state.
	 */
	private String isSendMobileMsg;
	private String remark;
	private String exampleId;
	private String houseId;
	private String infoRemark;
	private String orgName;
	/**
	 * Kept apart from status and type; setting one of a pair never updates the other.
	 */
	private String statusVal;
	private String typeVal;
	/**
	 * Coordinates are stored as text, so callers must parse them, and a null or non-numeric value
	 * fails at that parse rather than here.
	 */
	private String lng;
	private String lat;
	private String smokeType;
	private String name;
	private String mobile;
	private String sucFlag;
	private String smorkInfoId;
	private String ipAddress;
	private String socketAddress;
	/**
	 * Stored as one unparsed String; any splitting or decoding is left to the caller.
	 */
	private String receiveData;
	public String getSmorkInfoId() {
		return smorkInfoId;
	}
	public void setSmorkInfoId(String smorkInfoId) {
		this.smorkInfoId = smorkInfoId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getReceiveData() {
		return receiveData;
	}
	public void setReceiveData(String receiveData) {
		this.receiveData = receiveData;
	}
	public String getSocketAddress() {
		return socketAddress;
	}
	public void setSocketAddress(String socketAddress) {
		this.socketAddress = socketAddress;
	}
	/**
	 * Declared among the accessors, but it behaves like every other field; the port is kept as
	 * text, not as a number.
	 */
	private String port;
	
	
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	
	public String getSucFlag() {
		return sucFlag;
	}
	public void setSucFlag(String sucFlag) {
		this.sucFlag = sucFlag;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getSmokeType() {
		return smokeType;
	}
	public void setSmokeType(String smokeType) {
		this.smokeType = smokeType;
	}
	/**
	 * Like port, declared next to its own accessors rather than with the other fields.
	 */
	private String roomNum;
	public String getRoomNum() {
		return roomNum;
	}
	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}
	public String getExampleId() {
		return exampleId;
	}
	public void setExampleId(String exampleId) {
		this.exampleId = exampleId;
	}
	public String getHouseId() {
		return houseId;
	}
	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}
	public String getInfoRemark() {
		return infoRemark;
	}
	public void setInfoRemark(String infoRemark) {
		this.infoRemark = infoRemark;
	}
	public String getIsSendMobileMsg() {
		return isSendMobileMsg;
	}
	public void setIsSendMobileMsg(String isSendMobileMsg) {
		this.isSendMobileMsg = isSendMobileMsg;
	}
	public String getAddDate() {
		return addDate;
	}
	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}
	
	private String isUse;

	public String getIsUse() {
		return isUse;
	}
	public void setIsUse(String isUse) {
		this.isUse = isUse;
	}
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	public String getStatusVal() {
		return statusVal;
	}
	public void setStatusVal(String statusVal) {
		this.statusVal = statusVal;
	}
	public String getTypeVal() {
		return typeVal;
	}
	public void setTypeVal(String typeVal) {
		this.typeVal = typeVal;
	}
	public String getCameraInfoId() {
		return cameraInfoId;
	}
	public void setCameraInfoId(String cameraInfoId) {
		this.cameraInfoId = cameraInfoId;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * No equals or hashCode is defined, so two instances with the same id are still different keys
	 * in sets and maps.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	
	
}
