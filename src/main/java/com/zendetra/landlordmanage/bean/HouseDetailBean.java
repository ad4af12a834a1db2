/*
 * Holds one house record as plain mutable state. Every private field has a matching getter and
 * setter that reads or assigns it directly, with no checks, copies or derived values, so the calls
 * can come in any order. Most values, even counts, prices, dates and coordinates, are kept as
 * Strings, so parsing and format checks fall to whoever reads them. Four List fields nest related
 * beans: files, migrants, investigations and rooms. Implementing Serializable lets a whole record
 * travel through Java serialization. Implementing HouseListActivityAdapter.HouseListEntity lets
 * the same instance be passed wherever that adapter's entity type is expected.
 */
package com.zendetra.landlordmanage.bean;

import com.zendetra.landlordmanage.adapter.HouseListActivityAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * 房屋详细信息
 */
public class HouseDetailBean implements Serializable, HouseListActivityAdapter.HouseListEntity {
    /**
     * Deserialization compares this number with the one recorded in the stream. Because it stays
     * fixed, adding or removing fields still lets older streams load, with missing fields left at
     * their defaults. Changing the number makes those streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    //辅助信息
    private String isLedger;//是否纳管
    /**
     * Kept beside isLedger with no link between them; setting one never updates the other, and
     * nothing here derives the text from the flag.
     */
    private String ledgerVal;//纳管字符串
    /**
     * Held as text, not a number, so houses sorted on this field order as strings: "10" comes
     * before "9" because '1' sorts before '9'. Parse it before comparing.
     */
    private String distance;//距离
    private String croom;//剩余床位
    private String collectId;//采集主键
    /**
     * Null until setFileList is called. The setter keeps the caller's list object and the getter
     * hands that same object back, so a change made through either side shows in both.
     */
    private List<FileDetail> fileList;
    private String cjsj;//采集时间
    /**
     * Being an int, this reads 0 when never set, which looks the same as a real count of zero. The
     * String counts below read null instead.
     */
    private int allCheckinNum;//入住人数

    /**
     * Also an int, so it defaults to 0 and the setter accepts any value, negatives included.
     */
    private int rebtalHouseSize;
    /**
     * bedNum, checkInNum and rentBedNum are independent strings. Nothing checks that occupied or
     * rented beds stay within the maximum: checkInNum "5" with bedNum "4" is stored exactly as
     * given.
     */
    private String bedNum;//最大床位数
    private String checkInNum;//入住床位数
    private String rentBedNum;//出租床位数
    private String zxbz;
    /**
     * Differs from idcard only by letter case. getIdCard and getIdcard reach different fields, so
     * using the wrong accessor silently returns the other number.
     */
    private String idCard;//业主身份证号
    private String jwh;
    private String pcs;//责任派出所
    private String areaCode;//区域代码
    private String pcsName;
    private String isZero;
    /**
     * This flag, like the other is-prefixed fields, is text rather than boolean. Readers must
     * handle null and any value they do not expect, because the setter accepts anything.
     */
    private String isHaveChargeArea;//是否有有主要管地区
    private String rentStatus;//房屋出租状态
    private String galleryFul;//画廊式是否充满
    private String num;//楼栋编号

    /**
     * Stored independently of isDelete; setting either flag leaves the other unchanged.
     */
    private String isApplyDelete;
    private String deleteReasonName;
    private String applyDeleteTime;
    private String numUp;
    private String address;//房屋地址
    private String mobile;//联系电话
    private String mainPhoto;
    private String houseFire;  //消防通道
    private String fireFighteEquipment;  //室内消防设施
    private String houseStructure;  //房屋结构
    /**
     * The String floor and the int floorX are set separately, so floor "3" alongside floorX 0 is a
     * possible state.
     */
    private String floor;  //楼层
    private String security;  //安全
    private String houseQuality;  //房屋质量
    private String hygiene;  //卫生
    private String informationRegister;  //信息登记
    /**
     * Room data as one string, held apart from the rooms list; nothing here keeps the two
     * consistent.
     */
    private String roomarray;   //房间信息
    private String configurateOption;	//高配选项

