package com.norlelor.nbeasy.model.geolocation;

/**
 * A position as the positioning service or the user gives it, with the status of the request.
 * The accuracy stays null when none is known.
 */
public class Coordinates {
    private StatusGeoApi status;
    private String lat;
    private String lon;
    private String accuracy;

    public StatusGeoApi getStatus() {
        return status;
    }

    public void setStatus(StatusGeoApi status) {
        this.status = status;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * The value of the cloud key "g". It is sent unquoted, so the quotes that keep latitude and
     * longitude one value are part of it.
     */
    public String toStringForCloud() {
        return "\"" + lat + "," + lon + "\"";
    }
}
