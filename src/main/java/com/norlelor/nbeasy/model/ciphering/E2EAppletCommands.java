package com.norlelor.nbeasy.model.ciphering;

/**
 * APDUs for the encryption applet on the SIM, as hex. CHANNEL_OPEN is MANAGE CHANNEL open;
 * SELECT_APPLET is SELECT by AID without its class byte, which the caller adds with the channel.
 */
public enum E2EAppletCommands {
    CHANNEL_OPEN("0070000001"),
    SELECT_APPLET("A4040010A0000004440045324541505031303031");

    private final String name;

    E2EAppletCommands(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
