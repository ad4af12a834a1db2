/*
 * Carries the details of one room in a house: number, size, fit-out, lease and rent, coordinates,
 * access-control code fields, check-in counts and attached photos and files. It is a Serializable
 * data holder whose accessors store and return values directly, apart from the Integer
 * setRoomCheckInNum overload, which writes a different field. Several numbers are boxed Integer
 * and may be null, while roomCheckInNum is a primitive int that starts at 0.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;
import java.util.List;

public class RoomDetailBean implements Serializable {
	/**
	 * Java serialization compares this value between the writer and the reader; if it differs,
	 * reading a stored room fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String roomNum;// '房号',
	private String houseId;// '关联房屋id',
	private String isDelete;// '房间是否删除: false 正常 ,true-删除',
	private String addUser;// '创建人',
	private String addDate;// '创建时间',
	private String addOrgCode;// '添加增加组织code'
	private String isCheck;
	private String roomGalleryFul;
	private String isCheckName;
	/**
	 * roomSize, peopelCheckinNum and price are boxed and start null; unboxing any of them into an
	 * int before it is set throws NullPointerException.
	 */
	private Integer roomSize;// 房屋面积
	private String decoration;// 装修情况
	private String configuration;// 配备设施
	private String leaseType;// 租赁性质
	private String configurateOption;// 配置详情
	private String lng;// '经度',
	private String lat;// '纬度',
	private String updateUser;// '更新人',
	private String updateDate;// '更新时间',
	private String isLgtGenerate;// '是否生成门禁',
	private String ewm;// 二维码编号,
	private String ewmUrl;// '门禁二维码',
	private String bindId;
	private String bindDate;
	private Integer peopelCheckinNum;// 已入住人数
	private Integer price;// 租金
	private String name;
	private String address;
	/**
	 * fileList and photoList are separate lists stored by reference and are null until their
	 * setters run.
	 */
	private List<FileDetail> fileList;
	private List<FileDetail> photoList;
	/**
	 * Kept apart from lng and lat above; setting one coordinate pair never updates the other.
	 */
	private String loctionLng;// 定位经度
	private String loctionLat;// 定位纬度
	/**
	 * A second check-in count beside peopelCheckinNum; nothing keeps the two in step.
	 */
	private int roomCheckInNum;// 已入住人数
	private String mainPhotoFileId;
	private String mainPhoto;
	private String macNum;// 是否录入mac地址

	public String getMacNum() {
		return macNum;
	}

	public void setMacNum(String macNum) {
		this.macNum = macNum;
	}

	public Integer getPeopelCheckinNum() {
		return peopelCheckinNum;
	}

	public void setPeopelCheckinNum(Integer peopelCheckinNum) {
		this.peopelCheckinNum = peopelCheckinNum;
	}

	public List<FileDetail> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<FileDetail> photoList) {
		this.photoList = photoList;
	}

	public String getLoctionLng() {
		return loctionLng;
	}

	public void setLoctionLng(String loctionLng) {
		this.loctionLng = loctionLng;
	}

	public String getLoctionLat() {
		return loctionLat;
	}

	public void setLoctionLat(String loctionLat) {
		this.loctionLat = loctionLat;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddUser() {
		return addUser;
	}

	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getRoomNum() {
		return roomNum;
	}

	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public String getAddOrgCode() {
		return addOrgCode;
	}

	public void setAddOrgCode(String addOrgCode) {
		this.addOrgCode = addOrgCode;
	}

	public String getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}

	public String getRoomGalleryFul() {
		return roomGalleryFul;
	}

	public void setRoomGalleryFul(String roomGalleryFul) {
		this.roomGalleryFul = roomGalleryFul;
	}

	/**
	 * This Integer overload writes peopelCheckinNum, not roomCheckInNum. Java picks the overload
	 * by argument type: an int 2 goes to the primitive overload, and getRoomCheckInNum then
	 * returns 2. An Integer object holding 2 (or a null) lands here, so getPeopelCheckinNum
	 * returns 2 and getRoomCheckInNum is unchanged.
	 */
	public void setRoomCheckInNum(Integer roomCheckInNum) {
		this.peopelCheckinNum = roomCheckInNum;
	}

	public String getIsCheckName() {
		return isCheckName;
	}

	public void setIsCheckName(String isCheckName) {
		this.isCheckName = isCheckName;
	}

	public Integer getRoomSize() {
		return roomSize;
	}

	public void setRoomSize(Integer roomSize) {
		this.roomSize = roomSize;
	}

	public String getDecoration() {
		return decoration;
	}

	public void setDecoration(String decoration) {
		this.decoration = decoration;
	}

	public String getConfiguration() {
		return configuration;
	}

	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}

	public String getLeaseType() {
		return leaseType;
	}

	public void setLeaseType(String leaseType) {
		this.leaseType = leaseType;
	}

	public String getHouseId() {
		return houseId;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public List<FileDetail> getFileList() {
		return fileList;
	}

	public void setFileList(List<FileDetail> fileList) {
		this.fileList = fileList;
	}

	public String getConfigurateOption() {
		return configurateOption;
	}

	public void setConfigurateOption(String configurateOption) {
		this.configurateOption = configurateOption;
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

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public String getIsLgtGenerate() {
		return isLgtGenerate;
	}

	public void setIsLgtGenerate(String isLgtGenerate) {
		this.isLgtGenerate = isLgtGenerate;
	}

	public String getEwm() {
		return ewm;
	}

	public void setEwm(String ewm) {
		this.ewm = ewm;
	}

	public String getEwmUrl() {
		return ewmUrl;
	}

	public void setEwmUrl(String ewmUrl) {
		this.ewmUrl = ewmUrl;
	}

	public String getBindId() {
		return bindId;
	}

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}

	public String getBindDate() {
		return bindDate;
	}

	public void setBindDate(String bindDate) {
		this.bindDate = bindDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public int getRoomCheckInNum() {
		return roomCheckInNum;
	}

	/**
	 * This primitive overload is chosen for int arguments and is the only setter that changes
	 * roomCheckInNum.
	 */
	public void setRoomCheckInNum(int roomCheckInNum) {
		this.roomCheckInNum = roomCheckInNum;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public String getMainPhotoFileId() {
		return mainPhotoFileId;
	}

	public void setMainPhotoFileId(String mainPhotoFileId) {
		this.mainPhotoFileId = mainPhotoFileId;
	}

	public String getMainPhoto() {
		return mainPhoto;
	}

	public void setMainPhoto(String mainPhoto) {
		this.mainPhoto = mainPhoto;
	}
}
