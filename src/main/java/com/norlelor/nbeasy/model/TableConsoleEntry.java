/*
 * Records one console line as an immutable device name and command, together with the time it was
 * created.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.tools.Time;

public class TableConsoleEntry {
    private final String timestamp;
    private final String device;
    private final String command;

    public TableConsoleEntry(String device, String command) {

        // The timestamp is taken from Time.timeHHMMSS when the entry is constructed, not when it
        // is displayed.
        this.timestamp = Time.timeHHMMSS();
        this.device = device;
        this.command = command;
    }

    public String getDevice() {
        return device;
    }
    public String getTimestamp() {
        return timestamp;
    }
    public String getCommand() {
        return command;
    }
}
