/*
 * Runs a background JavaFX task that drives a modem over AT commands to encrypt the user's plain
 * text with a SIM-card applet and show the result. The task runs a fixed sequence: re-initialise
 * the modem, wait for the SIM, restore the IMSI, open a logical channel and select the applet,
 * encrypt in parts, read the encryption info, and close the channel. Each step reports a share of
 * the progress bar, and any failure ends the task with an error notification. Applet commands go
 * through procedureSimCardAccess, which sends a CSIM command and reads back the latest CSIM
 * response. The chosen channel number is kept in a field and built into the class byte of every
 * later applet command.
 */
package com.norlelor.nbeasy.services;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.ciphering.Cipher;
import com.norlelor.nbeasy.model.ciphering.E2EAppletCommands;
import com.norlelor.nbeasy.model.ciphering.EncryptionInfo;
import com.norlelor.nbeasy.model.ciphering.ResponseADPU;
import com.norlelor.nbeasy.model.ciphering.SimCardAccess;
import com.norlelor.nbeasy.model.ciphering.Trailer;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.Parameter;
import com.norlelor.nbeasy.response.R410;
import com.norlelor.nbeasy.tools.Convert;
import com.norlelor.nbeasy.tools.Time;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import javax.xml.bind.DatatypeConverter;

/**
 * The overridden state callbacks at the end of the class switch the GUI's enabled state for each
 * phase, while the task reports progress and results through the controller.
 */
public class CipheringService extends Service {

    private final Controller controller;
    /**
     * Captured from the controller at the start of each run; reboot uses its port and baud rate to
     * reopen the connection.
     */
    private Device device;
    private String plain;
    /**
     * The logical channel opened by initApplet, from 1 to 3. It becomes the second hex digit of
     * each later APDU: "0"+channel for standard commands, "8"+channel for the applet's own
     * commands.
     */
    private int channel;

    public CipheringService(Controller controller) {
        this.controller = controller;
    }

    @Override
    protected Task createTask() {
        return new Task() {
            @Override
            protected Object call() {
                device = controller.getActiveDevice();
                plain = controller.getPlainTextTextField().getText();

                // Steps run in order and each needs the one before. Steps that fail before the
                // channel is open return at once, but steps that fail after initApplet call
                // closeApplet first.
                if (!restartAndInitModem(false)) {
                    printError(controller.getLanguage("string.restart"));
                    return null;
                }
                setProgress(0.2);

                if (!checkSim()) {
                    printError(controller.getLanguage("string.noSim"));
                    return null;
                }
                setProgress(0.3);

                //Restore configuration
                if (!restoreImsi()) {
                    printError(controller.getLanguage("string.restore"));
                    return null;
                }
                setProgress(0.4);

                if (!initApplet()) {
                    printError(controller.getLanguage("string.failed") + " " + controller.getLanguage("string.contact"));
                    return null;
                }
                setProgress(0.6);

                byte[] cipheredText;
                // An empty field falls back to the field's prompt text, so there is always
                // something to encrypt.
                cipheredText = encrypt(selectPlainText(plain.isEmpty()));
                // encrypt signals any failed part with an empty array rather than null.
                if (Arrays.equals(cipheredText, new byte[]{})) {
                    closeApplet();
                    printError(controller.getLanguage("string.encFailed"));
                    return null;
                }
                setProgress(0.7);

                setCipherTextArea(cipheredText);

                EncryptionInfo encryptionInfo = getEncryptionInfo();
                if (encryptionInfo == null) {
                    closeApplet();
                    printError(controller.getLanguage("string.infoFailed"));
                    return null;
                }
                setProgress(0.8);

                viewEncryption(encryptionInfo);
                setProgress(0.9);

                if (!closeApplet()) {
                    printError(controller.getLanguage("string.closeFailed"));
                    return null;
                }
                setProgress(1.0);

                // Re-enables the result fields as soon as the work is done, before the result is
                // stored on the controller.
                Platform.runLater(() -> disableGuiElements(false, false, false));

                controller.setEncryptionInfo(encryptionInfo);
                controller.setCiphered_text(cipheredText);
                return null;
            }

            private void setDecryptText(byte[] decryptedPlainText) {
                // Prints the text after converting it to hex and then decoding that hex twice.
                System.out.println("Decrypted plain text: " + Convert.hexToString(Convert.hexToString(Convert.getHex(decryptedPlainText))));
            }

            // Shows the error in the GUI and also writes it to standard error.
            private void printError(String error) {
                controller.setNotificationErrorText(error);
                System.err.println(error);
            }

            // The task runs off the FX thread, so progress updates are posted with runLater.
            private void setProgress(double v) {
                Platform.runLater(() -> controller.getEncryptProgressBar().setSecondaryProgress(v));
            }
        };
    }

