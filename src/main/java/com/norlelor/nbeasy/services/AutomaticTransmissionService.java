/*
 * Runs a background loop that, while a device is active and attached, sends a numbered message to
 * the target server once per interval read from the hours and minutes fields. Each cycle also
 * refreshes cell statistics, sends them, and shows a countdown to the next send. The worker thread
 * updates the JavaFX fields only through Platform.runLater, while the Service lifecycle callbacks,
 * which run on the application thread, switch the start/stop button and which fields are enabled.
 * The loop ends on cancel, on a status query that is not OK, or on detach.
 */
package com.norlelor.nbeasy.services;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.CellInfo.CellInfoMapUpdate;
import com.norlelor.nbeasy.model.SendDemo;
import com.norlelor.nbeasy.model.Server;
import com.norlelor.nbeasy.model.commands.Easy_IF;
import com.norlelor.nbeasy.model.commands.Sara_N2;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.sending.SendToNorlelorCloud;
import com.norlelor.nbeasy.tools.Time;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;

public class AutomaticTransmissionService extends Service {

    @FXML
    private final JFXTextField sendToCloud;
    @FXML
    private final JFXTextField receiveFromCloud;
    private final String start;
    private final String stop;
    @FXML
    private JFXButton button;
    @FXML
    private JFXTextField hours;
    @FXML
    private JFXTextField minutes;
    @FXML
    private JFXTextField nextTxTime;
    @FXML
    private JFXTextField nextNumber;
    @FXML
    private JFXTextField lastTime;
    @FXML
    private JFXTextField lastResult;
    private final String hoursLabel, minutesLabel, secondsLabel, error, rxTimeout;
    /**
     * Replaced at the start of each run, and the terminal callbacks cancel whichever instance is
     * current.
     */
    private WaitsForResponseFromServer responseService;
    private final SendToNorlelorCloud transmitToCloud;
    private final Server server;
    private final Controller controller;

    /**
     * Reads the widgets, label texts and target server from the controller once, so later runs use
     * them as they were at construction.
     */
    public AutomaticTransmissionService(Controller controller) {
        this.button = controller.getAutoTxModeButton();
        this.start = controller.getLanguage("label.start");
        this.stop = controller.getLanguage("label.stop");
        this.hours = controller.getIntervalHours();
        this.minutes = controller.getIntervalMinutes();
        this.nextTxTime = controller.getNextTxTextField();
        this.nextNumber = controller.getNextTxTextFieldNumber();
        this.lastTime = controller.getLastTxResultTextField();
        this.lastResult = controller.getLastTxResultTextFieldResult();
        this.sendToCloud = controller.getSentToCloud();
        this.receiveFromCloud = controller.getReceivedFromCloud();
        this.transmitToCloud = new SendToNorlelorCloud(controller);
        this.server = controller.getTargetServer();
        this.hoursLabel = controller.getLanguage("label.hours");
        this.minutesLabel = controller.getLanguage("label.minutes");
        this.secondsLabel = controller.getLanguage("label.seconds");
        this.error = controller.getLanguage("string.transmissionError");
        this.rxTimeout = controller.getLanguage("label.rxTimeout");
        this.controller = controller;
    }

