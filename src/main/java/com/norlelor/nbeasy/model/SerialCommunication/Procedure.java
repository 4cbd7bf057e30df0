package com.norlelor.nbeasy.model.SerialCommunication;

import com.norlelor.nbeasy.model.DeviceMode;

/**
 * Represent a procedure to be serialized
 */

public class Procedure {
    private final DeviceMode deviceMode;
    private String name;

    /**
     * Get procedure name
     *
     * @return name of procedure
     */
    public String getName() {
        return name;
    }

    /**
     * Set procedure name
     *
     * @param name procedure name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get device mode
     *
     * @return device mode
     */
    public DeviceMode getDeviceMode() {
        return deviceMode;
    }

    /**
     * Serialize procedure to ASCII bytes
     *
     * @return array of ASCII bytes
     */
    public byte[] getBytes() {
        // One byte per char, keeping only the low eight bits of each; for example name "AT" in
        // EASYIF mode gives the three bytes 'A', 'T', '\n'.
        byte[] bytes = new byte[this.toString().length()];
        for (int i = 0; i < this.toString().length(); i++)
            bytes[i] = (byte) this.toString().charAt(i);
        return bytes;
    }

    /**
     * Create procedure
     *
     * @param deviceMode device mode
     * @param name       procedure name
     */
    public Procedure(DeviceMode deviceMode, String name) {
        this.deviceMode = deviceMode;
        this.name = name;
    }

    /**
     * Serialize procedure to ASCII text
     *
     * @return ASCII text representative of procedure
     */
    @Override
    public String toString() {
        // EASYIF mode ends the command with a line feed; every other mode, including a null mode,
        // ends it with a carriage return.
        return this.name + (deviceMode == DeviceMode.EASYIF ? "\n" : "\r");
    }
}
