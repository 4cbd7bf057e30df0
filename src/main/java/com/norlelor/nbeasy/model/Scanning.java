/*
 * Builds the device list from every serial port the system reports, then probes each port through
 * the controller and records type, mode, syntax, versions and IMEI on its Device. The controller's
 * parsing DeviceInfo is shared state: it is replaced before each port, and every send fills it
 * from the response, so each value is read right after its command. For AT devices the order is
 * fixed: open the port, read the model, then the software version, then the IMEI, then close.
 * Ports whose type stays UNKNOWN are dropped at the end.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Easy_IF;
import com.norlelor.nbeasy.model.commands.Sara_N2;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.device.Baudrate;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.model.parsing.DeviceInfo;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.sending.Timeout;
import com.fazecast.jSerialComm.SerialPort;

import java.util.List;

/**
 * Probes every system serial port and keeps only ports where a known device answers. Each port is
 * tried with the Easy interface first, then SARA_R syntax at the NORLELOR baud rate, then SARA_N
 * syntax at the UBLOX baud rate.
 */
public class Scanning {

    private final Controller controller;

    public Scanning(Controller controller) {
        this.controller = controller;
    }

    /**
     * Replaces the whole contents of the given list, so after the call it holds only ports where a
     * device type other than UNKNOWN was recognised.
     */
    public void searchAndAddDeviceInformation(List<Device> devices) {
        addComPortsToDevicesList(devices);
        // Every port starts closed, so each comPortOpen below opens a port that is not already
        // open.
        closeAllCommPorts();
        for (Device device : devices) {
            // A fresh DeviceInfo per port means an empty model, software or IMEI read below
            // belongs to this port and is not left over from the previous one.
            controller.getParsing().setDeviceInfo(new DeviceInfo());
            if (searchEasyDeviceWithBaudRate(device)) {
                continue;
            }
            // The SARA_N probe at the UBLOX rate also runs when the SARA_R probe found a type but
            // then failed on the software version or IMEI.
            if (!searchAtDeviceWithBaudRate(device, Baudrate.NORLELOR.getValue(), Syntax.SARA_R)) {
                searchAtDeviceWithBaudRate(device, Baudrate.UBLOX.getValue(), Syntax.SARA_N);
            }
        }
        removeUnknownDevicesFromDevicesList(devices);
    }

    private void closeAllCommPorts() {
        for (SerialPort serialPort : SerialPort.getCommPorts()) {
            serialPort.closePort();
        }
    }

