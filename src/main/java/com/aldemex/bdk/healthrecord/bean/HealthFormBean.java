/*
 * Carries one health-check form as String fields, each with a getter and setter. The fields fall
 * into the general, internal-medicine, body, eye and ear-nose-throat groups that HealthFormAdapter
 * shows at positions 0 to 4. Every field starts as null, and the adapter reads null as "keep the
 * view's default text".
 */
package com.aldemex.bdk.healthrecord.bean;

public class HealthFormBean {
	// 现病史
	private String anamnesis;

	// 家族史
	private String familySickness;

	// 体检时间
	private String examTime;

	// 目前用药
	private String medicament;

	// 心电结果
	private String gramResult;

	// 医院
	private String hospital;

	// 血压
	private String systaltic;

	/**
	 * HealthFormAdapter shows this value in the blood-pressure field of the general section.
	 */
	public String getSystaltic() {
		return systaltic;
	}

	public void setSystaltic(String systaltic) {
		this.systaltic = systaltic;
	}

	// 脉压
	private String pulse;

	/**
	 * Shown in the pulse field of the general section.
	 */
	public String getPulse() {
		return pulse;
	}

	public void setPulse(String pulse) {
		this.pulse = pulse;
	}

	public String getAnamnesis() {
		return anamnesis;
	}

	public void setAnamnesis(String anamnesis) {
		this.anamnesis = anamnesis;
	}

	public String getFamilySickness() {
		return familySickness;
	}

	public void setFamilySickness(String familySickness) {
		this.familySickness = familySickness;
	}

	/**
	 * HealthFormAdapter reads neither hospital nor examTime; both are carried only through their
	 * accessors.
	 */
	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getExamTime() {
		return examTime;
	}

	public void setExamTime(String examTime) {
		this.examTime = examTime;
	}

	public String getMedicament() {
		return medicament;
	}

	public void setMedicament(String medicament) {
		this.medicament = medicament;
	}

	public String getGramResult() {
		return gramResult;
	}

	public void setGramResult(String gramResult) {
		this.gramResult = gramResult;
	}

	/**
	 * Fields for the section at position 1; diastolic is shown in the angiocarpy view rather than
	 * next to systaltic.
	 */
	private String breath;
	private String diastolic;
	private String abdomen;

	public String getBreath() {
		return breath;
	}

	public void setBreath(String breath) {
		this.breath = breath;
	}

	public String getDiastolic() {
		return diastolic;
	}

	public void setDiastolic(String diastolic) {
		this.diastolic = diastolic;
	}

	public String getAbdomen() {
		return abdomen;
	}

	public void setAbdomen(String abdomen) {
		this.abdomen = abdomen;
	}

	/**
	 * Fields for the section at position 2; high fills the height view, hypothyroid the thyroid
	 * view and galactophore the breast view.
	 */
	private String high;
	private String weight;
	private String lymph;
	private String hypothyroid;
	private String galactophore;

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getLymph() {
		return lymph;
	}

	public void setLymph(String lymph) {
		this.lymph = lymph;
	}

	public String getHypothyroid() {
		return hypothyroid;
	}

	public void setHypothyroid(String hypothyroid) {
		this.hypothyroid = hypothyroid;
	}

	public String getGalactophore() {
		return galactophore;
	}

	public void setGalactophore(String galactophore) {
		this.galactophore = galactophore;
	}

	/**
	 * Fields for the section at position 3; eyel with eyer and rectifyeyel with rectifyeyer are
	 * each shown only when both halves are non-null.
	 */
	private String eyel;
	private String eyer;
	private String rectifyeyel;
	private String rectifyeyer;
	private String eyeground;
	private String eyeailment;

	public String getEyel() {
		return eyel;
	}

	public void setEyel(String eyel) {
		this.eyel = eyel;
	}

	public String getEyer() {
		return eyer;
	}

	public void setEyer(String eyer) {
		this.eyer = eyer;
	}

	public String getRectifyeyel() {
		return rectifyeyel;
	}

	public void setRectifyeyel(String rectifyeyel) {
		this.rectifyeyel = rectifyeyel;
	}

	public String getRectifyeyer() {
		return rectifyeyer;
	}

	public void setRectifyeyer(String rectifyeyer) {
		this.rectifyeyer = rectifyeyer;
	}

	public String getEyeground() {
		return eyeground;
	}

	public void setEyeground(String eyeground) {
		this.eyeground = eyeground;
	}

	public String getEyeailment() {
		return eyeailment;
	}

	public void setEyeailment(String eyeailment) {
		this.eyeailment = eyeailment;
	}

	/**
	 * Fields for the section at position 4; eareyel and eareyer pair like the eye values, trachea
	 * fills the nasal-disease view and pharynx the throat view.
	 */
	private String eareyel;
	private String eareyer;
	private String trachea;
	private String pharynx;

	public String getEareyel() {
		return eareyel;
	}

	public void setEareyel(String eareyel) {
		this.eareyel = eareyel;
	}

	public String getEareyer() {
		return eareyer;
	}

	public void setEareyer(String eareyer) {
		this.eareyer = eareyer;
	}

	public String getTrachea() {
		return trachea;
	}

	public void setTrachea(String trachea) {
		this.trachea = trachea;
	}

	public String getPharynx() {
		return pharynx;
	}

	public void setPharynx(String pharynx) {
		this.pharynx = pharynx;
	}
}
