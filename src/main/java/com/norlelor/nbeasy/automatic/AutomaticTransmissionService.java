/*
 * Runs a repeating send loop on a background task and mirrors its progress on the auto-transmit
 * controls taken from the controller. Each pass numbers a message and sends it through
 * TransmitToNorlelorCloud to the controller's target server. It then refreshes cell info and
 * counts the interval down second by second, sending statistics ten seconds before the interval
 * ends. At the start of each run a WaitsForResponseFromServer service is restarted, and it fills
 * in the last-result fields when the server answers. The succeeded, cancelled and failed callbacks
 * cancel that listener, and every lifecycle callback sets the button label and which fields are
 * editable.
 */
package com.norlelor.nbeasy.automatic;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.CellInfo.CellInfoMapUpdate;
import com.norlelor.nbeasy.model.SendDemo;
import com.norlelor.nbeasy.model.Server;
import com.norlelor.nbeasy.model.TransmitToNorlelorCloud;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.tools.Time;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;

public class AutomaticTransmissionService extends Service {

    //Fields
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

    private final String hoursLabel;
    private final String minutesLabel;
    private final String secondsLabel;
    private final String error;
    /**
     * Replaced on every run of the task, so the callbacks cancel the listener that the latest run
     * created.
     */
    private WaitsForResponseFromServer responseService;
    private final TransmitToNorlelorCloud transmitToCloud;
    private final Server server;
    private final Controller controller;

    /**
     * Controls, localized strings and the target server are all read once here, so every run sends
     * to the server the controller held at construction.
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
        this.transmitToCloud = new TransmitToNorlelorCloud(controller);
        this.server = controller.getTargetServer();
        this.hoursLabel = controller.getLanguage("label.hours");
        this.minutesLabel = controller.getLanguage("label.minutes");
        this.secondsLabel = controller.getLanguage("label.seconds");
        this.error = controller.getLanguage("string.transmissionError");
        this.controller = controller;
    }

    /**
     * Create a task that periodically transmits a numbered message to the cloud
     * while the device stays attached.
     *
     * @return new task
     */
    @Override
    protected Task createTask() {
        return new Task() {
            @Override
            protected Void call() throws InterruptedException {
                // Numbering restarts on each run, so the first message of a run is always #1.
                int number = 0;
                // A new response listener is started for every run. succeeded(), cancelled() and
                // failed() stop it again.
                responseService = new WaitsForResponseFromServer(controller);
                responseService.restart();
                // The condition is checked once per interval, while timer also exits early on
                // cancel or detach, so a stop takes effect within about a second.
                while (!isCancelled() && controller.isDeviceAttached()) {
                    // Read on each pass; a field that is not an integer makes parseInt throw,
                    // which fails the task and runs failed().
                    int time = timeToSeconds(hours.getText(), minutes.getText());
                    number++;
                    setNextNumberText(number);
                    sendNumberAndSetLastResult(number);
                    updateStatistics();
                    // With a 5-minute interval, time is 300: the first timer counts 300 down to
                    // 290, statistics are sent, and the second timer counts 290 down to 0, so one
                    // pass lasts about 300 seconds.
                    timer(time, (time - 10));   // minus 10 seconds
                    sendStatistics(number);
                    timer((time - 10), 0);
                }
                return null;
            }

            private void sendNumberAndSetLastResult(int number) {
                // Only ERROR is shown here; success is written by the response listener, and other
                // codes such as COM_PORT_FAILURE leave the field unchanged.
                if (sendToCloud(number) == ResultCode.ERROR) {
                    Platform.runLater(() -> lastResult.setText(error));
                }
            }

            private void setNextNumberText(int number) {
                // call() runs off the JavaFX thread, so every control update is posted through
                // Platform.runLater.
                Platform.runLater(() -> {
                    nextNumber.setText("#" + number);
                });
            }

            private ResultCode sendToCloud(int number) {
                // The batch reads s="#3" ti="<timestamp>" for the third message, and
                // TransmitToNorlelorCloud wraps it with the IMEI.
                transmitToCloud.setBatchData("s=\"#" + number + "\" " +
                        "ti=" + "\"" + Time.timedMMyyyyHHmmss() + "\"");
                return transmitToCloud.transmit(server);
            }

            // Counts down one second per step until time reaches limit, so a limit not below time
            // gives no step. It stops early on cancel or when the active device is missing or not
            // attached.
            // timer(60, 50) sleeps 10 times and shows 59 down to 50.
            private void timer(int time, int limit) throws InterruptedException {
                while (!isCancelled() && time > limit && controller.getActiveDevice() != null && controller.getActiveDevice().getModemStatus().isAttached()) {
                    time--;
                    Thread.sleep(1000);
                    // The lambda needs an effectively final copy, because time keeps changing in
                    // the loop.
                    int finalTime = time;
                    Platform.runLater(() -> {
                        nextTxTime.setText(timeSecondToHhMmSs(finalTime));
                    });
                }
            }

            // 3725 seconds gives 5 seconds, then 62 minutes, which is 2 minutes and 1 hour, so the
            // text is "1 hours 2 minutes 5 seconds" with the localized labels; zero hours or
            // minutes are left out, but seconds always appear.
            private String timeSecondToHhMmSs(int time) {
                int seconds = time % 60;
                time = time / 60;
                int minute = time % 60;
                time = time / 60;
                String text = "";
                if (time != 0) {
                    text = text + time + " " + hoursLabel + " ";
                }
                if (minute != 0) {
                    text = text + minute + " " + minutesLabel + " ";
                }
                text = text + seconds + " " + secondsLabel;
                return text;
            }
        };
    }

    /**
     * Posted to the JavaFX thread, and the loop does not wait for it before starting the second
     * countdown.
     */
    private void sendStatistics(int number) {
        Platform.runLater(() -> {
            new SendDemo(controller).sendStatisticsWithoutVerification("#" + number, Time.timedMMyyyyHHmmss());
        });
    }

    /**
     * Called directly on the worker thread, so the countdown starts only after updating() returns.
     */
    private void updateStatistics() {
        new CellInfoMapUpdate(controller).updating();
    }

    @Override
    protected void ready() {
        // Idle state: start label, button enabled, interval fields editable, status fields
        // disabled.
        visible(start, false, false);
        super.ready();
    }

    @Override
    protected void scheduled() {
        // The button is disabled while scheduled and enabled again in running(), where it can stop
        // the task.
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
        this.button.setText(buttonText);
        this.button.setDisable(buttonDisable);
        setDisableGui(guiDisable);
    }

    /**
     * True disables the interval inputs and enables the four status fields; false does the
     * opposite.
     */
    private void setDisableGui(boolean enable) {
        hours.setDisable(enable);
        minutes.setDisable(enable);
        nextTxTime.setDisable(!enable);
        nextNumber.setDisable(!enable);
        lastTime.setDisable(!enable);
        lastResult.setDisable(!enable);
    }

    // Converts the interval to seconds
    private int timeToSeconds(String hours, String minutes) {
        // Only the exact text "0" takes this branch: "0" and "15" give 900 seconds, while "1" and
        // "30" give (60 + 30) * 60 = 5400 seconds.
        if (hours.equals("0")) {
            return Integer.parseInt(minutes) * 60;
        } else {
            return (Integer.parseInt(hours) * 60 + Integer.parseInt(minutes)) * 60;
        }
    }
}
