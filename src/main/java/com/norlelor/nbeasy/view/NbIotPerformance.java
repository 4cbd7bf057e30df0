/*
 * Runs a one-minute NB-IoT performance measurement and shows its results in the controller's
 * battery, energy, data rate and latency panes. repeatTransmissionAction hides the panes, shows a
 * measuring text and a progress bar, and starts a background service. That service reads cell
 * info, transmits a batch to the target server, waits for the HTTP status, pads the run to sixty
 * seconds, reads cell info again and hands both snapshots to Performance and PerformanceDesign.
 * Alongside it, the updateTime service counts the measuring text down once a second from the
 * shared timer counter, which the measurement task resets from the measured latency. Worker-thread
 * changes to the view go through Platform.runLater.
 */
package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.CellInfo.CellInfoMap;
import com.norlelor.nbeasy.model.CellInfo.CellInfoType;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.Performance.Performance;
import com.norlelor.nbeasy.model.parsing.HttpResponseStatus;
import com.norlelor.nbeasy.model.parsing.Receive;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.sending.SendToNorlelorCloud;
import com.norlelor.nbeasy.tools.Time;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;

public class NbIotPerformance {

    private Controller ctr;
    /**
     * Seconds left in the countdown shown in the notification text. It starts at 60, updateTime
     * decrements it once per step, and the measurement task overwrites it with 60 minus the whole
     * seconds the transmission took.
     */
    private final AtomicInteger timer = new AtomicInteger(60);

    public NbIotPerformance(Controller controller) {
        this.ctr = controller;
    }

    /**
     * Switches all four result panes together; they are hidden while a measurement runs and shown
     * again when it completes.
     */
    public void visiblePerformanceGridPanes(boolean visible){
        ctr.getBatteryGridPane().setVisible(visible);
        ctr.getEnergyGridPane().setVisible(visible);
        ctr.getDatarateGridPane().setVisible(visible);
        ctr.getLatencyGridPane().setVisible(visible);
    }

    /**
     * Both arrays are read by fixed index in the order LTE, UMTS, GSM, NB-IoT, so each needs at
     * least four entries; index 0 feeds the LTE label and bar, index 3 the NB-IoT ones.
     */
    public void setDatarateValuesAndWidths(String[] valueStrings, double[] widths) {
        ctr.getDatarateLTEValue().setText(valueStrings[0]);
        ctr.getDatarateUMTSValue().setText(valueStrings[1]);
        ctr.getDatarateGSMValue().setText(valueStrings[2]);
        ctr.getDatarateNBIoTValue().setText(valueStrings[3]);

        ctr.getDatarateLTERectangle().setWidth(widths[0]);
        ctr.getDatarateUMTSRectangle().setWidth(widths[1]);
        ctr.getDatarateGSMRectangle().setWidth(widths[2]);
        ctr.getDatarateNBIoTRectangle().setWidth(widths[3]);

    }

    /**
     * Same four-slot layout as the data rate setter, ordered minute, hour, day, week.
     */
    public void setNbIoTBatteryLifeValuesAndWidths(String[] valueStrings, double[] widths) {
        ctr.getBatteryMinuteLabel().setText(valueStrings[0]);
        ctr.getBatteryHourLabel().setText(valueStrings[1]);
        ctr.getBatteryDayLabel().setText(valueStrings[2]);
        ctr.getBatteryWeekLabel().setText(valueStrings[3]);

        ctr.getBatteryMinuteRectangle().setWidth(widths[0]);
        ctr.getBatteryHourRectangle().setWidth(widths[1]);
        ctr.getBatteryDayRectangle().setWidth(widths[2]);
        ctr.getBatteryWeekRectangle().setWidth(widths[3]);
    }

    /**
     * Same four-slot layout and LTE, UMTS, GSM, NB-IoT order as setDatarateValuesAndWidths.
     */
    public void setEnergyConsumptionValuesAndWidths(String[] valueStrings, double[] widths) {
        ctr.getEnergyConsumptionLTEValue().setText(valueStrings[0]);
        ctr.getEnergyConsumptionUMTSValue().setText(valueStrings[1]);
        ctr.getEnergyConsumptionGSMValue().setText(valueStrings[2]);
        ctr.getEnergyConsumptionNbIoTValue().setText(valueStrings[3]);

        ctr.getEnergyLTERectangle().setWidth(widths[0]);
        ctr.getEnergyUMTSRectangle().setWidth(widths[1]);
        ctr.getEnergyGSMRectangle().setWidth(widths[2]);
        ctr.getEnergyNBIoTRectangle().setWidth(widths[3]);
    }

