package com.zendetra.landlordmanage.bean;

import com.zendetra.landlordmanage.adapter.FireFormPicturesAdapter;
import java.util.List;

/**
 * The pictures grid of one check item on a check form: the item's id, the pictures it shows
 * (the same list instance the adapter displays), that adapter, and whether the item is ticked.
 */
public class FireFormPicturesModel {

    //检查项ID
    private String id;
    //已选图片
    private List<FileDetail> adapterList;
    //图片表格的adapter
    private FireFormPicturesAdapter fireFormPicturesAdapter;
    //检查项是否勾选, a YesNoEnums key kept in step with the item's checkbox
    private String isCheck;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<FileDetail> getAdapterList() {
        return adapterList;
    }

    public void setAdapterList(List<FileDetail> adapterList) {
        this.adapterList = adapterList;
    }

    public FireFormPicturesAdapter getFireFormPicturesAdapter() {
        return fireFormPicturesAdapter;
    }

    public void setFireFormPicturesAdapter(FireFormPicturesAdapter fireFormPicturesAdapter) {
        this.fireFormPicturesAdapter = fireFormPicturesAdapter;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }
}
