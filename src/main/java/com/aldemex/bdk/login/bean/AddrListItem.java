package com.aldemex.bdk.login.bean;

/**
 * A region of the settree table: its name and its NodeID.
 */
public class AddrListItem {
	private String name;
	private String pcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
