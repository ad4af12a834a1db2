package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 暂住人口: a person living in a house who is not yet registered (HouseDetailBean's unrrmList).
 */
public class MigrantBean implements Serializable {

    private static final long serialVersionUID = 1L;

}
