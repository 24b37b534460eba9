/*
 * Holds one ECG record as plain fields with getters and setters. It is Serializable, so instances
 * can be written and read with Java serialization.
 */
package com.aldemex.bdk.healthrecord.bean;

import java.io.Serializable;

public class GramBean implements Serializable {

	/**
	 * Fixed at 1 so serialized forms stay readable after compatible field changes; change it only
	 * when older streams must be rejected.
	 */
	private static final long serialVersionUID = 1L;

	// ID
	private int gramid;

	// 心电等级
	private int gramLevel;

	// 上传时间
	private String UploadTime;

	// 接收时间
	private String receiveTime;

	// 心电处理医生工号
	private int onWatchDoctorId;

	/**
	 * 心电附件
	 */
	private String gramAccessories;

	/**
	 * 心电监护医生 处理结果
	 */
	private String onWatchDoctorResult;

	/**
	 * 心电监护医生 处理时间
	 */
	private String onWatchDoctorProcessTime;

	/**
	 * The ECG list adapter never reads this field; it is reached only through its getter and
	 * setter.
	 */
	private int gramState;

	// 附件类型
	private int AccessoriesType;

	public String getUploadTime() {
		return UploadTime;
	}

	public void setUploadTime(String uploadTime) {
		UploadTime = uploadTime;
	}

	/**
	 * EcgHistoryAdapter treats 0 and 1 specially: 0 allows the cloud-storage text for unknown
	 * levels, and 1 picks the ECG-level label.
	 */
	public int getAccessoriesType() {
		return AccessoriesType;
	}

	public void setAccessoriesType(int accessoriesType) {
		AccessoriesType = accessoriesType;
	}

	/**
	 * Defaults to 0 when unset; EcgHistoryAdapter maps 1 to 4 to A to D and -1 to E, and shows no
	 * letter for 0.
	 */
	public int getGramLevel() {
		return gramLevel;
	}

	public void setGramLevel(int gramLevel) {
		this.gramLevel = gramLevel;
	}

	public int getGramState() {
		return gramState;
	}

	public void setGramState(int gramState) {
		this.gramState = gramState;
	}

	public int getGramid() {
		return gramid;
	}

	public void setGramid(int gramid) {
		this.gramid = gramid;
	}

	public int getOnWatchDoctorId() {
		return onWatchDoctorId;
	}

	public void setOnWatchDoctorId(int onWatchDoctorId) {
		this.onWatchDoctorId = onWatchDoctorId;
	}

	public String getOnWatchDoctorProcessTime() {
		return onWatchDoctorProcessTime;
	}

	public void setOnWatchDoctorProcessTime(String onWatchDoctorProcessTime) {
		this.onWatchDoctorProcessTime = onWatchDoctorProcessTime;
	}

	public String getOnWatchDoctorResult() {
		return onWatchDoctorResult;
	}

	public void setOnWatchDoctorResult(String onWatchDoctorResult) {
		this.onWatchDoctorResult = onWatchDoctorResult;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getGramAccessories() {
		return gramAccessories;
	}

	public void setGramAccessories(String gramAccessories) {
		this.gramAccessories = gramAccessories;
	}
}