    /**
     * Opens a fixed help page through the controller; the event itself is not read.
     */
    public void linkToMoreInfoAction(ActionEvent event) {
        ctr.openLink("https://vendor.example/wiki/x/BIBMFg");
    }

    public void setTextUploadToCloudValueLabel(String text) {
        ctr.getUploadToCloudValue().setText(text);
    }

    /**
     * Starts one measurement run; the sender and the design helper are created per run and
     * captured by the background task.
     */
    public void repeatTransmissionAction() {
         SendToNorlelorCloud sendToNorlelorCloud = new SendToNorlelorCloud(ctr);
         PerformanceDesign performanceDesign = new PerformanceDesign(ctr);

         Service<Void> updatePerformanceService = new Service<Void>() {
             @Override
             protected Task<Void> createTask() {
                 return new Task<Void>() {
                     protected Void call() {

                         // get cellInfo before transmission
                         ctr.cellInfoUpdate();
                         // Kept as a clone because the controller's map is refreshed again after
                         // the transmission, and the two states are compared later.
                         CellInfoMap cellInfoBeforeTx = (CellInfoMap) ctr.getCellInfoMap().clone();
                         // An empty TX_TIME string is treated as an incomplete read, so the
                         // refresh is tried exactly once more; a second empty result is used as it
                         // is.
                         if (cellInfoBeforeTx.get(CellInfoType.TX_TIME).getString().equals("")){
                             ctr.cellInfoUpdate();
                             cellInfoBeforeTx = (CellInfoMap) ctr.getCellInfoMap().clone();
                         }
                         // The latency window opens just before transmit and closes after the HTTP
                         // status has been received, so both steps count toward it.
                         Instant beforeTime = Instant.now();
                         AtomicBoolean errorServerResponse = new AtomicBoolean(false);
                         sendToNorlelorCloud.setBatchData("s=\"Performance Test\"");

                         //Transmit data
                         if (sendToNorlelorCloud.transmit(ctr.getTargetServer()) == ResultCode.ERROR){
                             // A failed transmission stops the countdown, clears its text and
                             // restores the button and progress bar on the FX thread. The result
                             // panes stay hidden and nothing is measured.
                             Platform.runLater(()-> {
                                 updateTime.cancel();
                                 ctr.getNotificationTextField().setText("");
                                 ctr.setNotificationErrorText(ctr.getLanguage("string.transmissionError"));
                                 ctr.removeProgressBarFromVBoxPerformance();
                                 ctr.getRepeatTransmission().setDisable(false);}
                             );
                             return null;
                         }

                         // Reads the server's HTTP status in the active device's syntax. A
                         // non-success status does not stop the run: the values are still
                         // computed, and only the latency display is replaced.
                         HttpResponseStatus httpResponseStatus= new Receive(ctr).receivesHttpStatusFromCloud(
                                 ctr.getParsing(), ctr.getActiveDevice().getSyntax());
                         if (!httpResponseStatus.isStatusSuccessful()) {
                             errorServerResponse.set(true);
                         }

                         Instant afterTime = Instant.now();
                         Duration duration = Duration.between(beforeTime, afterTime);
                         // Moves the countdown to the waiting time that is left. For example, a
                         // 4.7-second transmission gives getSeconds() = 4, so timer becomes 56;
                         // toIntExact throws if the value does not fit an int.
                         System.out.println("Latency: before=" + beforeTime + ", after=" + afterTime + ", duration=" + duration);timer.set(Math.toIntExact(60 - duration.getSeconds()));

                         // Pads the run so the after-snapshot is read about sixty seconds after
                         // the start. With 4 elapsed seconds the pause is 56 000 ms; at 60 seconds
                         // or more there is no pause.
                         if (duration.getSeconds() < 60) {
                             Time.pause((int) (60 - duration.getSeconds()) * 1000);
                         }

                         //get cellinfo after transmission
                         ctr.cellInfoUpdate();
                         CellInfoMap cellInfoAfterTx = (CellInfoMap) ctr.getCellInfoMap().clone();
                         // Same single retry on an empty TX_TIME as for the before-snapshot.
                         if (cellInfoAfterTx.get(CellInfoType.TX_TIME).getString().equals("")){
                             ctr.cellInfoUpdate();
                             cellInfoAfterTx = (CellInfoMap) ctr.getCellInfoMap().clone();
                         }

                         // All battery, power and data rate figures below come from the difference
                         // between these two snapshots.
                         Performance performance = new Performance(cellInfoBeforeTx, cellInfoAfterTx);

                         //set values and rectangle widths
                         performanceDesign.setBatteryLifetimeNbIoT(performance.getBatteryLifetimeNbIoT());
                         // The arguments follow the LTE, UMTS, GSM, NB-IoT order used by the
                         // value-and-width setters of this class.
                         performanceDesign.setEnergyConsumption(performance.getPowerConsumptionLTE(), performance.getPowerConsumptionUMTS(),
                                 performance.getPowerConsumptionGSM(), performance.getPowerConsumptionNbIot());
                         performanceDesign.setDatarate(performance.getDatarateLTE(),performance.getDatarateUMTS(),
                                 performance.getDatarateGSM(), performance.getDatarateNbIoT());

                         // On a failed server status, no latency is set and the upload-to-cloud
                         // label shows the latency-measurement text instead. On success, the
                         // measured duration becomes the latency and the countdown text is
                         // cleared.
                         if (errorServerResponse.get()) {
                             Platform.runLater(() -> ctr.getUploadToCloudValue()
                                     .setText(ctr.getLanguage("string.latencyMeasurement")));
                         } else {
                             performanceDesign.setLatency(duration);
                             Platform.runLater(() -> ctr.getNotificationTextField().setText(""));
                         }
                         // Final restore on the FX thread: show the panes, drop the progress bar,
                         // re-enable the button and mark the modem as attached.
                         Platform.runLater(() -> {
                             visiblePerformanceGridPanes(true);
                             ctr.removeProgressBarFromVBoxPerformance();
                             ctr.getRepeatTransmission().setDisable(false);
                             ctr.setModemStatus(ModemStatus.ATTACHED);
                             ctr.removeProgressBarFromVBoxPerformance();
                         });
                         return null;
                     }
                 };
             }
         };

         // These steps touch scene nodes and precede Service.start, so the method has to be called
         // on the FX application thread.
         visiblePerformanceGridPanes(false);
         ctr.getNotificationTextField().setText(ctr.getLanguage("string.measuring"));
         ctr.getRepeatTransmission().setDisable(true);
         ctr.addProgressBarToVBoxPerformance();

         //start update performance service
         updatePerformanceService.start();

         //start update time
         updateTime.restart();
    }

