/*
 * Plain serializable holder for one analysis record, whose getters and setters store and return
 * values unchanged, with no checks. The list adapter reads gramState as the status code and shows
 * the expert name and two time strings as text, with null shown as empty.
 */
package com.aldemex.bdk.analyze.bean;

import java.io.Serializable;

/**
 * 分析记录实体
 */
public class AnalyzeBean implements Serializable {

	private int customerId;// 病人id
	/**
	 * Kept as text and not parsed; the list row shows it in its reply-time column.
	 */
	private String diagnoseTime;// 专家签字时间
	private int expertId;
	/**
	 * Shown in the list row's expert-signature column.
	 */
	private String expertName;
	private int expertdiagnoseid;
	/**
	 * Codes 1, 2, 5, 6 and 8 get a label in the list row; other values show blank.
	 */
	private int gramState;// 状态
	private String insertTime;// 上传时间
	private int expertDiagnoseState;// 会诊状态
	private String result;//会诊结果

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getDiagnoseTime() {
		return diagnoseTime;
	}

	public void setDiagnoseTime(String diagnoseTime) {
		this.diagnoseTime = diagnoseTime;
	}

	public int getExpertId() {
		return expertId;
	}

	public void setExpertId(int expertId) {
		this.expertId = expertId;
	}

	public String getExpertName() {
		return expertName;
	}

	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}

	public int getExpertdiagnoseid() {
		return expertdiagnoseid;
	}

	public void setExpertdiagnoseid(int expertdiagnoseid) {
		this.expertdiagnoseid = expertdiagnoseid;
	}

	public int getGramState() {
		return gramState;
	}

	public void setGramState(int gramState) {
		this.gramState = gramState;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public int getExpertDiagnoseState() {
		return expertDiagnoseState;
	}

	public void setExpertDiagnoseState(int expertDiagnoseState) {
		this.expertDiagnoseState = expertDiagnoseState;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
