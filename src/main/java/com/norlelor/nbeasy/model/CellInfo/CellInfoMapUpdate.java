/*
 * Refreshes the cell info table for the active, attached device. Depending on the device syntax,
 * it sends AT or Easy-interface commands through the controller and copies parameters from the
 * parsed responses into the shared cell info map. It then rebuilds the observable table rows from
 * that map. cellIdAdd is the common step: it sends a list of commands, finds the response message
 * by procedure name, and converts each listed parameter before storing it. Requested PSM timers go
 * into two fields instead of the map and are appended as extra rows. Table changes are queued with
 * Platform.runLater, so updating can run off the JavaFX thread.
 */
package com.norlelor.nbeasy.model.CellInfo;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.TableCellInfo;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Easy_IF;
import com.norlelor.nbeasy.model.commands.Sara_N2;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.response.Easy;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.N211;
import com.norlelor.nbeasy.response.Parameter;
import com.norlelor.nbeasy.response.R410;
import com.norlelor.nbeasy.tools.Convert;
import com.norlelor.nbeasy.tools.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.ObservableList;

public class CellInfoMapUpdate {
    private Controller ctr;
    /**
     * Set by cellIdAdd from a CPSMS response and kept for the life of this instance. It is shown
     * only when requestedActiveTime is also set.
     */
    private TableCellInfo requestedPeriodicTau;
    private TableCellInfo requestedActiveTime;
    /**
     * Taken from the controller once, at construction. The EASY branch writes through it, while
     * the other steps fetch the map again with ctr.getCellInfoMap().
     */
    private CellInfoMap cellInfoMap;
    private Parsing parsing;


    public CellInfoMapUpdate(Controller controller) {
        ctr = controller;
        cellInfoMap = controller.getCellInfoMap();
        parsing = controller.getParsing();
    }

