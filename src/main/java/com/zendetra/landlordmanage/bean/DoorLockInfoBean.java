package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 门锁列表项 (passed to the lock screens as the "data" extra).
 */
public class DoorLockInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //门锁ID
    private String id;

    public String getId() {
        return id;
    }
}
