package com.norlelor.nbeasy.model.parsing;

/**
 * What the parser read from a probed port: IMEI, model and software version. Each is "" until
 * read.
 */
public class DeviceInfo {
    private String imei = "";
    private String model = "";
    private String software = "";

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSoftware() {
        return software;
    }

    public void setSoftware(String software) {
        this.software = software;
    }
}