    private boolean checkSim() {
        // Sends up to 10 read-PIN-status queries, one second apart, and succeeds on the first OK,
        // so it waits at most about 10 seconds.
        for (int timeout = 0; timeout < 10; timeout++) {
            if (controller.send(Sara_R4.getReadCommands().cpin()).isOk()) {
                return true;
            }
            Time.pause(1000);
        }
        return false;
    }

    private void setCipherTextArea(byte[] cipheredText) {
        // The bytes are the ASCII characters of the hex cipher text, so new String shows readable
        // hex.
        Platform.runLater(() -> controller.getCipherTextTextArea().setText(new String(cipheredText)));
        System.out.println("Cipher Text: " + new String(cipheredText));
    }

    private void viewEncryption(EncryptionInfo encryptionInfo) {
        Platform.runLater(() -> {
            controller.getImsiTextField().setText(encryptionInfo.getImsi());
            controller.getEnckvcTextField().setText(encryptionInfo.getEnc_kvc());
            controller.getVerkvcTextField().setText(encryptionInfo.getVer_kvc());
            controller.getCounterTextField().setText(encryptionInfo.getCounter());
            controller.getRandomTextField().setText(encryptionInfo.getRandom_number());
            controller.getCmacTextField().setText(encryptionInfo.getCmac());
        });
    }

    /**
     * Wraps the text as s="..." before converting it, e.g. hello becomes the 9 bytes of s="hello".
     */
    private byte[] selectPlainText(boolean empty) {
        if (empty) {
            return helperConvertStringToDataBytes("s=\"" + controller.getPlainTextTextField().getPromptText() + "\"");
        } else {
            return helperConvertStringToDataBytes("s=\"" + plain + "\"");
        }
    }

    /**
     * First flag covers the result labels, fields and cloud-send button; the second covers the
     * ciphering button; the third covers the plain-text field.
     */
    public void disableGuiElements(boolean disable, boolean disableCipheringButton, boolean disablePlainTextField) {
        controller.getCipherTextTextArea().setDisable(disable);
        controller.getImsiLabel().setDisable(disable);
        controller.getEnckvcLabel().setDisable(disable);
        controller.getVerkvcLabel().setDisable(disable);
        controller.getCounterLabel().setDisable(disable);
        controller.getRandomLabel().setDisable(disable);
        controller.getCmacLabel().setDisable(disable);
        controller.getImsiTextField().setDisable(disable);
        controller.getEnckvcTextField().setDisable(disable);
        controller.getVerkvcTextField().setDisable(disable);
        controller.getCounterTextField().setDisable(disable);
        controller.getRandomTextField().setDisable(disable);
        controller.getCmacTextField().setDisable(disable);
        controller.getSendEncryptToCloud().setDisable(disable);

        controller.getChipheringButton().setDisable(disableCipheringButton);

        controller.getPlainTextTextField().setDisable(disablePlainTextField);
    }

    private boolean closeApplet() {
        // ISO 7816 MANAGE CHANNEL (INS 70, P1 80) closes the channel. The 10 passed to csim is the
        // character count of this command string, e.g. "0170800100".
        String command = "0" + channel + "70800100";
        SimCardAccess simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(
                10, command));

