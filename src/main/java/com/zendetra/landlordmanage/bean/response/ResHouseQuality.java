package com.zendetra.landlordmanage.bean.response;

import com.zendetra.landlordmanage.bean.HouseQuality;
import java.io.Serializable;
import java.util.List;

/**
 * 房屋质量检查记录的应答 (request 400302): one page of the records (data); a page shorter than the
 * page size is the last.
 */
public class ResHouseQuality implements Serializable {

    private static final long serialVersionUID = 1L;

    //当前页数据
    private List<HouseQuality> data;

    public List<HouseQuality> getData() {
        return data;
    }
}
