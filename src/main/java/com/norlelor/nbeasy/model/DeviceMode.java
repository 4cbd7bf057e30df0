package com.norlelor.nbeasy.model;

/**
 * How the program talks to a device: AT commands or the EASY interface. The name is the prefix of
 * every command in that mode, e.g. "AT+CGMM" or "EASY+Help".
 */
public enum DeviceMode {
    AT("AT"),
    EASYIF("EASY");

    private final String name;

    DeviceMode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
