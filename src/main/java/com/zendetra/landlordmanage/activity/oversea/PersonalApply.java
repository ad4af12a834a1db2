/*
 * Holds one application record as a flat set of nullable String properties that Gson can fill
 * from, or write to, a JSON object, and that Java serialization can carry as a whole. Each field
 * is reached through a plain getter and setter pair. Three public fields can also be assigned
 * directly. No method validates, converts or derives any value. Where a field carries
 * @SerializedName, the JSON key differs from the Java name only in letter case, so JSON uses the
 * annotated spelling while code uses the getter spelling. toString renders most of the fields as
 * one line of text.
 */
package com.zendetra.landlordmanage.activity.oversea;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implementing Serializable is enough for Java serialization here because every instance field is
 * a String. Adding a field of a non-serializable type would make writing an instance throw
 * NotSerializableException.
 */
public class PersonalApply implements Serializable{

    /**
     * Fixed stream version: an object written under one value fails to deserialize with
     * InvalidClassException when the class declares another, so changing it makes previously
     * serialized instances unreadable. Being static, it is skipped by Gson and never appears in
     * JSON.
     */
    private static final long serialVersionUID = 1L;
    private String houseId;
    private String roomId;
    /**
     * The capital first letter is part of the JSON key: with the default policy this field pairs
     * with "Tblno", while the accessors are getTblno and setTblno.
     */
    private String Tblno;
    private String userGuid;
    private String stationId;
    private String Address ;
    private String AppTel  ;
    /**
     * Birthday, and dates such as EntrDate and PreleavDate below, are stored as unparsed Strings;
     * no format is checked, so whatever text the JSON holds is kept as is.
     */
    private String Birthday;
    /**
     * The annotation makes Gson use "CCountry" for both reading and writing, so the field name
     * Ccountry plays no part in JSON. Renaming the field leaves parsing unchanged, but editing the
     * annotation string changes which key is read. A payload with the key "Ccountry" would be left
     * unread.
     */
    @SerializedName("CCountry")
    private String Ccountry;
    /**
     * Cdelaresn and CDelarensn are two separate fields with separate keys and accessors. Writing
     * one leaves the other unchanged, and toString prints both.
     */
    private String Cdelaresn;
    private String CDelarensn;
    private String CEntrPort;
    private String CFromPlace;
    @SerializedName("Chnname")
    private String ChnName;
    private String Country;
    private String CPassType;
    @SerializedName("CSex")
    private String Csex;
    /**
     * CTopLace and CToPlace likewise differ only in letter case and are held, read and printed
     * independently, each under its own exact JSON key.
     */
    private String CTopLace;
    private String CToPlace;
    @SerializedName("CVisaType")
    private String Cvisatype;
    /**
     * Delaresn is distinct from the public Delarensn declared further down; both are serialized
     * and both are printed.
     */
    private String Delaresn;
    @SerializedName("DelaVali")
    private String Delavali;
    @SerializedName("EmergencyLinkman")
    private String EmergencyLinkMan;
    private String EmergencyTel;
    @SerializedName("EnGivename")
    private String EnGiveName;
    @SerializedName("EnSurname")
    private String EnsurName;
    private String EntrDate;
    @SerializedName("EntrPort")
    private String EntrpOrt;
    /**
     * FreomPlace and FromPlace are independent fields with the JSON keys "FreomPlace" and
     * "FromPlace". A value sent under one key never appears through the other getter.
     */
    private String FreomPlace;
    private String FromPlace;
    /**
     * Each annotated H-prefixed field follows the same pattern as CCountry: the annotation's
     * spelling, such as "HCCountry", is the JSON key, and the accessor uses the field spelling,
     * here getHccountry.
     */
    @SerializedName("HCCountry")
    private String Hccountry;
    @SerializedName("HCFamiType")
    private String Hcfamitype;
    @SerializedName("HChnname")
    private String HchnName;
    @SerializedName("HCountry")
    private String Hcountry;
    @SerializedName("HCPassType")
    private String HcPassType;
    @SerializedName("HCSex")
    private String Hcsex;
    @SerializedName("HEnGivename")
    private String HenGiveName;
    @SerializedName("HEnSurname")
    private String HenSurName;
    @SerializedName("HFamiType")
    private String Hfamitype;
    /**
     * These three carry no annotation, so their JSON keys are exactly "HIdNo", "HPassNo" and
     * "HPassType".
     */
    private String HIdNo;
    private String HPassNo;
    private String HPassType;
    @SerializedName("HSex")
    private String Hsex;
    /**
     * From PassNo through PreleavDate no field is annotated, so each key matches the Java spelling
     * exactly, for example "Passvali" and "PersonTypeName".
     */
    private String PassNo;
    private String PassType;
    private String Passvali;
    private String PersonKind;
    private String PersonType;
    private String PersonTypeName;
    private String PreleavDate;
    @SerializedName("ReceUnit")
    private String Receunit;
    private String Remark;
    @SerializedName("ResiDate")
    private String ResIdate;
    private String Sex;
    @SerializedName("SignVali")
    private String Signvali;
    /**
     * TopLace here and the public ToPlace further down are separate values, each under its own
     * JSON key.
     */
    private String TopLace;
    private String VisaNo;
    @SerializedName("VisaType")
    private String Visatype;

