/*
 * JavaFX controller for a desktop tool that talks to a modem over a serial port and shows device,
 * network, cell, performance, geolocation, ciphering and firmware-update screens. FXMLLoader
 * injects the controls and calls initialize(URL, ResourceBundle), which only registers for the
 * map-ready callback; one of the initialize(Branding, ...) overloads must then run to create the
 * background services. Most handlers build a short-lived helper view object around this controller
 * and delegate to it. Those helpers reach the shared state through the getters and setters here:
 * the serial connection, the device list, the active device index, the operator and the procedure
 * lists.
 */
package com.norlelor.nbeasy.controller;

import com.norlelor.nbeasy.model.CellInfo.CellInfoMap;
import com.norlelor.nbeasy.model.CellInfo.CellInfoMapUpdate;
import com.norlelor.nbeasy.model.CellInfo.CellInfoService;
import com.norlelor.nbeasy.model.Configuration;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.Network;
import com.norlelor.nbeasy.model.Operator;
import com.norlelor.nbeasy.model.Scanning;
import com.norlelor.nbeasy.model.SendDemo;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.SerialCommunication.SerialComm;
import com.norlelor.nbeasy.model.SerialCommunication.SerialReader;
import com.norlelor.nbeasy.model.SerialCommunication.SerialWriter;
import com.norlelor.nbeasy.model.Server;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.TableCellInfo;
import com.norlelor.nbeasy.model.TableConsoleEntry;
import com.norlelor.nbeasy.model.ciphering.EncryptionInfo;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.firmware.InstallationService;
import com.norlelor.nbeasy.model.logback.Direction;
import com.norlelor.nbeasy.model.logback.Log;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.model.parsing.Receive;
import com.norlelor.nbeasy.model.parsing.Result;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.sending.Sending;
import com.norlelor.nbeasy.services.AutomaticTransmissionService;
import com.norlelor.nbeasy.services.CipheringService;
import com.norlelor.nbeasy.services.ProfileService;
import com.norlelor.nbeasy.services.SendCipheringService;
import com.norlelor.nbeasy.tools.MavenProperties;
import com.norlelor.nbeasy.view.Branding;
import com.norlelor.nbeasy.view.ControlCenter;
import com.norlelor.nbeasy.view.DeviceSelection;
import com.norlelor.nbeasy.view.Dialogs;
import com.norlelor.nbeasy.view.GeoLocation;
import com.norlelor.nbeasy.view.Header;
import com.norlelor.nbeasy.view.Initialize;
import com.norlelor.nbeasy.view.Menu;
import com.norlelor.nbeasy.view.NbIotPerformance;
import com.norlelor.nbeasy.view.Notification;
import com.norlelor.nbeasy.view.QuickStart;
import com.norlelor.nbeasy.view.toggleButton.AttachToggleButton;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXProgressBar;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXToggleButton;
import com.lynden.gmapsfx.GoogleMapView;
import com.lynden.gmapsfx.MapComponentInitializedListener;
import com.lynden.gmapsfx.javascript.object.GoogleMap;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;

public class Controller implements Initializable, MapComponentInitializedListener {

    /**
     * These two public fields are also returned by getSentToCloud and getReceivedFromCloud at the
     * end of the class.
     */
    @FXML public JFXTextField sentToCloud;
    @FXML public JFXTextField receivedFromCloud;
    @FXML
    private Tab tabCiphering;
    @FXML
    private JFXButton sendEncryptToCloud;
    @FXML
    private JFXProgressBar encryptProgressBar;
    @FXML
    private JFXTextArea cipherTextTextArea;
    @FXML
    private Label imsiLabel;
    @FXML
    private JFXTextField imsiTextField;
    @FXML
    private Label enckvcLabel;
    @FXML
    private Label verkvcLabel;
    @FXML
    private Label counterLabel;
    @FXML
    private Label randomLabel;
    @FXML
    private Label cmacLabel;
    @FXML
    private JFXTextField enckvcTextField;
    @FXML
    private JFXTextField verkvcTextField;
    @FXML
    private JFXTextField counterTextField;
    @FXML
    private JFXTextField randomTextField;
    @FXML
    private JFXTextField cmacTextField;
    @FXML
    private JFXTextField plainTextTextField;
    @FXML
    private JFXButton chipheringButton;
    /**
     * Both initialize(Branding, ...) overloads assign these four services, each built with this
     * controller. The auto-TX and ciphering button handlers call getState on them, so one of those
     * overloads must have run before the buttons are used.
     */
    @FXML private AutomaticTransmissionService autoTxService;
    @FXML private CipheringService cipheringService;
    @FXML private SendCipheringService sendCipheringService;
    @FXML private ProfileService profileService;
    @FXML
    private Tab tabUpdate;
    @FXML
    private JFXTextField textFieldPath;
    /**
     * The cipher state is kept here only through its getters and setters; no method in this class
     * reads it.
     */
    private EncryptionInfo encryptionInfo;
    private byte[] ciphered_text;
    /**
     * actionFirmwareUpdate reads this flag to choose between finishing an update and starting an
     * installation. That method clears the flag after the finishing path, and setNewVersionUpdate
     * sets it.
     */
    private boolean newVersionUpdate;
    public Label labelUnplug;
    @FXML private JFXButton buttonBrowse;
    @FXML private JFXButton buttonUpdate;
    @FXML private MenuBar menuBarTop;
    @FXML private Tab tabDeviceScan;
    @FXML private JFXProgressBar updateProgressBarInd;
    /**
     * Mirrors the last argument passed to blockApp: true while the screens are disabled and false
     * after they are released.
     */
    private boolean closableWindows;
    @FXML private MenuItem menuItemClose;
    @FXML private JFXTextArea updateTextArea;
    /**
     * Read once when the controller is constructed, from the "version" entry that
     * MavenProperties.read returns; getVersion hands back this same string.
     */
    private final String version = MavenProperties.read().getProperty("version");
    @FXML
    private ImageView imageClock;
    @FXML
    private ImageView imageRight;
    @FXML
    private ImageView imageLeft;
    /**
     * This flag and isUserPLMN are only stored and read through their accessors; no logic in this
     * class branches on them.
     */
    private boolean userDefaultPLMN;
    @FXML
    private JFXTextField nextTxTextFieldNumber;
    @FXML
    private JFXTextField lastTxResultTextFieldResult;
    @FXML
    private JFXTextField nextTxTextField;
    @FXML
    private JFXTextField lastTxResultTextField;
    @FXML
    private JFXButton autoTxModeButton;
    @FXML
    private JFXTextField IntervalMinutes;
    @FXML
    private JFXTextField IntervalHours;
    @FXML
    private Tab automaticTXmodeTab;

