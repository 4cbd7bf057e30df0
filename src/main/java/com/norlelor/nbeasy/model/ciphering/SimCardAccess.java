package com.norlelor.nbeasy.model.ciphering;

/**
 * Result of a SIM card access together with the last SIM card response
 */

public class SimCardAccess {
    private boolean result;
    private String lastSimCardResponse;

    /**
     * Keeps the last SIM card response whether the result is true or false.
     */
    public SimCardAccess(boolean result, String lastSimCardResponse) {
        this.result = result;
        this.lastSimCardResponse = lastSimCardResponse;
    }

    public boolean isResult() {
        return result;
    }

    public String getLastSimCardResponse() {
        return lastSimCardResponse;
    }
}
