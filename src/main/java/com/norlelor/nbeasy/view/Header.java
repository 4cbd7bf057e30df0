/*
 * Drives the header and the attach state of the window for the active device, reaching every
 * widget through the Controller it holds. Parsed modem output enters procedureParsing, which turns
 * current AT responses or EASY-IF status messages into a ModemStatus and hands any change to
 * ctr.setModemStatus. setModemStatus here stores the status on the active device on the JavaFX
 * application thread and switches tabs, buttons, the attach toggle and the progress bar to match.
 * When the status becomes ATTACHED in AT mode, it opens a UDP socket, and restoreSocket frees
 * socket ids if the SARA_R open fails. setDeviceInfo fills the header labels and image when a
 * device is shown.
 */
package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.commands.Sara_N2;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.response.Easy;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.N211;
import com.norlelor.nbeasy.response.Parameter;
import com.norlelor.nbeasy.response.R410;
import com.norlelor.nbeasy.view.toggleButton.AttachToggleButton;

import javafx.application.Platform;
import javafx.scene.Cursor;
import javafx.scene.image.Image;

public class Header {

    /**
     * Only reference kept; the active device, widgets, parser and command sending are all reached
     * through it, so this class holds no state of its own.
     */
    private Controller ctr;

    public Header(Controller controller) {
        ctr = controller;
    }

    public void setCursorHeaderGridPane(Cursor cursor) {
        ctr.getHeaderGridPane().setCursor(cursor);
    }

    /**
     * Shows or hides every header label pair and the device image with one flag. A new
     * AttachToggleButton is built on the controller for this call, and its visibility follows the
     * same flag.
     */
    public void headerVisible(Boolean headerVisible) {
        ctr.getDeviceImage().setVisible(headerVisible);
        ctr.getModelKeyLabel().setVisible(headerVisible);
        ctr.getModelValueLabel().setVisible(headerVisible);
        ctr.getEasyInterfaceValueLabel().setVisible(headerVisible);
        ctr.getPortValueLabel().setVisible(headerVisible);
        ctr.getPortKeyLabel().setVisible(headerVisible);
        ctr.getEasyInterfaceKeyLabel().setVisible(headerVisible);
        ctr.getModemStatusKeyLabel().setVisible(headerVisible);
        ctr.getModemStatusValueLabel().setVisible(headerVisible);
        ctr.getAttachLabel().setVisible(headerVisible);
        ctr.getFirmwareKeyLabel().setVisible(headerVisible);
        ctr.getFirmwareValueLabel().setVisible(headerVisible);
        new AttachToggleButton(ctr).setVisible(headerVisible);
    }

    public void linkToHomepage() {
        ctr.openLink(ctr.getBranding().getHomepage());
    }

    /**
     * Applies one EASY-IF modem status message. Its status parameter is compared with the EASY-IF
     * id of each ModemStatus; on a match, the status is stored on the device, the label is updated
     * and ctr.setModemStatus is called.
     */
    private void modemStatusUpdate(Message response) {
        // The null check must come first because the other two tests read from the message; an
        // empty status value or a message already consumed changes nothing.
        if ((response != null) && (!response.getParameters().get(Easy.MODEM_STATUS.getName()).equals("")) && (response.isCurrent())) {
            for (ModemStatus modemStatus : ModemStatus.values()) {
                if (modemStatus.getEasyifId().equals(response.getParameters().get(Easy.MODEM_STATUS.getName()))) {
                    ctr.getActiveDevice().setModemStatus(modemStatus);

                    // The label change is queued on the JavaFX application thread, since this
                    // method may run on the thread doing the parsing.
                    Platform.runLater(() -> {
                        ctr.getModemStatusValueLabel().setText(modemStatus.getName());
                    });
                    ctr.setModemStatus(modemStatus);
                }
            }
            // Marks the message consumed even when no id matched, so a later parse pass does not
            // apply it again.
            response.setCurrent(false);
        }
    }