    /**
     * See idCard above; only the case of one letter separates these two fields and their
     * accessors.
     */
    private String idcard;//采集人身份证号
    private String areaName;//区域名字
    /**
     * Area is text, so arithmetic on it needs parsing, and parsing null or non-numeric text throws
     * NumberFormatException.
     */
    private String area;//面积
    private String isrisk;
    private String isRiskName;
    private String isdangerous;
    private String buildType;
    private String qrcode;
    private String star;
    private String  isewm;//是否生成二维码
    private String isRegister;//是否实名登记
    private String  isDelete;
    private String ewmUrl;
    private String point;
    private String bindDate;
    /**
     * A second coordinate pair, separate from lat and lng. The class never copies one pair into
     * the other, so each reader must know which pair its source fills.
     */
    private String locationLat;
    private String locationLng;
    private String streetName;
    private String orgName;
    private String departmentCode;
    private String roomNum;
    private String top;
    private String topDate;
    /**
     * Unlike floor, this int defaults to 0 when the record never sets it.
     */
    private int floorX;
    private String colorLevelUpdateDate;

    //房屋采集信息
    private String qrCodeUrl;//二维码地址
    private String fireFighterUserId;
    private String reseauUserId;//网格员ID
    private String reseauName;//网格员用户名称
    private String reseauLeaderUserId;//	安管员Id
    private String reseauLeaderName;//安管员名称
    private String orgPid;
    private String fireFightName;

    /**
     * colorLevel and colorLevelVal are stored separately; a new score does not change the level,
     * or the other way round.
     */
    private String colorLevel;//房屋评分等级
    private String houseOwner;//房屋业主
    private String allPathAreaName;
    private String ownerId;//房屋业主ID
    private String addUser;//添加人
    private String addDate;//添加时间
    private String updateUser;//修改人
    private String lng;//经度
    private String lat;//纬度
    private String room;//房间
    private String fireFightColor;//消防靶点等级
    /**
     * Both rents are text, and nothing keeps price at or below maxprice. Compared as strings,
     * "800" sorts after "1200" because '8' is greater than '1'.
     */
    private String price;//租金（最低租金）
    private String maxprice;//租金（最高租金）
    private String addOrgCode;  //添加人组织code
    private String userType; //用户类型
    private String id;
    private String updateDate;
    /**
     * Serializing this bean also serializes every element of its four lists. ObjectOutputStream
     * throws NotSerializableException if it reaches an element or list object that is not
     * Serializable.
     */
    private List<MigrantBean> unrrmList;//暂住人口列表
    private String orgCode;
    private String fireFightPoint;
    private String houseType;
    private String houseAttr;
    private String isPartyMember;
    private String isPublic;
    private String isInfractBuild;
    private String houseId;
    private String ownerMobile;
    private String isapprove;
    private String archiveNumber;
    private String propertyOwner;//产权归属
    /**
     * Same reference semantics as fileList: it is null until set, and the stored list is shared
     * with the caller.
     */
    private List<InvestigationDetail> ffihList;
    private String colorLevelVal; // 房屋的分值
    /**
     * Kept as given by setRooms; it is separate from roomarray, roomNum and room, which are all
     * plain strings.
     */
    private List<RoomDetailBean> rooms;

    public String getPcsName() {
        return pcsName;
    }

    public void setPcsName(String pcsName) {
        this.pcsName = pcsName;
    }

    public String getZxbz() {
        return zxbz;
    }

