/*
 * Holds one ECG recording as ten fields with getters and setters, plus a public string constant
 * per field whose value equals that field's name. The constructor takes the fields in the same
 * order as the constants. The samples travel as text in gramData, and no member here parses or
 * checks any value.
 */
package com.aldemex.bdk.ecgMeasurement.bean;

//存储心电数据的实体类

public class EcgData {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String UPLOADER = "uploader";//上传人
    public static final String UPLOADTIME = "uploadTime";//保存时间
    public static final String ONWATCHDOCTORPROCESSTIME = "onWatchDoctorProcessTime";//最后处理时间
    public static final String GRAMDATA = "gramData";//心电数据
    public static final String GRAMSTATE = "gramState";
    public static final String LOCALGRAMID = "localGramId";
    public static final String UPLOADACCOUNT = "uploadaccount";
    public static final String MAC = "mac";
    private int id;
    private String name;
    /**
     * uploader is an int here, while DiagnosisInfo stores its uploader as a String, so moving a
     * value between the two needs an explicit conversion.
     */
    private int uploader;
    private String uploadTime;//上传时间
    private String onWatchDoctorProcessTime;//最后处理时间
    /**
     * The recording is kept as a single string and is stored exactly as given; nothing here splits
     * or validates it.
     */
    private String gramData;//心电数据
    /**
     * Kept as a bare int whose meanings are not defined here; a bean built with the no-arg
     * constructor starts at 0.
     */
    private int gramState;//处理状态
    private String localGramId;//本地心电图ID
    private String uploadaccount;//保存人账号
    private String mac;

    /**
     * The parameter order matches the constants: id, name, uploader, uploadTime,
     * onWatchDoctorProcessTime, gramData, gramState, localGramId, uploadaccount, mac. Only the
     * third and seventh parameters are ints, so swapping two string arguments still compiles and
     * goes unnoticed.
     */
    public EcgData(int id, String name, int uploader, String uploadTime,
                   String onWatchDoctorProcessTime, String gramData,
                   int gramState, String localGramId, String uploadaccount, String mac) {
        super();
        this.id = id;
        this.name = name;
        this.uploader = uploader;
        this.uploadTime = uploadTime;
        this.onWatchDoctorProcessTime = onWatchDoctorProcessTime;
        this.gramData = gramData;
        this.gramState = gramState;
        this.localGramId = localGramId;
        this.uploadaccount = uploadaccount;
        this.mac = mac;
    }

    public String getUploadaccount() {
        return uploadaccount;
    }

    public void setUploadaccount(String uploadaccount) {
        this.uploadaccount = uploadaccount;
    }

    /**
     * Leaves id, uploader and gramState at 0 and all string fields null.
     */
    public EcgData() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUploader() {
        return uploader;
    }

    public void setUploader(int uploader) {
        this.uploader = uploader;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getOnWatchDoctorProcessTime() {
        return onWatchDoctorProcessTime;
    }

    public void setOnWatchDoctorProcessTime(String onWatchDoctorProcessTime) {
        this.onWatchDoctorProcessTime = onWatchDoctorProcessTime;
    }

    public String getGramData() {
        return gramData;
    }

    public void setGramData(String gramData) {
        this.gramData = gramData;
    }

    public int getGramState() {
        return gramState;
    }

    public void setGramState(int gramState) {
        this.gramState = gramState;
    }

    public String getLocalGramId() {
        return localGramId;
    }

    public void setLocalGramId(String localGramId) {
        this.localGramId = localGramId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

}
