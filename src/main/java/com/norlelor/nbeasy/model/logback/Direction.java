package com.norlelor.nbeasy.model.logback;

/**
 * Direction of a logged line: sent to the device, received from it, or a warning.
 */
public enum Direction {
    REQUEST("REQUEST"),
    RESPONSE("RESPONSE"),
    WARNING("WARNING");

    private final String name;

    Direction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
