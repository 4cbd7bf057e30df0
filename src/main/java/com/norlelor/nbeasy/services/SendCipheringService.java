/*
 * Sends an encrypted payload from the active device to the target server over UDP on a background
 * thread, driving the modem with AT commands sent through the controller. The task first checks
 * network registration with attach. It then checks that a device, its IMEI and the controller's
 * encryption info exist, builds a query-like string from them and the ciphered text, and hands it
 * to procedureUdpTxAndRx, which opens a socket and sends the string hex-encoded. The JavaFX state
 * callbacks disable the ciphering and send-to-cloud buttons while the task runs and re-enable them
 * afterwards.
 */
package com.norlelor.nbeasy.services;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.ciphering.EncryptionInfo;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.tools.Convert;

import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import javax.xml.bind.DatatypeConverter;

public class SendCipheringService extends Service {

    private Controller controller;

    public SendCipheringService(Controller controller) {
        this.controller = controller;
    }

    @Override
    protected Task createTask() {
        return new Task() {
            @Override
            protected Object call() {
                String dataToSend="";
                Device device = controller.getActiveDevice();
                // Nothing else runs unless attach returns true, which needs a successful CEREG
                // read and a device already marked attached; otherwise the task ends without any
                // notification.
                if(attach()){
                    // When the device is null an empty IMEI is passed instead of calling getImei,
                    // so notNull returns false rather than a NullPointerException being thrown.
                    if(notNull(device, device == null ? "" : device.getImei(), controller.getEncryptionInfo())) {
                        dataToSend = createStrWithCiphering(device.getImei(), controller.getEncryptionInfo().getEnc_kvc(),controller.getEncryptionInfo().getImsi(), controller.getEncryptionInfo().getCounter(), Convert.hexToString(Convert.getHex(controller.getCiphered_text())));
                        if(procedureUdpTxAndRx(dataToSend)){
                            // The button is a JavaFX node, so it is re-enabled on the FX
                            // application thread; this is the only path that re-enables it after
                            // running, because succeeded leaves it disabled.
                            Platform.runLater(() -> {
                                controller.getSendEncryptToCloud().setDisable(false);
                            });
                        } else{
                            controller.setNotificationErrorText(controller.getLanguage("string.tx"));
                        }
                    } else{
                        controller.setNotificationErrorText(controller.getLanguage("string.empty"));
                    }
                }
                return null;
            }
        };
    }

    private boolean notNull(Device activeDevice, String imei, EncryptionInfo encryptionInfo){
        if(activeDevice != null && !imei.equals("") && encryptionInfo != null) return true;
        return false;
    }

    private boolean attach(){
        // Returns true only when the CEREG read succeeds and the device is already attached;
        // otherwise it marks the modem ATTACHING, sends the CFUN, COPS and CEREG set commands, and
        // returns false whether or not they succeed.
        if(controller.send(Sara_R4.getReadCommands().cereg()).isOk()) {
            if (controller.getActiveDevice().getModemStatus().isAttached()) return true;
            controller.setModemStatus(ModemStatus.ATTACHING);
            if(!sendAtCommands(Arrays.asList(Sara_R4.getSetCommands().cfun(1), Sara_R4.getSetCommands().cops(4, 2, "26201"), Sara_R4.getSetCommands().cereg(2)))) return false;
        }
        return false;
    }

    /**
     * Sends the commands in list order and stops at the first result other than ResultCode.OK, so
     * later commands are skipped; an empty list yields true.
     */
    private boolean sendAtCommands(List<Command> commands){
        for(Command command : commands){
            if(controller.send(command) != ResultCode.OK) return false;
        }
        return true;
    }

    /**
     * For example imei 123, enc_kvc AB, imsi 9, counter 5 and cipherTxt xy give
     * 123?e=AB&im=9&co=5&b=[xy]; values are inserted without escaping.
     */
    private String createStrWithCiphering(String imei, String enc_kvc, String imsi, String counter, String cipherTxt){
        return imei+"?e="+enc_kvc+"&im="+imsi+"&co="+counter+"&b=["+cipherTxt+"]";
    }

    private boolean procedureUdpTxAndRx(String txText){
        // The payload is the hex of the string's bytes in the platform default charset, so "Hi"
        // becomes 4869, while the length argument is the character count, here 2.
        Command udpCommand = Sara_R4.getSetCommands().usost(0, controller.getTargetServer().getIpAddress(), controller.getTargetServer().getUdpPort(), txText.length(), DatatypeConverter.printHexBinary(txText.getBytes()));
        Command usocr = Sara_R4.getSetCommands().usocr(17);
        // The result of the socket-create command is not checked, so only the four following
        // commands decide the return value; UDCONF 1,0 runs last only if the send before it
        // returned OK.
        controller.send(usocr);
        return sendAtCommands(Arrays.asList(Sara_R4.getSetCommands().usorf(0, 3), Sara_R4.getSetCommands().udconf(1,1), udpCommand, Sara_R4.getSetCommands().udconf(1,0)));
    }

    @Override
    protected void ready() {
        controller.getChipheringButton().setDisable(false);
        controller.getSendEncryptToCloud().setDisable(false);
        super.ready();
    }

    @Override
    protected void scheduled() {
        controller.getChipheringButton().setDisable(false);
        super.scheduled();
    }

    /**
     * Both buttons are disabled while the task runs; succeeded re-enables only the ciphering
     * button, whereas ready, cancelled and failed re-enable both.
     */
    @Override
    protected void running() {
        controller.getChipheringButton().setDisable(true);
        controller.getSendEncryptToCloud().setDisable(true);
        super.running();
    }

    @Override
    protected void succeeded() {
        controller.getChipheringButton().setDisable(false);
        super.succeeded();
    }

    @Override
    protected void cancelled() {
        controller.getChipheringButton().setDisable(false);
        controller.getSendEncryptToCloud().setDisable(false);
        super.cancelled();
    }

    @Override
    protected void failed() {
        controller.getChipheringButton().setDisable(false);
        controller.getSendEncryptToCloud().setDisable(false);
        super.failed();
    }
}
