package com.zendetra.landlordmanage.bean.response;

import com.zendetra.landlordmanage.bean.HouseDetailBean;
import java.io.Serializable;
import java.util.List;

/**
 * 出租房列表的应答 (the house lists, e.g. 400001, 001006, 900006): one page of the houses (data); a
 * page shorter than the page size is the last.
 */
public class ResHouse implements Serializable {

    private static final long serialVersionUID = 1L;

    //当前页数据
    private List<HouseDetailBean> data;

    public List<HouseDetailBean> getData() {
        return data;
    }
}
