package com.norlelor.nbeasy.model.sending;

/**
 * The ResultCode enum is used to handle the result of a send command.
 */
public enum ResultCode {

    OK,
    ERROR,
    COM_PORT_FAILURE,
    NO_SIM_CARD,
    TIME_OUT,
    UNKNOWN;

    /**
     * Only OK counts as success; every other code, including UNKNOWN and TIME_OUT, is a failure.
     */
    public boolean isOk() {
        return this == OK;
    }
}
