/*
 * Keeps the two status strings, sw1 and sw2, that ResponseADPU checks for success.
 */
package com.norlelor.nbeasy.model.ciphering;

public class Trailer {
    private String sw1;
    private String sw2;

    public Trailer(String sw1, String sw2) {
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    public String getSw1() {
        return sw1;
    }

    public String getSw2() {
        return sw2;
    }
}