    @Override
    protected Task createTask() {
        return new Task() {
            @Override
            final protected Void call() throws InterruptedException {
                // number counts cycles and labels each message, while txNumber rises twice per
                // cycle (once for the message and once for the statistics send), so it reads 6
                // after cycle 3.
                int number = 0, txNumber = 0;
                // A new response listener is created for every run. It is cancelled again in
                // succeeded(), cancelled() and failed().
                responseService = new WaitsForResponseFromServer(controller);
                responseService.restart();
                clearOldValue();
                while (!isCancelled() && isDeviceActiveAndAttach()) {
                    // Re-read every cycle, so an edit takes effect at the next send. For 0 h 5
                    // min, time is 300: send #1, count 300 down to 290, clear the result and send
                    // statistics, count to 240, mark a timeout if the result is still empty, then
                    // count to 0.
                    int time = timeToSeconds(hours.getText(), minutes.getText());
                    number++;
                    setNextNumberText(number);
                    sendNumberAndSetLastResult(number);
                    txNumber++;
                    setSentToCloudNumber(txNumber);
                    updateStatistics();
                    timer(time, time - 10);
                    clearOldResult();
                    sendStatistics(number);
                    txNumber++;
                    setSentToCloudNumber(txNumber);
                    timer(time - 10, time - 60);
                    checkRxTimeout();
                    timer(time - 60, 0);
                    clearOldResult();
                }
                return null;
            }

            private void clearOldValue() {
                Platform.runLater(() -> {
                    nextNumber.clear();
                    nextTxTime.clear();
                    lastResult.clear();
                    lastTime.clear();
                    sendToCloud.clear();
                    receiveFromCloud.clear();
                });
            }

            private void setSentToCloudNumber(int txNumber) {
                Platform.runLater(() -> controller.getSentToCloud().setText(String.valueOf(txNumber)));
            }

            // Sends the status query that matches the device syntax, and a reply that is not OK
            // ends the loop. Otherwise the result is the attached flag of the modem status, which
            // is read directly for syntaxes with no case here.
            private boolean isDeviceActiveAndAttach() {
                if (controller.isDeviceActive()) {
                    switch (controller.getActiveDevice().getSyntax()) {
                        case SARA_R:
                            if (!controller.send(Sara_R4.getReadCommands().cereg()).isOk())
                                return false;
                            break;
                        case SARA_N:
                            if (!controller.send(Sara_N2.getReadCommands().cereg()).isOk())
                                return false;
                            break;
                        case EASY:
                            if (!controller.send(Easy_IF.getActionCommands().modemStatus()).isOk())
                                return false;
                            break;
                        default:
                            break;
                    }
                } else return false;
                return controller.getActiveDevice().getModemStatus().isAttached();
            }

            private void checkRxTimeout() {
                // Anything written into lastResult after it is cleared ten seconds into the cycle
                // keeps the timeout label off.
                if (lastResult.getText().isEmpty())
                    Platform.runLater(() -> lastResult.setText(rxTimeout));
            }

            private void clearOldResult() {
                Platform.runLater(() -> lastResult.clear());
            }

            // Only ERROR is written. Otherwise the field stays empty so checkRxTimeout() can report a
            // missing reply.
            private void sendNumberAndSetLastResult(int number) {
                if (sendToCloud(number) == ResultCode.ERROR)
                    Platform.runLater(() -> lastResult.setText(error));
            }

            private void setNextNumberText(int number) {
                Platform.runLater(() -> nextNumber.setText("#" + number));
            }

            private ResultCode sendToCloud(int number) {
                // For cycle 3 the payload is s="#3" ti="<current time>", and it is transmitted on
                // the worker thread, which waits for the ResultCode.
                transmitToCloud.setBatchData("s=\"#" + number + "\" " + "ti=" + "\"" + Time.timedMMyyyyHHmmss() + "\"");
                return transmitToCloud.transmit(server);
            }

            // Counts down one second per step from time to limit while the device stays attached;
            // a limit not below time gives no step
            private void timer(int time, int limit) throws InterruptedException {
                // If any condition ends the wait early, control returns to call(), whose loop
                // condition decides whether another cycle starts; an interrupt during sleep leaves
                // call() with InterruptedException.
                while (!isCancelled() && time > limit && controller.getActiveDevice() != null && controller.getActiveDevice().getModemStatus().isAttached()) {
                    time--;
                    Thread.sleep(1000);
                    // The lambda can capture only an effectively final value, so the loop variable
                    // is copied first.
                    int finalTime = time;
                    Platform.runLater(() -> nextTxTime.setText(timeSecondToHhMmSs(finalTime)));
                }
            }

            private String timeSecondToHhMmSs(int time) {
                // Zero hours or minutes are left out but seconds are always shown: 3725 gives ss
                // 5, hh 62, then mm 2 and hh 1, so it reads 1 h 2 min 5 s with the translated
                // labels.
                int ss = time % 60;
                int hh = time / 60;
                int mm = hh % 60;
                hh = hh / 60;
                String text = "";
                if (hh != 0) text += hh + " " + hoursLabel + " ";
                if (mm != 0) text += mm + " " + minutesLabel + " ";
                text += ss + " " + secondsLabel;
                return text;
            }
        };
    }

    private void sendStatistics(int number) {
        // SendDemo is built and run on the application thread through runLater, so the worker does
        // not wait for it.
        Platform.runLater(() -> new SendDemo(controller).sendStatisticsWithoutVerification("#" + number, Time.timedMMyyyyHHmmss()));
    }

    private void updateStatistics() {
        // Runs on the worker thread, and the cycle waits for it before the countdown starts.
        new CellInfoMapUpdate(controller).updating();
    }

    @Override
    protected void ready() {
        // Idle state: start label, button enabled, interval fields editable and readouts disabled.
        visible(start, false, false);
        super.ready();
    }

    @Override
    protected void scheduled() {
        // The button is disabled while the task is only scheduled, and running() enables it again
        // as the stop button.
        visible(stop, true, true);
        super.scheduled();
    }

    @Override
    protected void running() {
        visible(stop, false, true);
        super.running();
    }

    @Override
    protected void succeeded() {
        visible(start, false, false);
        responseService.cancel();
        super.succeeded();
    }

    @Override
    protected void cancelled() {
        visible(start, false, false);
        responseService.cancel();
        super.cancelled();
    }

    @Override
    protected void failed() {
        visible(start, false, false);
        responseService.cancel();
        super.failed();
    }

    private void visible(String buttonText, boolean buttonDisable, boolean guiDisable) {
        button.setText(buttonText);
        button.setDisable(buttonDisable);
        setDisableGui(guiDisable);
    }

    /**
     * true disables the interval inputs and enables the readout fields, and false does the
     * reverse.
     */
    private void setDisableGui(boolean enable) {
        hours.setDisable(enable);
        minutes.setDisable(enable);
        nextTxTime.setDisable(!enable);
        nextNumber.setDisable(!enable);
        lastTime.setDisable(!enable);
        lastResult.setDisable(!enable);
        sendToCloud.setDisable(!enable);
        receiveFromCloud.setDisable(!enable);
    }

    // Returns the interval in seconds
    private int timeToSeconds(String hours, String minutes) {
        // For hours "1" and minutes "30" the result is (60 + 30) * 60 = 5400. Text that is not an
        // integer throws NumberFormatException out of call(), so the service ends in failed().
        return hours.equals("0") ? Integer.parseInt(minutes) * 60 : (Integer.parseInt(hours) * 60 + Integer.parseInt(minutes)) * 60;
    }
}