    /**
     * Photo fields are plain Strings like the rest; nothing here limits their length, and toString
     * prints whatever they hold.
     */
    private String BadgePhoto;
    private String PassPhoto;
    private String SignPhoto;
    private String SubStation;
    private String CSubStation;
    private String Applname;

    /**
     * CRPoliceStation, RPoliceStation and PoliceStation below are three independent fields, each
     * with its own key, accessors and toString entry.
     */
    private String CRPoliceStation;
    private String RPoliceStation;


    /**
     * orgName, orgCode and stationName, like Photo, FdHeadPhoto and FdsfzPhoto below, are included
     * by Gson and by Java serialization but are left out of toString, so a printed instance does
     * not show them.
     */
    private String orgName;
    private String orgCode;
    private String stationName;

    private String Photo;
    private String FdHeadPhoto;
    private String FdsfzPhoto;

    private String PoliceStation;

    /**
     * Accessors only copy references. Gson fills and reads fields by reflection rather than
     * through these methods, so logic added to a getter or setter will not run when an instance is
     * built from JSON or written back to it.
     */
    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getPhoto() {
        return Photo;
    }

    /**
     * The parameter spelling differs from the field only in case, so the bare assignment targets
     * the field. Where a parameter has the field's exact name, as in setCEntrPort, the this.
     * prefix is what keeps it from assigning the parameter to itself.
     */
    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getFdHeadPhoto() {
        return FdHeadPhoto;
    }

    public void setFdHeadPhoto(String fdHeadPhoto) {
        FdHeadPhoto = fdHeadPhoto;
    }

    public String getFdsfzPhoto() {
        return FdsfzPhoto;
    }

    public void setFdsfzPhoto(String fdsfzPhoto) {
        FdsfzPhoto = fdsfzPhoto;
    }

    public String getPoliceStation() {
        return PoliceStation;
    }

    public void setPoliceStation(String policeStation) {
        PoliceStation = policeStation;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }


    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getAppTel() {
        return AppTel;
    }