    /**
     * Replaced with a new Network on every attachAndDetachToNetwork call, or by setNetwork; until
     * then getNetwork returns null.
     */
    private Network network;
    private boolean isUserPLMN;

    /**
     * Returns the value that setBranding last stored; the field is null before that call.
     */
    public Branding getBranding() {
        return branding;
    }

    private Branding branding;
    /**
     * One Parsing instance lives as long as the controller, and getParsing shares it.
     */
    private Parsing parsing = new Parsing();
    private Stage stage;
    /**
     * actionFirmwareUpdate passes this index back to device_selection to reselect the same device
     * after an update.
     */
    private int activeDeviceNumber;
    /**
     * Written only through setOperator, which also saves the operator's PLMN to the configuration.
     */
    private Operator operator;
    private Server targetServer;
    private boolean isHostServiceActive;

    /**
     * Called by application code, not by FXMLLoader, because its signature differs from the
     * Initializable callback. Initialize.start runs first, so during that call the services and
     * progress bars still hold their earlier values. Afterwards the map key is set, the four
     * services are created, and the FXML-injected transmit and performance progress bars are
     * replaced by new instances. From then on getTransmitProgressBar and
     * getUpdatePerformanceProgressBar return the new objects.
     */
    public void initialize(Branding branding, Stage primaryStage) {
        new Initialize(this).start(branding, primaryStage);
        // The map view key is set for every branding except the one constant tested here.
        if(branding != Branding.NORLELOR_DEV){mapViewGoogle.setKey("YOUR_GOOGLE_MAPS_API_KEY");}

        autoTxService = new AutomaticTransmissionService(this);
        cipheringService = new CipheringService(this);
        sendCipheringService = new SendCipheringService(this);
        profileService = new ProfileService(this);

        transmitProgressBar = new JFXProgressBar();
        updatePerformanceProgressBar = new JFXProgressBar();
    }

    /**
     * Same sequence as the two-argument overload, but Initialize.startWithHost also receives the
     * HostServices. Keep both overloads in step when one changes.
     */
    public void initialize(Branding branding, HostServices hostServices, Stage primaryStage) {
        new Initialize(this).startWithHost(branding, hostServices, primaryStage);
        if(branding != Branding.NORLELOR_DEV){mapViewGoogle.setKey("YOUR_GOOGLE_MAPS_API_KEY");}

        autoTxService = new AutomaticTransmissionService(this);
        cipheringService = new CipheringService(this);
        sendCipheringService = new SendCipheringService(this);
        profileService = new ProfileService(this);

        transmitProgressBar = new JFXProgressBar();
        updatePerformanceProgressBar = new JFXProgressBar();
    }

    /**
     * FXMLLoader callback. It only registers this controller as the map-ready listener; all map
     * setup waits for mapInitialized.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        mapViewGoogle.addMapInializedListener(this);
    }

    /**
     * Runs when the map view reports it is ready; the map-specific setup is delegated to
     * Initialize.
     */
    @Override
    public void mapInitialized() {
        new Initialize(this).googleMapInitialized();
    }

    /**
     * Each delegating method like this one builds a fresh helper around the controller. Anything
     * the helper keeps in its own fields is lost when the call returns, so lasting state has to be
     * stored back here.
     */
    public void setSelectedToggleButtonMode(boolean value) {
        new ControlCenter(this).setSelectedToggleButtonMode(value);
    }

    public void disableToggleButtonMode(boolean value) {
        new ControlCenter(this).disableToggleButtonMode(value);
    }


    public void removeProgressBarFromVBoxTransmit() {
        new QuickStart(this).removeProgressBarFromVBoxTransmit();
    }

    public void addProgressBarToVBoxTransmit() {
        new QuickStart(this).addProgressBarToVBoxTransmit();
    }

    /**
     * Null until setSerialComm runs. send dereferences it without a check, and so does
     * isDeviceActive once the device list is non-empty.
     */
    private SerialComm serialComm = null;
    @FXML
    private ObservableList<String> listATCommands = FXCollections.observableArrayList();
    @FXML
    private ObservableList<String> listEasyRequests = FXCollections.observableArrayList();
    @FXML
    private ObservableList<TableConsoleEntry> tableConsole = FXCollections.observableArrayList();
    @FXML
    private ObservableList<TableCellInfo> tableCellInfo = FXCollections.observableArrayList();
    @FXML
    private ObservableList<String> procedureHistory = FXCollections.observableArrayList();
    @FXML private RadioMenuItem radioMenuItemEnglish;
    @FXML private RadioMenuItem radioMenuItemGerman;
    /**
     * Stored by setHostServices and exposed through getHostServices.
     */
    @FXML private HostServices hostServices;

    /**
     * Returns the controller's own serialWriter field. send does not use it; send takes its writer
     * and reader from serialComm.
     */
    public SerialWriter getSerialWriter() {
        return serialWriter;
    }

    public void setSerialWriter(SerialWriter serialWriter) {
        this.serialWriter = serialWriter;
    }

    private SerialWriter serialWriter = null;
    /**
     * Synchronized on the controller, so two threads sending through this method cannot interleave
     * their command and confirmation exchange. The request is printed, added to the console table
     * and logged before anything is written. It therefore shows up even when the port fails. The
     * method needs serialComm to be set and an active device to exist, because logging reads that
     * device's IMEI. The result code is checked for a port failure before it is returned to the
     * caller.
     */
    public synchronized ResultCode send(Command command) {
        addToHistoryAndGuiAndConsole(command.getProcedure());
        Sending sending = new Sending(serialComm.getSerialWriter(), serialComm.getSerialReader());
        ResultCode resultCode = sending.withConfirmation(command);
        comPortFailureNotification(resultCode);
        return resultCode;
    }

    /**
     * Only COM_PORT_FAILURE triggers this. The error notification is posted to the FX thread first
     * and the device scan second, so the message appears before the rescan runs. Any other result
     * code passes through silently.
     */
    private void comPortFailureNotification(ResultCode resultCode){
        if (resultCode == ResultCode.COM_PORT_FAILURE){
            setNotificationErrorText("This port appears to have been shutdown or disconnected");
            Platform.runLater(this::bodyButtonDeviceScanAction);
        }
    }