    public void updating(){
        Device device = ctr.getActiveDevice();
        // Without an active, attached device the method leaves both the map and the table
        // untouched.
        if (device == null || !device.getModemStatus().isAttached()) { return; }

        Syntax syntax = device.getSyntax();
        //Reference to the observable list of rows in the cell info table.
        ObservableList<TableCellInfo> cellInfo = ctr.getTableCellInfo();
        // Only the table rows are rebuilt, on the JavaFX thread. The map is never cleared here, so
        // values from earlier runs are shown again unless overwritten or removed.
        Platform.runLater(cellInfo::clear);

        // Each syntax has its own command set. Any other syntax only rebuilds the rows from what
        // the map already holds.
        switch (syntax) {
            case SARA_R:

                // For this device type, the COPS format is set first so the later COPS read
                // returns the numeric operator code that addMccAndMnc splits.
                if (device.getDeviceType() == DeviceType.VOD_EXL)
                    ctr.send(Sara_R4.getSetCommands().cops(3, 2));

                // CSQ reports signal power as an RSSI index, which cellIdAdd converts to dBm
                // before storing.
                cellIdAdd(
                        new ArrayList<Command>() {
                            {
                                add(Sara_R4.getActionCommands().csq());
                            }
                        }, R410.CSQ.getName(),
                        new ArrayList<Parameter>() {
                            {
                                add(Parameter.SIGNAL_POWER);
                            }
                        }
                );

                // The UCGED mode is set before each read. The same pair runs again below for RSRQ,
                // under a different procedure name.
                cellIdAdd(
                        new ArrayList<Command>() {
                            {
                                add(Sara_R4.getSetCommands().ucged(5));
                                add(Sara_R4.getReadCommands().ucged());
                            }
                        }, R410.RSRP.getName(),
                        new ArrayList<Parameter>() {
                            {
                                add(Parameter.P_CID);
                                add(Parameter.EARFCN);
                                add(Parameter.RSRP);
                            }
                        }
                );

                cellIdAdd(
                        new ArrayList<Command>() {
                            {
                                add(Sara_R4.getSetCommands().ucged(5));
                                add(Sara_R4.getReadCommands().ucged());
                            }
                        }, R410.RSRQ.getName(),
                        new ArrayList<Parameter>() {
                            {
                                add(Parameter.RSRQ);
                            }
                        }
                );

                // Setting CEREG mode 2 before the read makes the response carry cell ID and TAC,
                // the only two values kept even from an outdated message.
                cellIdAdd(
                        new ArrayList<Command>() {
                            {
                                add(Sara_R4.getSetCommands().cereg(2));
                                add(Sara_R4.getReadCommands().cereg());
                            }
                        }, R410.CEREG.getName(),
                        new ArrayList<Parameter>() {
                            {
                                add(Parameter.CI);
                                add(Parameter.TAC);
                            }
                        });

                cellIdAdd(
                        new ArrayList<Command>() {
                            {
                                add(Sara_R4.getReadCommands().cops());
                            }
                        }, R410.COPS.getName(),
                        new ArrayList<Parameter>() {
                            {
                                add(Parameter.OPER);
                            }
                        });

                cellIdAdd(
                        new ArrayList<Command>() {
                            {
                                add(Sara_R4.getReadCommands().cind());
                            }
                        }, R410.CIND.getName(),
                        new ArrayList<Parameter>() {
                            {
                                add(Parameter.SIGNAL);
                            }
                        });

                // UCPSMS gives the assigned timers, which cellIdAdd stores in the map as seconds.
                cellIdAdd(
                        new ArrayList<Command>() {
                            {
                                add(Sara_R4.getReadCommands().ucpsms());
                            }
                        }, R410.UCPSMS.getName(),
                        new ArrayList<Parameter>() {
                            {
                                add(Parameter.PERIODIC_TAU);
                                add(Parameter.ACTIVE_TIME);
                            }
                        }
                );

                // CPSMS gives the requested timers, which go into the two fields instead of the
                // map. The message is looked up under the N211 procedure name even on this syntax.
                cellIdAdd(
                        new ArrayList<Command>() {
                            {
                                add(Sara_R4.getReadCommands().cpsms());
                            }
                        }, N211.CPSMS.getName(),
                        new ArrayList<Parameter>() {
                            {
                                add(Parameter.REQUESTED_PERIODIC_TAU);
                                add(Parameter.REQUESTED_ACTIVE_TIME);
                            }
                        }
                );

                ctr.send(Sara_R4.getSetCommands().usorf(ctr.getActiveDevice()
                        .getSocketId(), 3));

                break;
            case SARA_N:
                // Every NUESTATS line is parsed only if the query succeeded. The rest of this
                // branch runs either way.
                if (ctr.send(Sara_N2.getSetCommands().nuestats("ALL")) == ResultCode.OK) {
                    String response = Parsing.parseDeviceInfo(ctr.getSerialReader().getResponse(), "",
                            DeviceMode.AT);
                    // Splitting at each prefix leaves one "group,name,value" record per piece. For
                    // example, "RADIO,Signal power,-850" matches RSRP by its AT identifier and is
                    // stored as -85 after division by the scale factor of 10.
                    String[] ueStatsRaw = response.split("NUESTATS: ");
                    for (String cellInfoString: ueStatsRaw) {
                        ctr.getCellInfoMap().addCellInfoByAtModeString(cellInfoString);
                    }

                    // Needs RSRP and SNR from the NUESTATS records just parsed, so it must come
                    // after the loop.
                    addSignalBar();
                }

                cellIdAdd(
                        new ArrayList<Command>() {
                            {
                                add(Sara_N2.getReadCommands().cops());
                            }
                        }, N211.COPS.getName(),
                        new ArrayList<Parameter>() {
                            {
                                add(Parameter.OPER);
                            }
                        });
                cellIdAdd(
                        new ArrayList<Command>() {
                            {
                                // One CEREG read supplies TAC and both assigned PSM timers.
                                add(Sara_N2.getSetCommands().cereg(5));
                                add(Sara_N2.getReadCommands().cereg());
                            }
                        }, N211.CEREG.getName(),
                        new ArrayList<Parameter>() {
                            {
                                add(Parameter.TAC);
                                add(Parameter.PERIODIC_TAU);
                                add(Parameter.ACTIVE_TIME);
                            }
                        });
                cellIdAdd(
                        new ArrayList<Command>() {
                            {
                                add(Sara_N2.getReadCommands().cpsms());
                            }
                        }, N211.CPSMS.getName(),
                        new ArrayList<Parameter>() {
                            {
                                add(Parameter.REQUESTED_PERIODIC_TAU);
                                add(Parameter.REQUESTED_ACTIVE_TIME);
                            }
                        });
                cellIdAdd(
                        new ArrayList<Command>() {
                            {
                                add(Sara_N2.getReadCommands().cscon());
                            }
                        }, N211.CSCON.getName(),
                        new ArrayList<Parameter>() {
                            {
                                add(Parameter.RRC_STATE);
                            }
                        });
                ctr.send(Sara_N2.getSetCommands().nsorf(0, 3));

                break;
            case EASY:
                // The CELL_INFO response maps numbered keys to Easy identifiers, and those
                // identifiers to values. A missing message is passed on as null, which the map
                // method ignores.
                if (ctr.send(Easy_IF.getActionCommands().cellInfo()) == ResultCode.OK) {
                    Message message = parsing.findMessage(MessageType.RESPONSE, Easy.CELL_INFO.getName());
                    cellInfoMap.addCellInfosByEasyModeString(message);
                }
                break;
            default:
                break;
        }

        // add entries to cell info table
        for (Map.Entry<CellInfoType, CellInfo> entry : ctr.getCellInfoMap().entrySet()) {
            // display T3412 und T3324 human readable
            if (entry.getKey().getName().equals(CellInfoType.T3412.getName())
                    || entry.getKey().getName().equals(CellInfoType.T3324.getName())) {
                // T3412 and T3324 are stored as second counts. A value that is not an integer is
                // logged and gets no row.
                try {
                    int seconds = Integer.parseInt(entry.getValue().getString());
                    Platform.runLater(() -> cellInfo.add(new TableCellInfo(entry.getKey().getName(), Time.timeSecondToHhMmSs(seconds))));
                } catch (NumberFormatException e) {
                    System.err.println(e.toString());
                }
            } else {
                // The row is built here so the queued lambda only adds a finished object. For
                // example, RSRP "-85" becomes "-85 dBm".
                TableCellInfo row = new TableCellInfo(entry.getKey().getName(), entry.getValue().getValueStringWithUnit(entry.getKey()));
                Platform.runLater(() -> cellInfo.add(row));
            }
        }

        // Both requested timers must be known. They then follow the map rows, because queued
        // runnables run in the order they were posted.
        if (requestedPeriodicTau != null && requestedActiveTime != null) { // this value has additional requested : <val> info
            Platform.runLater(() -> {
                ctr.getTableCellInfo().add(requestedPeriodicTau);
                ctr.getTableCellInfo().add(requestedActiveTime);
            });
        }

        // Queued last, so the refresh sees the cleared and re-added rows.
        refreshTables();
    }

