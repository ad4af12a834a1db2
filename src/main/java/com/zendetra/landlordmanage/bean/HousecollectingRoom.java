/*
 * Pairs a room name with a check flag held as text; both start null and change only through their
 * setters.
 */
package com.zendetra.landlordmanage.bean;

public class HousecollectingRoom {
    private String isCheck;
    private String roomName;

    public String getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
