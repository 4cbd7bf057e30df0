package com.norlelor.nbeasy.model.parsing;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Sara_N2;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.response.Easy;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.N211;
import com.norlelor.nbeasy.response.Parameter;
import com.norlelor.nbeasy.response.R410;
import com.norlelor.nbeasy.tools.Convert;
import com.norlelor.nbeasy.tools.Time;

import javafx.application.Platform;

/**
 * Class Receive is used for the receive of data on a socket.
 */
public class Receive {

    private final Controller controller;

    /**
     * Constructor of Receive requires the Controller object.
     *
     * @param controller of com.norlelor.nbeasy.controller.Controller type for the easy access to the flow of
     *                   NbEasy.
     */
    public Receive(Controller controller) {
        this.controller = controller;
    }

    /**
     * This method is used to receive data when its data is send to the NB-IoT modem.
     * The modem informs an application with a UUSORF (Sara_R) or NSONMI (sara_N) message.
     * Then at next it is possible to read the buffer.
     */
    public void receivesDataOnASocket() {
        // Only AT mode is handled; in any other mode this method does nothing.
        if (controller.getActiveDevice().getMode() == DeviceMode.AT) {
            Message message = null;
            // USB_211 and SARA_N2 devices wait for NSONMI, and other SARA_R syntax devices wait
            // for UUSORF. If neither matches, message stays null and no read is issued.
            if (controller.getActiveDevice().getDeviceType() == DeviceType.USB_211 || controller.getActiveDevice().getDeviceType() == DeviceType.SARA_N2) {
                message = controller.getParsing().findMessage(MessageType.RESPONSE, N211.NSONMI.getName());
            } else if (controller.getActiveDevice().getSyntax() == Syntax.SARA_R) {
                message = controller.getParsing().findMessage(MessageType.RESPONSE, R410.UUSORF.getName());
            }
            if (message != null) {
                // A read command is built only for a message reported as current.
                if (message.isCurrent()) {
                    Command command;
                    if (controller.getActiveDevice().getSyntax() == Syntax.SARA_N) {
                        // Socket and length arrive as strings in the parameter map. A missing or
                        // non-numeric value makes Integer.parseInt throw NumberFormatException.
                        command = Sara_N2.getSetCommands().nsorf(Integer.parseInt(message.getParameters().get(Parameter.SOCKET.getName())), Integer.parseInt(message.getParameters().get(Parameter.LENGTH.getName())));
                        // The send is queued on the JavaFX application thread, so it has not run
                        // yet when this method returns.
                        Platform.runLater(() -> controller.send(command));
                    } else if (controller.getActiveDevice().getSyntax() == Syntax.SARA_R) {
                        command = Sara_R4.getSetCommands().usorf(Integer.parseInt(message.getParameters().get(Parameter.SOCKET.getName())), Integer.parseInt(message.getParameters().get(Parameter.LENGTH.getName())));
                        Platform.runLater(() -> controller.send(command));
                    }
                }
            }
        }
    }

    /**
     * Watches for a response from the cloud.
     *
     * @param parsing object of the class Parsing.
     * @param syntax  Syntax of the command and string.
     * @return parameter which hold the HTTP response status code
     */

    public HttpResponseStatus receivesHttpStatusFromCloud(Parsing parsing, Syntax syntax) {
        Message message = null;
        // 6000 rounds with Time.pause(10) after each one bound the wait before HTTP_STATUS_408 is
        // returned.
        for (int i = 0; i < 6000; i++) {
            switch (syntax) {
                case SARA_R:
                    message = parsing.findMessage(MessageType.RESPONSE, R410.USORF.getName());
                    break;
                case SARA_N:
                    message = parsing.findMessage(MessageType.RESPONSE, N211.NSORF.getName());
                    break;
                case EASY:
                    message = parsing.findMessage(MessageType.INDICATION, Easy.RX.getName());
                    break;
                default:
                    break;
            }
            if (message != null) {
                String data = message.getParameters().get(Parameter.DATA.getName());
                // For EASY the payload is read from the literal key "Data" instead of the key from
                // Parameter.DATA.
                if (syntax == Syntax.EASY) {
                    data = message.getParameters().get("Data");
                }
                if (data != null) {
                    if (message.isCurrent()) {
                        int status = 0;
                        switch (syntax) {
                            case SARA_R:
                                // A 3-character SARA_R payload is parsed as decimal digits, and a
                                // 6-character one goes through Convert.hexToString first. Any
                                // other length leaves status at 0.
                                if (data.length() == 3) {
                                    status = Integer.parseInt(data);
                                } else if (data.length() == 6) {
                                    status = Integer.parseInt(Convert.hexToString(data));
                                }
                                break;
                            case SARA_N:
                                status = Integer.parseInt(Convert.hexToString(data));
                                break;
                            case EASY:
                                status = Integer.parseInt(message.getParameters().get("Data"));
                                break;
                            default:
                                break;
                        }
                        // The first constant whose value equals status is returned. With no match,
                        // polling goes on.
                        for (HttpResponseStatus http : HttpResponseStatus.values()) {
                            if (http.getValue() == status)
                                return http;
                        }
                    }
                }
            }
            Time.pause(10);
        }
        // Returned when no matching status arrived within the polling rounds, so callers never get
        // null here.
        return HttpResponseStatus.HTTP_STATUS_408;
    }

}