    /**
     * Both views are redrawn, since each shows cell info.
     */
    private void refreshTables() {
        Platform.runLater(() -> {
            ctr.getCellInfoTableAutoTX().refresh();
            ctr.getCellInfoTable().refresh();
        });
    }

    /**
     * Runs only when RSRP and SNR are both present. A missing RRC state counts as 0. Each stored
     * value is read with Integer.parseInt.
     */
    private void addSignalBar(){
        if (ctr.getCellInfoMap().get(CellInfoType.RSRP) != null && ctr.getCellInfoMap().get(CellInfoType.SNR) != null) {
            int signalBar;
            if (ctr.getCellInfoMap().get(CellInfoType.RRC_STATE) != null)
                signalBar = Convert.signalBars(Integer.parseInt(ctr.getCellInfoMap().get(CellInfoType.RSRP).getString()),
                        Integer.parseInt(ctr.getCellInfoMap().get(CellInfoType.SNR).getString()),
                        Integer.parseInt(ctr.getCellInfoMap().get(CellInfoType.RRC_STATE).getString()));
            else
                signalBar = Convert.signalBars(Integer.parseInt(ctr.getCellInfoMap().get(CellInfoType.RSRP).getString()),
                        Integer.parseInt(ctr.getCellInfoMap().get(CellInfoType.SNR).getString()), 0);
            // addToCellInfoMap finds the type whose AT identifier equals the given text, so
            // passing SIGNAL_BARS's own AT identifier stores the result under SIGNAL_BARS.
            ctr.getCellInfoMap().addToCellInfoMap(CellInfoType.SIGNAL_BARS.getIdentifierAt(), String.valueOf(signalBar));
        }
    }

