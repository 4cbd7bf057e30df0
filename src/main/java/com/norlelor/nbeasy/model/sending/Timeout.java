package com.norlelor.nbeasy.model.sending;

/**
 * How long a command waits for its result, in milliseconds (Sending polls once a millisecond).
 */
public enum Timeout {
    FAST(1000),
    ONE_SECOND(1000),
    DEFAULT(5000),
    TEN_SECONDS(10000),
    HALF_A_MINUTES(30000),
    TWO_MINUTES(120000),
    THREE_MINUTES(180000),
    HALF_A_HOUR(1800000);

    private final int timeout;

    Timeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }
}