    /**
     * Parses the incoming text first, so the findMessage lookups below can see it. Then, by device
     * mode, derives the modem status from the latest matching responses.
     */
    public void procedureParsing(String message, Syntax syntax) {
        ctr.getParsing().parseProcedure(message, syntax);

        switch (ctr.getActiveDevice().getMode()) {
            case AT:
                // INVALID means nothing usable was found. The final check never passes INVALID on,
                // so an unrecognised report leaves the shown status as it is.
                ModemStatus parsedModemStatus = ModemStatus.INVALID;

                // For SARA_R syntax, a current +CIEV report wins; CEREG is read only when there is
                // no current CIEV.
                if (ctr.getActiveDevice().getSyntax() == Syntax.SARA_R) {

                    Message response = ctr.getParsing().findMessage(MessageType.RESPONSE, R410.CIEV.getName());

                    if (response != null && response.isCurrent()) {
                        // Only descriptor "3" is read: value "0" gives DETACHED and "1" gives
                        // ATTACHED. Any other descriptor or value stays INVALID.
                        switch (response.getParameters().get(Parameter.DESCR.getName())) {
                            case "3":
                                if (response.getParameters().get(Parameter.VALUE.getName()).equals("0")) {
                                    parsedModemStatus = ModemStatus.DETACHED;
                                } else if (response.getParameters().get(Parameter.VALUE.getName()).equals("1")) {
                                    parsedModemStatus = ModemStatus.ATTACHED;
                                } else {
                                    parsedModemStatus = ModemStatus.INVALID;
                                }
                                break;
                            default:
                                parsedModemStatus = ModemStatus.INVALID;
                                break;
                        }
                    } else {
                        response = ctr.getParsing().findMessage(MessageType.RESPONSE, R410.CEREG.getName());
                        if (response != null && response.isCurrent()) {

                            // Registration stat mapping: "0", "3" and "4" give DETACHED, "2" gives
                            // ATTACHING, and "1" and "5" give ATTACHED. For example, stat "5" ends
                            // as ATTACHED; any unlisted value leaves INVALID.
                            switch (response.getParameters().get(Parameter.STAT.getName())) {
                                case "0":
                                case "3":
                                case "4":
                                    parsedModemStatus = ModemStatus.DETACHED;
                                    break;
                                case "2":
                                    parsedModemStatus = ModemStatus.ATTACHING;
                                    break;
                                case "1":
                                case "5":
                                    parsedModemStatus = ModemStatus.ATTACHED;
                                    break;
                            }
                            // Consumed here so the same CEREG report is not mapped again on the
                            // next call.
                            response.setCurrent(false);
                        }
                    }

                    // A current socket-create response marks the device as having a socket and
                    // stores its id. A non-numeric socket parameter makes parseInt throw.
                    response = ctr.getParsing().findMessage(MessageType.RESPONSE, R410.USOCR.getName());
                    if (response != null && response.isCurrent()) {
                        ctr.getActiveDevice().setSocket(true);
                        ctr.getActiveDevice().setSocketId(Integer.parseInt(response.getParameters().get(Parameter.SOCKET.getName())));
                    }
                } else if (ctr.getActiveDevice().getSyntax() == Syntax.SARA_N) {
                    Message response = ctr.getParsing().findMessage(MessageType.RESPONSE, N211.CEREG.getName());

                    // The report stays current for the cell info, so it is evaluated on its own
                    // line only; on later lines it would bring back a status already left.
                    if (response != null && message.contains("+CEREG") && response.isCurrent()) {

                        // Same stat mapping as the SARA_R branch: "0", "3" and "4" give DETACHED,
                        // "2" gives ATTACHING, and "1" and "5" give ATTACHED.
                        switch (response.getParameters().get(Parameter.STAT.getName())) {
                            case "0":
                            case "3":
                            case "4":
                                parsedModemStatus = ModemStatus.DETACHED;
                                break;
                            case "2":
                                parsedModemStatus = ModemStatus.ATTACHING;
                                break;
                            case "1":
                            case "5":
                                parsedModemStatus = ModemStatus.ATTACHED;
                                break;
                        }
                        response.setCurrent(true);
                    }
                }

                // Only a real change is passed on. For example, with a stored status of ATTACHED,
                // a parsed ATTACHED or INVALID does nothing, while a parsed DETACHED goes on to
                // the device-type check.
                if (ctr.getActiveDevice().getModemStatus() != parsedModemStatus && parsedModemStatus != ModemStatus.INVALID) {
                    if ((ctr.getActiveDevice().getDeviceType() == DeviceType.USB_211) || (ctr.getActiveDevice().getDeviceType() == DeviceType.SARA_N2)) {
                        // these devices ignore a detached report while still attaching
                        if (parsedModemStatus != ModemStatus.DETACHED || ctr.getActiveDevice().getModemStatus() != ModemStatus.ATTACHING) {
                            // With a stored ATTACHING and a parsed DETACHED the guard is false and
                            // the status stays; a parsed ATTACHED from ATTACHING goes through.
                            ctr.setModemStatus(parsedModemStatus);
                        }
                    } else {
                        ctr.setModemStatus(parsedModemStatus);
                    }
                }
                break;
            // Both the response and the indication are checked in turn. If both are current, the
            // indication is applied second and its status is the one left shown.
            case EASYIF:
                modemStatusUpdate(ctr.getParsing().findMessage(MessageType.RESPONSE, Easy.MODEM_STATUS.getName()));
                modemStatusUpdate(ctr.getParsing().findMessage(MessageType.INDICATION, Easy.MODEM_STATUS.getName()));
                break;
        }
    }

