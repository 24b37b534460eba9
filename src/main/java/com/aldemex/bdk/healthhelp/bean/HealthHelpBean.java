/*
 * Serializable holder for four string values (sprsj, id, xxlr, readState), exposed through plain
 * getters and setters with no checks or conversions on any of them.
 */
package com.aldemex.bdk.healthhelp.bean;

import java.io.Serializable;

public class HealthHelpBean implements Serializable {

	private String sprsj;
	private String id;
	private String xxlr;
	private String readState;
	
	public String getSprsj() {
		return sprsj;
	}
	public void setSprsj(String sprsj) {
		this.sprsj = sprsj;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getXxlr() {
		return xxlr;
	}
	public void setXxlr(String xxlr) {
		this.xxlr = xxlr;
	}
	public String getReadState() {
		return readState;
	}
	public void setReadState(String readState) {
		this.readState = readState;
	}
	
	
}
