/*
 * Handles GUI actions for the console table, the procedure list, the mode toggle and the parameter
 * fields, all through one Controller that holds the widgets, the active device and the shared
 * lists. Public methods read the active device from the controller and either send a command
 * through ctr.send or update the widgets it exposes. When the procedure list is built, the
 * ResultCode of the send decides what happens, and the reply is then read back from the
 * controller's serial reader or parsing object, so those reads must follow the send. User-added
 * commands go after the standard entries in the procedure list and are written to configuration
 * under keys commands_0, commands_1 and so on. Several methods expect an active device to be set
 * before they are called.
 */
package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Configuration;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.EasyMessageParameters;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.TableConsoleEntry;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Easy_IF;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.model.logback.Log;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.sending.Timeout;
import com.norlelor.nbeasy.response.MessageType;
import com.jfoenix.controls.JFXComboBox;

import java.io.File;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.util.Callback;

/**
 * Control elements in the GUI.
 * All required actions are operated from this class.
 */

public class ControlCenter  {

    /**
     * Controller supplying every widget, list and device this class acts on; it is set once in the
     * constructor.
     */
    private Controller ctr;

    public ControlCenter(Controller controller) {
        this.ctr = controller;
    }

    /**
     * Copies the command of the focused console row into the send box editor so it can be sent
     * again; a row of -1 means no cell has focus, and nothing changes.
     */
    public void tableConsoleAction(MouseEvent mouseEvent) {
        int index = ctr.getConsoleTable().getFocusModel().getFocusedCell().getRow();
        if (index != -1) {
            ctr.getSendValueTextField().getEditor().setText(ctr.getConsoleTable().getItems().get(index).getCommand());
            ctr.getConsoleTable().refresh();
        }
    }

    /**
     * Once setupTableView or addTableConsoleEntry has run, the table's items are the controller's
     * console list itself, so this clears that list too.
     */
    public void buttonClearAction() {
        ctr.getConsoleTable().getItems().clear();
        ctr.getConsoleTable().refresh();
    }

    /**
     * With each send process the elements are added to the table view ListView
     */
    public void addTableConsoleEntry(String device, String command) {
        // Skips null or bare-newline commands, devices of UNKNOWN type, and a missing table or
        // list; the device name is upper-cased, e.g. "sara" is shown as "SARA".
        if (ctr.getActiveDevice() == null || command == null || ctr.getTableConsole() == null || ctr.getConsoleTable() == null || command.equals("\n") || ctr.getActiveDevice().getDeviceType() == DeviceType.UNKNOWN) {
            return;
        }
        ctr.getTableConsole().add(new TableConsoleEntry(device.toUpperCase(), command));
        ctr.getConsoleTable().setItems(ctr.getTableConsole());
        // The refresh is queued with Platform.runLater, so it runs on the JavaFX application
        // thread whichever thread added the entry; a new ControlCenter is only a way to reach the
        // private refresh.
        Platform.runLater(() -> {
            new ControlCenter(ctr).refreshConsoleTable();
        });
    }

