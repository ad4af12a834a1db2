/*
 * Bundles a list of OrgDetail entries with a list of Userdata entries; both stay null until set
 * and are stored by reference.
 */
package com.zendetra.landlordmanage.bean;

import java.util.List;

public class Phonebook {
	private List<OrgDetail> orgList;
	private List<Userdata> userList;

	public List<OrgDetail> getOrgList() {
		return orgList;
	}

	public void setOrgList(List<OrgDetail> orgList) {
		this.orgList = orgList;
	}

	public List<Userdata> getUserList() {
		return userList;
	}

	public void setUserList(List<Userdata> userList) {
		this.userList = userList;
	}

}
