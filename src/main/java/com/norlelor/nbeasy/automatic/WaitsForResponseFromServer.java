/*
 * Polls the controller's parsing for a server reply every 10 ms until cancelled. It picks the
 * message kind by the active device's syntax and turns the reply's data into a status number. When
 * that number matches an HttpResponseStatus that counts as successful, the last-result fields show
 * the success label and the current time. The syntax is read once at construction, so an active
 * device must exist when the listener is created.
 */
package com.norlelor.nbeasy.automatic;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.parsing.HttpResponseStatus;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.response.Easy;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.N211;
import com.norlelor.nbeasy.response.Parameter;
import com.norlelor.nbeasy.response.R410;
import com.norlelor.nbeasy.tools.Convert;
import com.norlelor.nbeasy.tools.Time;
import com.jfoenix.controls.JFXTextField;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;

public class WaitsForResponseFromServer extends Service {
    //  Fields
    private final Parsing parsing;
    private final Syntax syntax;
    @FXML
    private JFXTextField resultTimeTextField, resultNumberTextField;
    private final String success;

    /**
     * Package-private, so it is created from this package, and getActiveDevice() must not return
     * null here.
     */
    WaitsForResponseFromServer(Controller controller) {
        this.parsing = controller.getParsing();
        this.syntax = controller.getActiveDevice().getSyntax();
        this.resultTimeTextField = controller.getLastTxResultTextField();
        this.resultNumberTextField = controller.getLastTxResultTextFieldResult();
        this.success = controller.getLanguage("label.success");
    }

    @Override
    protected Task createTask() {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                // For a syntax not listed in the switch, message is never assigned and nothing is
                // ever reported.
                Message message = null;
                while (!isCancelled()) {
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
                        // EASY replies carry their payload under the literal key "Data" instead of
                        // the name from Parameter.DATA.
                        if (syntax == Syntax.EASY) {
                            data = message.getParameters().get("Data");
                        }
                        // Only messages flagged current are handled, so a reply already seen on an
                        // earlier poll is not counted again.
                        if (data != null && message.isCurrent()) {
                            int status = 0;
                            switch (syntax) {
                                case SARA_R:
                                    // Three characters are parsed as the status directly; six
                                    // characters are hex for three bytes and are decoded first;
                                    // any other length leaves status at 0, which matches nothing.
                                    if (data.length() == 3) {
                                        status = Integer.parseInt(data);
                                    } else if (data.length() == 6) {
                                        data = Convert.hexToString(data);
                                        status = Integer.parseInt(data);
                                    }
                                    break;
                                case SARA_N:
                                    data = Convert.hexToString(data);
                                    // A payload that is not a number throws NumberFormatException,
                                    // which ends call() and fails this service.
                                    status = Integer.parseInt(data);
                                    break;
                                case EASY:
                                    status = Integer.parseInt(message.getParameters().get("Data"));
                                    break;
                                default:
                                    break;
                            }
                            // An unmatched status, including 0, leaves the result fields
                            // unchanged.
                            for (HttpResponseStatus http : HttpResponseStatus.values()) {
                                if (http.getValue() == status) {
                                    addToAutoTxTab(http);
                                    break;
                                }
                            }
                        }
                    }
                    // Keeps polling from spinning; cancel() interrupts this sleep, which ends
                    // call() with InterruptedException.
                    Thread.sleep(10); // 10 ms sleep
                }
                return null;
            }
        };
    }

    private void addToAutoTxTab(HttpResponseStatus status) {
        // Unsuccessful statuses are not shown; the sender writes the error text only when its own
        // send returns ERROR.
        if (status.isStatusSuccessful()) {
            Platform.runLater(() -> {
                resultNumberTextField.setText(success);
                resultTimeTextField.setText(Time.timedMMyyyyHHmmss());
            });
        }
    }

    @Override
    protected void cancelled() {
        super.cancelled();
    }

    @Override
    protected void failed() {
        super.failed();
    }
}
