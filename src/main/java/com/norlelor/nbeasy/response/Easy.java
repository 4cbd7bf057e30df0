package com.norlelor.nbeasy.response;

/**
 * EASY interface messages the program reads; the name is the operation identifier declared by
 * EASY-Help. MODEM_STATUS's name is also the name of its one parameter.
 */
public enum Easy {
    RX("RX"),
    CELL_INFO("CellInfo"),
    MODEM_STATUS("ModemStatus");

    private final String name;

    Easy(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
