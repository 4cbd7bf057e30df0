package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.commands.Easy_IF;
import com.norlelor.nbeasy.model.commands.Sara_N2;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.tools.Time;
import com.norlelor.nbeasy.view.Notification;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.Cursor;

/**
 * Network Model
 */
public class Network {

	private Device device;
	private Controller controller;
	/**
	 * Network service
	 */
	private Service activeService;
	/**
	 * Network service with task
	 */
	private Service<Void> serviceNetwork = new Service<Void>() {
		@Override
		protected Task<Void> createTask() {
			return new Task<Void>() {
				@Override
				protected Void call() {

					Syntax syntax = device.getSyntax();
					ModemStatus status = device.getModemStatus();

					// The AT branch toggles on the current status: ATTACHING aborts, any attached
					// state detaches, and anything else attaches. Other modes do nothing.
					switch (device.getMode()) {
						case EASYIF:
							networkSyntaxEasy(status);
							break;
						case AT:
							if (status == ModemStatus.ATTACHING) {
								attachingToDetaching(syntax);
							} else {
								if (status.isAttached()) {
									attachToDetaching(syntax);
								} else {
									detachToAttaching(syntax);
								}
							}
					}
					// Reached on every path, including the early return on a missing SIM, unless a
					// send throws.
					controller.setCursorHeaderGridPane(Cursor.DEFAULT);
					return null;
				}

				/**
				 * Attach the modem if the modem status is detach
				 *
				 * @param syntax The syntax type
				 */
				private void detachToAttaching(Syntax syntax) {
					// The status is set before any command is sent, so the UI shows ATTACHING
					// while the commands run.
					controller.setModemStatus(ModemStatus.ATTACHING);
					if (syntax == Syntax.SARA_N) {
						connectToNetwork();
						// On SARA_N a missing SIM stops the attach before operator selection.
						if (controller.send(Sara_N2.getSetCommands().cfun(1)) == ResultCode.NO_SIM_CARD) {
							// This code runs on the service's background thread, so UI work goes
							// through Platform.runLater.
							Platform.runLater(() ->
									new Notification(controller).setErrorNotificationTextAndShow(controller.getLanguage("string.noSim"))
							);
							return;
						}
					} else if (syntax == Syntax.SARA_R) {
						controller.send(Sara_R4.getSetCommands().cfun(1));
					}

					// VOD_EXL devices skip operator selection.
					if (device.getDeviceType() != DeviceType.VOD_EXL) {
						ResultCode resultCode = writeOperator();
						if (resultCode == ResultCode.NO_SIM_CARD) {
							Platform.runLater(() ->
									new Notification(controller).setErrorNotificationTextAndShow(controller.getLanguage("string.noSim"))
							);
						}
					}

					if (syntax == Syntax.SARA_R) {
						Time.pause(100);
					}
				}

				/**
				 * Detach the modem if the modem status is attach
				 *
				 * @param syntax The syntax type
				 */
				private void attachToDetaching(Syntax syntax) {
					controller.setModemStatus(ModemStatus.DETACHING);
					if (syntax == Syntax.SARA_N) {
						disconnectFromNetwork();
						checkAndDisableAutoTxMode();
					} else if (syntax == Syntax.SARA_R) {
						if (device.getDeviceType() != DeviceType.VOD_EXL) {
							// Devices other than VOD_EXL deregister with cops(2). VOD_EXL switches
							// the radio off with cfun(0).
							controller.send(Sara_R4.getSetCommands().cops(2));
						} else {
							controller.send(Sara_R4.getSetCommands().cfun(0));
						}
						checkAndDisableAutoTxMode();
					}
					checkAndCloseSocket(syntax);
				}

				/**
				 * Detach the modem if the modem status is Attaching
				 *
				 * @param syntax The syntax type
				 */
				private void attachingToDetaching(Syntax syntax) {
					controller.setModemStatus(ModemStatus.DETACHING);
					if (syntax == Syntax.SARA_N) {
						disconnectFromNetwork();
					} else if (syntax == Syntax.SARA_R) {
						if (device.getDeviceType() != DeviceType.VOD_EXL) {
							controller.send(Sara_R4.getSetCommands().cops(2));
						} else {
							controller.send(Sara_R4.getSetCommands().cfun(0));
						}
						// Only SARA_R is marked DETACHED here. SARA_N re-reads registration in
						// disconnectFromNetwork.
						controller.setModemStatus(ModemStatus.DETACHED);
					}
					if (controller.getActiveDevice().isSocketOpen()) {
						if (syntax == Syntax.SARA_R) {
							controller.send(Sara_R4.getSetCommands().usocl(controller.getActiveDevice().getSocketId()));
						} else if (syntax == Syntax.SARA_N) {
							controller.send(Sara_N2.getSetCommands().nsocl(0));
						}
						controller.getActiveDevice().setSocket(false);
					}
				}

				/**
				 * Select network syntax
				 *
				 * @param status The current modem status
				 */
				private void networkSyntaxEasy(ModemStatus status) {
					if (status == ModemStatus.ATTACHING) {
						// Cancels an attach that is still in progress.
						controller.send(Easy_IF.getActionCommands().abort());
					} else {
						if (status.isAttached()) {
							controller.send(Easy_IF.getActionCommands().detach());
							checkAndDisableAutoTxMode();
						} else {
							// Attaches using the PLMN of the selected operator.
							if (controller.send(Easy_IF.getSetCommands().attach(controller.getOperator().getPlmn())) == ResultCode.NO_SIM_CARD) {
								Platform.runLater(() -> new Notification(controller).setErrorNotificationTextAndShow(controller.getLanguage("string.noSim")));
							}
						}
					}
				}

				/**
				 * Write the selected operator via the AT interface
				 */
				private ResultCode writeOperator() {
					Syntax syntax = controller.getActiveDevice().getSyntax();
					Operator operator = controller.getOperator();

					// Manual selection needs a non-AUTOMATIC operator with a non-empty PLMN. For
					// example, VODAFONE_GERMANY_02 sends cops(1, 2, "26202"). Otherwise selection
					// is automatic.
					if (operator != Operator.AUTOMATIC && operator.getPlmn() != null && !operator.getPlmn().equals("")) {
						return controller.send(Sara_R4.getSetCommands().cops(1, 2, operator.getPlmn()));
					} else {
						if (syntax == Syntax.SARA_R) {
							return controller.send(Sara_R4.getSetCommands().cops(0, 2));
						} else {
							// Syntaxes other than SARA_R get the one-argument form, also built
							// through Sara_R4.
							return controller.send(Sara_R4.getSetCommands().cops(0));
						}
					}
				}

				/**
				 * Check if the socket is open, close it.
				 *
				 * @param syntax The syntax type
				 */
				private void checkAndCloseSocket(Syntax syntax) {
					if (controller.getActiveDevice().isSocketOpen()) {
						if (syntax == Syntax.SARA_N) {
							controller.send(Sara_N2.getSetCommands().nsocl(0));
						} else if (syntax == Syntax.SARA_R) {
							controller.send(Sara_R4.getSetCommands().usocl(controller.getActiveDevice().getSocketId()));
						}
						// The open flag is cleared whatever result the close command returned.
						controller.getActiveDevice().setSocket(false);
					}

				}

				/**
				 * Start the network connection
				 */
				private void connectToNetwork() {
					// Autoconnect is turned off before the cfun(1) that follows in
					// detachToAttaching, so the attach happens through that explicit command.
					controller.send(Sara_N2.getSetCommands().nconfig("AUTOCONNECT", "FALSE"));
					controller.send(Sara_N2.getSetCommands().nconfig("CR_0354_0338_SCRAMBLING", "TRUE"));
					controller.send(Sara_N2.getSetCommands().cereg(5));
				}

				/**
				 * Disconnect from the network connection
				 */
				private void disconnectFromNetwork() {
					controller.send(Sara_N2.getSetCommands().cfun(0));
					// Reads the registration state after the radio is switched off.
					controller.send(Sara_N2.getReadCommands().cereg());
				}

				/**
				 * Check if the auto Tx Service is running and cancel it
				 */
				private void checkAndDisableAutoTxMode() {
					// Cancels only a running service, so there is no effect when auto Tx is idle.
					// The service may only be used on the FX thread once it has been started.
					Platform.runLater(() -> {
						if (controller.getAutoTxService().isRunning()) {
							controller.getAutoTxService().cancel();
						}
					});
				}
			};
		}

	};

	/**
	 * Network Constructor
	 *
	 * @param device we want to use it
	 */
	public Network(Device device, Controller controller) {
		this.device = device;
		this.controller = controller;
		activeService = serviceNetwork;
	}

	/**
	 * Attach or detach the current used modem.
	 */
	public void attach() {
		if (controller.getActiveDevice() != null) {
			// Does nothing without an active device.
			activeService.start();
		}
	}

}
