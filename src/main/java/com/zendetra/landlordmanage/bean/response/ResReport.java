package com.zendetra.landlordmanage.bean.response;

import com.zendetra.landlordmanage.bean.ProblemReport;
import java.io.Serializable;
import java.util.List;

/**
 * 问题上报列表的应答: one page of the list (data); a page shorter than the page size is the last.
 */
public class ResReport implements Serializable {

    private static final long serialVersionUID = 1L;

    //当前页数据
    private List<ProblemReport> data;

    public List<ProblemReport> getData() {
        return data;
    }

    public void setData(List<ProblemReport> data) {
        this.data = data;
    }
}
