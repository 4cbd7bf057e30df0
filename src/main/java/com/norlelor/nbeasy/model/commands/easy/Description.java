/*
 * Names of easy-mode commands. Each constant carries the exact text appended after the plus sign,
 * and that text equals the constant's own identifier.
 */
package com.norlelor.nbeasy.model.commands.easy;

public enum Description {

    Attach("Attach"),
    Detach("Detach"),
    CellInfo("CellInfo"),
    ModemStatus("ModemStatus"),
    Abort("Abort"),
    Device("Device"),
    Mode("Mode"),
    Help("Help"),
    TX("TX");

    private final String name;

    private Description(String name){
        this.name=name;
    }

    public String getName() {
        return name;
    }
}
