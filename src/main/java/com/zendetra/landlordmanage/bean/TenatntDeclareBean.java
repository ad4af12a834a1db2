package com.zendetra.landlordmanage.bean;

import com.zendetra.landlordmanage.adapter.HouseListActivityAdapter;

import java.io.Serializable;

/**
 * 租客申报记录: a tenant's declaration waiting for the landlord's confirmation (request 400010),
 * confirmed or refused by its id (request 400011). Listed by HouseListActivityAdapter in its
 * mode 2, hence a HouseListEntity.
 */
public class TenatntDeclareBean implements Serializable, HouseListActivityAdapter.HouseListEntity {

    private static final long serialVersionUID = 1L;

    //ID
    private String id;
    //姓名
    private String name;
    //手机号
    private String mobile;
    //地址
    private String address;
    //房间号
    private String roomNum;
    //申报时间, yyyy-MM-dd HH:mm:ss
    private String addDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public String getAddDate() {
        return addDate;
    }
}