    public void setAppTel(String appTel) {
        AppTel = appTel;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    /**
     * Returns what Gson read from the "CCountry" key, or null when that key was absent or null in
     * the JSON, since no initializer gives the field another default.
     */
    public String getCcountry() {
        return Ccountry;
    }

    public void setCcountry(String ccountry) {
        Ccountry = ccountry;
    }

    public String getCdelaresn() {
        return Cdelaresn;
    }

    public void setCdelaresn(String cdelaresn) {
        Cdelaresn = cdelaresn;
    }

    public String getCEntrPort() {
        return CEntrPort;
    }

    public void setCEntrPort(String CEntrPort) {
        this.CEntrPort = CEntrPort;
    }

    public String getCFromPlace() {
        return CFromPlace;
    }

    public void setCFromPlace(String CFromPlace) {
        this.CFromPlace = CFromPlace;
    }

    public String getChnName() {
        return ChnName;
    }

    public void setChnName(String chnName) {
        ChnName = chnName;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getCPassType() {
        return CPassType;
    }

    public void setCPassType(String CPassType) {
        this.CPassType = CPassType;
    }

    public String getCsex() {
        return Csex;
    }

    public void setCsex(String csex) {
        Csex = csex;
    }

    public String getCTopLace() {
        return CTopLace;
    }

    public void setCTopLace(String CTopLace) {
        this.CTopLace = CTopLace;
    }

    public String getCvisatype() {
        return Cvisatype;
    }

    public void setCvisatype(String cvisatype) {
        Cvisatype = cvisatype;
    }

    public String getDelaresn() {
        return Delaresn;
    }

    public void setDelaresn(String delaresn) {
        Delaresn = delaresn;
    }

    public String getDelavali() {
        return Delavali;
    }

    public void setDelavali(String delavali) {
        Delavali = delavali;
    }

    public String getEmergencyLinkMan() {
        return EmergencyLinkMan;
    }

    public void setEmergencyLinkMan(String emergencyLinkMan) {
        EmergencyLinkMan = emergencyLinkMan;
    }

    public String getEmergencyTel() {
        return EmergencyTel;
    }

    public void setEmergencyTel(String emergencyTel) {
        EmergencyTel = emergencyTel;
    }

    public String getEnGiveName() {
        return EnGiveName;
    }

    public void setEnGiveName(String enGiveName) {
        EnGiveName = enGiveName;
    }

    public String getEnsurName() {
        return EnsurName;
    }

    public void setEnsurName(String ensurName) {
        EnsurName = ensurName;
    }

    public String getEntrDate() {
        return EntrDate;
    }

    public void setEntrDate(String entrDate) {
        EntrDate = entrDate;
    }

    /**
     * Backed by the "EntrPort" key, while CEntrPort above is an unannotated field under
     * "CEntrPort"; the two never share a value.
     */
    public String getEntrpOrt() {
        return EntrpOrt;
    }

    public void setEntrpOrt(String entrpOrt) {
        EntrpOrt = entrpOrt;
    }

    public String getFromPlace() {
        return FromPlace;
    }

    public void setFromPlace(String fromPlace) {
        FromPlace = fromPlace;
    }

    public String getHccountry() {
        return Hccountry;
    }

    public void setHccountry(String hccountry) {
        Hccountry = hccountry;
    }

    public String getHcfamitype() {
        return Hcfamitype;
    }

    public void setHcfamitype(String hcfamitype) {
        Hcfamitype = hcfamitype;
    }

    public String getHchnName() {
        return HchnName;
    }

    public void setHchnName(String hchnName) {
        HchnName = hchnName;
    }

    public String getHcountry() {
        return Hcountry;
    }

    public void setHcountry(String hcountry) {
        Hcountry = hcountry;
    }

    public String getHcPassType() {
        return HcPassType;
    }

    public void setHcPassType(String hcPassType) {
        HcPassType = hcPassType;
    }

    public String getHcsex() {
        return Hcsex;
    }

    public void setHcsex(String hcsex) {
        Hcsex = hcsex;
    }

    public String getHenGiveName() {
        return HenGiveName;
    }

    public void setHenGiveName(String henGiveName) {
        HenGiveName = henGiveName;
    }

    public String getHenSurName() {
        return HenSurName;
    }

    public void setHenSurName(String henSurName) {
        HenSurName = henSurName;
    }

    public String getHfamitype() {
        return Hfamitype;
    }

    public void setHfamitype(String hfamitype) {
        Hfamitype = hfamitype;
    }

    /**
     * The parameter shares the field's name, so this.HIdNo is required for the assignment to reach
     * the field.
     */
    public String getHIdNo() {
        return HIdNo;
    }

    public void setHIdNo(String HIdNo) {
        this.HIdNo = HIdNo;
    }

    public String getHPassNo() {
        return HPassNo;
    }

    public void setHPassNo(String HPassNo) {
        this.HPassNo = HPassNo;
    }

    public String getHPassType() {
        return HPassType;
    }

    public void setHPassType(String HPassType) {
        this.HPassType = HPassType;
    }

    public String getHsex() {
        return Hsex;
    }

    public void setHsex(String hsex) {
        Hsex = hsex;
    }

    public String getPassNo() {
        return PassNo;
    }

    public void setPassNo(String passNo) {
        PassNo = passNo;
    }

    public String getPassType() {
        return PassType;
    }

    public void setPassType(String passType) {
        PassType = passType;
    }

    public String getPassvali() {
        return Passvali;
    }

    public void setPassvali(String passvali) {
        Passvali = passvali;
    }

    public String getPersonKind() {
        return PersonKind;
    }

    public void setPersonKind(String personKind) {
        PersonKind = personKind;
    }

    public String getPersonType() {
        return PersonType;
    }

    public void setPersonType(String personType) {
        PersonType = personType;
    }

    public String getPreleavDate() {
        return PreleavDate;
    }

    public void setPreleavDate(String preleavDate) {
        PreleavDate = preleavDate;
    }

    public String getReceunit() {
        return Receunit;
    }

    public void setReceunit(String receunit) {
        Receunit = receunit;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getResIdate() {
        return ResIdate;
    }

    public void setResIdate(String resIdate) {
        ResIdate = resIdate;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getSignvali() {
        return Signvali;
    }

    public void setSignvali(String signvali) {
        Signvali = signvali;
    }

    public String getTopLace() {
        return TopLace;
    }

    public void setTopLace(String topLace) {
        TopLace = topLace;
    }

    public String getVisaNo() {
        return VisaNo;
    }

    public void setVisaNo(String visaNo) {
        VisaNo = visaNo;
    }

    public String getVisatype() {
        return Visatype;
    }

    public void setVisatype(String visatype) {
        Visatype = visatype;
    }

    public String getBadgePhoto() {
        return BadgePhoto;
    }

    public void setBadgePhoto(String badgePhoto) {
        BadgePhoto = badgePhoto;
    }

    public String getPassPhoto() {
        return PassPhoto;
    }

    public void setPassPhoto(String passPhoto) {
        PassPhoto = passPhoto;
    }

    public String getSignPhoto() {
        return SignPhoto;
    }

    public void setSignPhoto(String signPhoto) {
        SignPhoto = signPhoto;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getSubStation() {
        return SubStation;
    }

    public void setSubStation(String subStation) {
        SubStation = subStation;
    }

    public String getCSubStation() {
        return CSubStation;
    }

    public void setCSubStation(String CSubStation) {
        this.CSubStation = CSubStation;
    }

    public String getApplname() {
        return Applname;
    }

    public void setApplname(String applname) {
        Applname = applname;
    }

    public String getCRPoliceStation() {
        return CRPoliceStation;
    }

    public void setCRPoliceStation(String CRPoliceStation) {
        this.CRPoliceStation = CRPoliceStation;
    }

    public String getRPoliceStation() {
        return RPoliceStation;
    }

    public void setRPoliceStation(String RPoliceStation) {
        this.RPoliceStation = RPoliceStation;
    }

    public String getTblno() {
        return Tblno;
    }

    public void setTblno(String tblno) {
        Tblno = tblno;
    }

    public String getPersonTypeName() {
        return PersonTypeName;
    }

    public void setPersonTypeName(String personTypeName) {
        PersonTypeName = personTypeName;
    }

    public String getFreomPlace() {
        return FreomPlace;
    }

    public void setFreomPlace(String freomPlace) {
        FreomPlace = freomPlace;
    }

    /**
     * Public, so besides setDelarensn any caller can assign it directly. Gson and Java
     * serialization treat it like the private fields, and its position after the methods has no
     * effect on JSON key matching.
     */
    public String Delarensn;

    public String getDelarensn() {
        return Delarensn;
    }

    public void setDelarensn(String delarensn) {
        Delarensn = delarensn;
    }

    public String getCDelarensn() {
        return CDelarensn;
    }

    public void setCDelarensn(String CDelarensn) {
        this.CDelarensn = CDelarensn;
    }

    public String getCToPlace() {
        return CToPlace;
    }

    public void setCToPlace(String CToPlace) {
        this.CToPlace = CToPlace;
    }

    /**
     * UnitNo is also public and may be changed without the setter; it is included in both
     * serialized forms and in toString.
     */
    public String UnitNo;

    public String getUnitNo() {
        return UnitNo;
    }

    public void setUnitNo(String unitNo) {
        UnitNo = unitNo;
    }

    /**
     * ToPlace, the third public field, is separate from TopLace and CToPlace, and setting it does
     * not touch either.
     */
    public String ToPlace;

    public String getToPlace() {
        return ToPlace;
    }

    public void setToPlace(String toPlace) {
        ToPlace = toPlace;
    }

    /**
     * Concatenates fields as name='value' pairs in a fixed order. A null field prints as the text
     * null inside quotes, so an instance with houseId "H1" and roomId unset begins
     * PersonalApply{houseId='H1', roomId='null', and so on.
     */
    @Override
    public String toString() {
        // The labels are written out by hand rather than taken from the fields, so a renamed or
        // newly added field has to be added to this expression separately to appear in the output.
        return "PersonalApply{" +
                "houseId='" + houseId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", Tblno='" + Tblno + '\'' +
                ", userGuid='" + userGuid + '\'' +
                ", stationId='" + stationId + '\'' +
                ", Address='" + Address + '\'' +
                ", AppTel='" + AppTel + '\'' +
                ", Birthday='" + Birthday + '\'' +
                ", Ccountry='" + Ccountry + '\'' +
                ", Cdelaresn='" + Cdelaresn + '\'' +
                ", CDelarensn='" + CDelarensn + '\'' +
                ", CEntrPort='" + CEntrPort + '\'' +
                ", CFromPlace='" + CFromPlace + '\'' +
                ", ChnName='" + ChnName + '\'' +
                ", Country='" + Country + '\'' +
                ", CPassType='" + CPassType + '\'' +
                ", Csex='" + Csex + '\'' +
                ", CTopLace='" + CTopLace + '\'' +
                ", CToPlace='" + CToPlace + '\'' +
                ", Cvisatype='" + Cvisatype + '\'' +
                ", Delaresn='" + Delaresn + '\'' +
                ", Delavali='" + Delavali + '\'' +
                ", EmergencyLinkMan='" + EmergencyLinkMan + '\'' +
                ", EmergencyTel='" + EmergencyTel + '\'' +
                ", EnGiveName='" + EnGiveName + '\'' +
                ", EnsurName='" + EnsurName + '\'' +
                ", EntrDate='" + EntrDate + '\'' +
                ", EntrpOrt='" + EntrpOrt + '\'' +
                ", FreomPlace='" + FreomPlace + '\'' +
                ", FromPlace='" + FromPlace + '\'' +
                ", Hccountry='" + Hccountry + '\'' +
                ", Hcfamitype='" + Hcfamitype + '\'' +
                ", HchnName='" + HchnName + '\'' +
                ", Hcountry='" + Hcountry + '\'' +
                ", HcPassType='" + HcPassType + '\'' +
                ", Hcsex='" + Hcsex + '\'' +
                ", HenGiveName='" + HenGiveName + '\'' +
                ", HenSurName='" + HenSurName + '\'' +
                ", Hfamitype='" + Hfamitype + '\'' +
                ", HIdNo='" + HIdNo + '\'' +
                ", HPassNo='" + HPassNo + '\'' +
                ", HPassType='" + HPassType + '\'' +
                ", Hsex='" + Hsex + '\'' +
                ", PassNo='" + PassNo + '\'' +
                ", PassType='" + PassType + '\'' +
                ", Passvali='" + Passvali + '\'' +
                ", PersonKind='" + PersonKind + '\'' +
                ", PersonType='" + PersonType + '\'' +
                ", PersonTypeName='" + PersonTypeName + '\'' +
                ", PreleavDate='" + PreleavDate + '\'' +
                ", Receunit='" + Receunit + '\'' +
                ", Remark='" + Remark + '\'' +
                ", ResIdate='" + ResIdate + '\'' +
                ", Sex='" + Sex + '\'' +
                ", Signvali='" + Signvali + '\'' +
                ", TopLace='" + TopLace + '\'' +
                ", VisaNo='" + VisaNo + '\'' +
                ", Visatype='" + Visatype + '\'' +
                ", BadgePhoto='" + BadgePhoto + '\'' +
                ", PassPhoto='" + PassPhoto + '\'' +
                ", SignPhoto='" + SignPhoto + '\'' +
                ", SubStation='" + SubStation + '\'' +
                ", CSubStation='" + CSubStation + '\'' +
                ", CRPoliceStation='" + CRPoliceStation + '\'' +
                ", RPoliceStation='" + RPoliceStation + '\'' +
                ", PoliceStation='" + PoliceStation + '\'' +
                ", Applname='" + Applname + '\'' +
                ", Delarensn='" + Delarensn + '\'' +
                ", UnitNo='" + UnitNo + '\'' +
                ", ToPlace='" + ToPlace + '\'' +
                '}';
    }
}
