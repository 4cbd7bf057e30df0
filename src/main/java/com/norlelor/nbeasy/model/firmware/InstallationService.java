/*
 * JavaFX Service that runs a firmware update on a background Task. The task logs the current
 * versions, checks the chosen file, runs the Installation steps, waits for the port to vanish and
 * then reappear while the modem restarts, and finally reads the new version. Each step that fails
 * logs an error, calls cancel() and returns false, and call() stops at the first false. The
 * progress bar moves in fixed steps from 0.1 to 0.8, creeps up while waiting for the modem, and
 * ends at 1.0. UI work from the task thread goes through Platform.runLater, while the Service
 * callbacks lock or unlock the app and set the button and label.
 */
package com.norlelor.nbeasy.model.firmware;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.SerialCommunication.SerialComm;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.tools.Time;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class InstallationService extends Service{

    private Controller ctr;
    /**
     * One Installation per service, bound to the same controller; it holds the selected file
     * between the steps of a run.
     */
    private Installation installation;

    public InstallationService(Controller controller){
        ctr=controller;
        installation=new Installation(controller);
    }

    @Override
    protected Task createTask() {
        return new Task() {
            @Override
            protected Object call() {

                addActualVersionToLog();
                addUnplugNotification();

                // Each step runs only if every earlier one returned true; a false step has already
                // logged its error and cancelled the task.
                if(!checkAndAddFileToInstallation(ctr.getTextFieldPath().getText())) return null;
                if(!enableFirmwareUpdate()) return null;
                if(!checkTriggerForTransfer()) return null;
                if(!transferToModem()) return null;
                if(!startUpdateFirmware()) return null;
                if(!checkDisconnectFromCommPort()) return null;
                if(!checkModemReachable()) return null;

                // Reached only once the modem port is listed again, so the version query has a
                // device to talk to.
                checkNewVersion();
                addCompletedNotification();
                return null;

            }

            private void addActualVersionToLog(){
                // Both versions are read on the task thread and captured as locals before the
                // runLater block uses them.
                String firmware=ctr.getActiveDevice().getFirmwareVersion(),
                        application=ctr.getActiveDevice().getApplicationVersion();
                Platform.runLater(()-> {
                    ctr.getUpdateTextArea().setText(ctr.getLanguage("textArea.modemVer") + " " + firmware);
                    ctr.getUpdateTextArea().appendText(" " + ctr.getLanguage("textArea.appVer") + " " + application + "\n");
                });
                ctr.updateProgressBar(0.1);
            }

            private void addUnplugNotification(){
                Platform.runLater(()-> {
                    ctr.getLabelUnplug().setId("labelUnplug");
                    ctr.getLabelUnplug().setText(ctr.getLanguage("label.unplug"));
                });
            }

            private boolean checkAndAddFileToInstallation(String path){
                File file=new File(path);
                if(file.exists()){
                    installation.setFile(file);
                    addTextToTextAreaLog(ctr.getLanguage("textArea.selected"));
                    return true;
                }else {
                    addTextToTextAreaLogError(ctr.getLanguage("textArea.noSelected"));
                    // cancel() from inside call() marks the task cancelled, which makes the
                    // Service's cancelled() unblock the app.
                    cancel();
                    return false;
                }
            }

            private boolean enableFirmwareUpdate(){
                addTextToTextAreaLog(ctr.getLanguage("textArea.runUpdate"));
                // Any ResultCode other than OK stops the update before any file data is sent.
                if(installation.sendUpdateOverAt()!= ResultCode.OK){
                    addTextToTextAreaLogError(ctr.getLanguage("textArea.modemCancel"));
                    cancel();
                    return false;
                }
                ctr.updateProgressBar(0.2);
                return true;
            }

            private boolean checkTriggerForTransfer(){
                ctr.updateProgressBar(0.3);
                addTextToTextAreaLog(ctr.getLanguage("textArea.transfer"));
                if(!installation.receiveInitialCharacter()){
                    addTextToTextAreaLogError(ctr.getLanguage("textArea.noTransfer"));
                    cancel();
                    return false;
                }
                ctr.updateProgressBar(0.4);
                return true;
            }

            private boolean transferToModem(){
                try {
                    ctr.updateProgressBar(0.5);
                    addTextToTextAreaLog(ctr.getLanguage("textArea.startTransfer"));
                    if(!installation.firmwareTransfer()){
                        addTextToTextAreaLogError(ctr.getLanguage("textArea.cancelTransfer"));
                        cancel();
                        return false;
                    }
                    ctr.updateProgressBar(0.6);
                    return true;
                } catch (IOException e) {
                    addTextToTextAreaLogError(ctr.getLanguage("textArea.notTransfer"));
                    cancel();
                    return false;
                }
            }

            private boolean startUpdateFirmware(){
                ctr.updateProgressBar(0.7);
                addTextToTextAreaLog(ctr.getLanguage("textArea.startFirmware"));
                if(installation.sendFirmwareInstallation()!=ResultCode.OK){
                    addTextToTextAreaLogError(ctr.getLanguage("textArea.cancelFirmware"));
                    cancel();
                    return false;
                }
                ctr.updateProgressBar(0.8);
                return true;
            }

            private boolean checkDisconnectFromCommPort(){
                // The serial library keeps listing a port for as long as it is open, so the port
                // is closed for the modem's restart to show.
                ctr.commPortClose();
                // 24000 checks 5 ms apart give 120 s for the port to disappear; true as soon as it
                // is no longer listed.
                for(int i=0;i<24000;i++){ //Timeout is 2min
                    if(!SerialComm.portSearch(ctr.getActiveDevice().getPort())){
                        return true;
                    }
                    Time.pause(5);
                }
                addTextToTextAreaLogError(ctr.getLanguage("textArea.notRespond"));
                cancel();
                return false;
            }

            private boolean checkModemReachable(){
                // Seconds left, counted down once per poll for the label; 1200 shows as 20
                // minutes.
                int time=20*60; //20m
                double percent=0.8;

                // 20 outer rounds of 60 one-second polls give at most 20 minutes for the modem to
                // come back.
                for(int i=20;i>0;i--){ //20m
                    for(int k=0;k<60;k++){ //1m
                        if(SerialComm.portSearch(ctr.getActiveDevice().getPort())){
                            addTextToTextAreaLog(ctr.getLanguage("textArea.endFirmware"));
                            ctr.updateProgressBar(1.0);
                            succeeded();
                            return true;
                        }
                        // Copied to a new local because the runLater lambda needs an effectively
                        // final value while time keeps changing.
                        int finalTime = time;
                        Platform.runLater(()-> ctr.getLabelUnplug().setText(ctr.getLanguage("textArea.unplugDuration") + " " + Time.timeSecondToHhMmSs(finalTime) + ")"));
                        time--;
                        Time.pause(1000); //1s
                    }
                    percent+=0.005; //every min
                    // Rounding to hundredths turns 0.8 + 0.005 = 0.805 into 0.81 after the first
                    // minute, so the bar moves in whole hundredths.
                    percent=(double)Math.round(percent*100)/100; //Round to 2 decimals
                    ctr.updateProgressBar(percent);
                }
                addTextToTextAreaLogError(ctr.getLanguage("textArea.notRespond"));
                cancel();
                return false;
            }

            private void addCompletedNotification(){
                Platform.runLater(()-> {
                    ctr.getLabelUnplug().setId("labelUnplugBlack");
                    ctr.getLabelUnplug().setText(ctr.getLanguage("textArea.completed"));
                });
            }

            private void checkNewVersion(){
                // Cleared first so that, after ati9, a non-empty value can only come from the new
                // reply and not from the version stored before the update.
                ctr.getParsing().getDeviceInfo().setSoftware(""); //reset before requesting the new version
                // The port was closed in checkDisconnectFromCommPort, so it is reopened with the
                // stored port and baud rate before querying.
                ctr.comPortOpen(ctr.getActiveDevice().getPort(),ctr.getActiveDevice().getBaudrate());
                ctr.send(Sara_R4.getActionCommands().ati9());
                if(!ctr.getParsing().getDeviceInfo().getSoftware().equals("")) {
                    // The reply is split at commas; the first part is shown as the modem version,
                    // and the second is shown as the application version only when there are
                    // exactly two parts.
                    String[] version = ctr.getParsing().getDeviceInfo().getSoftware().split(",");
                    Platform.runLater(() -> {
                        ctr.getUpdateTextArea().appendText(ctr.getLanguage("textArea.newModemVer") + " " + version[0]);
                        if(version.length==2)
                            ctr.getUpdateTextArea().appendText(" " + ctr.getLanguage("textArea.appVer") + " " + version[1] + "\n");
                    });
                }
                ctr.getSerialComm().disconnect();
            }

            private void addTextToTextAreaLog(String notification) {
                Platform.runLater(()-> ctr.getUpdateTextArea().appendText(notification + "\n"));
            }
            private void addTextToTextAreaLogError(String error) {
                Platform.runLater(()-> {
                    ctr.getUpdateTextArea().appendText(ctr.getLanguage("textArea.error") + " " + error + "\n");
                    // Errors also replace the unplug notice in the label, so the failure stays
                    // visible after the log scrolls.
                    ctr.getLabelUnplug().setText(ctr.getLanguage("textArea.error") + " " + error + "\n");
                });
            }
        };
    }

    @Override
    protected void succeeded() {
        // Marks that a new version was installed and turns the update button into a reload button.
        ctr.setNewVersionUpdate(true);
        ctr.getButtonUpdate().setDisable(false);
        ctr.getButtonUpdate().setText(ctr.getLanguage("button.reload"));
        super.succeeded();
    }

    @Override
    protected void running() {
        // Locks the rest of the app for the whole run but keeps the log area enabled so progress
        // stays readable.
        ctr.blockApp(true);
        ctr.getUpdateTextArea().setDisable(false);
        super.running();
    }

    @Override
    protected void cancelled() {
        // Runs after any step's cancel() and unlocks the app before the cancel notice is shown.
        ctr.blockApp(false);
        Platform.runLater(()-> {
            ctr.getUpdateTextArea().appendText(ctr.getLanguage("textArea.updateCancel"));
            ctr.getLabelUnplug().setText(ctr.getLanguage("textArea.updateCancel"));
        });
        super.cancelled();
    }

    @Override
    protected void failed() {
        // Runs when call() ends with an uncaught exception; an IOException from the transfer is
        // handled inside transferToModem and leads to cancelled() instead.
        ctr.blockApp(false);
        Platform.runLater(()-> {
            ctr.getUpdateTextArea().appendText(ctr.getLanguage("updateFailed"));
            ctr.getLabelUnplug().setText(ctr.getLanguage("updateFailed"));
        });
        super.failed();
    }


}
