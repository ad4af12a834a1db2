package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 门锁详情 (one lock's details, passed between the lock screens as the "data" extra).
 */
public class DoorLockInfoDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    //门锁ID
    private String id;

    public String getId() {
        return id;
    }
}
