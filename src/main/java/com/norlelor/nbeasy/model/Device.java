package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.model.device.DeviceType;

/**
 * Device Model
 */
public class Device {

	/**
	 * A new device starts as UNKNOWN, in EASYIF mode and POWER_OFF until identification and status
	 * updates replace these values.
	 */
	private DeviceType deviceType = DeviceType.UNKNOWN;
	private DeviceMode mode = DeviceMode.EASYIF;
	private ModemStatus modemStatus = ModemStatus.POWER_OFF;
	private String applicationVersion = "";
	private final String port;
	private String imei = "";
	private String firmwareVersion = "";
	private String hardwareVersion = "";
	private String easyVersion = "";
	/**
	 * Stays null until setSyntax is called.
	 */
	private Syntax syntax;
	private boolean socket = false;
	private int socketId;

	public Device(String port) {
		this.port = port;
	}

	public Syntax getSyntax() {
		return syntax;
	}

	public void setSyntax(Syntax syntax) {
		this.syntax = syntax;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public String getEasyVersion() {
		return easyVersion;
	}

	public void setEasyVersion(String easyVersion) {
		this.easyVersion = easyVersion;
	}

	/**
	 * Parse and set DeviceType.
	 *
	 * @param message         contains identifier.
	 * @param baudrate        for connected device.
	 * @return the parsed DeviceType.
	 */
	public DeviceType parseDeviceType(String message, int baudrate) {
		// An empty message yields UNKNOWN. A null message throws.
		if (message.length() > 0) {
			for (DeviceType deviceType : DeviceType.values()) {
				// Both baudrate and identifier must match. The first match in DeviceType
				// declaration order wins, so order matters when one identifier contains another.
				if (baudrate == deviceType.getBaudrate().getValue() && message.contains(deviceType.getIdentifier())) {
					setDeviceType(deviceType);
					// Mode changes only on a match. On UNKNOWN the previous mode is kept.
					mode = this.deviceType.getMode();
					return deviceType;
				}
			}
		}
		setDeviceType(DeviceType.UNKNOWN);
		return DeviceType.UNKNOWN;
	}

	/**
	 * Set device type.
	 *
	 * @param deviceType  for the connected device.
	 */
	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Get the device type.
	 *
	 * @return device type.
	 */
	public DeviceType getDeviceType() {
		return deviceType;
	}

	public ModemStatus getModemStatus() {
		return modemStatus;
	}

	public void setModemStatus(ModemStatus modemStatus) {
		this.modemStatus = modemStatus;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getDeviceImageUrl() {
		return deviceType.getImageUrl();
	}

	/**
	 * Get the port.
	 *
	 * @return port of this device.
	 */
	public String getPort() {
		return port;
	}

	/**
	 * Get the baud rate.
	 *
	 * @return baudrate of this device.
	 */
	public int getBaudrate() {
		// Derived from the device type, not from the baudrate passed to parseDeviceType. UNKNOWN
		// gives its own rate.
		return deviceType.getBaudrate().getValue();
	}

	/**
	 * Get the device name.
	 *
	 * @return name of this device.
	 */
	public String getName() {
		return deviceType.getName();
	}

	/**
	 * Get the device mode.
	 *
	 * @return the mode of this device.
	 */
	public DeviceMode getMode() {
		return mode;
	}

	/**
	 * Set the device mode.
	 *
	 * @param mode of this device.
	 */
	public void setMode(DeviceMode mode) {
		this.mode = mode;
	}

	/**
	 * Check it the socket on this device is open or not.
	 *
	 * @return true if the socket is open and false if not.
	 */
	public boolean isSocketOpen() {
		return socket;
	}

	/**
	 * Set whether the socket on this device is open.
	 */
	public void setSocket(boolean socket) {
		this.socket = socket;
	}

	/**
	 * Get the application version of the device.
	 *
	 * @return application version.
	 */
	public String getApplicationVersion() {
		return applicationVersion;
	}

	/**
	 * Set the application version.
	 *
	 * @param applicationVersion of the device.
	 */
	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public int getSocketId() {
		return socketId;
	}

	public void setSocketId(int socketId) {
		this.socketId = socketId;
	}


}