    /**
     * This method does three things. It prints the procedure to stdout with a "> " prefix. It adds
     * a console-table row from "PC" with every carriage return removed from the name, so a name
     * ending in "\r" shows without it. It writes a REQUEST log line keyed by the active device's
     * IMEI. It does not add to procedureHistory.
     */
    private void addToHistoryAndGuiAndConsole(Procedure procedure) {
        System.out.println("> " + procedure.toString());
        addTableConsoleEntry("PC", procedure.getName().replace("\r", ""));
        Log.write(branding, getActiveDevice().getImei(), Direction.REQUEST, procedure.toString());
    }

    public void removeProgressBarFromVBoxPerformance() {
        new NbIotPerformance(this).removeProgressBarFromVBoxPerformance();
    }

    public void addProgressBarToVBoxPerformance() {
        new NbIotPerformance(this).addProgressBarToVBoxPerformance();
    }

    public void setModemStatus(ModemStatus modemStatus) {
        new Header(this).setModemStatus(modemStatus);
    }

    public void visibleProgressBarRefresh(boolean visible) {
        new DeviceSelection(this).visibleProgressBarRefresh(visible);
    }

    public void visiblePerformanceGridPanes(boolean visible) {
        new NbIotPerformance(this).visiblePerformanceGridPanes(visible);
    }

    /**
     * The port is closed on the calling thread straight away. Hiding the header and rescanning are
     * posted to the FX thread, so they run after the current FX event has finished.
     */
    public void removeDevice() {
        commPortClose();
        Platform.runLater(() -> {
            headerVisible(false);
            bodyButtonDeviceScanAction();
        });
    }

    public void menuIteLanguageAction(ActionEvent actionEvent) {
        new Menu(this).menuIteLanguageAction(actionEvent);
    }

    public void setCursorHeaderGridPane(Cursor cursor) {
        new Header(this).setCursorHeaderGridPane(cursor);
    }

    public void tableConsoleAction(MouseEvent mouseEvent) {
        new ControlCenter(this).tableConsoleAction(mouseEvent);
    }

    @FXML
    private GridPane headerGridPane;
    @FXML
    private ImageView deviceImage;
    @FXML private Label modelKeyLabel;
    @FXML private Label modelValueLabel;
    @FXML private Label firmwareKeyLabel;
    @FXML private Label firmwareValueLabel;
    @FXML private Label easyInterfaceKeyLabel;
    @FXML private Label easyInterfaceValueLabel;
    @FXML private Label portKeyLabel;
    @FXML private Label portValueLabel;
    @FXML private Label modemStatusKeyLabel;
    @FXML private Label modemStatusValueLabel;
    @FXML private JFXToggleButton attachToggleButton;
    @FXML private Label attachLabel;
    @FXML private ImageView attachVFToggleButton;
    @FXML private GridPane firstGridPane;
    @FXML private TabPane centralTabPane;
    @FXML private VBox deviceListVBox;
    @FXML public JFXButton refreshButton;
    @FXML private JFXProgressBar progressBarRefresh;
    @FXML public JFXButton newVersionButton;
    @FXML private Tab quickStartTab;
    @FXML private VBox transmitVBox;
    @FXML public JFXButton transmitButton;
    @FXML private ImageView imageAdd;
    @FXML public JFXButton cellInfoButton;
    @FXML private JFXProgressBar transmitProgressBar;
    @FXML private JFXProgressBar updatePerformanceProgressBar;
    @FXML private TextField transmitTextField;
    @FXML public JFXComboBox<String> comboBoxPLMN;
    @FXML private ImageView cellInfoImage;
    @FXML private Label cellInfoLabel;
    @FXML private TableView<TableCellInfo> cellInfoTable;
    @FXML private TableColumn<TableCellInfo, String> cellInfoParameterColumn;
    @FXML private TableColumn<TableCellInfo, String> cellInfoValueColumn;
    @FXML private TableView<TableCellInfo> cellInfoTableAutoTX;
    @FXML private TableColumn<TableCellInfo, String> cellInfoParameterColumnAutoTX;
    @FXML private TableColumn<TableCellInfo, String> cellInfoValueColumnAutoTX;
    @FXML private JFXTextField cloudTextField;
    @FXML public VBox cellInfoLeftVBox;
    private List<String> commands = new ArrayList<>();
    private int numberOfDefaultCommands;
    @FXML private JFXButton buttonDelCommand;
    @FXML private Tab controlCenterTab;
    @FXML private ListView<String> procedureListView;
    @FXML private VBox procedureKeyVBox;
    @FXML private VBox procedureValueVBox;
    @FXML public JFXComboBox<String> sendValueTextField;
    @FXML private TableView<TableConsoleEntry> consoleTable;
    @FXML private TableColumn<TableConsoleEntry, String> deviceColumnConsoleTable;
    @FXML private TableColumn<TableConsoleEntry, String> timeColumnConsoleTable;
    @FXML private TableColumn<TableConsoleEntry, String> procedureColumnConsoleTable;
    @FXML private ColumnConstraints parameterColumnGridPane;
    @FXML private Label atModeLabel;
    @FXML private Label easyModeLabel;
    @FXML private JFXToggleButton modeToggleButton;
    @FXML private ImageView toggleButtonMode;
    @FXML private Tab performanceTab;
    @FXML public JFXButton repeatTransmission;
    @FXML private VBox updatePerformanceVBox;
    @FXML private GridPane batteryGridPane;
    @FXML private GridPane energyGridPane;
    @FXML private GridPane datarateGridPane;
    @FXML private GridPane latencyGridPane;
    @FXML private Label batteryMinuteLabel;
    @FXML private Label batteryHourLabel;
    @FXML private Label batteryDayLabel;
    @FXML private Label batteryWeekLabel;
    @FXML private Label datarateLTEValue;
    @FXML private Label datarateUMTSValue;
    @FXML private Label datarateGSMValue;
    @FXML private Label datarateNBIoTValue;
    @FXML private Label energyConsumptionLTEValue;
    @FXML private Label energyConsumptionUMTSValue;
    @FXML private Label energyConsumptionGSMValue;
    @FXML private Label energyConsumptionNbIoTValue;
    @FXML private Rectangle batteryMinuteRectangle;
    @FXML private Rectangle batteryHourRectangle;
    @FXML private Rectangle batteryDayRectangle;
    @FXML private Rectangle batteryWeekRectangle;
    @FXML private Rectangle energyLTERectangle;
    @FXML private Rectangle energyUMTSRectangle;
    @FXML private Rectangle energyGSMRectangle;
    @FXML private Rectangle energyNBIoTRectangle;
    @FXML private Rectangle datarateNBIoTRectangle;
    @FXML private Rectangle datarateLTERectangle;
    @FXML private Rectangle datarateUMTSRectangle;
    @FXML private Rectangle datarateGSMRectangle;
    @FXML private Label uploadToCloudValue;
    @FXML private JFXTextField notificationTextField;
    @FXML public ImageView footerImageNotification;
    @FXML private GoogleMapView mapViewGoogle;
    @FXML private GoogleMap map;
    @FXML private JFXTextField geoTextFieldLat;
    @FXML private JFXTextField geoTextFieldLon;
    @FXML private JFXButton transmitGeoButton;
    @FXML private Label labelCid;
    @FXML private Label labelLac;
    @FXML private Label labelMcc;
    @FXML private Label labelMnc;
    @FXML private JFXCheckBox radioButtonWithWiFi;
    @FXML private JFXButton searchLocationButton;
    @FXML private Tab geoLocationTab;


