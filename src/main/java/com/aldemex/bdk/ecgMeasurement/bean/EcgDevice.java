/*
 * Pairs a numeric id with a device MAC string. The bean has only the two-argument constructor, and
 * ID and ECGMAC give the key names of its fields.
 */
package com.aldemex.bdk.ecgMeasurement.bean;

public class EcgDevice {
    public static final String ID = "id";
    public static final String ECGMAC = "ecgmac";

    private int id;
    private String ecgmac;

    public EcgDevice(int id, String ecgmac) {
        super();
        this.id = id;
        this.ecgmac = ecgmac;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEcgmac() {
        return ecgmac;
    }

    public void setEcgmac(String ecgmac) {
        this.ecgmac = ecgmac;
    }

}
