/*
 * Holds one record's values as private fields, each read and written through its own getter and
 * setter pair, with no validation, conversion or logic in between. There are nineteen fields:
 * three Strings and sixteen ints. Nothing ties one field to another, so callers may set any subset
 * of them in any order.
 */
package com.zendetra.landlordmanage.bean;

/**
 * @className: DoorLockRecordDetailBean
 * @packageName: com.zendetra.landlordmanage.bean
 */
public class DoorLockRecordDetailBean {
    private String idNo;

    /**
     * An int field starts at 0 and can never be null, so an object that never had setReason called
     * reads 0, the same as a stored 0. This holds for every int field here.
     */
    private int reason;

    private int errCode;

    /**
     * The numbered fields are declared in the order 1, 3, 2 for buttons and 4, 3, 2, 1 for doors.
     * Declaration order has no effect, since each field has its own accessor pair and nothing here
     * walks the fields in sequence.
     */
    private int buttonStatus1;

    private int buttonStatus3;

    private int buttonStatus2;

    private int doorStatus4;

    /**
     * The time values are Strings, so whatever text the caller passes is returned unchanged. There
     * is no parsing or format check, and null stays null; any comparison on them would be textual.
     */
    private String recordTime;

    private int doorStatus3;

    private int doorStatus2;

    private String controllerTime;

    private int doorStatus1;

    private int buttonStatus4;

    /**
     * int is 32-bit signed, so nothing above 2147483647 fits here. Any narrowing of a larger
     * number into int happens in the caller, before setControllerSN is reached.
     */
    private int controllerSN;

    private int recordCardNO;

    private int recordInOrOut;

    private int recordDoorNO;

    private int recordType;

    private int recordValid;

    /**
     * The accessors follow the JavaBeans getX/setX naming, so introspection-based mappers derive
     * property names from the method names; for example, getControllerSN yields controllerSN.
     * Renaming a method renames the property for those tools.
     */
    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getButtonStatus1() {
        return buttonStatus1;
    }

    public void setButtonStatus1(int buttonStatus1) {
        this.buttonStatus1 = buttonStatus1;
    }

    public int getButtonStatus3() {
        return buttonStatus3;
    }

    public void setButtonStatus3(int buttonStatus3) {
        this.buttonStatus3 = buttonStatus3;
    }

    public int getButtonStatus2() {
        return buttonStatus2;
    }

    public void setButtonStatus2(int buttonStatus2) {
        this.buttonStatus2 = buttonStatus2;
    }

    public int getDoorStatus4() {
        return doorStatus4;
    }

    public void setDoorStatus4(int doorStatus4) {
        this.doorStatus4 = doorStatus4;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public int getDoorStatus3() {
        return doorStatus3;
    }

    public void setDoorStatus3(int doorStatus3) {
        this.doorStatus3 = doorStatus3;
    }

    public int getDoorStatus2() {
        return doorStatus2;
    }

    public void setDoorStatus2(int doorStatus2) {
        this.doorStatus2 = doorStatus2;
    }

    public String getControllerTime() {
        return controllerTime;
    }

    public void setControllerTime(String controllerTime) {
        this.controllerTime = controllerTime;
    }

    public int getDoorStatus1() {
        return doorStatus1;
    }

    public void setDoorStatus1(int doorStatus1) {
        this.doorStatus1 = doorStatus1;
    }

    public int getButtonStatus4() {
        return buttonStatus4;
    }

    public void setButtonStatus4(int buttonStatus4) {
        this.buttonStatus4 = buttonStatus4;
    }

    public int getControllerSN() {
        return controllerSN;
    }

    public void setControllerSN(int controllerSN) {
        this.controllerSN = controllerSN;
    }

    public int getRecordCardNO() {
        return recordCardNO;
    }

    public void setRecordCardNO(int recordCardNO) {
        this.recordCardNO = recordCardNO;
    }

    public int getRecordInOrOut() {
        return recordInOrOut;
    }

    public void setRecordInOrOut(int recordInOrOut) {
        this.recordInOrOut = recordInOrOut;
    }

    public int getRecordDoorNO() {
        return recordDoorNO;
    }

    public void setRecordDoorNO(int recordDoorNO) {
        this.recordDoorNO = recordDoorNO;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getRecordValid() {
        return recordValid;
    }

    public void setRecordValid(int recordValid) {
        this.recordValid = recordValid;
    }
}
