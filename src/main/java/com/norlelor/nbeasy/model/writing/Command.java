/*
 * Builds the commands sent to the device: each static factory returns a new Command pairing a
 * Procedure, made of a DeviceMode and the command text, with a timeout taken from the Timeout
 * enum. Factories that take a Syntax switch to a different text only for Syntax.SARA_R, and any
 * other value, null included, gets the default text. Operations that may wait on the network, such
 * as operator selection, CFUN, attach and firmware update, get THREE_MINUTES; socket data, IMEI
 * and EASY interface commands get TEN_SECONDS; the rest get DEFAULT.
 */
package com.norlelor.nbeasy.model.writing;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Operator;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.sending.Timeout;
import com.norlelor.nbeasy.model.Syntax;

public class Command {

	/**
	 * Null until setProcedure is called; every factory here sets it.
	 */
	private Procedure procedure;
	/**
	 * Stays 0 unless set; the factories copy it from a Timeout constant, whose unit is defined
	 * there.
	 */
	private int timeout;

	/**
	 * true sends "AT+UDCONF=1,1" and false "AT+UDCONF=1,0"; only the last argument changes.
	 */
	public static Command setHexModeConfiguration(boolean state) {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, state ? "AT+UDCONF=1,1" : "AT+UDCONF=1,0"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	/**
	 * Gets the same three-minute timeout as operatorSelection, since AT+COPS=2 deregisters from
	 * the network under the 3GPP command set.
	 */
	public static Command getDisableState410() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+COPS=2"));
		command.setTimeout(Timeout.THREE_MINUTES.getTimeout());
		return command;
	}

