package com.norlelor.nbeasy.model.device;

/**
 * Serial rates of the device families. Both families run at the same rate, so each probe of
 * Scanning recognises every type of its syntax (Device.parseDeviceType compares the rate).
 */
public enum Baudrate {
    NORLELOR(115200),
    UBLOX(115200);

    private final int value;

    Baudrate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
