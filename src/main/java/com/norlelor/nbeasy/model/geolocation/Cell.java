package com.norlelor.nbeasy.model.geolocation;

/**
 * The {@code Cell} class holds the cell information sent to a geolocation server
 * <p>
 * <p>
 *
 */

public class Cell {
    /**
     * Values are stored exactly as given, and no range check is made.
     */
    private int mcc;
    private int mnc;
    private int lac;
    private int cid;

    /**
     * Create a new object representing the cell information
     *
     * @param mcc Mobile Country Code
     * @param mnc Mobile Network Code
     * @param lac Location area code
     * @param cid Cell Identifier
     */

    public Cell(int mcc, int mnc, int lac, int cid) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
    }

    /**
     * @param server Specifies server key to pass the data for key name
     * @return returns the key name for specified server
     */
    String getMccKey(ServerGeoApi server) {
        if (server == ServerGeoApi.UNWIREDLABS || server == ServerGeoApi.HERE) {
            return "mcc";
        } else {
            return "mobileCountryCode";
        }
    }

    String getMncKey(ServerGeoApi server) {
        if (server == ServerGeoApi.UNWIREDLABS || server == ServerGeoApi.HERE) {
            return "mnc";
        } else {
            return "mobileNetworkCode";
        }
    }

    /**
     * Unlike the other keys, HERE gets the long name here. Only UNWIREDLABS uses "lac".
     */
    String getLacKey(ServerGeoApi server) {
        if (server == ServerGeoApi.UNWIREDLABS) {
            return "lac";
        } else {
            return "locationAreaCode";
        }
    }

    String getCidKey(ServerGeoApi server) {
        if (server == ServerGeoApi.UNWIREDLABS || server == ServerGeoApi.HERE) {
            return "cid";
        } else {
            return "cellId";
        }
    }

    int getMccValue() {
        return mcc;
    }

    int getMncValue() {
        return mnc;
    }

    int getLacValue() {
        return lac;
    }

    int getCidValue() {
        return cid;
    }

}
