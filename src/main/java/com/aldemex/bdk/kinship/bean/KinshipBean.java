/*
 * Plain holder for one relative: relation, gender as a boolean, name, phone, occupation and age,
 * with one getter and one setter per field and no checks on any value.
 */
package com.aldemex.bdk.kinship.bean;

/**
 * @Title: KinshipBean.java
 * @package com.aldemex.bdk.kinship.bean
 * 
 */
public class KinshipBean {
	private String ccontact; // 亲属关系
	/**
	 * In the add screen and the item fragment, true pairs with the first entry of the sex array.
	 */
	private boolean cgender; // 性别
	private String cname; // 姓名
	private String cnumber; // 电话号码
	private String coccupation; // 职业
	/**
	 * Defaults to 0 until set.
	 */
	private int cold; // 年龄

	public String getCcontact() {
		return ccontact;
	}

	public void setCcontact(String ccontact) {
		this.ccontact = ccontact;
	}

	public boolean isCgender() {
		return cgender;
	}

	public void setCgender(boolean cgender) {
		this.cgender = cgender;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCnumber() {
		return cnumber;
	}

	public void setCnumber(String cnumber) {
		this.cnumber = cnumber;
	}

	public String getCoccupation() {
		return coccupation;
	}

	public void setCoccupation(String coccupation) {
		this.coccupation = coccupation;
	}

	public int getCold() {
		return cold;
	}

	public void setCold(int cold) {
		this.cold = cold;
	}

}
