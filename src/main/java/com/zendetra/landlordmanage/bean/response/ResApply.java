package com.zendetra.landlordmanage.bean.response;

import com.zendetra.landlordmanage.bean.ApplyDetail;
import java.io.Serializable;
import java.util.List;

/**
 * 申请列表的应答: one page of the list (data); a page shorter than the page size is the last.
 */
public class ResApply implements Serializable {

    private static final long serialVersionUID = 1L;

    //当前页数据
    private List<ApplyDetail> data;

    public List<ApplyDetail> getData() {
        return data;
    }

    public void setData(List<ApplyDetail> data) {
        this.data = data;
    }
}
