/*
 * Lists outcome codes for device and operation results, each pairing a display name, such as the
 * AT reply text "NO CARRIER" or "+CME ERROR: 30", with a readable description.
 */
package com.norlelor.nbeasy.model.parsing;

public enum ResultCode {
	OK("OK", "Command line successfully processed and the command is correctly executed"),

	CONNECT("CONNECT", "Data connection established"),

	RING("RING", "Incoming call signal from the network"),

	NO_CARRIER("NO CARRIER", "Connection terminated from the remote part or attempt to establish a connection failed"),

	/**
	 * The name is the full numbered error line; modems reply in that form after AT+CMEE=1, which
	 * Command.reportMobileTerminationError sends for SARA_R.
	 */
	NO_NETWORK_SERVICE("+CME ERROR: 30", "No network service"),

	ERROR("ERROR", "General failure. The AT+CMEE command configures the error result format"),

	NO_DIALTONE("NO DIALTONE", "No dialtone detected"),

	NO_ANSWER("NO ANSWER", "No hang up detected after a fixed network timeout"),

	COMMAND_ABORTED("Command aborted","Command execution aborted issuing a character to the DCE"),

	/**
	 * From here on the names are mixed-case operation words such as "Success" and "NoSimCard"
	 * rather than AT reply texts.
	 */
	SUCCESS("Success","The operation finished successfully"),

	ABORTED("Aborted","The operation was aborted by the user."),

	FAILURE("Failure", "Generic operation failure"),

	NOT_SUPPORTED("NotSupported","The operation identifier is not know or not ye supported."),

	INCORRECT("Incorrect","The request message syntax is incorrect."),

	BUSY("Busy","A new operation can not be started as another operation is already ongoing."),

	INVALID_STATE("InvalidState", "The requested operation can not be started in the current device state."),

	NO_SIM_CARD("NoSimCard", "No SIM card is inserted into the device. So the requested modem operations is not possible."),

	/**
	 * Shares its description with NO_SIM_CARD, so only the constant or its name tells the two
	 * apart.
	 */
	SIM_Failure("SIM failure", "No SIM card is inserted into the device. So the requested modem operations is not possible."),

	ATTACH_FAILURE("AttachFailure", "The modem was unable to attach to the NB-IoT network."),

	TX_FAILURE("TxFailure","The modem was unable to transmit the requested data to the network."),

	COM_PORT_FAILURE("ComPortFailure","This port appears to have been shutdown or disconnected"),

	UNKNOWN("UNKNOWN","");


	/**
	 * getName returns this string, which can differ from the built-in name(): NO_CARRIER gives "NO
	 * CARRIER".
	 */
	private final String name;
	private final String description;

	ResultCode(String name, String description) {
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
