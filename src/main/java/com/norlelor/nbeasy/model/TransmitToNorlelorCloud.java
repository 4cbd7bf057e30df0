/*
 * Builds a batch payload tagged with the active device's IMEI and sends it as one datagram to the
 * given server, using the commands of the device's syntax and mode. setBatchData must run before
 * transmit, because transmit sends whatever data was stored last, which is empty at first. In AT
 * mode the modem status is TRANSMITTING during the send and ATTACHED afterwards. For SARA_R,
 * udconf(1, 1) is sent before and udconf(1, 0) after.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Easy_IF;
import com.norlelor.nbeasy.model.commands.Sara_N2;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.sending.ResultCode;

import javafx.fxml.FXML;

import javax.xml.bind.DatatypeConverter;

public class TransmitToNorlelorCloud {

    @FXML
    private final Controller controller;
    private String data;
    /**
     * Every send uses socket 0.
     */
    private static final int socketId = 0;

    public TransmitToNorlelorCloud(Controller controller) {
        this.controller = controller;
        this.data = "";
    }

    /**
     * With no active device the previous data is kept; otherwise it becomes
     * "<imei>?b=[<batchData>]".
     */
    public void setBatchData(String batchData) {
        if (controller.getActiveDevice() != null) {
            Device device = controller.getActiveDevice();
            String IMEI = device.getImei();
            data = IMEI + "?b=[" + batchData + "]";
        }
    }

    public ResultCode transmit(Server targetServer) {
        // COM_PORT_FAILURE is returned when the controller reports no attached device; if the
        // modem status is not attached, an attach/detach is triggered and ERROR returned without
        // sending.
        if (controller.isDeviceAttached()) {
            Device device = controller.getActiveDevice();
            if (!device.getModemStatus().isAttached()) {
                controller.attachAndDetachToNetwork();
                return ResultCode.ERROR;
            }
            // Stays ERROR for a mode that is neither AT nor EASYIF.
            ResultCode result = ResultCode.ERROR;
            if (device.getMode() == DeviceMode.AT) {
                controller.setModemStatus(ModemStatus.TRANSMITTING);
                // Status is restored to ATTACHED before any early return, so it is not left at
                // TRANSMITTING.
                if (device.getSyntax() == Syntax.SARA_R && controller.send(Sara_R4.getSetCommands().udconf(1, 1)) == ResultCode.COM_PORT_FAILURE) {
                    controller.setModemStatus(ModemStatus.ATTACHED);
                    return ResultCode.COM_PORT_FAILURE;
                }
                // The hex is built from bytes and the length passed is the number of those bytes.
                // For example, 8 ASCII characters give 16 hex digits.
                byte[] bytes = data.getBytes();
                String hexData = DatatypeConverter.printHexBinary(bytes);
                Command command;
                // Any syntax other than SARA_N is sent with the SARA_R usost command.
                if (device.getSyntax() == Syntax.SARA_N) {
                    command = Sara_N2.getSetCommands().nsost(socketId, targetServer.getIpAddress(), targetServer.getUdpPort(), bytes.length, hexData);
                } else {
                    command = Sara_R4.getSetCommands().usost(socketId, targetServer.getIpAddress(), targetServer.getUdpPort(), bytes.length, hexData);
                }
                result = controller.send(command);
                // A failure to send udconf(1, 0) replaces the result of the send itself.
                if (device.getSyntax() == Syntax.SARA_R && controller.send(Sara_R4.getSetCommands().udconf(1, 0)) == ResultCode.COM_PORT_FAILURE) {
                    controller.setModemStatus(ModemStatus.ATTACHED);
                    return ResultCode.COM_PORT_FAILURE;
                }
                controller.setModemStatus(ModemStatus.ATTACHED);
            } else if (device.getMode() == DeviceMode.EASYIF) {
                // EASYIF takes plain text, and its length is the character count instead of the
                // byte count used for the hex.
                Command command = Easy_IF.getSetCommands().tx(targetServer.getIpAddress(), targetServer.getUdpPort(), data.length(), data);
                result = controller.send(command);
            }
            return result;
        }
        return ResultCode.COM_PORT_FAILURE;
    }
}