    /**
     * The value strings and widths are passed through unchanged as parallel arrays; any pairing by
     * index is handled by NbIotPerformance.
     */
    public void setNbIoTBatteryLifeValuesAndWidths(String[] valueStrings, double[] widths) {
        new NbIotPerformance(this).setNbIoTBatteryLifeValuesAndWidths(valueStrings, widths);
    }

    public void setEnergyConsumptionValuesAndWidths(String[] valueStrings, double[] widths) {
        new NbIotPerformance(this).setEnergyConsumptionValuesAndWidths(valueStrings, widths);
    }

    /**
     * One map per controller, shared through getCellInfoMap and refreshed by cellInfoUpdate.
     */
    private CellInfoMap cellInfoMap = new CellInfoMap();

    /**
     * CellInfoMapUpdate.updating runs on the calling thread. Only the cell tower label refresh
     * that follows is posted to the FX thread.
     */
    public void cellInfoUpdate() {
        new CellInfoMapUpdate(this).updating();
        updateCellTowerIndication();
    }

    @FXML
    public void buttonCellInfoUpdateAction() {
        // A new CellInfoService is constructed and started on every click. The auto-TX and
        // ciphering services, by contrast, are reused through a state switch.
        new CellInfoService(this).start();
    }

    @FXML
    public void updateCellTowerIndication() {
        // The label update is posted with Platform.runLater, so this method may be called from a
        // background thread.
        Platform.runLater( () -> new GeoLocation(this).setCellTowerIndicationLabel());
    }

    public void disableRefreshButton(boolean disable) {
        new DeviceSelection(this).disableRefreshButton(disable);
    }

    public void linkToMoreInfoAction(ActionEvent event) {
        new NbIotPerformance(this).linkToMoreInfoAction(event);
    }

    public void disableCellInfo(boolean value) {
        new QuickStart(this).disableCellInfo(value);
    }

    @FXML
    public void checkVersionFromEasy() {
        new Notification(this).getUpdateNotification();
    }

    /**
     * The information notice runs on the calling thread, while setNotificationErrorText below
     * posts its work to the FX thread. Callers off the FX thread should use the error form or post
     * the call themselves.
     */
    public void setNotificationInformationText(String information) {
        new Notification(this).setInformationNotificationTextAndShow(information);
    }

    public void setNotificationErrorText(String error) {
        Platform.runLater(() ->
            new Notification(this).setErrorNotificationTextAndShow(error)
        );
    }

    public void updateMenuItemAction(ActionEvent actionEvent) {
        new Menu(this).updateMenuItemAction(actionEvent);
    }

    public void setTextUploadToCloudValueLabel(String text) {
        new NbIotPerformance(this).setTextUploadToCloudValueLabel(text);
    }

    @FXML
    private void menuItemHelpUsbDriverLink() {
        new Menu(this).menuItemHelpUsbDriverLink();
    }

    @FXML
    private void menuItemHelpAbout() {
        new Notification(this).setAboutNotification();
    }

    public void viewDeviceInfo(Device device) {
        new Header(this).setDeviceInfo(device);
    }

    public void headerVisible(Boolean visible) {
        new Header(this).headerVisible(visible);
    }

    @FXML
    public void buttonSendAction() {
        new ControlCenter(this).sendButton();
    }

    public void device_selection(int deviceNumber) {
        new DeviceSelection(this).device_selection(deviceNumber);
    }

    public void addGridPaneAndSeparatorToDeviceListVBox(GridPane gridPane, Separator separator) {
        new DeviceSelection(this).addGridPaneAndSeparatorToDeviceListVBox(gridPane, separator);
    }

    @FXML
    private void buttonClearAction() {
        new ControlCenter(this).buttonClearAction();
    }


    @FXML
    public void bodyButtonDeviceScanAction() {
        new DeviceSelection(this).bodyButtonDeviceScanAction();
    }

    /**
     * Scanning fills the same devicesList that bodyDeviceScanGUI passes to DeviceSelection, so
     * both see the same devices.
     */
    public void deviceScan() {
        new Scanning(this).searchAndAddDeviceInformation(devicesList);
    }

    /**
     * Posted to the FX thread, so send and other background callers can add rows without touching
     * the table directly.
     */
    public void addTableConsoleEntry(String device, String command) {
        Platform.runLater(() ->
            new ControlCenter(this).addTableConsoleEntry(device, command)
        );
    }

    @FXML
    private void plmnAction() {
        new QuickStart(this).plmnAction();
    }

    @FXML
    public void imageDownloadAction() {
        new ControlCenter(this).imageDownloadAction();
    }

    @FXML
    private void buttonDemoTransmitAction() {
        new QuickStart(this).buttonDemoTransmitAction();
    }


    /**
     * The single device list shared with Scanning and DeviceSelection. isDeviceActive treats an
     * empty list as no device.
     */
    private List<Device> devicesList = new ArrayList<>();

    public void bodyDeviceScanGUI() {
        new DeviceSelection(this).scanForDevices(devicesList);
    }

    /**
     * Builds a new Network for the device that is active at this moment, stores it in network, and
     * calls attach. The previous Network object is dropped.
     */
    public void attachAndDetachToNetwork() {
        network = new Network(getActiveDevice(), this);
        network.attach();
    }

    /**
     * Stored and returned only through setOngoingProcedure and getOngoingProcedure.
     */
    private Procedure ongoingProcedure = null;

    @FXML
    private void buttonIotManagerAction() {
        new QuickStart(this).buttonIotManagerAction();
    }

    /**
     * Independent of serialComm's own reader; send reads through serialComm, not through this
     * field.
     */
    private SerialReader serialReader = null;