        if (!simCardAccess.isResult()) {
            return false;
        }

        ResponseADPU responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());
        return responseADPU != null && responseADPU.is_command_success();
    }

    /**
     * Splits the hex-character cipher text into chunks of 232 characters, decrypts each in the
     * applet, and concatenates the results; any failed chunk makes the whole result empty.
     */
    private byte[] decrypt(byte[] ciphered_text) {
        //split cipher text into parts of 232 bytes
        List<byte[]> cipherTextParts = new Cipher().helpersSplitByLength(ciphered_text, 252 - 20);

        byte[] plainText = new byte[]{};
        int numParts = cipherTextParts.size();

        for (int idx = 0; idx < numParts; idx++) {
            byte[] cipherTextPart = cipherTextParts.get(idx);
            boolean lastPart = (idx + 1) >= numParts;
            //decrypt part
            byte[] plainTextPart = decryptInApplet(cipherTextPart, lastPart);

            if (Arrays.equals(plainTextPart, new byte[]{})) {
                return new byte[]{};
            }
            plainText = addBytesArrayToBytesArray(plainText, plainTextPart);
        }

        return plainText;
    }

    private byte[] decryptInApplet(byte[] cipherTextPart, boolean lastPart) {
        // Since the part holds hex characters, half its length is the byte count sent as Lc. P1 is
        // 80 only for the last part.
        String command = "8" + channel + "B3" + (lastPart ? "80" : "00") +
                "00" + convertDecToHex(cipherTextPart.length / 2) + new String(cipherTextPart);

        //1. receive "61XY"
        SimCardAccess simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(
                (command.length()), command));

        if (!simCardAccess.isResult() || simCardAccess.getLastSimCardResponse().equals("")) {
            return new byte[]{};
        }

        ResponseADPU responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());

        if (responseADPU == null) {
            return new byte[]{};
        }

        // SW1 61 means the card holds response data, with SW2 giving its length, which must be
        // fetched with GET RESPONSE.
        if (!responseADPU.getTrailer().getSw1().equals("61")) {
            return new byte[]{};
        }

        String plainTextLength = responseADPU.getTrailer().getSw2();

        //2. send "8" chan "C00000" + length (see step 1)
        command = "8" + channel + "C00000" + plainTextLength;
        simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(
                10, command));

        if (!simCardAccess.isResult() || simCardAccess.getLastSimCardResponse().equals("")) {
            return new byte[]{};
        }

        responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());
        if (responseADPU == null) {
            return new byte[]{};
        }
        // The body's hex digits become their character bytes, e.g. body "3A" gives the two bytes
        // '3' and 'A'.
        return helperConvertStringToDataBytes(responseADPU.getBody());
    }

    /**
     * Must run while the applet is still selected on the channel, that is after encryption and
     * before closeApplet.
     */
    private EncryptionInfo getEncryptionInfo() {
        //C: 8x B2 00 00 00 (request encryption info)
        String command = ("8" + channel + "B2" + "000000");

        SimCardAccess simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(
                10, command));

        if (!simCardAccess.isResult() || simCardAccess.getLastSimCardResponse().equals("")) {
            return null;
        }

        ResponseADPU responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());
        if (responseADPU == null) {
            return null;
        }

        return parseEncryptionInfoHex(responseADPU.getBody());
    }

    private EncryptionInfo parseEncryptionInfoHex(String encInfoHex) {
        //Parse Data
        if (encInfoHex.equals("")) {
            return null;
        }
        // The info must be exactly 66 hex characters (33 bytes). Anything else yields null, which
        // makes the task report an info failure.
        if (encInfoHex.length() != 66) {
            return null;
        }

        // The string is cut into consecutive slices of 18, 6, 6, 16, 4 and 16 characters, passed
        // to the constructor in that order.
        return new EncryptionInfo(
                encInfoHex.substring(0, 18),
                encInfoHex.substring(18, 24),
                encInfoHex.substring(24, 30),
                encInfoHex.substring(30, 46),
                encInfoHex.substring(46, 50),
                encInfoHex.substring(50, 66));
    }

    /**
     * Encrypts part by part and joins the ciphered parts in order. An empty result from any part
     * aborts the whole encryption with an empty array.
     */
    private byte[] encrypt(byte[] plain_text) {
        //split plain text into parts of 224 bytes
        List<byte[]> plainTextParts = new Cipher().helpersSplitByLength(plain_text, 224);

        byte[] cipherText = new byte[]{};
        int numParts = plainTextParts.size();

        for (int idx = 0; idx < numParts; idx++) {
            byte[] plainTextPart = plainTextParts.get(idx);
            boolean lastPart = (idx + 1) >= numParts;

            //add padding if last part
            if (lastPart) {
                byte[] pvalue = pkcs5_padding(plainTextPart);
                plainTextPart = addBytesArrayToBytesArray(plainTextPart, pvalue);
            }

            //encrypt part
            byte[] cipherTextPart = encryptInApplet(plainTextPart, lastPart);

            if (Arrays.equals(cipherTextPart, new byte[]{})) {
                return new byte[]{};
            }
            cipherText = addBytesArrayToBytesArray(cipherText, cipherTextPart);
        }

        return cipherText;
    }

    private byte[] encryptInApplet(byte[] plainTextPart, boolean lastPart) {
        // Builds the applet's encrypt APDU: class 8x, INS B1, P1 80 on the last part and 00
        // otherwise, P2 00, Lc as two hex digits, and then the data as hex. csim receives the
        // string's character count.
        String command = "8" + channel + "B1" + (lastPart ? "80" : "00") +
                "00" + convertDecToHex(plainTextPart.length) + Convert.getHex(plainTextPart);

        //1. receive "61XY"
        SimCardAccess simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(
                (command.length()), command));

        if (!simCardAccess.isResult() || simCardAccess.getLastSimCardResponse().equals("")) {
            return new byte[]{};
        }

        ResponseADPU responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());

        if(responseADPU == null){
            return new byte[]{};
        }

        if (!responseADPU.getTrailer().getSw1().equals("61")) {
            return new byte[]{};
        }

        String cipheredTextLength = responseADPU.getTrailer().getSw2();

        //2. send "8" chan "C00000" + length (see step 1)
        command = "8" + channel + "C00000" + cipheredTextLength;
        simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(
                10, command));

        if (!simCardAccess.isResult() || simCardAccess.getLastSimCardResponse().equals("")) {
            return new byte[]{};
        }

        responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());
        if(responseADPU == null){
            return new byte[]{};
        }
        // Returns the cipher text as ASCII hex characters rather than raw bytes, the form the
        // cipher text area and decryptInApplet expect.
        return helperConvertStringToDataBytes(responseADPU.getBody());
    }

    /**
     * Gives at least two uppercase digits, e.g. 5 becomes "05" and 232 becomes "E8". Values above
     * 255 give three digits.
     */
    private String convertDecToHex(int length) {
        String hex = Integer.toHexString(length).toUpperCase();
        return hex.length() < 2 ? "0" + hex : hex;
    }

    /**
     * Concatenates the two arrays into a new one, e.g. lengths 3 and 2 give a 5-byte array with
     * partTwo starting at index 3.
     */
    private byte[] addBytesArrayToBytesArray(byte[] partOne, byte[] partTwo) {
        byte[] bytes = new byte[partOne.length + partTwo.length];
        for (int i = 0; i < bytes.length; i++) {
            if (i < partOne.length) {
                bytes[i] = partOne[i];
            } else {
                bytes[i] = partTwo[i - partOne.length];
            }
        }
        return bytes;
    }

    /**
     * PKCS#5-style padding: between 1 and 8 bytes, each equal to the pad count. A 13-byte part
     * gets three bytes of 3, and a 16-byte part gets eight bytes of 8.
     */
    private byte[] pkcs5_padding(byte[] plainTextPart) {
        int length = 8 - (plainTextPart.length % 8);
        byte[] bytes = new byte[length];
        for (int i = 0; i < bytes.length; i++) {
            // The pad count is 1 to 8, so "0"+length is a one-digit decimal such as "03", which
            // parseByte reads as 3.
            bytes[i] = DatatypeConverter.parseByte("0" + length);
        }
        return bytes;
    }

    private byte[] helperConvertStringToDataBytes(String text) {
        // Round-trips through hex, so the result equals the string's bytes in the platform default
        // charset, e.g. "AB" becomes {0x41, 0x42}.
        return Convert.hexStringToByteArray(DatatypeConverter.printHexBinary(text.getBytes()));
    }

    private boolean initApplet() {
        // A return of 0 marks failure, because a valid channel is always 1 to 3.
        channel = getNextAvailableChannel();

        if (channel == 0) {
            return false;
        }

        SimCardAccess simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(
                42, "0" + channel + E2EAppletCommands.SELECT_APPLET.toString()));

        if (!simCardAccess.isResult()) {
            return false;
        }

        ResponseADPU responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());
        return responseADPU != null && responseADPU.is_command_success();
    }

    private int getNextAvailableChannel() {
        SimCardAccess simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(
                10, E2EAppletCommands.CHANNEL_OPEN.getName()));

        if (!simCardAccess.isResult()) {
            return 0;
        }

        ResponseADPU responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());
        if(responseADPU == null){
            return 0;
        }

        if (responseADPU.getBody() == null) {
            return 0;
        }
        int newChannel;
        try {
            newChannel = Integer.parseInt(responseADPU.getBody());
        } catch (NumberFormatException e) {
            return 0;
        }

        if (newChannel < 1 || newChannel > 3) {
            return 0;
        }
        return newChannel;
    }

    /**
     * Splits a hex response into body and the last four characters as SW1 and SW2, e.g. "019000"
     * gives body "01", SW1 "90", SW2 "00". Inputs shorter than four characters give null.
     */
    private ResponseADPU parseResponseAdpu(String response) {
        if (response.equals("")) {
            return null;
        }

        if (response.length() < 4) {
            return null;
        }

        int length = response.length();
        String trailer = response.substring(response.length() - 4, length);
        String body = "";
        if (length > 4) {
            body = response.substring(0, length - 4);
        }

        return new ResponseADPU(new Trailer(trailer.substring(0, 2), trailer.substring(2, 4)), body);
    }

    private SimCardAccess procedureSimCardAccess(Command command) {
        // Whatever the send returns is ignored. The outcome is judged only by whether the parser
        // holds a current CSIM response message.
        controller.send(command);
        Message message = controller.getParsing().findMessage(MessageType.RESPONSE, R410.CSIM.getName());
        if (message == null || !message.isCurrent()) {
            return new SimCardAccess(false, "");
        }
        return new SimCardAccess(true, message.getParameters().get(Parameter.RESPONSE.getName()));
    }

    private boolean restoreImsi() {
        String imsi = readImsi(false);
        int reboots = 0;

        // Reboots and rereads up to three times as long as an IMSI is found but restore fails. An
        // empty read, or a failed restore after the third reboot, ends the loop with false.
        while (!imsi.equals("")) {
            // Prints the IMSI only once a restore has succeeded.
            if (new Cipher().restore(imsi)) {
                System.out.println(imsi);
                return true;
            }
            imsi = reboots++ < 3 ? readImsi(true) : "";
        }
        return false;
    }

    private String readImsi(boolean do_reset_before_read) {
        if (do_reset_before_read) {
            // Whether the reboot and setup succeeded is not checked; the read loop that follows
            // simply finds no IMSI if the modem is unreachable.
            restartAndInitModem(do_reset_before_read);
        }
        String imsi = "";

        //Repeat cimi for up to 1 minute, until imsi is found
        for (int i = 0; i < 600 && imsi.equals(""); i++) {
            if (controller.send(Sara_R4.getActionCommands().cimi()) == ResultCode.OK) {
                // On OK, the IMSI is taken from the serial reader's last response, not from the
                // returned code.
                imsi = parsingImsi(controller.getSerialComm().getSerialReader().getResponse());
            }
            Time.pause(100);
        }

        return imsi;
    }

    private String parsingImsi(String response) {
        //Iterate into message, extract groups.
        String imsiPattern = "(?<imsi>[0-9]{15})";
        Pattern pattern = Pattern.compile(imsiPattern);
        Matcher matcher = pattern.matcher(response);

        if (matcher.find()) {
            return matcher.group("imsi");
        }

        return "";
    }

    /**
     * When asked, reboots first, then sends the setup commands in list order and stops at the
     * first one not answered with OK.
     */
    private boolean restartAndInitModem(boolean do_reset_before_read) {
        if (do_reset_before_read) {
            if (!reboot()) {
                return false;
            }
        }

        List<Command> commands = Arrays.asList(Sara_R4.getActionCommands().ate0(),
                Sara_R4.getSetCommands().cmee(1),
                Sara_R4.getSetCommands().urat(8),
                Sara_R4.getSetCommands().cereg(2),
                Sara_R4.getSetCommands().cmer(3, 0, 0, 2, 0),
                Sara_R4.getSetCommands().ucind(2052),
                Sara_R4.getSetCommands().udconf(1, 1));
        return sendAtCommands(commands);
    }

    private boolean sendAtCommands(List<Command> commands) {
        //Send Basics.
        for(Command command : commands){
            if (controller.send(command) != ResultCode.OK) {
                return false;
            }
        }
        return true;
    }

    private boolean reboot() {
        int timeout;

        // Opens the port first if it is closed, so the CFUN command can be sent.
        if (!controller.getSerialComm().isConnected()) {
            controller.comPortOpen(device.getPort(), device.getBaudrate());
        }

        //Soft Reboot
        controller.setModemStatus(ModemStatus.DETACHED);

        if (controller.send(Sara_R4.getSetCommands().cfun(4, 1)) != ResultCode.OK) {
            return false;
        }

        //Wait for Reconnect
        timeout = 0;
        // Polls up to 3000 times with a 10 ms pause, so about 30 seconds or more. Each round
        // reopens the port and needs an OK to a plain AT.
        while (timeout < 3000) {
            Time.pause(10);
            if (controller.comPortOpen(device.getPort(), device.getBaudrate())
                    && controller.send(Sara_R4.getActionCommands().at()) == ResultCode.OK) {
                return true;
            }
            timeout++;
        }
        return false;
    }

    @Override
    protected void ready() {
        // Service state callbacks run on the FX thread, so they touch the controls directly. While
        // ready, the results and the ciphering button are disabled.
        disableGuiElements(true, true, false);
        controller.getEncryptProgressBar().setSecondaryProgress(0);
        System.err.println("Ciphering service ready");
        super.ready();
    }

    @Override
    protected void scheduled() {
        disableGuiElements(true, false, false);
        controller.getEncryptProgressBar().setSecondaryProgress(0);
        System.err.println("Ciphering service scheduled");
        super.scheduled();
    }

    @Override
    protected void running() {
        // The plain-text field is locked only while the task runs, so the text cannot change
        // mid-run.
        disableGuiElements(true, true, true);
        System.err.println("Ciphering service running");
        super.running();
    }

    @Override
    protected void succeeded() {
        // Re-enables every control, and also clears the ciphering button's disable set by running.
        disableGuiElements(false, false, false);
        System.err.println("Ciphering service succeeded");
        super.succeeded();
    }

    @Override
    protected void cancelled() {
        disableGuiElements(true, false, false);
        System.err.println("Ciphering service cancelled");
        super.cancelled();
    }

    @Override
    protected void failed() {
        disableGuiElements(true, false, false);
        System.err.println("Ciphering service failed");
        super.failed();
    }

}