    /**
     * Sends every command even after one fails, but reads the response only if all of them
     * returned OK. A current message supplies every listed parameter, converted by kind. An
     * outdated one contributes only CI and TAC. Values go through addToCellInfoMap, so a parameter
     * name that matches no type's AT identifier stores nothing.
     */
    private void cellIdAdd(ArrayList<Command> commands, String procedure, List<Parameter> parameters) {
        boolean result = true;
        for (Command command : commands) {
            if (ctr.send(command) != ResultCode.OK)
                result = false;
        }
        if (result) {
            Message message = ctr.getParsing().findMessage(MessageType.RESPONSE, procedure);
            if (message != null && message.isCurrent()) {
                for (Parameter parameter : parameters) {
                    String sensor = message.getParameters().get(parameter.getName());
                    // A parameter absent from the response is skipped, so the map keeps its
                    // earlier value for it.
                    if (sensor == null) {
                        continue;
                    }
                    // OPER is split into MCC and MNC instead of being stored whole.
                    if (parameter == Parameter.OPER) {
                        addMccAndMnc(message);
                    } else if (parameter == Parameter.RSRQ || parameter == Parameter.RSRP) {
                        // For example, "-085" is stored as "-85".
                        ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), removeLeadingZeros(sensor));
                    } else if (parameter == Parameter.PERIODIC_TAU) {
                        // The raw timer value is converted to seconds. The T3412 and T3324 rows
                        // later format these seconds for display.
                        ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), String.valueOf(Convert.t3412ToSeconds(sensor)));
                    } else if (parameter == Parameter.ACTIVE_TIME) {
                        ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), String.valueOf(Convert.t3324ToSeconds(sensor)));
                    } else if (parameter == Parameter.REQUESTED_PERIODIC_TAU){
                        try {
                            // Going through a string turns the converted value into an int. A
                            // value outside the int range throws NumberFormatException, which is
                            // logged and leaves the field as it was.
                            int seconds = Integer.parseInt(String.valueOf(Convert.t3412ToSeconds(sensor)));
                            requestedPeriodicTau = new TableCellInfo(parameter.getName(), Time.timeSecondToHhMmSs(seconds));
                        } catch (NumberFormatException e) {
                            System.err.println(e.toString());
                        }
                    } else if (parameter == Parameter.REQUESTED_ACTIVE_TIME){
                        try {
                            int seconds = Integer.parseInt(String.valueOf(Convert.t3324ToSeconds(sensor)));
                            requestedActiveTime = new TableCellInfo(parameter.getName(), Time.timeSecondToHhMmSs(seconds));
                        } catch (NumberFormatException e) {
                            System.err.println(e.toString());
                        }
                    } else if (parameter == Parameter.SIGNAL_POWER) {
                        // The sensor must be a plain integer index. It is converted to dBm before
                        // storing.
                        ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), String.valueOf(Convert.rssiTodBm(Integer.parseInt(sensor))));
                    }else{
                        // Any other listed parameter is stored exactly as received.
                        ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), sensor);
                    }

                }
            } else if (message != null && !message.isCurrent()) {
                // outdated message: only take over the network parameters
                List<Parameter> networkParameters = Arrays.asList(Parameter.CI, Parameter.TAC);
                // Only network identity is taken from an outdated message. Signal and timer values
                // from it are ignored.
                for (Parameter parameter : networkParameters) {
                    String sensor = message.getParameters().get(parameter.getName());
                    if(sensor != null) {
                        ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), sensor);
                    }
                }

            }
        }
    }

    /**
     * After leading zeros are stripped, five or six characters give a three-digit MCC and a two-
     * or three-digit MNC; for example, "12345" gives MCC "123" and MNC "45". Longer codes set only
     * the MCC, and shorter ones set nothing.
     */
    private void addMccAndMnc(Message message) {
        String cops = message.getParameters().get(Parameter.OPER.getName());
        cops = removeLeadingZeros(cops);
        if(cops.length() >= 5) {
            String mcc = cops.substring(0, 3);
            ctr.getCellInfoMap().addToCellInfoMap(CellInfoType.MCC.getName(), mcc);
        }
        if(cops.length() == 5) {
            String mnc = cops.substring(3, 5);
            ctr.getCellInfoMap().addToCellInfoMap(CellInfoType.MNC.getName(), mnc);
        } else if(cops.length() == 6) {
            String mnc = cops.substring(3, 6);
            ctr.getCellInfoMap().addToCellInfoMap(CellInfoType.MNC.getName(), mnc);
        }
    }

    /**
     * Removes the leading zeros of the integer part, and a zero directly before the '.' is kept,
     * e.g. "-085.20" becomes "-85.20", "-09.5" becomes "-9.5", while "-100.50" and "26201" stay as
     * they are.
     */
    public static String removeLeadingZeros(String value) {
        // The lookahead needs a digit after the zeros, so one zero always survives. For example,
        // "000" becomes "0", and "-0.5" is unchanged. The captured sign is put back.
        return value.replaceFirst("^([+-]?)0+(?=\\d)", "$1");
    }
}