    @FXML
    private void linkToHomepage() {
        new Header(this).linkToHomepage();
    }

    @FXML
    private void atModeButtonAction() {
        new ControlCenter(this).atModeButtonAction();
    }

    public void addMessagesToProcedureListView() {
        new ControlCenter(this).addMessagesToProcedureListView();
    }

    @FXML
    private void lvw_Command_Clicked(MouseEvent mouseEvent) {
        new ControlCenter(this).lvw_Command_Clicked(mouseEvent);
    }

    /**
     * Posted to the FX thread, so the procedure parameter controls can be filled from a background
     * thread.
     */
    public void setProcedureParameterInGui(String procedure) {
        Platform.runLater(() ->
            new ControlCenter(this).setProcedureParameter(procedure)
        );
    }

    public void tableViewSetup() {
        new ControlCenter(this).setupTableView();
    }


    /**
     * Not cached: each call builds a new DeviceSelection and looks the device up again. Callers
     * that call it several times may see a different device if the selection changes in between.
     */
    public Device getActiveDevice() {
        return new DeviceSelection(this).getActiveDevice();
    }

    @FXML
    private void menuItemFileCloseAction() {
        new Menu(this).menuItemFileCloseAction();
    }

    public Result sendDemoStringWithTime(String demo, String time) {
        return new SendDemo(this).sendDemoStringWithTime(demo, time);
    }

    public void setSelectedRadioMenuItemEnglish(Boolean selected) {
        new Menu(this).setSelectedRadioMenuItemEnglish(selected);
    }

    public void setSelectedRadioMenuItemGerman(Boolean selected) {
        new Menu(this).setSelectedRadioMenuItemGerman(selected);
    }

    public void repeatTransmissionAction() {
        new NbIotPerformance(this).repeatTransmissionAction();
    }

    public void openLink(String link) {
        new Notification(this).openLink(link);
    }

    /**
     * Looks up the "lang" bundle for the default locale on each call; ResourceBundle caches loaded
     * bundles. A missing key throws MissingResourceException.
     */
    public String getLanguage(String key) {
        return ResourceBundle.getBundle("lang").getString(key);
    }

    public void setDatarateValuesAndWidths(String[] valueStrings, double[] widths) {
        new NbIotPerformance(this).setDatarateValuesAndWidths(valueStrings, widths);
    }


    /**
     * Returns whether DeviceSelection managed to open the port at the given baud rate.
     */
    public boolean comPortOpen(String port, int baudrate){
        return new DeviceSelection(this).comPortOpen(port, baudrate);
    }

    public void commPortClose() {
        new DeviceSelection(this).commPortClose();
    }

    /**
     * Header parsing runs on the calling thread. The socket receive step is then posted to the FX
     * thread, so it always follows the parsing.
     */
    public void procedureParsing(String procedure, Syntax syntax) {
        new Header(this).procedureParsing(procedure, syntax);
        Platform.runLater( () ->
            new Receive(this).receivesDataOnASocket()
        );
    }

    /**
     * Drives the reusable JavaFX Service as a single toggle button. Example: the first click sees
     * READY and starts it. A click while RUNNING cancels it, which moves it to CANCELLED. The next
     * click restarts it, and restart resets a finished service before starting it again. SCHEDULED
     * has no case, so a click in that short window does nothing.
     */
    @FXML
    public void actionAutoTxModeButton() {
        switch (autoTxService.getState()) {
            case READY:
                autoTxService.start();
                break;
            case RUNNING:
                autoTxService.cancel();
                break;
            case SUCCEEDED:
            case FAILED:
            case CANCELLED:
                autoTxService.restart();
                break;
        }
    }

    /**
     * The getters below hand out the injected controls and shared objects themselves, so the
     * helper classes read and change this controller's live state.
     */
    public JFXButton getSendEncryptToCloud() {
        return sendEncryptToCloud;
    }

    public JFXProgressBar getEncryptProgressBar() {
        return encryptProgressBar;
    }

    public JFXTextArea getCipherTextTextArea() {
        return cipherTextTextArea;
    }

    public Label getImsiLabel() {
        return imsiLabel;
    }

    public JFXTextField getImsiTextField() {
        return imsiTextField;
    }

    public Label getEnckvcLabel() {
        return enckvcLabel;
    }

    public Label getVerkvcLabel() {
        return verkvcLabel;
    }

    public Label getCounterLabel() {
        return counterLabel;
    }

    public Label getRandomLabel() {
        return randomLabel;
    }

    public Label getCmacLabel() {
        return cmacLabel;
    }

    public JFXTextField getEnckvcTextField() {
        return enckvcTextField;
    }

    public JFXTextField getVerkvcTextField() {
        return verkvcTextField;
    }

    public JFXTextField getCounterTextField() {
        return counterTextField;
    }

    public JFXTextField getRandomTextField() {
        return randomTextField;
    }

    public JFXTextField getCmacTextField() {
        return cmacTextField;
    }

    public JFXTextField getPlainTextTextField() {
        return plainTextTextField;
    }

    public JFXButton getChipheringButton() {
        return chipheringButton;
    }

    public boolean isNewVersionUpdate() {
        return newVersionUpdate;
    }

    public JFXButton getButtonBrowse() {
        return buttonBrowse;
    }

    public MenuBar getMenuBarTop() {
        return menuBarTop;
    }

    public Tab getTabDeviceScan() {
        return tabDeviceScan;
    }

    public JFXProgressBar getUpdateProgressBarInd() {
        return updateProgressBarInd;
    }

    public MenuItem getMenuItemClose() {
        return menuItemClose;
    }

    public Network getNetwork() {
        return network;
    }

    public ImageView getFooterImageNotification() {
        return footerImageNotification;
    }

    public Label getLabelLac() {
        return labelLac;
    }

    public Operator getOperator() {
        return operator;
    }

    public EncryptionInfo getEncryptionInfo() {
        return encryptionInfo;
    }

    public void setEncryptionInfo(EncryptionInfo encryptionInfo) {
        this.encryptionInfo = encryptionInfo;
    }

    public GridPane getHeaderGridPane() {
        return headerGridPane;
    }

    public JFXToggleButton getAttachToggleButton() {
        return attachToggleButton;
    }

    public ImageView getAttachVFToggleButton() {
        return attachVFToggleButton;
    }

    public TabPane getCentralTabPane() {
        return centralTabPane;
    }

    public Label getModemStatusValueLabel() {
        return modemStatusValueLabel;
    }