    public void setZxbz(String zxbz) {
        this.zxbz = zxbz;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCroom() {
        return croom;
    }

    public void setCroom(String croom) {
        this.croom = croom;
    }

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public String getCjsj() {
        return cjsj;
    }

    public void setCjsj(String cjsj) {
        this.cjsj = cjsj;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this bean.
     */
    public List<MigrantBean> getUnrrmList() {
        return unrrmList;
    }

    public void setUnrrmList(List<MigrantBean> unrrmList) {
        this.unrrmList = unrrmList;
    }

    public String getPcs() {
        return pcs;
    }

    public void setPcs(String pcs) {
        this.pcs = pcs;
    }

    public String getJwh() {
        return jwh;
    }

    public void setJwh(String jwh) {
        this.jwh = jwh;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIsZero() {
        return isZero;
    }

    public void setIsZero(String isZero) {
        this.isZero = isZero;
    }

    /**
     * Returns null until a value is set. It is not computed from allCheckinNum or lgtCheckInNum.
     */
    public String getPeopelCheckinNum() {
        return peopelCheckinNum;
    }

    public void setPeopelCheckinNum(String peopelCheckinNum) {
        this.peopelCheckinNum = peopelCheckinNum;
    }

    /**
     * Declared among the methods, but the position of a field has no effect in Java; it is stored
     * and serialized like the fields above.
     */
    private String peopelCheckinNum;//租客入住人数

    public String getLgtCheckInNum() {
        return lgtCheckInNum;
    }

    public void setLgtCheckInNum(String lgtCheckInNum) {
        this.lgtCheckInNum = lgtCheckInNum;
    }

    /**
     * Independent of peopelCheckinNum and allCheckinNum. No code here adds the counts together or
     * checks them against each other.
     */
    private String lgtCheckInNum;//安管员入住人数

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getIsApplyDelete() {
        return isApplyDelete;
    }

    public void setIsApplyDelete(String isApplyDelete) {
        this.isApplyDelete = isApplyDelete;
    }

    public String getApplyDeleteTime() {
        return applyDeleteTime;
    }

    public void setApplyDeleteTime(String applyDeleteTime) {
        this.applyDeleteTime = applyDeleteTime;
    }

    public String getNumUp() {
        return numUp;
    }

    public void setNumUp(String numUp) {
        this.numUp = numUp;
    }

    public String getIsHaveChargeArea() {
        return isHaveChargeArea;
    }

    public void setIsHaveChargeArea(String isHaveChargeArea) {
        this.isHaveChargeArea = isHaveChargeArea;
    }

    public String getHouseAttr() {
        return houseAttr;
    }

    public void setHouseAttr(String houseAttr) {
        this.houseAttr = houseAttr;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getColorLevel() {
        return colorLevel;
    }

    public void setColorLevel(String colorLevel) {
        this.colorLevel = colorLevel;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getHouseOwner() {
        return houseOwner;
    }

    public void setHouseOwner(String houseOwner) {
        this.houseOwner = houseOwner;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getAllPathAreaName() {
        return allPathAreaName;
    }

    public void setAllPathAreaName(String allPathAreaName) {
        this.allPathAreaName = allPathAreaName;
    }

    public String getIsRiskName() {
        return isRiskName;
    }

    public void setIsRiskName(String isRiskName) {
        this.isRiskName = isRiskName;
    }

    public String getColorLevelVal() {
        return colorLevelVal;
    }

    public void setColorLevelVal(String colorLevelVal) {
        this.colorLevelVal = colorLevelVal;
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
    public String getUpdateUser() {
        // Only the updating user is kept as a field; updateDate is separate, and no setter stamps
        // a time by itself.
        return updateUser;
    }
    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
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
    public String getRoom() {
        return room;
    }
    public void setRoom(String room) {
        this.room = room;
    }
    public String getArea() {
        return area;
    }
    public void setArea(String area) {
        this.area = area;
    }
    public String getAddOrgCode() {
        return addOrgCode;
    }
    public void setAddOrgCode(String addOrgCode) {
        this.addOrgCode = addOrgCode;
    }
    public String getIsrisk() {
        return isrisk;
    }
    public void setIsrisk(String isrisk) {
        this.isrisk = isrisk;
    }
    public String getOwnerId() {
        return ownerId;
    }
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
    /**
     * The raw text is returned unparsed, null included. Format and rounding depend on whatever
     * filled the field.
     */
    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public String getMaxprice() {
        return maxprice;
    }
    public void setMaxprice(String maxprice) {
        this.maxprice = maxprice;
    }
    public String getIsPublic() {
        return isPublic;
    }
    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }
    public String getGalleryFul() {
        return galleryFul;
    }

    public void setGalleryFul(String galleryFul) {
        this.galleryFul = galleryFul;
    }
    public String getCheckInNum() {
        return checkInNum;
    }
    public void setCheckInNum(String checkInNum) {
        this.checkInNum = checkInNum;
    }
    /**
     * Returns null when the record came without rooms, so callers that loop over it need a null
     * check first.
     */
    public List<RoomDetailBean> getRooms() {
        return rooms;
    }
    public void setRooms(List<RoomDetailBean> rooms) {
        this.rooms = rooms;
    }
    public String getHouseFire() {
        return houseFire;
    }
    public void setHouseFire(String houseFire) {
        this.houseFire = houseFire;
    }
    public String getFireFighteEquipment() {
        return fireFighteEquipment;
    }
    public void setFireFighteEquipment(String fireFighteEquipment) {
        this.fireFighteEquipment = fireFighteEquipment;
    }
    public String getHouseStructure() {
        return houseStructure;
    }
    public void setHouseStructure(String houseStructure) {
        this.houseStructure = houseStructure;
    }
    public String getFloor() {
        return floor;
    }
    public void setFloor(String floor) {
        this.floor = floor;
    }
    public String getSecurity() {
        return security;
    }
    public void setSecurity(String security) {
        this.security = security;
    }
    public String getHouseQuality() {
        return houseQuality;
    }
    public void setHouseQuality(String houseQuality) {
        this.houseQuality = houseQuality;
    }
    public String getHygiene() {
        return hygiene;
    }
    public void setHygiene(String hygiene) {
        this.hygiene = hygiene;
    }
    public String getInformationRegister() {
        return informationRegister;
    }
    public void setInformationRegister(String informationRegister) {
        this.informationRegister = informationRegister;
    }
    public String getRoomarray() {
        return roomarray;
    }
    public void setRoomarray(String roomarray) {
        this.roomarray = roomarray;
    }
    public String getConfigurateOption() {
        return configurateOption;
    }
    public void setConfigurateOption(String configurateOption) {
        this.configurateOption = configurateOption;
    }
    /**
     * The lowercase twin of getIdCard; check the case before calling.
     */
    public String getIdcard() {
        return idcard;
    }
    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }
    public String getQrCodeUrl() {
        return qrCodeUrl;
    }
    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }
    public String getFireFighterUserId() {
        return fireFighterUserId;
    }
    public void setFireFighterUserId(String fireFighterUserId) {
        this.fireFighterUserId = fireFighterUserId;
    }

    public String getIsewm() {
        return isewm;
    }

    public void setIsewm(String isewm) {
        this.isewm = isewm;
    }

    public List<FileDetail> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileDetail> fileList) {
        this.fileList = fileList;
    }

    public String getQrcode() {
        return qrcode;
    }
    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getBindDate() {
        return bindDate;
    }
    public void setBindDate(String bindDate) {
        this.bindDate = bindDate;
    }
    public String getIsdangerous() {
        return isdangerous;
    }
    public void setIsdangerous(String isdangerous) {
        this.isdangerous = isdangerous;
    }
    public String getIsapprove() {
        return isapprove;
    }
    public void setIsapprove(String isapprove) {
        this.isapprove = isapprove;
    }
    /**
     * Returns only the location pair, never lat; the two pairs can disagree.
     */
    public String getLocationLat() {
        return locationLat;
    }
    public void setLocationLat(String locationLat) {
        this.locationLat = locationLat;
    }
    public String getLocationLng() {
        return locationLng;
    }
    public void setLocationLng(String locationLng) {
        this.locationLng = locationLng;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getDepartmentCode() {
        return departmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public String getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(String isRegister) {
        this.isRegister = isRegister;
    }

    public String getOwnerMobile() {
        return ownerMobile;
    }

    public void setOwnerMobile(String ownerMobile) {
        this.ownerMobile = ownerMobile;
    }

    public List<InvestigationDetail> getFfihList() {
        return ffihList;
    }
    /**
     * The list is stored as given, with no copy, so later changes to it by the caller show up
     * here.
     */
    public void setFfihList(List<InvestigationDetail> ffihList) {
        this.ffihList = ffihList;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getBedNum() {
        return bedNum;
    }

    public void setBedNum(String bedNum) {
        this.bedNum = bedNum;
    }

    public String getRentBedNum() {
        return rentBedNum;
    }

    public void setRentBedNum(String rentBedNum) {
        this.rentBedNum = rentBedNum;
    }

    public String getBuildType() {
        return buildType;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }


    public String getIsPartyMember() {
        return isPartyMember;
    }


    public void setIsPartyMember(String isPartyMember) {
        this.isPartyMember = isPartyMember;
    }

    public String getIsInfractBuild() {
        return isInfractBuild;
    }


    public void setIsInfractBuild(String isInfractBuild) {
        this.isInfractBuild = isInfractBuild;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getArchiveNumber() {
        return archiveNumber;
    }

    public void setArchiveNumber(String archiveNumber) {
        this.archiveNumber = archiveNumber;
    }

    public int getRebtalHouseSize() {
        return rebtalHouseSize;
    }

    /**
     * Accepts any int, including negatives.
     */
    public void setRebtalHouseSize(int rebtalHouseSize) {
        this.rebtalHouseSize = rebtalHouseSize;
    }

    public String getPropertyOwner() {
        return propertyOwner;
    }

    public void setPropertyOwner(String propertyOwner) {
        this.propertyOwner = propertyOwner;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getTopDate() {
        return topDate;
    }

    public void setTopDate(String topDate) {
        this.topDate = topDate;
    }

    public int getFloorX() {
        return floorX;
    }

    /**
     * Any int is stored as given; this never updates the String floor.
     */
    public void setFloorX(int floorX) {
        this.floorX = floorX;
    }

    public String getColorLevelUpdateDate() {
        return colorLevelUpdateDate;
    }

    public void setColorLevelUpdateDate(String colorLevelUpdateDate) {
        this.colorLevelUpdateDate = colorLevelUpdateDate;
    }
    public String getRentStatus() {
        return rentStatus;
    }

    public void setRentStatus(String rentStatus) {
        this.rentStatus = rentStatus;
    }

    public String getFireFightColor() {
        return fireFightColor;
    }

    public void setFireFightColor(String fireFightColor) {
        this.fireFightColor = fireFightColor;
    }

    public String getFireFightPoint() {
        return fireFightPoint;
    }

    public void setFireFightPoint(String fireFightPoint) {
        this.fireFightPoint = fireFightPoint;
    }

    /**
     * Text flag with no set of allowed values enforced; it is independent of isApplyDelete and
     * deleteReasonName.
     */
    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getHouseType() {
        return houseType;
    }

    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    public String getIsLedger() {
        return isLedger;
    }

    public void setIsLedger(String isLedger) {
        this.isLedger = isLedger;
    }

    public int getAllCheckinNum() {
        return allCheckinNum;
    }

    /**
     * Plain assignment; it does not update peopelCheckinNum or lgtCheckInNum.
     */
    public void setAllCheckinNum(int allCheckinNum) {
        this.allCheckinNum = allCheckinNum;
    }

    public String getLedgerVal() {
        return ledgerVal;
    }

    public void setLedgerVal(String ledgerVal) {
        this.ledgerVal = ledgerVal;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public String getReseauUserId() {
        return reseauUserId;
    }

    public void setReseauUserId(String reseauUserId) {
        this.reseauUserId = reseauUserId;
    }

    public String getReseauName() {
        return reseauName;
    }

    public void setReseauName(String reseauName) {
        this.reseauName = reseauName;
    }

    public String getReseauLeaderUserId() {
        return reseauLeaderUserId;
    }

    public void setReseauLeaderUserId(String reseauLeaderUserId) {
        this.reseauLeaderUserId = reseauLeaderUserId;
    }

    public String getReseauLeaderName() {
        return reseauLeaderName;
    }

    public void setReseauLeaderName(String reseauLeaderName) {
        this.reseauLeaderName = reseauLeaderName;
    }

    public String getFireFightName() {
        return fireFightName;
    }

    public void setFireFightName(String fireFightName) {
        this.fireFightName = fireFightName;
    }

    public String getOrgPid() {
        return orgPid;
    }

    public void setOrgPid(String orgPid) {
        this.orgPid = orgPid;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getDeleteReasonName() {
        return deleteReasonName;
    }

    public void setDeleteReasonName(String deleteReasonName) {
        this.deleteReasonName = deleteReasonName;
    }

    /**
     * ewmUrl, qrCodeUrl and qrcode are three separate strings, and each setter touches only its
     * own field.
     */
    public String getEwmUrl() {
        return ewmUrl;
    }

    public void setEwmUrl(String ewmUrl) {
        this.ewmUrl = ewmUrl;
    }
}