	/**
	 * Under 3GPP AT+CFUN, 1 selects full functionality and 0 minimum functionality; both may wait
	 * up to three minutes.
	 */
	public static Command setModuleFunctionality(boolean onOff) {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, onOff ? "AT+CFUN=1" : "AT+CFUN=0"));
		command.setTimeout(Timeout.THREE_MINUTES.getTimeout());
		return command;
	}

	/**
	 * Under 3GPP AT+CMEE, 1 turns on numbered "+CME ERROR: n" replies such as
	 * ResultCode.NO_NETWORK_SERVICE, while 0 leaves a bare ERROR; only SARA_R gets 1.
	 */
	public static Command reportMobileTerminationError(Syntax syntax) {
		Command command = new Command();

		String option = "AT+CMEE=0";

		if (syntax == Syntax.SARA_R) {
			option = "AT+CMEE=1";
		}

		command.setProcedure(new Procedure(DeviceMode.AT, option));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command readPowerSavingModeSetting() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+CPSMS?"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	/**
	 * Both variants close socket number 0 only; no socket id is taken as a parameter.
	 */
	public static Command closeSocket(Syntax syntax) {
		Command command = new Command();

		String option = "AT+NSOCL=0";

		if (syntax == Syntax.SARA_R) {
			option = "AT+USOCL=0";
		}

		command.setProcedure(new Procedure(DeviceMode.AT, option));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command createSocket(Syntax syntax) {
		Command command = new Command();

		// 17 is the IP protocol number for UDP; the default form also names "DGRAM", local port
		// 1234 and a final 1, while SARA_R takes the protocol alone.
		String option = "AT+NSOCR=\"DGRAM\",17,1234,1";

		if (syntax == Syntax.SARA_R) {
			option = "AT+USOCR=17";
		}

		command.setProcedure(new Procedure(DeviceMode.AT, option));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command sendToCommand(Syntax syntax) {
		Command command = new Command();

		// The text ends at "=" and carries no socket id, address or payload.
		String option = "AT+NSOST=";

		if (syntax == Syntax.SARA_R) {
			option = "AT+USOST=";
		}

		command.setProcedure(new Procedure(DeviceMode.AT, option));
		command.setTimeout(Timeout.TEN_SECONDS.getTimeout());
		return command;
	}

	public static Command receiveFromCommand(Syntax syntax) {
		Command command = new Command();

		// As in sendToCommand, only the prefix up to "=" is built; SARA_R swaps the N prefix for
		// U.
		String option = "AT+NSORF=";

		if (syntax == Syntax.SARA_R) {
			option = "AT+USORF=";
		}

		command.setProcedure(new Procedure(DeviceMode.AT, option));
		command.setTimeout(Timeout.TEN_SECONDS.getTimeout());
		return command;
	}

	/**
	 * Default ATI0 versus AT+CGMM for SARA_R, both with the DEFAULT timeout.
	 */
	public static Command readModelIdentification(Syntax syntax) {
		Command command = new Command();

		String option = "ATI0";

		if (syntax == Syntax.SARA_R) {
			option = "AT+CGMM";
		}

		command.setProcedure(new Procedure(DeviceMode.AT, option));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command firmwareUpdateOverAT() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+UFWUPD=3"));
		command.setTimeout(Timeout.THREE_MINUTES.getTimeout());
		return command;
	}

	public static Command firmwareInstallation() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+UFWINSTALL"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command mobileTerminationEventReporting() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+CMER=3,0,0,2,0"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command configurationOfIndicatorControl() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+UCIND=2054"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command readModemAndApplicationVersionRequest() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "ATI9"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command readListAllAvailableAtCommands() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+CLAC"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	/**
	 * The default asks with AT+CGSN=1 and SARA_R with plain AT+CGSN; both get TEN_SECONDS rather
	 * than DEFAULT.
	 */
	public static Command readImeiIdentification(Syntax syntax) {
		Command command = new Command();

		String option = "AT+CGSN=1";

		if (syntax == Syntax.SARA_R) {
			option = "AT+CGSN";
		}

		command.setProcedure(new Procedure(DeviceMode.AT, option));
		command.setTimeout(Timeout.TEN_SECONDS.getTimeout());
		return command;
	}

	public static Command epsNetworkRegistrationStatus() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+CEREG?"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command readIndicatorControl() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+CIND?"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command readSignallingConnectionStatus() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+CSCON?"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command readUeStatistics() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+NUESTATS=\"ALL\""));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command readOperatorSelection() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+COPS?"));
		command.setTimeout(Timeout.THREE_MINUTES.getTimeout());
		return command;
	}

	/**
	 * Under 3GPP, AT+CSCON=1 enables unsolicited signalling-connection reports, whereas
	 * readSignallingConnectionStatus only queries with "?".
	 */
	public static Command signallingConnectionStatus() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+CSCON=1"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	/**
	 * The four EASY+ factories, abort, detach, modemStatus and cellInfo, are the only ones using
	 * DeviceMode.EASYIF instead of AT, and each gets TEN_SECONDS.
	 */
	public static Command abort() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.EASYIF, "EASY+Abort"));
		command.setTimeout(Timeout.TEN_SECONDS.getTimeout());
		return command;
	}

	public static Command detach() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.EASYIF, "EASY+Detach"));
		command.setTimeout(Timeout.TEN_SECONDS.getTimeout());
		return command;
	}

	public static Command modemStatus() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.EASYIF, "EASY+ModemStatus"));
		command.setTimeout(Timeout.TEN_SECONDS.getTimeout());
		return command;
	}

	public static Command cellInfo() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.EASYIF, "EASY+CellInfo"));
		command.setTimeout(Timeout.TEN_SECONDS.getTimeout());
		return command;
	}

	public static Command configureUeBehaviourAutoConnect() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+NCONFIG=\"AUTOCONNECT\",\"FALSE\""));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command configureUeBehaviourScrambling() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+NCONFIG=\"CR_0354_0338_SCRAMBLING\",\"TRUE\""));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	/**
	 * Differs from setNetworkRegistration only in the level, 5 against 2; both write the setting,
	 * whereas epsNetworkRegistrationStatus only reads it with "?".
	 */
	public static Command networkRegistrationEnabledAll() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+CEREG=5"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	/**
	 * Queries with AT+UCPSMS?, a separate command from the AT+CPSMS? built by
	 * readPowerSavingModeSetting.
	 */
	public static Command powerSavingModeAssignedValues() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+UCPSMS?"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command setNetworkRegistration() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+CEREG=2"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command signalQuality() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+CSQ"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command setChannelAndNetworkEnvironmentDescription() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+UCGED=5"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command readChannelAndNetworkEnvironmentDescription() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+UCGED?"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public static Command attachToGPRS() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "AT+CGATT=1"));
		command.setTimeout(Timeout.THREE_MINUTES.getTimeout());
		return command;
	}

	/**
	 * AUTOMATIC sends its own plmn text after "AT+COPS=", with ",2" appended for SARA_R; any other
	 * operator is selected manually in numeric format, so a plmn of 12345 gives
	 * AT+COPS=1,2,"12345". All branches wait THREE_MINUTES.
	 */
	public static Command operatorSelection(Operator operator, Syntax syntax) {
		Command command = new Command();
		if (operator == Operator.AUTOMATIC) {
			if (syntax == Syntax.SARA_R) {
				command.setProcedure(new Procedure(DeviceMode.AT, "AT+COPS=" + operator.getPlmn() + ",2"));
			} else {
				command.setProcedure(new Procedure(DeviceMode.AT, "AT+COPS=" + operator.getPlmn()));
			}
		} else {
			command.setProcedure(new Procedure(DeviceMode.AT, "AT+COPS=1,2,\"" + operator.getPlmn() + "\""));
		}
		command.setTimeout(Timeout.THREE_MINUTES.getTimeout());
		return command;
	}

	/**
	 * ATE0 turns off command echo, so replies do not begin with a copy of the sent command.
	 */
	public static Command echoOff() {
		Command command = new Command();
		command.setProcedure(new Procedure(DeviceMode.AT, "ATE0"));
		command.setTimeout(Timeout.DEFAULT.getTimeout());
		return command;
	}

	public Procedure getProcedure() {
		return procedure;
	}

	/**
	 * Public setters let a caller adjust a factory result, for example with a longer timeout.
	 */
	public void setProcedure(Procedure procedure) {
		this.procedure = procedure;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
