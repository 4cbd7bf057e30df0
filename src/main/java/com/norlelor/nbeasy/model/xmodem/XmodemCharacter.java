package com.norlelor.nbeasy.model.xmodem;

public enum XmodemCharacter {
    /**
     * Special ASCII-characters are used for the handshake of the com-ports.
     * They indicate the begin of the file transfer for instance.
     */
    SOH("Start of Header", 0x01),
    EOT("End of Transmission", 0x04),
    ACK("Acknowledge", 0x06),
    NAK("Not Acknowledge", 0x15),
    CAN("Cancel", 0x18),
    /**
     * In CRC-mode XMODEM, the receiver sends the ASCII character 'C' to request the transfer.
     */
    C("Initial C", 0x43),
    /**
     * UNKNOWN has an empty name and a value of 0x00, which no other constant uses.
     */
    UNKNOWN("", 0x00);

    private final String name;
    private final int parameter;

    XmodemCharacter(String name, int parameter) {
        this.name = name;
        this.parameter = parameter;
    }

    public String getName() {
        return name;
    }

    public int getParameter() {
        return parameter;
    }
}
