package com.norlelor.nbeasy.model.sending;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.Server;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Easy_IF;
import com.norlelor.nbeasy.model.commands.Sara_N2;
import com.norlelor.nbeasy.model.commands.Sara_R4;

import javafx.fxml.FXML;

import javax.xml.bind.DatatypeConverter;

public class SendToNorlelorCloud {

    @FXML
    private final Controller controller;
    private String data;

    /**
     * Constructor of SendToNorlelorCloud to send data to Norlelor-Cloud.
     *
     * @param controller object of the class Controller.
     */
    public SendToNorlelorCloud(Controller controller) {
        this.controller = controller;
        // Starts empty, so calling transmit before setBatchData sends an empty payload.
        this.data = "";
    }

    /**
     * Assembles data received from a batch text file. It reads out IMEI of the attached device.
     *
     * @param batchData data of a batch file.
     */

    public void setBatchData(String batchData) {
        // Without an active device the previous payload is kept unchanged.
        if (controller.getActiveDevice() != null) {
            Device device = controller.getActiveDevice();
            String IMEI = device.getImei();
            // For example, IMEI "123" and batch "1,2" give "123?b=[1,2]".
            data = IMEI + "?b=[" + batchData + "]";
        }
    }

    /**
     * Transmits data to the cloud. It checks in initial for the attach status of the NB-IoT Modem.
     * If the Modem is not attached, it triggers the attach and returns an error. If the Modem is attached then it
     * will configure a Sara_R modem before and after sending. It will read out the socket value of the device object
     * and will transmit the data to the cloud
     *
     * @param targetServer targetServer to which the data is send.
     * @return whether it was successful or not.
     */
    public ResultCode transmit(Server targetServer) {
        if (controller.isDeviceAttached()) {
            Device device = controller.getActiveDevice();
            // An unattached modem triggers an attach and returns ERROR without sending, so the
            // caller has to retry.
            if (!device.getModemStatus().isAttached()) {
                controller.attachAndDetachToNetwork();
                return ResultCode.ERROR;
            }
            ResultCode result = ResultCode.ERROR;
            if (device.getMode() == DeviceMode.AT) {
                // Every exit from the AT branch sets the status back to ATTACHED.
                controller.setModemStatus(ModemStatus.TRANSMITTING);

                if (device.getSyntax() == Syntax.SARA_R) {
                    // SARA_R is configured with udconf(1, 1) before sending and udconf(1, 0)
                    // afterwards. A port failure here aborts before anything is sent.
                    if (controller.send(Sara_R4.getSetCommands().udconf(1, 1)) == ResultCode.COM_PORT_FAILURE) {
                        controller.setModemStatus(ModemStatus.ATTACHED);
                        return ResultCode.COM_PORT_FAILURE;
                    }
                }

                // The payload is hex-encoded from default-charset bytes, two hex characters per
                // byte, and the length passed below is the number of those bytes.
                byte[] bytes = data.getBytes();
                String hexData = DatatypeConverter.printHexBinary(bytes);
                Command command;
                if (device.getSyntax() == Syntax.SARA_N) {
                    command = Sara_N2.getSetCommands().nsost(controller.getActiveDevice().getSocketId(), targetServer.getIpAddress(), targetServer.getUdpPort(), bytes.length, hexData);
                } else {
                    command = Sara_R4.getSetCommands().usost(controller.getActiveDevice().getSocketId(), targetServer.getIpAddress(), targetServer.getUdpPort(), bytes.length, hexData);
                }

                // This result is what gets returned. Only a COM_PORT_FAILURE from the closing
                // udconf overrides it.
                result = controller.send(command);

                if (device.getSyntax() == Syntax.SARA_R) {
                    if (controller.send(Sara_R4.getSetCommands().udconf(1, 0)) == ResultCode.COM_PORT_FAILURE) {
                        controller.setModemStatus(ModemStatus.ATTACHED);
                        return ResultCode.COM_PORT_FAILURE;
                    }
                }
                controller.setModemStatus(ModemStatus.ATTACHED);
            } else if (device.getMode() == DeviceMode.EASYIF) {
                // EASYIF sends the payload as plain text, not hex, and leaves the modem status
                // unchanged.
                Command command = Easy_IF.getSetCommands().tx(targetServer.getIpAddress(), targetServer.getUdpPort(), data.length(), data);
                result = controller.send(command);
            }
            return result;
        }
        // Without an attached device nothing is sent. Modes other than AT and EASYIF return ERROR
        // above.
        return ResultCode.COM_PORT_FAILURE;
    }

}
