/*
 * Holds the fields of one prefixed message: its type, operation identifier, a parameter count and
 * a map of string parameters.
 */
package com.norlelor.nbeasy.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Message Model
 */
public class Message {

	private String prefix = "EASY";
	private String messageType;
	private String operationIdentifier;
	/**
	 * Stored apart from parameters, and nothing here keeps it equal to the map size.
	 */
	private int numberOfParameters;
	private Map<String,String> parameters = new HashMap<>();
	private boolean current;

	public String getPrefix() {
		return prefix;
	}

	/**
	 * Returns the current flag and resets it.
	 */
	public boolean isCurrent() {
		// Read-once flag: after setCurrent(true), the first call returns true and every later call
		// returns false until it is set again.
		boolean wasCurrent = current;
		current = false;
		return wasCurrent;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getOperationIdentifier() {
		return operationIdentifier;
	}

	public void setOperationIdentifier(String operationIdentifier) {
		this.operationIdentifier = operationIdentifier;
	}

	public int getNumberOfParameters() {
		return numberOfParameters;
	}

	public void setNumberOfParameters(int numberOfParameters) {
		this.numberOfParameters = numberOfParameters;
	}

	/**
	 * Returns the live map, so changes made by the caller show up in this message.
	 */
	public Map<String,String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String,String> parameters) {
		this.parameters = parameters;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