    /**
     * Loads the device image, shows the header and takes over the device's stored status, then
     * relabels the four key/value label pairs for the device mode. Modes other than AT and EASYIF
     * leave the labels unchanged.
     */
    public void setDeviceInfo(Device device) {
        imageDeviceView(new Image(device.getDeviceImageUrl()));
        ctr.headerVisible(true);
        // The status shown so far belongs to the device selected before.
        ctr.setModemStatus(device.getModemStatus());

        switch (device.getMode()) {
            case AT:
                // In AT mode the mode toggle is selected and disabled, and the mode labels switch
                // fonts through their style ids.
                ctr.setSelectedToggleButtonMode(true);
                ctr.disableToggleButtonMode(true);
                ctr.getEasyModeLabel().setId("fontNormal");
                ctr.getAtModeLabel().setId("fontBold");

                ctr.getModelKeyLabel().setText("Model:");
                ctr.getModelValueLabel().setText(device.getName());

                ctr.getFirmwareKeyLabel().setText("Modem:");
                ctr.getFirmwareValueLabel().setText(device.getHardwareVersion());

                ctr.getEasyInterfaceKeyLabel().setText("Version:");
                // Firmware and application versions are joined with " , " into one value label.
                ctr.getEasyInterfaceValueLabel().setText(device.getFirmwareVersion() + " , " + device.getApplicationVersion());

                ctr.getPortKeyLabel().setText("IMEI:");
                ctr.getPortValueLabel().setText(device.getImei());
                break;
            case EASYIF:
                // In EASYIF mode the mode toggle is unselected and enabled, and the key labels
                // carry the device name and interface names instead of field titles.
                ctr.setSelectedToggleButtonMode(false);
                ctr.disableToggleButtonMode(false);
                ctr.getModelKeyLabel().setText(device.getName());
                ctr.getModelValueLabel().setText("rev. " + device.getHardwareVersion());

                ctr.getEasyInterfaceKeyLabel().setText("EASY-IF");
                ctr.getEasyInterfaceValueLabel().setText("v. " + device.getEasyVersion());

                ctr.getFirmwareKeyLabel().setText("Firmware");
                ctr.getFirmwareValueLabel().setText("v. " + device.getFirmwareVersion());

                ctr.getPortKeyLabel().setText("IMEI: ");
                ctr.getPortValueLabel().setText(device.getImei());
                break;
        }
    }

    /**
     * Shows the image inside a fixed 150 by 150 fit box, whatever its source size.
     */
    private void imageDeviceView(Image image) {
        ctr.getDeviceImage().setImage(image);
        ctr.getDeviceImage().setFitWidth(150);
        ctr.getDeviceImage().setFitHeight(150);
    }

