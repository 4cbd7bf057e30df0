/*
 * Runs automatic transmission on a JavaFX Service thread: each cycle sends a numbered, timestamped
 * batch to the controller's target server, reads the cloud's HTTP status, sends a demo string
 * through the controller and shows the outcome, then counts down the interval one second at a
 * time. The interval text is read once in the constructor and turned into seconds by start(). The
 * volatile active flag, set by start() and cleared by stop(), ends the loop, and the worker makes
 * its GUI changes through Platform.runLater.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.model.parsing.HttpResponseStatus;
import com.norlelor.nbeasy.model.parsing.Receive;
import com.norlelor.nbeasy.model.parsing.Result;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.tools.Time;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * This class is processing the behaviour for automatic transmitting-mode.
 */

public class AutomaticTxMode {

	/**
	 * Written by start() and stop() on the caller's thread and polled by the worker, hence
	 * volatile; the loop checks it once per cycle and once per countdown second.
	 */
	private volatile boolean active;
	private Controller controller;
	private final String hours;
	private final String minutes; 	
	private int time = 0;	
	private ResultCode resultCode;
	
	public AutomaticTxMode(Controller controller){
		this.controller = controller;
		this.hours = controller.getIntervalHours().getText();
		this.minutes = controller.getIntervalMinutes().getText();
	}

	public void start()
	{
		active = true;
		// time is in seconds. For example, hours "1" and minutes "30"
		// give (60 + 30) * 60 = 5400. Non-numeric text throws NumberFormatException here, before
		// the GUI is disabled.
		time = timeToSeconds(hours, minutes);
		setDisableGui(true, false);
		controller.getAutoTxModeButton().setText(controller.getLanguage("label.stop"));
		// Service.start must run on the JavaFX Application Thread and needs the READY state, so a
		// second start() on the same instance without a reset throws IllegalStateException.
		serviceAutomaticTx.start();
	}
	
	// Returns the interval in seconds
	private int timeToSeconds(String hours, String minutes){
		// For example hours "0" and minutes "15" give 15 * 60 = 900 seconds.
		if(hours.equals("0")){
			return (Integer.parseInt(minutes)*60);
		}else{
			return (Integer.parseInt(hours) * 60 + Integer.parseInt(minutes))*60;
		}
	}
		
	public void stop() {
		// A cycle that is already transmitting still finishes; the countdown then sees the flag at
		// its first check and the loop ends.
		active = false;
		Platform.runLater(() -> {
			setDisableGui(false, true);
			controller.getAutoTxModeButton().setText(controller.getLanguage("label.start"));
		});
	}

	/**
	 * interval disables the hour and minute inputs; rxtx disables the next-transmission and
	 * last-result fields.
	 */
	private void setDisableGui(boolean interval, boolean rxtx) {
		controller.getIntervalHours().setDisable(interval);
		controller.getIntervalMinutes().setDisable(interval);
		controller.getNextTxTextField().setDisable(rxtx);
		controller.getNextTxTextFieldNumber().setDisable(rxtx);
		controller.getLastTxResultTextField().setDisable(rxtx);
		controller.getLastTxResultTextFieldResult().setDisable(rxtx);
	}
	
	public boolean isActive(){
		return active;
	}
	
	public void setTextInNextTxTextField(final String number, final String text){
		
		Platform.runLater(() -> {
				controller.getNextTxTextFieldNumber().setText(number);
				controller.getNextTxTextField().setText(text);
		});
	}
	
	private Service<Void> serviceAutomaticTx = new Service<Void>() {
		protected Task<Void> createTask() {
			return new Task<Void>() {
				protected Void call() {
					int number = 0;
							
					while(isActive()){
						// Disabled while a transmission runs; the runLater below re-enables it
						// once the result is shown.
						Platform.runLater(() -> controller.getAutoTxModeButton().setDisable(true));
						timeSecondToHhMmSs(time, number);
						TransmitToNorlelorCloud transmitToNorlelorCloud = new TransmitToNorlelorCloud(controller);
						transmitToNorlelorCloud.setBatchData("s=\"#" + number + 
								"\" " + "ti=" +	"\"" + Time.timedMMyyyyHHmmss() + "\"");
						resultCode = transmitToNorlelorCloud.transmit(controller.getTargetServer());
						// Cell info is refreshed only when the device is not a USB_410 and the
						// cloud transmit returned OK.
						if(controller.getActiveDevice().getDeviceType() == DeviceType.USB_410 
							|| (resultCode != ResultCode.OK)){
						}else{
							Platform.runLater(() -> {
								controller.cellInfoUpdate();
							});
						}
						new Receive(controller).receivesHttpStatusFromCloud(controller.getParsing(), controller.getActiveDevice().getSyntax());
						Result result = controller.sendDemoStringWithTime("#" + number, Time.timedMMyyyyHHmmss());
						// Copy of number for the lambda, which may run after number has already
						// been incremented below.
						final int sent = number;
						Platform.runLater(() -> {
							// ERROR shows a transmission error; otherwise status 200 shows success
							// and any other status failure, while a null status leaves the fields
							// unchanged, though the button is re-enabled in every case.
							if(result.getResultCode() == ResultCode.ERROR){
								controller.getLastTxResultTextField().setText(Time.timedMMyyyyHHmmss());
								controller.getLastTxResultTextFieldResult().setText(controller.getLanguage("string.transmissionError") + " : #" + sent);
							}else{
								if(result.getHttpResponseStatus() != null){
									if(result.getHttpResponseStatus() == HttpResponseStatus.HTTP_STATUS_200 ){
										controller.getLastTxResultTextField().setText(Time.timedMMyyyyHHmmss());
										controller.getLastTxResultTextFieldResult().setText(controller.getLanguage("label.success") + " : #" + sent);
									}else{
										controller.getLastTxResultTextField().setText(Time.timedMMyyyyHHmmss());
										controller.getLastTxResultTextFieldResult().setText(controller.getLanguage("label.failure") + " : #" + sent);
									}
								}
							}
							controller.getAutoTxModeButton().setDisable(false);
						});
						number ++;
						
						// With time 5400 the field counts from 5400 down to 1 seconds left, one
						// second apart; a time of 0 skips the wait, so the next cycle starts at
						// once.
						for (int i = 0; i < time; i++) {
							timeSecondToHhMmSs(time-i, number);
							if(!isActive()){
								break;
							}
							Time.pause(1000);
						}
					}
					return null;
				}
			};
		}
	};

	/**
	 * Splits seconds into parts: 3605 gives remainder 5, quotientMin 60, remainderHour 0 and
	 * quotientHour 1, shown as 1 hours 5 seconds, because the hours and minutes parts are left out
	 * when zero but seconds always appear.
	 */
	private void timeSecondToHhMmSs(int time, int number) {
		
		int  remainder = time % 60;
		
		int quotientMin = time/60;
		
		int  remainderHour = quotientMin%60;
		
		int quotientHour = quotientMin/60;
		
		
		String timeString = "";
		if(quotientHour != 0){
			timeString = timeString + quotientHour + " " +  controller.getLanguage("label.hours") + " ";
		}
		if(remainderHour != 0){
			timeString = timeString + remainderHour + " " + controller.getLanguage("label.minutes") + " ";
		}
		timeString = timeString + remainder + " " + controller.getLanguage("label.seconds");
		
		setTextInNextTxTextField("#" + number, timeString);
		
	}

}
