package com.norlelor.nbeasy.model;

public enum Server {

    /**
     * Each entry is a display name, an IP address and a UDP port. NORLELOR_LIVE and DEUTSCHE_BAHN
     * share an address and differ only in port.
     */
    NORLELOR_LIVE("Main Live","203.0.113.10",9876),
    NORLELOR_DEV("Main Dev","203.0.113.20",40003),
    VODAFONE("Carrier","203.0.113.30",9876),
    DEUTSCHE_BAHN("Railway","203.0.113.10",9000);

    private final String name;
    private final String ipAddress;
    private final int udpPort;

    Server(String name, String ipAddress, int udpPort) {
        this.name = name;
        this.ipAddress = ipAddress;
        this.udpPort = udpPort;
    }

    public String getName() {
        return name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getUdpPort() {
        return udpPort;
    }
}