    /**
     * The whole update runs later on the JavaFX application thread, so it can be called from any
     * thread. With no active device nothing happens, not even storing the status. Each case sets
     * the controls it touches for that state.
     */
    public void setModemStatus(ModemStatus modemStatus) {
        Platform.runLater(() -> {
            if (ctr.getActiveDevice() != null) {
                ctr.getActiveDevice().setModemStatus(modemStatus);
                ctr.getModemStatusValueLabel().setText(modemStatus.getName());

                switch (modemStatus) {
                    // Idle state: the attach toggle is unselected and usable, the network tabs and
                    // cell info are disabled, and the transmit button becomes an attach action
                    // with the text field hidden.
                    case DETACHED:
                        setOpacityFromElementsInAutoTxTab(true);
                        new AttachToggleButton(ctr).setSelected(false);
                        new AttachToggleButton(ctr).setDisable(false);

                        new QuickStart(ctr).setVisiblePLMN(true, false);
                        ctr.disableCellInfo(true);
                        ctr.getPerformanceTab().setDisable(true);
                        ctr.getAutomaticTXmodeTab().setDisable(true);
                        ctr.getGeoLocationTab().setDisable(true);
                        ctr.getTransmitButton().setText(ctr.getLanguage("label.attachToNetwork"));
                        ctr.getTransmitButton().setDisable(false);
                        ctr.removeProgressBarFromVBoxTransmit();
                        ctr.getTransmitTextField().setVisible(false);
                        ctr.getTransmitTextField().setDisable(true);
                        ctr.getToggleButtonMode().setDisable(false);
                        ctr.getSendEncryptToCloud().setText(ctr.getLanguage("label.attachToNetwork"));
                        ctr.getSendEncryptToCloud().setDisable(false);

                        break;
                    // Busy state: the toggle is unselected and locked, a progress bar is shown,
                    // and transmit, mode switch and cloud send are disabled until a later status
                    // arrives.
                    case DETACHING:
                        setOpacityFromElementsInAutoTxTab(true);
                        new AttachToggleButton(ctr).setSelected(false);
                        new AttachToggleButton(ctr).setDisable(true);

                        new QuickStart(ctr).setVisiblePLMN(true, true);

                        ctr.getTransmitButton().setText(ctr.getLanguage("string.detaching"));
                        ctr.getPerformanceTab().setDisable(true);
                        ctr.getAutomaticTXmodeTab().setDisable(true);
                        ctr.getGeoLocationTab().setDisable(true);
                        ctr.getTransmitButton().setDisable(true);
                        ctr.addProgressBarToVBoxTransmit();
                        ctr.getTransmitTextField().setVisible(false);
                        ctr.getTransmitTextField().setDisable(true);
                        ctr.getToggleButtonMode().setDisable(true);
                        ctr.getSendEncryptToCloud().setDisable(true);
                        break;
                    // Like DETACHING, but the toggle stays selected and enabled, and both action
                    // buttons read as attaching.
                    case ATTACHING:
                        setOpacityFromElementsInAutoTxTab(true);
                        new AttachToggleButton(ctr).setSelected(true);
                        new AttachToggleButton(ctr).setDisable(false);

                        new QuickStart(ctr).setVisiblePLMN(true, true);

                        ctr.getTransmitButton().setText(ctr.getLanguage("string.attaching"));
                        ctr.getPerformanceTab().setDisable(true);
                        ctr.getAutomaticTXmodeTab().setDisable(true);
                        ctr.getGeoLocationTab().setDisable(true);
                        ctr.getTransmitButton().setDisable(true);
                        ctr.addProgressBarToVBoxTransmit();
                        ctr.getTransmitTextField().setVisible(false);
                        ctr.getTransmitTextField().setDisable(true);
                        ctr.getToggleButtonMode().setDisable(true);
                        ctr.getSendEncryptToCloud().setDisable(true);
                        ctr.getSendEncryptToCloud().setText(ctr.getLanguage("string.attaching"));

                        break;
                    // Full opacity, tabs, cell info, transmit field and buttons are all enabled,
                    // and the progress bar is removed.
                    case ATTACHED:
                        setOpacityFromElementsInAutoTxTab(false);
                        new AttachToggleButton(ctr).setSelected(true);
                        new AttachToggleButton(ctr).setDisable(false);

                        new QuickStart(ctr).setVisiblePLMN(false, true);
                        ctr.getTransmitButton().setText(ctr.getLanguage("string.transmit"));
                        ctr.getTransmitButton().setDisable(false);
                        ctr.getPerformanceTab().setDisable(false);
                        ctr.getAutomaticTXmodeTab().setDisable(false);
                        ctr.getGeoLocationTab().setDisable(false);
                        ctr.disableCellInfo(false);
                        ctr.removeProgressBarFromVBoxTransmit();
                        ctr.getTransmitTextField().setVisible(true);
                        ctr.getTransmitTextField().setDisable(false);
                        ctr.getToggleButtonMode().setDisable(false);
                        ctr.getSendEncryptToCloud().setDisable(false);
                        ctr.getSendEncryptToCloud().setText(ctr.getLanguage("string.transmit"));

                        // In AT mode with no open socket, a UDP socket (protocol 17) is opened.
                        // SARA_N uses a datagram socket on local port 1234, and SARA_R uses usocr,
                        // falling back to restoreSocket when the reply is not OK. The socket flag
                        // is set after the attempt.
                        if (ctr.getActiveDevice().getMode() == DeviceMode.AT) {
                            if (!ctr.getActiveDevice().isSocketOpen()) {
                                if (ctr.getActiveDevice().getSyntax() == Syntax.SARA_N) {
                                    ctr.send(Sara_N2.getSetCommands().nsocr("DGRAM", 17, 1234, 1));
                                } else if (ctr.getActiveDevice().getSyntax() == Syntax.SARA_R) {
                                    if (!ctr.send(Sara_R4.getSetCommands().usocr(17)).isOk()) {
                                        restoreSocket();
                                    }
                                }
                                ctr.getActiveDevice().setSocket(true);
                            }
                        }
                        break;
                    // Transmit in progress: the network tabs, cell info, toggle and transmit
                    // button are locked, and the progress bar is shown. The visibility of the
                    // transmit field and the cloud-send button is left as it was.
                    case TRANSMITTING:
                        setOpacityFromElementsInAutoTxTab(true);
                        ctr.disableCellInfo(true);
                        new AttachToggleButton(ctr).setSelected(true);
                        new AttachToggleButton(ctr).setDisable(true);

                        new QuickStart(ctr).setVisiblePLMN(false, true);
                        ctr.getTransmitButton().setText(ctr.getLanguage("string.transmitting"));
                        ctr.getPerformanceTab().setDisable(true);
                        ctr.getAutomaticTXmodeTab().setDisable(true);
                        ctr.getGeoLocationTab().setDisable(true);
                        ctr.getTransmitButton().setDisable(true);
                        ctr.addProgressBarToVBoxTransmit();
                        ctr.getTransmitTextField().setDisable(true);
                        ctr.getToggleButtonMode().setDisable(true);
                        break;
                }
            }
        });
    }

