/*
 * Polls the controller's parsed modem traffic every 10 ms on a background thread for incoming data
 * carrying an HTTP status from the server, until the service is cancelled. The message kind and
 * name to look for depend on the active device's syntax: a USORF or NSORF response for SARA_R and
 * SARA_N, and an RX indication for EASY. For each current message with data, a status code is
 * parsed and matched against HttpResponseStatus. Successful statuses update the last-result and
 * time fields, and each 204 increments a counter shown in the received-from-cloud field. All UI
 * updates go through Platform.runLater.
 */
package com.norlelor.nbeasy.services;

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

    private final Syntax syntax;
    private final String success;
    private final Parsing parsing;

    @FXML
    private JFXTextField resultTimeTextField;
    @FXML
    private JFXTextField resultNumberTextField;
    @FXML
    private final JFXTextField receivedFromCloud;

    /**
     * Reads parsing, the active device's syntax, the three text fields and the localized success
     * label once, so an active device must already be set, and a later change of device is not
     * seen by this instance.
     */
    WaitsForResponseFromServer(Controller controller){
        parsing = controller.getParsing();
        syntax = controller.getActiveDevice().getSyntax();
        resultTimeTextField = controller.getLastTxResultTextField();
        resultNumberTextField = controller.getLastTxResultTextFieldResult();
        receivedFromCloud = controller.getReceivedFromCloud();
        success = controller.getLanguage("label.success");
    }

    @Override
    protected Task createTask() {

        return new Task<Void>() {

            @Override
            protected Void call() throws Exception {
                Message message = null;
                int rxNumber = 0;
                // The loop ends only through cancellation or an exception; a non-numeric status
                // makes Integer.parseInt throw NumberFormatException, which ends the task as
                // failed.
                while (!isCancelled()) {
                    switch (syntax){
                        case SARA_R: message = parsing.findMessage(MessageType.RESPONSE, R410.USORF.getName()); break;
                        case SARA_N: message = parsing.findMessage(MessageType.RESPONSE, N211.NSORF.getName()); break;
                        case EASY: message = parsing.findMessage(MessageType.INDICATION, Easy.RX.getName()); break;
                    }
                    if(message != null) {
                        String data = message.getParameters().get(Parameter.DATA.getName());
                        // EASY messages carry their payload under the literal key Data, which
                        // replaces the lookup by Parameter.DATA.
                        if(syntax == Syntax.EASY) data = message.getParameters().get("Data");
                        if(data != null) {
                            if (message.isCurrent()) {
                                int status = 0;
                                switch (syntax) {
                                    case SARA_R:
                                        // A three-character value is parsed as decimal, so 204
                                        // gives 204; a six-character value goes through
                                        // Convert.hexToString before parsing; any other length
                                        // leaves status at 0.
                                        if(data.length() == 3) status = Integer.parseInt(data);
                                        else if(data.length() == 6) status = Integer.parseInt(Convert.hexToString(data));
                                        break;
                                    case SARA_N: status = Integer.parseInt(Convert.hexToString(data)); break;
                                    case EASY: status = Integer.parseInt(message.getParameters().get("Data")); break;
                                }
                                // The first constant whose value equals status is used and the
                                // search stops there; a status with no matching constant is
                                // ignored.
                                for (HttpResponseStatus http : HttpResponseStatus.values()) {
                                    if (http.getValue() == status) {
                                        addToAutoTxTab(http);
                                        if (status == HttpResponseStatus.HTTP_STATUS_204.getValue()){
                                            // rxNumber is local to this task run, so the displayed
                                            // count restarts at 0 each time the service starts a
                                            // new task.
                                            rxNumber++;
                                            setReceivedFromCloud(rxNumber);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    Thread.sleep(10);
                }
                return null;
            }
        };
    }

    /**
     * Only statuses for which isStatusSuccessful is true update the fields; other statuses leave
     * the previous result and time shown.
     */
    private void addToAutoTxTab(HttpResponseStatus status) {
        if(status.isStatusSuccessful()){
            Platform.runLater(() -> {
                resultNumberTextField.setText(success);
                resultTimeTextField.setText(Time.timedMMyyyyHHmmss());
            });
        }
    }

    private void setReceivedFromCloud(int rxNumber) {
        Platform.runLater(()-> receivedFromCloud.setText(String.valueOf(rxNumber)));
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