    /**
     * EASY syntax is set before addImeiToDevice because that method picks its command by the
     * device's syntax.
     */
    private boolean searchEasyDeviceWithBaudRate(Device device) {
        if (!controller.comPortOpen(device.getPort(), Baudrate.NORLELOR.getValue())) {
            return false;
        } else {
            device.setSyntax(Syntax.EASY);
            if (addImeiToDevice(device)) {
                controller.commPortClose();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the port opens and the model, software version and IMEI are all read;
     * each earlier failure returns false.
     */
    private boolean searchAtDeviceWithBaudRate(Device device, int baudrate, Syntax syntax) {
        if (!controller.comPortOpen(device.getPort(), baudrate)) {
            return false;
        } else {
            if (addDeviceTypeToDevice(device, syntax, baudrate)) {
                // USB 410 maps to VOD_EXL depending on branding. Under Norlelor branding it also
                // gets the USB 410 image and name. USB 412 keeps the image and name of USB_412.
                if (controller.getBranding().isVodafone() && device.getDeviceType().isUsb410()) {
                    device.setDeviceType(DeviceType.VOD_EXL);
                } else if (controller.getBranding().isNorlelor() && device.getDeviceType().isUsb410() || controller.getBranding().isNorlelorDev() && device.getDeviceType().isUsb410()) {
                    device.setDeviceType(DeviceType.VOD_EXL);
                    device.getDeviceType().setImageUrl("devices/nb-usb.png");
                    device.getDeviceType().setName("NB | USB 410");
                } else if (device.getDeviceType().isUsb412()) {
                    device.setDeviceType(DeviceType.VOD_EXL);
                    device.getDeviceType().setImageUrl(DeviceType.USB_412.getImageUrl());
                    device.getDeviceType().setName(DeviceType.USB_412.getName());
                }
                // Mode and syntax come from the type after the mapping above, and the software and
                // IMEI steps branch on this syntax, not on the syntax parameter.
                device.setMode(device.getDeviceType().getMode());
                device.setSyntax(device.getDeviceType().getSyntax());
                if (!addSoftwareVersionToDevice(device)) {
                    return false;
                }
                // These two exact application versions turn the type into USB_410, overriding the
                // mapping done above.
                if (device.getApplicationVersion().equals("A.02.00") || device.getApplicationVersion().equals("A02.01")) {
                    device.setDeviceType(DeviceType.USB_410);
                }
                if (!addImeiToDevice(device)) {
                    return false;
                }
            } else {
                controller.commPortClose();
                return false;
            }
            controller.commPortClose();
        }
        return true;
    }

    /**
     * For SARA syntaxes the IMEI comes from the shared DeviceInfo filled by the send; for EASY it
     * comes from the parsed response text; any other syntax, or an empty answer, returns false.
     */
    public boolean addImeiToDevice(Device device) {
        if (device.getSyntax() == Syntax.SARA_R || device.getSyntax() == Syntax.SARA_N) {
            if (device.getSyntax() == Syntax.SARA_R) {
                controller.send(Sara_R4.getActionCommands().cgsn());
            } else if (device.getSyntax() == Syntax.SARA_N) {
                controller.send(Sara_N2.getSetCommands().cgsn(1));
            }
            // An empty string means the response gave no IMEI.
            if (!controller.getParsing().getDeviceInfo().getImei().equals("")) {
                device.setImei(controller.getParsing().getDeviceInfo().getImei());
            } else {
                return false;
            }
        } else if (device.getSyntax() == Syntax.EASY) {
            controller.send(Easy_IF.getActionCommands().device());
            String deviceInfo = Parsing.parseDeviceInfo(controller.getSerialReader().getResponse(), "EASY-Device:", DeviceMode.EASYIF);
            if (deviceInfo.length() > 0) {
                device.parseDeviceType(deviceInfo, Baudrate.NORLELOR.getValue());
                // Expects at least five comma-separated fields, for example "T,H1,F2,E3,12345\n"
                // gives hardware H1, firmware F2, easy version E3 and IMEI 12345.
                String[] modelInfo = deviceInfo.split(",");
                device.setHardwareVersion(modelInfo[1]);
                device.setFirmwareVersion(modelInfo[2]);
                device.setEasyVersion(modelInfo[3]);
                // Replaces the EASY syntax set by the caller with the syntax of the parsed type.
                device.setSyntax(device.getDeviceType().getSyntax());
                if (modelInfo[4].length() > 0) {
                    // All line breaks are removed, so only the IMEI digits remain.
                    modelInfo[4] = modelInfo[4].replaceAll("\n\n", "\n").replaceAll("\n", "");
                    device.setImei(modelInfo[4]);
                }
                device.setMode(DeviceMode.EASYIF);
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Sends ATI9 in SARA_R syntax, and in SARA_N syntax for any other syntax.
     */
    private boolean addSoftwareVersionToDevice(Device device) {
        if (device.getSyntax() == Syntax.SARA_R) {
            controller.send(Sara_R4.getActionCommands().ati9());
        } else {
            controller.send(Sara_N2.getActionCommands().ati9());
        }
        if (!controller.getParsing().getDeviceInfo().getSoftware().equals("")) {
            // For example "F1,A02.01" gives firmware F1 and application A02.01; a single value, or
            // three or more parts, sets only the firmware.
            String[] version = controller.getParsing().getDeviceInfo().getSoftware().split(",");
            device.setFirmwareVersion(version[0]);
            if (version.length == 2) {
                device.setApplicationVersion(version[1]);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for the model with ATI0 for SARA_N or AT+CGMM for SARA_R, using the fast timeout;
     * returns true only for a non-empty model whose type at this baud rate is not UNKNOWN.
     */
    private boolean addDeviceTypeToDevice(Device device, Syntax syntax, int baudrate) {
        Command command = Sara_N2.getActionCommands().ati0();
        if (syntax == Syntax.SARA_R) {
            command = Sara_R4.getActionCommands().cgmm();
        }
        command.setTimeout(Timeout.FAST);
        controller.send(command);
        // a device may not answer the first command, so it is sent again, and once more on error
        if (controller.send(command) == ResultCode.ERROR) {
            controller.send(command);
        }
        String model = controller.getParsing().getDeviceInfo().getModel();
        if (!model.equals("")) {
            // The hardware version is set even when the model later maps to UNKNOWN.
            device.setHardwareVersion(model);
        } else {
            return false;
        }
        if (device.parseDeviceType(model, baudrate) == DeviceType.UNKNOWN) {
            return false;
        }
        return true;
    }

    private void addComPortsToDevicesList(List<Device> devices) {
        // One Device per system port name, so earlier entries in the list are discarded.
        devices.clear();
        for (SerialPort serialPort : SerialPort.getCommPorts()) {
            devices.add(new Device(serialPort.getSystemPortName()));
        }
    }

    private void removeUnknownDevicesFromDevicesList(List<Device> devices) {
        // Walking from the end keeps the indexes still to be visited stable when an element is
        // removed.
        for (int i = devices.size() - 1;i>=0;i--) {
            if (devices.get(i).getDeviceType() == DeviceType.UNKNOWN) {
                devices.remove(i);
            }
        }
    }

}
