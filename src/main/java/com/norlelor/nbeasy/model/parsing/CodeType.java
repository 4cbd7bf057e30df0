/*
 * Lists the result and status texts a device reply can contain, each with a readable description.
 * Parsing.parseResult walks these constants in declaration order and returns the first whose name
 * occurs anywhere in the reply, case-sensitively, and UNKNOWN otherwise. So the order of the
 * constants decides which code wins when several texts appear.
 */
package com.norlelor.nbeasy.model.parsing;

public enum CodeType
{
    /**
     * Order matters: "+CME ERROR: SIM failure" contains both "ERROR" and "SIM failure" and yields
     * ERROR, because ERROR is listed first; "Busy" and "BUSY" differ only by case.
     */
    OK("OK", "Command line successfully processed and the command is correctly executed"),
    CONNECT("CONNECT", "Data connection established"),
    RING("RING", "Incoming call signal from the network"),
    NO_CARRIER("NO CARRIER", "Connection terminated from the remote part or attempt to establish a connection failed"),
    ERROR("ERROR", "General failure. The AT+CMEE command configures the error result format"),
    NO_DIALTONE("NO DIALTONE", "No dialtone detected"),
    BUSY_R("BUSY", "Engaged signal detected (the called number is busy)"),
    NO_ANSWER("NO ANSWER", "No hang up detected after a fixed network timeout"),
    COMMAND_ABORTED("Command aborted", "Command execution aborted issuing a character to the DCE"),
    SUCCESS("Success", "The operation finished successfully"),
    ABORTED("Aborted", "The operation was aborted by the user."),
    FAILURE("Failure", "Generic operation failure"),
    NOT_SUPPORTED("NotSupported", "The operation identifier is not know or not ye supported."),
    INCORRECT("Incorrect", "The request message syntax is incorrect."),
    BUSY("Busy", "A new operation can not be started as another operation is already ongoing."),
    INVALID_STATE("InvalidState", "The requested operation can not be started in the current device state."),
    NO_SIM_CARD("NoSimCard", "No SIM card is inserted into the device. So the requested modem operations is not possible."),
    SIM_Failure("SIM failure", "No SIM card is inserted into the device. So the requested modem operations is not possible."),
    ATTACH_FAILURE("AttachFailure", "The modem was unable to attach to the NB-IoT network."),
    TX_FAILURE("TxFailure", "The modem was unable to transmit the requested data to the network."),
    COM_PORT_FAILURE("ComPortFailure", "This port appears to have been shutdown or disconnected"),
    /**
     * Returned by parseResult when no other name matches.
     */
    UNKNOWN("UNKNOWN", "");

    private final String name;
    private final String description;

    CodeType(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
