/*
 * Lists the modem states, each with an id string, a display name and a description text.
 */
package com.norlelor.nbeasy.model;

/**
 * Current modem states and description texts
 */
public enum ModemStatus {
	POWER_OFF("PowerOff","Power Off","The modem is not power on."),
	POWERING_UP("PoweringUp","Powering Up","The modem is currently powering on."),
	POWERING_DOWN("PoweringDown","Powering Down","The modem is currently powering down."),
	DETACHED("Detached","Detached","The modem is powered on but not attached to the network."),
	ATTACHING("Attaching","Attaching","The modem is currently trying to attach to the network."),
	ATTACHED("Attached","Attached","The modem is attached to the NB-IoT network."),
	DETACHING("Detaching","Detaching","The modem is currently detaching from the network."),
	TRANSMITTING("Transmitting","Transmitting","The modem is transmitting data."),
	RECEIVING("Receiving","Receiving","The modem is receiving data from the network."),
	INVALID("","Invalid State","The modem is in an invalid state.");

	/**
	 * INVALID is the only constant whose id is empty.
	 */
	private final String easyifId;
	private final String name;
	private final String description;

	ModemStatus(String easyifId, String name, String description) {
		this.easyifId = easyifId;
		this.name = name;
		this.description = description;
	}

	public String getEasyifId() {
		return easyifId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Checks if the device is attached to the NB-IoT network
	 *
	 * @return true if the modem is attached, false if not
	 */
	public boolean isAttached() {
		// Transmitting and receiving count as attached, so ATTACHED, TRANSMITTING and RECEIVING
		// give true while ATTACHING and DETACHING give false. Network uses this result to choose
		// between detaching and attaching.
		return this == ATTACHED || this == TRANSMITTING || this == RECEIVING;
	}

}