    /**
     * Suggests the file name IMEI.log, e.g. "123.log" for IMEI 123; cancelling the dialog returns
     * null and nothing is copied.
     */
    public void imageDownloadAction() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialFileName(ctr.getActiveDevice().getImei() + ".log");
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("log", "*.log"));
        File file = fileChooser.showSaveDialog(ctr.getStage());
        if (file != null) {
            Log.copy(Log.getLogFile(ctr.getActiveDevice().getImei()), file);
        }
    }

    /**
     * Acts only when the active device is in EASYIF mode. The mode command is sent before the port
     * closes, and the same device number is reselected only after the scan; then the tab at index
     * 2 is shown.
     */
    public void atModeButtonAction() {
        if (ctr.getActiveDevice() != null) {
            Device device = ctr.getActiveDevice();
            if (device.getMode() == DeviceMode.EASYIF) {
                this.ctr.send(Easy_IF.getActionCommands().mode());
                ctr.commPortClose();
                ctr.deviceScan();
                ctr.device_selection(ctr.getActiveDeviceNumber());
                ctr.getCentralTabPane().getSelectionModel().select(2);
            }
        }
    }


    /**
     * The selected entry becomes the ongoing procedure in the active device's mode, and its
     * parameters are shown; a double click also sends it.
     */
    public void lvw_Command_Clicked(MouseEvent mouseEvent) {
        try {
            if (ctr.getProcedureListView().getItems().size() > 0 && ctr.getActiveDevice() != null) {
                // With nothing selected, intern() throws a NullPointerException, which the catch
                // below swallows, so such a click has no effect.
                String procedure = ctr.getProcedureListView().getSelectionModel().getSelectedItem().intern();
                ctr.setOngoingProcedure(new Procedure(ctr.getActiveDevice().getMode(), procedure));
                ctr.setProcedureParameterInGui(procedure);
                // Entries at or past the controller's count of default commands are user-added,
                // and only those can be deleted; e.g. with 40 defaults, index 40 enables the
                // button and 39 disables it.
                if (ctr.getProcedureListView().getSelectionModel().getSelectedIndex() >= ctr.getNumberOfDefaultCommands()) {
                    ctr.getButtonDelCommand().setDisable(false);
                } else {
                    ctr.getButtonDelCommand().setDisable(true);
                }
                if (mouseEvent.getClickCount() > 1) {
                    ctr.buttonSendAction();
                }
            }
        } catch (NullPointerException ignore) {
        }
    }

    public void sendButton() {
        if (ctr.getActiveDevice() != null) {

            // Newlines are removed before sending; an empty result sends nothing but is still
            // recorded in the history below.
            String textFromConsole = ctr.getSendValueTextField().getEditor().getText().replaceAll("\n", "");
            if (!textFromConsole.equals("")) {
                // Typed text is sent as a FAST-timeout command in the device's current mode.
                ctr.send(new Command(new Procedure(ctr.getActiveDevice().getMode(), textFromConsole), Timeout.FAST));
            }
            // The raw editor text, newlines included, is kept as history in the combo box items.
            ctr.getSendValueTextField().getItems().add(ctr.getSendValueTextField().getEditor().getText());
            // History is capped: when it reaches 10 entries the oldest is removed, e.g. 10 items
            // become 9, and the editor is reset to the stripped text.
            if (ctr.getSendValueTextField().getItems().size() >= 10) {
                ctr.getSendValueTextField().getItems().remove(0);
                ctr.getSendValueTextField().getEditor().setText(textFromConsole);
            }
            ctr.getConsoleTable().scrollTo(ctr.getTableConsole().size() - 1);
        }
    }


    /**
     * Rebuilds the procedure list from the active device's own reply for its mode, then appends
     * the user commands; an active device must be set.
     */
    public void addMessagesToProcedureListView() {
        switch (ctr.getActiveDevice().getMode()) {
            case EASYIF:
                // The list is cleared first and filled only when the help request succeeds and a
                // help list was parsed. Only "+" messages become entries, as prefix + "+" +
                // operation identifier.
                ctr.getProcedureListView().getItems().clear();
                // The count is reset first, so it stays 0 when no help list is parsed.
                ctr.setNumberOfStandardCommands(0);
                // Both conditions must hold; the messages are then read from the controller's
                // parsing object after the send.
                if (this.ctr.send(Easy_IF.getActionCommands().help()) == ResultCode.OK && ctr.getParsing().isAvailableProcedureHelpList()) {
                    for (Message message : ctr.getParsing().getMessages()) {
                        if (message.getMessageType().equals("+")) {
                            // e.g. prefix "EASY", type "+" and identifier "INFO" give "EASY+INFO".
                            String procedure = message.getPrefix() + message.getMessageType() + message.getOperationIdentifier();
                            ctr.getListEasyRequests().add(procedure);
                        }
                    }
                    ctr.getProcedureListView().setItems(ctr.getListEasyRequests());
                    ctr.setNumberOfStandardCommands(ctr.getListEasyRequests().size());
                }
                break;

            case AT:
                // Both syntax branches send the same CLAC request. On NO_SIM_CARD an error notice
                // is queued on the FX thread, the list is hidden, and break leaves the switch, so
                // the user commands are still appended below.
                ctr.getProcedureListView().getItems().clear();
                if (ctr.getActiveDevice().getSyntax() == Syntax.SARA_R) {
                    if (this.ctr.send(Sara_R4.getActionCommands().clac()) == ResultCode.NO_SIM_CARD) {
                        Platform.runLater(() -> {
                            new Notification(ctr).setErrorNotificationTextAndShow(ctr.getLanguage("string.noSim"));
                        });
                        ctr.getProcedureListView().setVisible(false);
                        break;
                    }
                } else {
                    if (this.ctr.send(Sara_R4.getActionCommands().clac()) == ResultCode.NO_SIM_CARD) {
                        Platform.runLater(() -> {
                            new Notification(ctr).setErrorNotificationTextAndShow(ctr.getLanguage("string.noSim"));
                        });
                        ctr.getProcedureListView().setVisible(false);
                        break;
                    }
                }
                // SARA_R replies are cleaned and prefixed; other syntaxes keep each usable line as
                // parsed.
                if (ctr.getActiveDevice().getSyntax() == Syntax.SARA_R) {
                    // After ATE0 the modem no longer echoes AT+CLAC, and the list starts the reply.
                    String echo = ctr.getSerialReader().getResponse().contains("AT+CLAC") ? "AT+CLAC" : "";
                    String response = Parsing.parseDeviceInfo(ctr.getSerialReader().getResponse(), echo, DeviceMode.AT);
                    // Drops the first character of the parsed reply; an empty reply (no list)
                    // stays empty and adds no line.
                    response = response.substring(Math.min(1, response.length()));
                    String[] lines = response.split("\\n");
                    for (int i = 0; i < lines.length; i++) {
                        // Empty lines and lines that already start with "AT" are skipped, not
                        // added. Others get the prefix, e.g. "+CGMI" becomes "AT+CGMI" and "CGMI"
                        // becomes "AT+CGMI".
                        if (!lines[i].startsWith("AT") && !lines[i].isEmpty()) {
                            if (lines[i].startsWith("+") || lines[i].startsWith("&") || lines[i].startsWith("$")) {
                                lines[i] = "AT" + lines[i];
                            } else {
                                lines[i] = "AT" + "+" + lines[i];
                            }
                            ctr.getListATCommands().add(lines[i]);
                        }
                    }
                } else {
                    // Other syntaxes pass no echo to strip, and non-empty lines are added
                    // unchanged.
                    String response = Parsing.parseDeviceInfo(ctr.getSerialReader().getResponse(), "", DeviceMode.AT);
                    String[] lines = response.split("\\n");
                    for (String line : lines) {
                        // Lines split on "\n" cannot contain one, so this check in effect drops
                        // empty lines and lines holding a "\r".
                        if (!line.contains("\n") && !line.contains("\r") && line.length() > 0) {
                            ctr.getListATCommands().add(line);
                        }
                    }
                }
                // The count is taken before the user commands are appended to this same list
                // below, so their indices start at that count.
                ctr.getProcedureListView().setItems(ctr.getListATCommands());
                ctr.setNumberOfStandardCommands(ctr.getListATCommands().size());
                // The editor is cleared so no previous command stays in the send box after a
                // mode's list is rebuilt.
                ctr.getSendValueTextField().getEditor().clear();
                break;
            default:
                break;
        }
        // Runs in every mode, even after a NO_SIM_CARD break; after setItems above, these entries
        // go into the controller's own list.
        if (ctr.getCommands().size() > 0) {
            for (String s : ctr.getCommands()) {
                ctr.getProcedureListView().getItems().add(s);
            }
        }
    }

    /**
     * True disables both mode controls and dims the toggle image to 0.6 opacity; false enables
     * them at full opacity.
     */
    public void disableToggleButtonMode(boolean ifActive) {
        ctr.getModeToggleButton().setDisable(ifActive);
        ctr.getToggleButtonMode().setDisable(ifActive);
        ctr.getToggleButtonMode().setOpacity(ifActive ? 0.6 : 1.0);
    }

    /**
     * Selected means AT mode: the AT image is shown and the AT label is bold; otherwise the easy
     * image is shown and the easy label is bold. The ids pick CSS styles.
     */
    public void setSelectedToggleButtonMode(boolean ifSelected) {
        ctr.getModeToggleButton().setSelected(ifSelected);
        ctr.getToggleButtonMode().setImage(new Image(ifSelected ? "vodafone/vf-at.png" : "vodafone/vf-easy.png"));
        ctr.getEasyModeLabel().setId(ifSelected ? "fontNormal" : "fontBold");
        ctr.getAtModeLabel().setId(ifSelected ? "fontBold" : "fontNormal");
    }

    /**
     * Null-checked because it runs later through Platform.runLater, when the table may not be set.
     */
    private void refreshConsoleTable() {
        if (ctr.getConsoleTable() != null) {
            ctr.getConsoleTable().refresh();
        }
    }

    /**
     * Binds the table columns to row properties by name, installs styling cell factories, attaches
     * the shared lists and empties them.
     */
    public void setupTableView() {
        // PropertyValueFactory looks names up as bean properties, so each name needs a matching
        // getter on the row type; a renamed property leaves its column empty.
        ctr.getTimeColumnConsoleTable().setCellValueFactory(new PropertyValueFactory("timestamp"));
        ctr.getDeviceColumnConsoleTable().setCellValueFactory(new PropertyValueFactory("device"));
        ctr.getProcedureColumnConsoleTable().setCellValueFactory(new PropertyValueFactory("command"));
        ctr.getCellInfoParameterColumn().setCellValueFactory(new PropertyValueFactory("Param"));
        ctr.getCellInfoValueColumn().setCellValueFactory(new PropertyValueFactory("Value"));
        ctr.getCellInfoParameterColumnAutoTX().setCellValueFactory(new PropertyValueFactory("Param"));
        ctr.getCellInfoValueColumnAutoTX().setCellValueFactory(new PropertyValueFactory("Value"));

        // Device and time cells take the id "active" on a selected row and "response" otherwise;
        // empty cells clear their text and style.
        ctr.getDeviceColumnConsoleTable().setCellFactory(new Callback<TableColumn<TableConsoleEntry, String>, TableCell<TableConsoleEntry, String>>() {
            @Override
            public TableCell<TableConsoleEntry, String> call(TableColumn<TableConsoleEntry, String> param) {
                return new TableCell<TableConsoleEntry, String>() {
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if ((item != null) && !empty) {
                            if (super.getTableRow().isSelected()) {
                                setText(item);
                                setId("active");
                            } else {
                                setText(item);
                                setId("response");
                            }
                        } else {
                            setText(null);
                            setStyle("");
                        }
                    }
                };
            }
        });

        // Uses the same selected and unselected styling as the device column.
        ctr.getTimeColumnConsoleTable().setCellFactory(new Callback<TableColumn<TableConsoleEntry, String>, TableCell<TableConsoleEntry, String>>() {
            @Override
            public TableCell<TableConsoleEntry, String> call(TableColumn<TableConsoleEntry, String> param) {
                return new TableCell<TableConsoleEntry, String>() {
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if ((item != null) && !empty) {
                            if (super.getTableRow().isSelected()) {
                                setText(item);
                                setId("active");
                            } else {
                                setText(item);
                                setId("response");
                            }
                        } else {
                            setText(null);
                            setStyle("");
                        }
                    }
                };
            }
        });

        // The procedure column picks its id from the text, and the first matching branch wins.
        ctr.getProcedureColumnConsoleTable().setCellFactory(new Callback<TableColumn<TableConsoleEntry, String>, TableCell<TableConsoleEntry, String>>() {
            @Override
            public TableCell<TableConsoleEntry, String> call(TableColumn<TableConsoleEntry, String> param) {
                return new TableCell<TableConsoleEntry, String>() {
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if ((item != null) && !empty) {
                            if (super.getTableRow().isSelected()) {
                                setText(item);
                                setId("active");
                            } else if (item.startsWith("EASY+") || item.startsWith("AT+") || item.startsWith("ATI") || item.startsWith("EASY#") && item.contains("Success")) {
                                setText(item);
                                setId("reguest");
                            } else if (item.startsWith("ERROR") || item.startsWith("+CME ERROR") || item.startsWith("EASY#") && !item.contains("Success")) {
                                setText(item);
                                setId("error");
                            } else if (item.startsWith("EASY~") || item.startsWith("+")) {
                                setText(item);
                                setId("status");
                            } else {
                                setText(item);
                                setId("response");
                            }
                        } else {
                            setText(null);
                            setStyle("");
                        }
                    }
                };
            }
        });
        // Both cell-info tables share one list, so the same rows appear in each.
        ctr.getConsoleTable().setItems(ctr.getTableConsole());
        ctr.getCellInfoTable().setItems(ctr.getTableCellInfo());
        ctr.getCellInfoTableAutoTX().setItems(ctr.getTableCellInfo());

        // Clearing after binding empties what the bound tables show.
        ctr.getTableCellInfo().clear();
        ctr.getTableConsole().clear();
    }

    /**
     * In EASYIF mode builds one label and one text field per request parameter, and keeps the send
     * box showing the ongoing procedure followed by the parameters; otherwise it hides the
     * parameter column with a max width of 0.
     */
    public void setProcedureParameter(String procedure) {
        switch (ctr.getActiveDevice().getMode()) {
            case EASYIF:
                EasyMessageParameters easyMessageParameters = new EasyMessageParameters();
                ctr.getProcedureValueVBox().getChildren().clear();
                ctr.getProcedureKeyVBox().getChildren().clear();
                // Strips the "EASY+" prefix and newlines so the name matches the request lookup,
                // e.g. "EASY+INFO\n" becomes "INFO".
                procedure = procedure.replace("EASY+", "").replace("\n", "");
                Message activeMessage = ctr.getParsing().findMessage(MessageType.REQUEST, procedure);
                int index = 0;
                if (activeMessage != null) {
                    // With no matching request the count stays 0 and the hidden-column branch
                    // runs.
                    index = activeMessage.getNumberOfParameters();
                }
                if (index >= 1) {
                    ctr.getParameterColumnGridPane().maxWidthProperty().setValue(350);
                    for (int i = 0; i < index; i++) {
                        // The parameter map holds index strings "0", "1"… to parameter names, and
                        // names to values, so the two-step get fills in the stored value, e.g. "0"
                        // → "band" → "8".
                        TextField textField = new TextField(activeMessage.getParameters().get(activeMessage.getParameters().get(String.valueOf(i))));
                        ctr.getProcedureValueVBox().getChildren().add(textField);
                        VBox.setMargin(textField, new Insets(15, 25, 15, 0));
                        Label label = new Label(activeMessage.getParameters().get(String.valueOf(i)));
                        ctr.getProcedureKeyVBox().getChildren().add(label);
                        VBox.setMargin(label, new Insets(20, 15, 20, 15));
                        // A slot is added and then filled, so slot i exists before the key handler
                        // sets it.
                        easyMessageParameters.add("");
                        easyMessageParameters.set(i, textField.getText());
                        ctr.getSendValueTextField().getEditor().setText(ctr.getOngoingProcedure().toString() + easyMessageParameters.toString());
                        // Copies for the lambda, which needs effectively final values.
                        int parameterIndex = i;
                        Message finalMessage = activeMessage;
                        // Each key release updates the slot and stores the value under the
                        // parameter name, so it is prefilled next time; it also rewrites the send
                        // box.
                        textField.setOnKeyReleased((KeyEvent event) -> {
                            easyMessageParameters.set(parameterIndex, textField.getText());
                            finalMessage.getParameters().put(finalMessage.getParameters().get(String.valueOf(parameterIndex)), textField.getText());
                            ctr.getSendValueTextField().getEditor().setText(ctr.getOngoingProcedure().toString() + easyMessageParameters.toString());
                        });

                    }
                } else {
                    ctr.getParameterColumnGridPane().maxWidthProperty().setValue(0);
                    ctr.getSendValueTextField().getEditor().setText(ctr.getOngoingProcedure().toString());
                }
                break;

            case AT:
                ctr.getParameterColumnGridPane().maxWidthProperty().setValue(0);
                ctr.getSendValueTextField().getEditor().setText(ctr.getOngoingProcedure().toString());
                break;
            default:
                break;
        }
    }


    /**
     * A null combo value does nothing. Otherwise the value is shown at the end of the list; when a
     * commands list is given, it is also added to that list and persisted.
     */
    public void actionButtonAddCommand(JFXComboBox<String> sendValueTextField, ListView<String> procedureListView, List<String> commands) {
        if (sendValueTextField.getValue() != null) {
            procedureListView.getItems().add(sendValueTextField.getValue());
            procedureListView.scrollTo(procedureListView.getItems().size() - 1);
            if (commands != null) {
                commands.add(sendValueTextField.getValue());
                writeCommandToConfig(commands);
            }
        }
    }

    /**
     * Writes every command through both write and writeCommandsProperties under keys commands_0 to
     * commands_(n-1), queued on the FX thread; the list is read when the task runs, so changes
     * made before then are included.
     */
    private void writeCommandToConfig(List<String> commands) {
        Configuration configuration = new Configuration(ctr.getBranding());
        Platform.runLater(() -> {
            for (int i = 0; i < commands.size(); i++) {
                configuration.write("commands_" + i, commands.get(i));
                configuration.writeCommandsProperties("commands_" + i, commands.get(i));
            }
        });
    }

    /**
     * Removes the selection from the view only when it is user-added, then removes the first
     * command with equal text and rewrites the configuration.
     */
    public void actionButtonDelCommand(ListView<String> procedureListView, int numberOfDefaultCommands, List<String> commands) {
        int selectedIndex = procedureListView.getSelectionModel().getSelectedIndex();
        String selectedItem = procedureListView.getSelectionModel().getSelectedItem();
        // -1 means nothing is selected.
        if (selectedIndex != -1 && selectedIndex >= numberOfDefaultCommands) {
            procedureListView.getItems().remove(selectedIndex);
        }
        // Runs even when the view was not changed; with no selection nothing equals null, and the
        // keys are just rewritten.
        if (commands != null) {
            Configuration configuration = new Configuration(ctr.getBranding());
            for (int i = 0; i < commands.size(); i++) {
                if (commands.get(i).equals(selectedItem)) {
                    // The list shrinks by one, so the last stored key is dropped before rewriting
                    int lastIndex = commands.size() - 1;
                    // e.g. with 3 commands, commands_2 is removed and the remaining 2 are
                    // rewritten as commands_0 and commands_1.
                    configuration.removeCommandsProperties("commands_" + lastIndex);
                    commands.remove(i);
                    break;
                }
            }
            writeCommandToConfig(commands);
        }
    }


}
