/*
 * Holds six strings for one encryption exchange (IMSI, two key check values, counter, random
 * number, CMAC), set once in the constructor and only read afterwards.
 */
package com.norlelor.nbeasy.model.ciphering;

public class EncryptionInfo {

    private final String imsi;
    private final String enc_kvc;
    private final String ver_kvc;
    private final String counter;
    private final String random_number;
    private final String cmac;

    /**
     * No value is checked or parsed here, so any may be null.
     */
    public EncryptionInfo(String imsi, String enc_kvc, String ver_kvc, String counter, String random_number, String cmac) {
        this.imsi = imsi;
        this.enc_kvc = enc_kvc;
        this.ver_kvc = ver_kvc;
        this.counter = counter;
        this.random_number = random_number;
        this.cmac = cmac;
    }

    public String getImsi() {
        return imsi;
    }

    public String getEnc_kvc() {
        return enc_kvc;
    }

    public String getVer_kvc() {
        return ver_kvc;
    }

    public String getCounter() {
        return counter;
    }

    public String getRandom_number() {
        return random_number;
    }

    public String getCmac() {
        return cmac;
    }

    @Override
    public String toString() {
        // The labels differ from the field names (enc_kvc prints as ENCKVC, random_number as
        // random), so text searches must use these labels; a null field prints as "null".
        return "IMSI=" + imsi +
                ", ENCKVC=" + enc_kvc +
                ", VERKVC=" + ver_kvc +
                ", counter=" + counter +
                ", random=" + random_number +
                ", CMAC=" + cmac;
    }
}
