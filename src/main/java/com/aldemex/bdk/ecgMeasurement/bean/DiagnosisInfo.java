/*
 * Holds one diagnosis record as plain fields with getters and setters, and pairs each field with a
 * public string constant that holds its key name.
 */
package com.aldemex.bdk.ecgMeasurement.bean;

public class DiagnosisInfo {
    public static final String ID = "id";
    public static final String GRAMID = "gramid";
    public static final String INFO = "info";
    public static final String DEALTIME = "dealTime";
    public static final String UPLOADER = "uploader";
    public static final String RECIVETIME = "reciveTime";

    private int id;
    private int gramid;
    private String info;
    private String dealTime;
    private String reciveTime;
    private String uploader;

    /**
     * Leaves id and gramid at 0 and every string field null until the setters fill them.
     */
    public DiagnosisInfo() {
        super();
    }

    /**
     * The arguments run id, gramid, info, dealTime, reciveTime, uploader. That differs from the
     * order of the key constants, where UPLOADER comes before RECIVETIME, so positional callers
     * must follow this signature.
     */
    public DiagnosisInfo(int id, int gramid, String info, String dealTime, String reciveTime, String uploader) {
        super();
        this.id = id;
        this.gramid = gramid;
        this.info = info;
        this.dealTime = dealTime;
        this.reciveTime = reciveTime;
        this.uploader = uploader;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGramid() {
        return gramid;
    }

    public void setGramid(int gramid) {
        this.gramid = gramid;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getDealTime() {
        return dealTime;
    }

    public void setDealTime(String dealTime) {
        this.dealTime = dealTime;
    }

    public String getUploader() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public String getReciveTime() {
        return reciveTime;
    }

    public void setReciveTime(String reciveTime) {
        this.reciveTime = reciveTime;
    }

}
