/*
 * Holds the login JSON's "customer" object as read-only data: the province, city and area codes
 * and three relative slots of the same shape. No setters exist, so the fields can only be filled
 * by writing them directly, as a JSON mapper does by matching keys to field names.
 */
package com.aldemex.bdk.login.bean;

/**
 * The "customer" object of the login JSON: the region codes and up to three relatives.
 */
public class CustomerBean {
	/**
	 * The region codes are ints, so a key missing from the JSON leaves 0.
	 */
	private int province;
	private int city;
	private int area;
	/**
	 * Slots 1 to 3 repeat the same five fields. A slot the JSON leaves out keeps null strings,
	 * false and 0.
	 */
	private String cname1;
	private String ccontact1;
	private boolean cgender1;
	private String cnumber1;
	private String coccupation1;
	private int cold1;
	private String cname2;
	private String ccontact2;
	private boolean cgender2;
	private String cnumber2;
	private String coccupation2;
	private int cold2;
	private String cname3;
	private String ccontact3;
	private boolean cgender3;
	private String cnumber3;
	private String coccupation3;
	private int cold3;

	public int getProvince() {
		return province;
	}

	public int getCity() {
		return city;
	}

	public int getArea() {
		return area;
	}

	public String getCname1() {
		return cname1;
	}

	public String getCcontact1() {
		return ccontact1;
	}

	public boolean isCgender1() {
		return cgender1;
	}

	public String getCnumber1() {
		return cnumber1;
	}

	public String getCoccupation1() {
		return coccupation1;
	}

	public int getCold1() {
		return cold1;
	}

	public String getCname2() {
		return cname2;
	}

	public String getCcontact2() {
		return ccontact2;
	}

	public boolean isCgender2() {
		return cgender2;
	}

	public String getCnumber2() {
		return cnumber2;
	}

	public String getCoccupation2() {
		return coccupation2;
	}

	public int getCold2() {
		return cold2;
	}

	public String getCname3() {
		return cname3;
	}

	public String getCcontact3() {
		return ccontact3;
	}

	public boolean isCgender3() {
		return cgender3;
	}

	public String getCnumber3() {
		return cnumber3;
	}

	public String getCoccupation3() {
		return coccupation3;
	}

	public int getCold3() {
		return cold3;
	}
}
