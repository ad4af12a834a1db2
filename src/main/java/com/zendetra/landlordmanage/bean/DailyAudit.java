/*
 * Gathers one daily inspection on the device before it is sent: the setters fill the house id, the
 * four check answers, the picked fire equipment, the position and the inspector, and the getters
 * read them back. Every field starts null, so anything never set stays null.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 日常检查记录. The four answers are YesNoEnums keys.
 */
public class DailyAudit implements Serializable {

    private static final long serialVersionUID = 1L;

    //出租房ID
    private String houseId;
    //房屋质量安全
    private String houseQuality;
    //消防安全
    private String security;
    //卫生情况
    private String hygiene;
    //信息登记情况
    private String informationRegister;
    //消防设施, the checked CommonSort ids each followed by ","
    private String firefighteEquipment;
    //纬度
    private String lat;
    //经度
    private String lng;
    //检查人组织ID
    private String addOrgId;
    //检查人ID
    private String addUser;

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getHouseQuality() {
        return houseQuality;
    }

    public void setHouseQuality(String houseQuality) {
        this.houseQuality = houseQuality;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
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

    public String getFirefighteEquipment() {
        return firefighteEquipment;
    }

    /**
     * Takes the ids already joined, e.g. picks 3 and 7 as "3,7,"; String.split(",") on that yields
     * two pieces because trailing empty strings are dropped.
     */
    public void setFirefighteEquipment(String firefighteEquipment) {
        this.firefighteEquipment = firefighteEquipment;
    }

    public String getLat() {
        return lat;
    }

    /**
     * The position stays text, so an unset one is null rather than 0.0, and no rounding happens
     * here.
     */
    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getAddOrgId() {
        return addOrgId;
    }

    public void setAddOrgId(String addOrgId) {
        this.addOrgId = addOrgId;
    }

    public String getAddUser() {
        return addUser;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }
}
