/*
 * Read-only summary of one room's tenants: the room number, the head count and their relation. It
 * is filled only by deserialization.
 */
package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 每个房间的租住人数和关系.
 */
public class RoomRentCountBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //房间号
    private String roomNum;
    //人数
    private int count;
    //人员关系
    private String relation;

    public String getRoomNum() {
        return roomNum;
    }

    /**
     * This is a primitive int, so a count missing from the data reads as 0.
     */
    public int getCount() {
        return count;
    }

    public String getRelation() {
        return relation;
    }
}