    /**
     * Created once as a field and reused for every measurement. restart() cancels a task that is
     * still running and begins a new one, and cancel() from the failure path ends the loop early.
     */
    private Service<Void> updateTime = new Service<Void>() {
        @Override
        protected Task<Void> createTask() {
            return new Task<Void>() {
                protected Void call() {

                    // Sixty one-second steps, ended early by a cancel. The literal "60" in the
                    // localized measuring text is replaced by the remaining seconds; a text
                    // without "60" stays unchanged.
                    for(int i = 0; i < 60 && !isCancelled(); i++){
                        // For example, with timer at 56, decrementAndGet yields 55 and that number
                        // replaces "60" in the localized text.
                        String text = ctr.getLanguage("string.measuring").replace("60", String.valueOf(timer.decrementAndGet()));

                        Platform.runLater(() -> {
                            // Re-checking the cancel flag inside runLater drops updates queued
                            // before a cancel, so a stale countdown cannot overwrite the error
                            // text or the cleared text. The equality check skips redundant sets.
                            if (!isCancelled() && !ctr.getNotificationTextField().getText().equals(text)) {
                                ctr.getNotificationTextField().setText(text);
                            }
                        });
                        // Each step waits one second, so an uncancelled loop spans about sixty
                        // seconds.
                        Time.pause(1000);
                    }
                    return null;
                }
            };
        }
    };

    /**
     * The box holds one child normally and two while the bar is shown. Removing only at size 2
     * makes repeated calls have no further effect.
     */
    public void removeProgressBarFromVBoxPerformance() {
        if (ctr.getUpdatePerformanceVBox().getChildren().size() == 2)
            ctr.getUpdatePerformanceVBox().getChildren().remove(ctr.getUpdatePerformanceProgressBar());
    }

    /**
     * Adding only at size 1 keeps the bar from being inserted twice; the padding puts 5 px above
     * and below it.
     */
    public void addProgressBarToVBoxPerformance() {
        if (ctr.getUpdatePerformanceVBox().getChildren().size() == 1) {
            ctr.getUpdatePerformanceProgressBar().setPadding(new Insets(5, 0, 5, 0));
            ctr.getUpdatePerformanceVBox().getChildren().add(ctr.getUpdatePerformanceProgressBar());
        }
    }
}
