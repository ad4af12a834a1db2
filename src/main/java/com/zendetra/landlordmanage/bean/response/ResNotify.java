package com.zendetra.landlordmanage.bean.response;

import com.zendetra.landlordmanage.bean.NotifyDetail;
import java.io.Serializable;
import java.util.List;

/**
 * 通知公告列表的应答: one page of the list (data); a page shorter than the page size is the last.
 */
public class ResNotify implements Serializable {

    private static final long serialVersionUID = 1L;

    //当前页数据
    private List<NotifyDetail> data;

    public List<NotifyDetail> getData() {
        return data;
    }

    public void setData(List<NotifyDetail> data) {
        this.data = data;
    }
}
