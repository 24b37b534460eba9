/*
 * Holds one health-check record summary as String fields, each with a getter and setter.
 * HealthRecordAdapter shows all five in a list row and turns any null into an empty string.
 */
package com.aldemex.bdk.healthrecord.bean;

public class RecordBean {
	// 体检报告号
	private String physicalexamid;

	public String getPhysicalexamid() {
		return physicalexamid;
	}

	public void setPhysicalexamid(String physicalexamid) {
		this.physicalexamid = physicalexamid;
	}

	// 医院
	private String hospital;

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	// 体检时间
	private String examTime;

	public String getExamTime() {
		return examTime;
	}

	public void setExamTime(String examTime) {
		this.examTime = examTime;
	}

	// 医生建议
	private String doctorSuggest;

	public String getDoctorSuggest() {
		return doctorSuggest;
	}

	public void setDoctorSuggest(String doctorSuggest) {
		this.doctorSuggest = doctorSuggest;
	}

	/**
	 * Has no note of its own; the adapter shows it in the row's actuality view.
	 */
	private String actuality;

	public String getActuality() {
		return actuality;
	}

	public void setActuality(String actuality) {
		this.actuality = actuality;
	}
}