    // Closes sockets 0..6 one by one until a new UDP socket can be created
    private void restoreSocket() {
        int closeSocketIndex = 0;
        // Stops early once the device is no longer active. A new socket is tried only after a
        // close succeeds. For example, if closing 0 fails, index 1 is tried; if closing 1 and the
        // new usocr both return OK, the loop ends.
        while (closeSocketIndex <= 6 && ctr.isDeviceActive()) {
            if (closeSocket(closeSocketIndex)) {
                if (ctr.send(Sara_R4.getSetCommands().usocr(17)).isOk()) {
                    break;
                }
            }
            closeSocketIndex++;
        }
    }

    /**
     * True only when the device answers the usocl for that id with an OK result.
     */
    private boolean closeSocket(int closeSocketIndex) {
        return ctr.send(Sara_R4.getSetCommands().usocl(closeSocketIndex)).isOk();
    }

    /**
     * Dims the three Automatic TX tab images to opacity 0.4 when true and restores full opacity
     * 1.0 when false.
     */
    private void setOpacityFromElementsInAutoTxTab(boolean isDisable) {
        ctr.getImageClock().setOpacity(isDisable ? 0.4 : 1.0);
        ctr.getImageRight().setOpacity(isDisable ? 0.4 : 1.0);
        ctr.getImageLeft().setOpacity(isDisable ? 0.4 : 1.0);
    }
}
