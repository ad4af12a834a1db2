package com.zendetra.landlordmanage.bean.response;

import com.zendetra.landlordmanage.bean.InvestigationDetail;
import java.io.Serializable;
import java.util.List;

/**
 * 消防检查记录列表的应答 (the fire-check record lists, e.g. 500101, 500016): one page of the records
 * (data); a page shorter than the page size is the last.
 */
public class ResInvestigation implements Serializable {

    private static final long serialVersionUID = 1L;

    //当前页数据
    private List<InvestigationDetail> data;

    public List<InvestigationDetail> getData() {
        return data;
    }
}