    public Tab getPerformanceTab() {
        return performanceTab;
    }

    public AutomaticTransmissionService getAutoTxService() {
        return autoTxService;
    }

    public JFXButton getTransmitButton() {
        return transmitButton;
    }

    public TextField getTransmitTextField() {
        return transmitTextField;
    }

    public JFXComboBox<String> getComboBoxPLMN() {
        return comboBoxPLMN;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its bytes are visible to every
     * later reader.
     */
    public byte[] getCiphered_text() {
        return ciphered_text;
    }

    public void setCiphered_text(byte[] ciphered_text) {
        this.ciphered_text = ciphered_text;
    }

    public ImageView getToggleButtonMode() {
        return toggleButtonMode;
    }

    public ColumnConstraints getParameterColumnGridPane() {
        return parameterColumnGridPane;
    }

    public JFXComboBox<String> getSendValueTextField() {
        return sendValueTextField;
    }

    public Procedure getOngoingProcedure() {
        return ongoingProcedure;
    }

    public VBox getProcedureValueVBox() {
        return procedureValueVBox;
    }

    public VBox getProcedureKeyVBox() {
        return procedureKeyVBox;
    }
    public Parsing getParsing() {
        return parsing;
    }

    /**
     * Only a device whose IMEI equals the empty string is filled in. Scanning.addImeiToDevice runs
     * on the calling thread, and the header refresh is posted to the FX thread afterwards. Each
     * getActiveDevice call repeats the lookup.
     */
    public void checkImeiAvailable() {
        if (getActiveDevice().getImei().equals("")) {
            new Scanning(this).addImeiToDevice(getActiveDevice());
            Platform.runLater( () -> viewDeviceInfo(getActiveDevice()) );
        }
    }

    public String getVersion() {
        return version;
    }

    public ImageView getDeviceImage() {
        return deviceImage;
    }

    public Label getAttachLabel() {
        return attachLabel;
    }

    public VBox getCellInfoLeftVBox() {
        return cellInfoLeftVBox;
    }

    public JFXButton getCellInfoButton() {
        return cellInfoButton;
    }
    public TableView<TableCellInfo> getCellInfoTable() {
        return cellInfoTable;
    }

    public Label getModelKeyLabel() {
        return modelKeyLabel;
    }

    public Label getModelValueLabel() {
        return modelValueLabel;
    }

    public Label getEasyInterfaceKeyLabel() {
        return easyInterfaceKeyLabel;
    }

    public Label getEasyInterfaceValueLabel() {
        return easyInterfaceValueLabel;
    }

    public Label getFirmwareKeyLabel() {
        return firmwareKeyLabel;
    }

    public Label getFirmwareValueLabel() {
        return firmwareValueLabel;
    }

    public Label getPortKeyLabel() {
        return portKeyLabel;
    }

    public Label getPortValueLabel() {
        return portValueLabel;
    }


    public Label getEasyModeLabel() {
        return easyModeLabel;
    }

    public Label getAtModeLabel() {
        return atModeLabel;
    }

    public TableView<TableConsoleEntry> getConsoleTable() {
        return consoleTable;
    }

    /**
     * Returns the live observable list, not a copy; rows added here appear in any table bound to
     * it.
     */
    public ObservableList<TableConsoleEntry> getTableConsole() {
        return tableConsole;
    }

    public ListView<String> getProcedureListView() {
        return procedureListView;
    }

    public ObservableList<String> getListEasyRequests() {
        return listEasyRequests;
    }

    public ObservableList<String> getListATCommands() {
        return listATCommands;
    }

    public SerialReader getSerialReader() {
        return serialReader;
    }

    public ObservableList<TableCellInfo> getTableCellInfo() {
        return tableCellInfo;
    }

    public TableColumn<TableCellInfo, String> getCellInfoParameterColumn() {
        return cellInfoParameterColumn;
    }

    public TableColumn<TableCellInfo, String> getCellInfoValueColumn() {
        return cellInfoValueColumn;
    }

    public TableColumn<TableConsoleEntry, String> getDeviceColumnConsoleTable() {
        return deviceColumnConsoleTable;
    }

    public TableColumn<TableConsoleEntry, String> getTimeColumnConsoleTable() {
        return timeColumnConsoleTable;
    }

    public TableColumn<TableConsoleEntry, String> getProcedureColumnConsoleTable() {
        return procedureColumnConsoleTable;
    }

    public JFXToggleButton getModeToggleButton() {
        return modeToggleButton;
    }

    public VBox getTransmitVBox() {
        return transmitVBox;
    }

    public JFXProgressBar getUpdatePerformanceProgressBar() {
        return updatePerformanceProgressBar;
    }

    public JFXProgressBar getTransmitProgressBar() {
        return transmitProgressBar;
    }

    public VBox getUpdatePerformanceVBox() {
        return updatePerformanceVBox;
    }

    public JFXProgressBar getProgressBarRefresh() {
        return progressBarRefresh;
    }

    public GridPane getBatteryGridPane() {
        return batteryGridPane;
    }

    public GridPane getEnergyGridPane() {
        return energyGridPane;
    }

    public GridPane getDatarateGridPane() {
        return datarateGridPane;
    }

    public GridPane getLatencyGridPane() {
        return latencyGridPane;
    }

    public RadioMenuItem getRadioMenuItemEnglish() {
        return radioMenuItemEnglish;
    }

    public RadioMenuItem getRadioMenuItemGerman() {
        return radioMenuItemGerman;
    }

    public Label getDatarateLTEValue() {
        return datarateLTEValue;
    }

    public Label getDatarateUMTSValue() {
        return datarateUMTSValue;
    }

    public Label getDatarateGSMValue() {
        return datarateGSMValue;
    }

    public Label getDatarateNBIoTValue() {
        return datarateNBIoTValue;
    }

    public Rectangle getDatarateNBIoTRectangle() {
        return datarateNBIoTRectangle;
    }

    public Rectangle getDatarateLTERectangle() {
        return datarateLTERectangle;
    }

    public Rectangle getDatarateUMTSRectangle() {
        return datarateUMTSRectangle;
    }

    public Rectangle getDatarateGSMRectangle() {
        return datarateGSMRectangle;
    }

    public Label getEnergyConsumptionLTEValue() {
        return energyConsumptionLTEValue;
    }

    public Label getEnergyConsumptionUMTSValue() {
        return energyConsumptionUMTSValue;
    }

    public Label getEnergyConsumptionGSMValue() {
        return energyConsumptionGSMValue;
    }

    public Label getEnergyConsumptionNbIoTValue() {
        return energyConsumptionNbIoTValue;
    }

    public Rectangle getEnergyLTERectangle() {
        return energyLTERectangle;
    }

    public Rectangle getEnergyUMTSRectangle() {
        return energyUMTSRectangle;
    }

    public Rectangle getEnergyGSMRectangle() {
        return energyGSMRectangle;
    }

    public Rectangle getEnergyNBIoTRectangle() {
        return energyNBIoTRectangle;
    }

    public Label getBatteryMinuteLabel() {
        return batteryMinuteLabel;
    }

    public Label getBatteryHourLabel() {
        return batteryHourLabel;
    }

    public Label getBatteryDayLabel() {
        return batteryDayLabel;
    }

    public Label getBatteryWeekLabel() {
        return batteryWeekLabel;
    }

    public Rectangle getBatteryMinuteRectangle() {
        return batteryMinuteRectangle;
    }

    public Rectangle getBatteryHourRectangle() {
        return batteryHourRectangle;
    }

    public Rectangle getBatteryDayRectangle() {
        return batteryDayRectangle;
    }

    public Rectangle getBatteryWeekRectangle() {
        return batteryWeekRectangle;
    }

    public CellInfoMap getCellInfoMap() {
        return cellInfoMap;
    }

    public JFXButton getRefreshButton() {
        return refreshButton;
    }

    public ImageView getCellInfoImage() {
        return cellInfoImage;
    }

    public Label getCellInfoLabel() {
        return cellInfoLabel;
    }

    public Label getUploadToCloudValue() {
        return uploadToCloudValue;
    }

    public Label getModemStatusKeyLabel() {
        return modemStatusKeyLabel;
    }

    public VBox getDeviceListVBox() {
        return deviceListVBox;
    }

    /**
     * Null until setSerialComm has run.
     */
    public SerialComm getSerialComm() {
        return serialComm;
    }

    public Tab getControlCenterTab() {
        return controlCenterTab;
    }

    public Tab getQuickStartTab() {
        return quickStartTab;
    }

    public Stage getStage() {
        return stage;
    }

    public GridPane getFirstGridPane() {
        return firstGridPane;
    }

    public int getActiveDeviceNumber() {
        return activeDeviceNumber;
    }

    public ObservableList<String> getProcedureHistory() {
        return procedureHistory;
    }
    public JFXTextField getCloudTextField() {
        return cloudTextField;
    }

    /**
     * The live device list is returned, so callers that add or remove devices change what
     * isDeviceActive and the scans see.
     */
    public List<Device> getDevicesList() { return devicesList; }

    public Server getTargetServer() {
        return targetServer;
    }

    public JFXTextField getNotificationTextField() {
        return notificationTextField;
    }

    public JFXButton getRepeatTransmission() {
        return repeatTransmission;
    }

    public boolean isHostServiceActive() {
        return isHostServiceActive;
    }

    public HostServices getHostServices() {
        return hostServices;
    }

    public JFXButton getNewVersionButton() {
        return newVersionButton;
    }

    public ImageView getImageAdd() {
        return imageAdd;
    }

    public Tab getAutomaticTXmodeTab() {
        return automaticTXmodeTab;
    }

    public JFXTextField getIntervalHours() {
        return IntervalHours;
    }

    public JFXTextField getIntervalMinutes() {
        return IntervalMinutes;
    }

    public JFXButton getAutoTxModeButton() {
        return autoTxModeButton;
    }

    public JFXTextField getLastTxResultTextField() {
        return lastTxResultTextField;
    }

    public JFXTextField getNextTxTextField() {
        return nextTxTextField;
    }

    public TableView getCellInfoTableAutoTX() {
        return cellInfoTableAutoTX;
    }

    public TableColumn<TableCellInfo, String> getCellInfoParameterColumnAutoTX() {
        return cellInfoParameterColumnAutoTX;
    }

    public TableColumn<TableCellInfo, String> getCellInfoValueColumnAutoTX() {
        return cellInfoValueColumnAutoTX;
    }

    public JFXTextField getNextTxTextFieldNumber() {
        return nextTxTextFieldNumber;
    }

    public JFXTextField getLastTxResultTextFieldResult() {
        return lastTxResultTextFieldResult;
    }

    public ImageView getImageClock() {
        return imageClock;
    }

    public ImageView getImageRight() {
        return imageRight;
    }

    public ImageView getImageLeft() {
        return imageLeft;
    }

    public Label getLabelCid() {
        return labelCid;
    }

    /**
     * Returns labelLac, the same control that getLabelLac returns.
     */
    public Label getLabelTac() {
        return labelLac;
    }

    public Label getLabelMcc() {
        return labelMcc;
    }

    public Label getLabelMnc() {
        return labelMnc;
    }

    public JFXCheckBox getRadioButtonWithWiFi() {
        return radioButtonWithWiFi;
    }

    public JFXButton getTransmitGeoButton() {
        return transmitGeoButton;
    }

    public JFXButton getSearchLocationButton() {
        return searchLocationButton;
    }

    public int getNumberOfDefaultCommands() {
        return numberOfDefaultCommands;
    }

    public JFXButton getButtonDelCommand() {
        return buttonDelCommand;
    }

    /**
     * Returns the live command list that actionButtonAddCommand and actionButtonDelCommand pass to
     * ControlCenter.
     */
    public List<String> getCommands() { return commands; }

    public Tab getTabCiphering() {
        return tabCiphering;
    }

    public CipheringService getCipheringService() {
        return cipheringService;
    }

    /**
     * Stores into numberOfDefaultCommands, which actionButtonDelCommand passes to ControlCenter
     * together with the command list.
     */
    public void setNumberOfStandardCommands(int size) {
        this.numberOfDefaultCommands = size;
    }

    public void setActiveDeviceNumber(int activeDeviceNumber) {
        this.activeDeviceNumber = activeDeviceNumber;
    }

    /**
     * The operator's PLMN is saved under "defaultPLMN" in the configuration for the current
     * branding before the field changes. If that write throws, the old operator stays. The
     * operator must not be null, since getPlmn is called on it, and branding should already be set
     * because the Configuration is built from it.
     */
    public void setOperator(Operator operator) {
        new Configuration(branding).write("defaultPLMN", operator.getPlmn());
        this.operator = operator;
    }

    public void setHostServices(HostServices hostServices) {
        this.hostServices = hostServices;
    }

    public void setHostServiceActive(boolean hostServiceActive) {
        isHostServiceActive = hostServiceActive;
    }

    public void setBranding(Branding branding) {
        this.branding = branding;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public void setTargetServer(Server targetServer) {
        this.targetServer = targetServer;
    }

    public void setOngoingProcedure(Procedure ongoingProcedure) {
        this.ongoingProcedure = ongoingProcedure;
    }

    public void setSerialReader(SerialReader serialReader) {
        this.serialReader = serialReader;
    }

    public void setSerialComm(SerialComm serialComm) {
        this.serialComm = serialComm;
    }

    public void onActionAddNeuPLMN(MouseEvent mouseEvent) {
        new Notification(this).onActionAddNeuPLMN();
    }

    public boolean isUserDefaultPLMN() {
        return userDefaultPLMN;
    }

    public boolean isUserPLMN() {
        return isUserPLMN;
    }

    public void setUserDefaultPLMN(Boolean userDefaultPLMN) {
        this.userDefaultPLMN = userDefaultPLMN;
    }

    /**
     * Plain setter for the user PLMN flag; nothing here reacts to the change.
     */
    public void setUserPLMN(boolean userPLMN) {
        this.isUserPLMN = userPLMN;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public GoogleMapView getMapViewGoogle() {
        return mapViewGoogle;
    }

    public GoogleMap getMap() {
        return map;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    public Tab getGeoLocationTab() {
        return geoLocationTab;
    }

    public JFXTextField getGeoTextFieldLat() {
        return geoTextFieldLat;
    }

    public JFXTextField getGeoTextFieldLon() {
        return geoTextFieldLon;
    }

    @FXML
    public void findLocationButtonAction() {
        new GeoLocation(this).findLocation();
    }

    public JFXTextArea getUpdateTextArea() {
        return updateTextArea;
    }

    public boolean isClosableWindows() {
        return closableWindows;
    }

    public JFXTextField getTextFieldPath() {
        return textFieldPath;
    }

    public JFXButton getButtonUpdate() {
        return buttonUpdate;
    }

    public void setNewVersionUpdate(boolean newVersionUpdate) {
        this.newVersionUpdate = newVersionUpdate;
    }

    /**
     * With newVersionUpdate set, the screens are unblocked, the flag is cleared and the current
     * device index is selected again. Otherwise a new InstallationService is created and started
     * on every call.
     */
    @FXML
    public void actionFirmwareUpdate() {
        if (newVersionUpdate) {
            blockApp(false);
            newVersionUpdate = false;
            device_selection(getActiveDeviceNumber());
        } else {
            InstallationService installationService = new InstallationService(this);
            installationService.start();
        }
    }

    /**
     * Enables or disables the tabs, menu bar, header, update controls, attach toggle and close
     * menu item together. The update and ciphering tabs are not in this set and keep their state.
     * closableWindows records the same flag, so passing true marks the app as blocked.
     */
    public void blockApp(boolean block) {
        tabDeviceScan.setDisable(block);
        quickStartTab.setDisable(block);
        controlCenterTab.setDisable(block);
        performanceTab.setDisable(block);
        automaticTXmodeTab.setDisable(block);
        geoLocationTab.setDisable(block);
        menuBarTop.setDisable(block);
        headerGridPane.setDisable(block);
        buttonBrowse.setDisable(block);
        buttonUpdate.setDisable(block);
        textFieldPath.setDisable(block);
        new AttachToggleButton(this).setDisable(block);
        menuItemClose.setDisable(block);
        closableWindows = block;
    }

    /**
     * Sets the progress directly without Platform.runLater, so a caller on a background thread
     * needs to post this call to the FX thread.
     */
    public void updateProgressBar(double progress) {
        updateProgressBarInd.setProgress(progress);
    }

    @FXML
    public void actionButtonBrowse() {
        // The chooser result is null when the dialog is cancelled; in that case the path field
        // keeps its previous text.
        File update = new Dialogs().dialogsFileChooser(stage);
        if (update != null) {
            textFieldPath.setText(update.getPath());
        }
    }

    public Label getLabelUnplug() {
        return labelUnplug;
    }

    public Tab getTabUpdate() {
        return tabUpdate;
    }

    /**
     * Passes the combo box, the procedure list view and the shared command list, so ControlCenter
     * changes the controller's own list.
     */
    public void actionButtonAddCommand() {
        new ControlCenter(this).actionButtonAddCommand(sendValueTextField, procedureListView, commands);
    }

    /**
     * The default command count goes with the list, so ControlCenter can tell default commands
     * apart from ones the user added.
     */
    public void actionButtonDelCommand() {
        new ControlCenter(this).actionButtonDelCommand(getProcedureListView(), numberOfDefaultCommands, commands);
    }

    public ProfileService getProfileService() {
        return profileService;
    }

    /**
     * An empty device list returns false without touching serialComm. Otherwise serialComm must be
     * set and its port open. The active device must then be non-null, and an
     * IndexOutOfBoundsException from the lookup is reported as false.
     */
    public boolean isDeviceActive() {
        if (!devicesList.isEmpty() && serialComm.getSerialPort().isOpen()) {
            try {
                return getActiveDevice() != null;
            } catch (IndexOutOfBoundsException error) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Checks isDeviceActive first, so the modem status is read only when a device can be looked up
     * and its port is open.
     */
    public boolean isDeviceAttached() {
        if (isDeviceActive()) {
            return getActiveDevice().getModemStatus().isAttached();
        } else {
            return false;
        }
    }

    /**
     * Starts the ciphering service from READY and restarts it from any finished state. There is no
     * RUNNING or SCHEDULED case, so clicks during a run are ignored rather than cancelling it,
     * unlike the auto-TX button.
     */
    @FXML
    public void cipheringButtonAction() {
        switch (cipheringService.getState()) {
            case READY:
                cipheringService.start();
                break;
            case SUCCEEDED:
            case FAILED:
            case CANCELLED:
                cipheringService.restart();
                break;
        }
    }

    /**
     * The same start-or-restart rule applies to sending the ciphered data. Clicks while the
     * service is RUNNING or SCHEDULED do nothing.
     */
    @FXML
    public void sendEncryptToCloudAction() {
        switch (sendCipheringService.getState()) {
            case READY:
                sendCipheringService.start();
                break;
            case SUCCEEDED:
            case FAILED:
            case CANCELLED:
                sendCipheringService.restart();
                break;
        }
    }

    public JFXTextField getSentToCloud() {
        return sentToCloud;
    }

    public JFXTextField getReceivedFromCloud() {
        return receivedFromCloud;
    }
}
