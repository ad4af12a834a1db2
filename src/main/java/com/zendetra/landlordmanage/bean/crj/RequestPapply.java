package com.zendetra.landlordmanage.bean.crj;

import java.io.Serializable;

/**
 * 出入境请求参数; serialised with Gson as the request body.
 */
public class RequestPapply implements Serializable {

    private static final long serialVersionUID = 1L;

    //代码类别
    private String sort;

    public void setSort(String sort) {
        this.sort = sort;
    }
}
