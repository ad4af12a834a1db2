package com.zendetra.landlordmanage.bean.response;

import com.zendetra.landlordmanage.bean.StarsCheckResult;
import java.io.Serializable;
import java.util.List;

/**
 * 星级评定记录列表的应答 (request 001003): one page of the ratings (data); a page shorter than the
 * page size is the last.
 */
public class ResStars implements Serializable {

    private static final long serialVersionUID = 1L;

    //当前页数据
    private List<StarsCheckResult> data;

    public List<StarsCheckResult> getData() {
        return data;
    }
}
