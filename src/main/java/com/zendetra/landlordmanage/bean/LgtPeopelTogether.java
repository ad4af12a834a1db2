package com.zendetra.landlordmanage.bean;

import java.io.Serializable;

/**
 * 同住人员 (a child or other co-resident) of one tenant registration, kept in LGTJsonBean's lptList.
 */
public class LgtPeopelTogether implements Serializable {

    private static final long serialVersionUID = 1L;

}
