package com.zendetra.landlordmanage.bean.fee;

import java.io.Serializable;

/**
 * 租费设置中的一个收费项 (one row of the fee settings list).
 */
public class FeeDetail implements Serializable {

    private static final long serialVersionUID = 1L;

}
