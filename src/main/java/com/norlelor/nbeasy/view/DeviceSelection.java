/*
 * Drives the device list and the switch to a chosen modem. scanForDevices builds one clickable
 * grid per found device, and a click passes that device's index to device_selection through the
 * controller. device_selection records the index, builds a Network, stops the automatic transmit
 * service and opens the serial port. If the port opens, it resets the GUI, rebuilds the tab set
 * for the modem syntax and branding, and sends the startup commands for that syntax; if not, it
 * starts a new device scan. All shared state lives in the Controller; this class keeps only the
 * controller and the operator-add image.
 */
package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Configuration;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.Network;
import com.norlelor.nbeasy.model.SerialCommunication.SerialComm;
import com.norlelor.nbeasy.model.SerialCommunication.SerialReader;
import com.norlelor.nbeasy.model.SerialCommunication.SerialWriter;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.commands.Easy_IF;
import com.norlelor.nbeasy.model.commands.Sara_N2;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.view.toggleButton.AttachToggleButton;
import com.lynden.gmapsfx.javascript.object.LatLong;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

import netscape.javascript.JSException;

public class DeviceSelection {

    /**
     * Image taken from the controller in the constructor. It is hidden for VOD_EXL devices and
     * shown again whenever the GUI is cleared, both through Platform.runLater.
     */
    @FXML
    private ImageView addOperator;


    /**
     * Shared controller through which every widget, service and serial object here is reached.
     */
    private Controller ctr;

    public DeviceSelection(Controller controller) {
        this.ctr = controller;
        this.addOperator = controller.getImageAdd();
    }

    /**
     * disables or enables the refresh button
     * @param disable true to disable the refresh button
     */
    public void disableRefreshButton(boolean disable){
        ctr.getRefreshButton().setDisable(disable);
    }

    /**
     * If a device is selected from the device selection menu, then this method is called
     * @param deviceNumber number, which indicates which device has been selected from the device selection menu.
     */
    public void device_selection(int deviceNumber){
        // Throws IndexOutOfBoundsException when deviceNumber is not a valid index of the
        // controller's device list; unlike getActiveDevice, this method does not catch it.
        Device device = ctr.getDevicesList().get(deviceNumber);

        // to determine which modem is connected
        Syntax syntax = device.getSyntax();

        // Set the device number of the active device
        ctr.setActiveDeviceNumber(deviceNumber);

        // The Network is built after the active number is set, because getActiveDevice reads that
        // number to find the device.
        ctr.setNetwork(new Network(getActiveDevice(), ctr));

        // A running automatic transmit service is cancelled before the serial objects are replaced
        // in comPortOpen.
        if(ctr.getAutoTxService().isRunning()) {
            ctr.getAutoTxService().cancel();
        }

        // Everything up to the else branch runs only if the port opens at the device's port and
        // baud rate.
        if (ctr.comPortOpen(device.getPort(), device.getBaudrate())) {

            ctr.getCellInfoMap().clear();

            clearGraphicalUserInterface();

            // Geo location, performance and automatic TX tabs are added first, then update and
            // ciphering depending on configuration and branding. addTab skips tabs already
            // present, so selecting devices one after another does not duplicate them.
            addDefaultTabs(ctr.getBranding(), ctr.getCentralTabPane().getTabs(), Arrays.asList(ctr.getGeoLocationTab(), ctr.getPerformanceTab(), ctr.getAutomaticTXmodeTab()));

            ctr.addMessagesToProcedureListView();

            ctr.checkImeiAvailable();

            // show device information
            ctr.viewDeviceInfo(device);

            // send the initial configuration commands for the connected modem type
            switch (syntax){
                // Commands for each syntax are passed to ctr.send in the order written here.
                case SARA_N:
                    ctr.send(Sara_N2.getSetCommands().cereg(5));
                    ctr.send(Sara_N2.getReadCommands().cereg());
                    ctr.send(Sara_N2.getSetCommands().cscon(1));
                    ctr.send(Sara_N2.getSetCommands().cmee(0));
                    break;
                // SARA_R devices start in the DETACHED status. VOD_EXL devices receive two cops
                // commands in place of the single cops(2) sent to every other device type.
                case SARA_R:
                    ctr.setModemStatus(ModemStatus.DETACHED);
                    ctr.send(Sara_R4.getSetCommands().cfun(0));
                    if (device.getDeviceType() != DeviceType.VOD_EXL) {
                        ctr.send(Sara_R4.getSetCommands().cops(2));
                    } else {
                        ctr.send(Sara_R4.getSetCommands().cops(0));
                        ctr.send(Sara_R4.getSetCommands().cops(3, 2));
                    }
                    ctr.send(Sara_R4.getSetCommands().cmee(1));
                    ctr.send(Sara_R4.getSetCommands().cmer(3, 0, 0, 2, 0)); // turn on URC
                    // changed URC
                    ctr.send(Sara_R4.getSetCommands().ucind(2054)); // 2054 = 0x806
                    // turn off echo
                    ctr.send(Sara_R4.getActionCommands().ate0());
                    ctr.send(Sara_R4.getSetCommands().cereg(2));
                    break;
                case EASY:
                    ctr.send(Easy_IF.getActionCommands().modemStatus());
                    break;
            }

            // Removal runs after the defaults were added, so it can strip tabs that addDefaultTabs
            // put in but that this syntax or branding does not use.
            removeTabs(syntax, ctr.getCentralTabPane().getTabs(), ctr.getBranding());

            // Selects the second tab, after clearGraphicalUserInterface had selected the first
            // one.
            ctr.getCentralTabPane().getSelectionModel().select(1);

            ctr.getCellInfoTable().getItems().clear();
            // Recentres the map. If the JavaScript map is not ready, shown by a JSException or a
            // null map, the web view is reloaded instead.
            try{
                ctr.getMap().setCenter(new LatLong(51.165, 10.455278));
            }catch (JSException | NullPointerException e){
                ctr.getMapViewGoogle().getWebview().getEngine().reload();
            }

            // VOD_EXL devices skip the PLMN setup. They hide the add-operator image, reset the
            // profile service before starting it (a JavaFX Service can only be started from its
            // ready state), and enable the ciphering tab. Every other device sets up PLMN for the
            // branding.
            if (device.getDeviceType() == DeviceType.VOD_EXL){
                Platform.runLater(() -> {
                    addOperator.setVisible(false);
                });

                ctr.getProfileService().reset();
                ctr.getProfileService().start();
                ctr.getTabCiphering().setDisable(false);
                ctr.getCipheringService().disableGuiElements(true, false, false);
            }else{
                new Initialize(ctr).setupPLMN(ctr.getBranding());
            }
        } else {
            // A failed open rebuilds the device list through a fresh scan.
            ctr.bodyButtonDeviceScanAction();
        }
    }

    /**
     * Adds each default tab once. The update and ciphering tabs are added when the branding
     * configuration reads "true" for them, or when isNorlelorDev is true.
     */
    private void addDefaultTabs(Branding branding, ObservableList<Tab> tabObservableList, List<Tab> tabs){
        // Configuration values are read as strings. enableTab adds a tab only for the exact text
        // "true", so null or any other value leaves that tab out.
        Configuration configuration = new Configuration(branding);

        tabs.forEach(tab -> addTab(tabObservableList, tab));

        enableTab(configuration.read("update"),tabObservableList, ctr.getTabUpdate());
        enableTab(configuration.read("ciphering"),tabObservableList, ctr.getTabCiphering());

        // Dev brandings get both tabs whatever the configuration says; addTab keeps them from
        // appearing twice.
        if(branding.isNorlelorDev()){
            addTab(tabObservableList, ctr.getTabUpdate());
            addTab(tabObservableList, ctr.getTabCiphering());
        }
    }

    /**
     * The membership check keeps the tab list free of duplicates, because an ObservableList itself
     * accepts them.
     */
    private void addTab(ObservableList<Tab> tabs, Tab tab){
        if(!tabs.contains(tab)){
            tabs.add(tab);
        }
    }

    /**
     * A null value is treated the same as a value other than "true": nothing is added.
     */
    private void enableTab(String enableTab, ObservableList<Tab> tabs, Tab tab){
        if(enableTab != null && enableTab.equals("true")){
            addTab(tabs, tab);
        }
    }

    /**
     * Removes tabs that don't fit the modem syntax or branding. For SARA_R, the ciphering tab
     * stays only when isVodexl is true. Brandings where isNorlelor is true lose the performance
     * tab whatever the syntax.
     */
    private void removeTabs(Syntax syntax, ObservableList<Tab> tabs, Branding branding){
        // Example: a SARA_N device loses update and ciphering, and if branding.isNorlelor() is
        // true it also loses performance.
        switch (syntax) {
            case SARA_R:
                // VODAFONE and NORLELOR_DEV brandings drop the performance tab here only for
                // SARA_R devices.
                if(branding == Branding.VODAFONE || branding == Branding.NORLELOR_DEV){
                    tabs.remove(ctr.getPerformanceTab());
                }
                // Reads the active device from the controller, so device_selection must have set
                // the active number before calling this method.
                if(!ctr.getActiveDevice().getDeviceType().isVodexl()){
                    tabs.remove(ctr.getTabCiphering());
                }
                break;
            case SARA_N:
                tabs.remove(ctr.getTabUpdate());
                tabs.remove(ctr.getTabCiphering());
                break;
            // EASY devices lose geo location, update and ciphering, the widest removal of the
            // three syntaxes.
            case EASY:
                tabs.remove(ctr.getGeoLocationTab());
                tabs.remove(ctr.getTabUpdate());
                tabs.remove(ctr.getTabCiphering());
                break;
            default:
                break;
        }

        if(branding.isNorlelor()){
            tabs.remove(ctr.getPerformanceTab());
        }

    }

    /**
     * Each device entry is a grid followed by its separator, appended in that order to the device
     * list box.
     */
    public void addGridPaneAndSeparatorToDeviceListVBox(GridPane gridPane, Separator separator){
        ctr.getDeviceListVBox().getChildren().add(gridPane);
        ctr.getDeviceListVBox().getChildren().add(separator);
    }

    /**
     * the initial display for the search of devices
     */
    public void bodyButtonDeviceScanAction(){
        // Shows the first tab and closes any existing serial connection before the scan starts.
        ctr.getCentralTabPane().getSelectionModel().select(0);
        if (ctr.getSerialComm() != null) {
            ctr.commPortClose();
        }
        // The scan runs on a background thread. The modem status and the result display are pushed
        // back with Platform.runLater, because JavaFX scene nodes may only be changed on the FX
        // thread.
        Service<Void> serviceDeviceScan = new Service<Void>(){
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() {
                        ctr.deviceScan();
                        Platform.runLater(() -> {
                            ctr.setModemStatus(ModemStatus.DETACHED);
                            ctr.bodyDeviceScanGUI();
                        });
                        return null;
                    }
                };
            }
        };
        serviceDeviceScan.start();

        // These resets run on the calling thread right after start() returns, while the scan may
        // still be running. clearGraphicalUserInterface enables control center, update and quick
        // start again when a device is chosen.
        ctr.getTableCellInfo().clear();
        ctr.getTableConsole().clear();
        ctr.headerVisible(false);
        ctr.getDeviceListVBox().getChildren().clear();
        ctr.getProgressBarRefresh().setVisible(true);
        ctr.getRefreshButton().setDisable(true);
        ctr.getPerformanceTab().setDisable(true);
        ctr.getTabUpdate().setDisable(true);
        ctr.getAutomaticTXmodeTab().setDisable(true);
        ctr.getGeoLocationTab().setDisable(true);
        ctr.getControlCenterTab().setDisable(true);
        ctr.getQuickStartTab().setDisable(true);
        ctr.getTabCiphering().setDisable(true);
    }

    /**
     * returns the active Device
     * @return Device-object, or null if there is no device at the active device number
     */
    public Device getActiveDevice() {
        // An active number outside the list, for example 0 with an empty device list, yields null
        // instead of an exception.
        try {
            return ctr.getDevicesList().get(ctr.getActiveDeviceNumber());
        } catch (IndexOutOfBoundsException error) {
            return null;
        }
    }

    /**
     * clears and resets all GUI elements
     */
    private void clearGraphicalUserInterface() {

        // Leaves the ciphering tab disabled at the end; device_selection enables it again only for
        // VOD_EXL devices.
        ctr.getProcedureListView().setVisible(true);
        ctr.getParsing().clearMessage();
        ctr.getProcedureValueVBox().getChildren().clear();
        ctr.getProcedureKeyVBox().getChildren().clear();
        ctr.getSendValueTextField().getEditor().clear();
        ctr.getConsoleTable().getItems().clear();
        ctr.visiblePerformanceGridPanes(false);
        ctr.getControlCenterTab().setDisable(false);
        ctr.getTabUpdate().setDisable(false);
        ctr.getQuickStartTab().setDisable(false);
        ctr.getCentralTabPane().getSelectionModel().select(0);

        // Collapses the parameter column by forcing its maximum width to 0.
        ctr.getParameterColumnGridPane().maxWidthProperty().setValue(0.0);

        // The index is the console list size minus one, so it points at the last entry, or is -1
        // when that list is empty.
        ctr.getConsoleTable().scrollTo(ctr.getTableConsole().size()-1);

        ctr.getTransmitGeoButton().setDisable(true);

        ctr.getUpdateTextArea().setDisable(true);
        ctr.getUpdateTextArea().clear();

        ctr.getGeoTextFieldLat().clear();
        ctr.getGeoTextFieldLon().clear();
        ctr.getLabelCid().setText("");
        ctr.getLabelTac().setText("");
        ctr.getLabelMcc().setText("");
        ctr.getLabelMnc().setText("");
        ctr.getLabelUnplug().setText("");
        ctr.getCellInfoLeftVBox().setVisible(true);
        ctr.getCellInfoButton().setVisible(true);
        ctr.getCellInfoTable().setVisible(true);
        // A new AttachToggleButton is built here only to set the attach toggle visible.
        new AttachToggleButton(ctr).setVisible(true);
        ctr.getAttachLabel().setVisible(true);

        ctr.getTabCiphering().setDisable(true);

        ctr.getButtonUpdate().setText(ctr.getLanguage("button.update"));

        // Visibility is set through runLater, like the hiding in device_selection, so both changes
        // reach the FX thread in call order.
        Platform.runLater(() -> {
            addOperator.setVisible(true);
        });
    }

    /**
     * method is called when the device is selected and opens the ComPort
     * @param port COM-port of the modem
     * @param baudrate Baudrate of the kernel
     * @return true if the connection could be established
     */
    public boolean comPortOpen(String port, int baudrate) {
        // An existing connected link is closed before new reader, writer and comm objects take its
        // place in the controller.
        if (ctr.getSerialComm() != null) {
            if(ctr.getSerialComm().isConnected()){
                commPortClose();
            }
        }
        ctr.setSerialReader(new SerialReader(ctr));
        ctr.setSerialWriter(new SerialWriter(ctr));
        // Reader and writer are stored first, because SerialComm is built from the controller's
        // copies of them.
        ctr.setSerialComm(new SerialComm(ctr.getSerialReader(), ctr.getSerialWriter()));
        // The result of connect decides whether device_selection goes on or starts a new scan.
        return ctr.getSerialComm().connect(port, baudrate);
    }

    /**
     * closes the connection to the kernel and stops the SerialReader and SerialWriter threads
     */
    public void commPortClose(){
        // Reader and writer are stopped before the port is disconnected. Only the comm object is
        // null-checked, so this relies on reader and writer being set together with it, as
        // comPortOpen does.
        if(ctr.getSerialComm() != null){
            ctr.getSerialReader().stop();
            ctr.getSerialWriter().stop();
            ctr.getSerialComm().disconnect();
        }
    }

    /**
     * a progress wheel is displayed while searching for the devices
     * @param visible the progress wheel is displayed to the user if the variable is 'true'
     */
    public void visibleProgressBarRefresh(boolean visible){
        ctr.getProgressBarRefresh().setVisible(visible);
    }

    /**
     * The connected devices are retrieved after COM port scanning.
     *
     * A GridPane is created for each device with all necessary display elements
     */
    public void scanForDevices(List<Device> devices) {
        // Both lists are local, so each scan starts with a fresh set. The click handlers capture
        // deviceSelectionGridPanes so they can restyle every grid from this scan.
        List<GridPane> deviceSelectionGridPanes = new ArrayList<>();
        List<ImageView> imageViews = new ArrayList<>();

        deviceSelectionGridPanes.clear();

        for(int i = 0; i < devices.size(); i ++){
            // Null entries are skipped, but i stays the device's position in the full list. A
            // click therefore passes the index device_selection expects, even when earlier entries
            // were null.
            if(devices.get(i) != null){
                GridPane gridPane = new GridPane();
                deviceSelectionGridPanes.add(gridPane);

                Device device = devices.get(i);

                imageViews.add(new ImageView(device.getDeviceImageUrl()));
                Label modelKey = new Label("Model:");
                Label modelValue = new Label(device.getName());
                Label imeiKey = new Label("IMEI:");
                Label imeiValue = new Label(device.getImei());
                Label baudrateKey = new Label("Baudrate:");
                Label baudrateValue = new Label(device.getBaudrate() + " bit/s");
                Label portKey = new Label("Port:");
                Label portValue = new Label(device.getPort());

                gridPane.setMaxWidth(470);
                gridPane.setId("deviceSelectionGridPane");
                gridPane.setHgap(15);

                Insets insets = new Insets(5, 5, 5, 5);

                modelKey.setPadding(insets);
                modelValue.setPadding(insets);
                imeiKey.setPadding(insets);
                imeiValue.setPadding(insets);
                baudrateKey.setPadding(insets);
                baudrateValue.setPadding(insets);
                portKey.setPadding(insets);
                portValue.setPadding(insets);

                // The image sits in column 1 and spans all rows (row span Integer.MAX_VALUE). Keys
                // are in column 2 and values in column 3, on rows 0 to 3.
                gridPane.add(imageViews.get(imageViews.size() - 1), 1, 0, 1, Integer.MAX_VALUE);
                gridPane.add(modelKey, 2, 0);
                gridPane.add(modelValue, 3, 0);
                gridPane.add(imeiKey, 2, 1);
                gridPane.add(imeiValue, 3, 1);
                gridPane.add(baudrateKey, 2, 2);
                gridPane.add(baudrateValue, 3, 2);
                gridPane.add(portKey, 2, 3);
                gridPane.add(portValue, 3, 3);

                Separator separator = new Separator();
                separator.setId("separator");

                ctr.addGridPaneAndSeparatorToDeviceListVBox(gridPane, separator);

                // i is copied to an effectively final local, because the lambda cannot capture the
                // changing loop variable.
                int finalI = i;
                gridPane.setOnMouseClicked(event -> {
                    ctr.device_selection(finalI);
                    // After the selection, every child of the clicked grid gets the id fontBold
                    // and the children of all other grids get label, so the style ids mark only
                    // the chosen device.
                    for (int k = 0; k < deviceSelectionGridPanes.size(); k++) {
                        for (int o = 0; o < deviceSelectionGridPanes.get(k).getChildren().size(); o++) {
                            if (deviceSelectionGridPanes.get(k) == gridPane) {
                                deviceSelectionGridPanes.get(k).getChildren().get(o).setId("fontBold");
                            } else {
                                deviceSelectionGridPanes.get(k).getChildren().get(o).setId("label");
                            }
                        }
                    }
                });
            }
        }
        // The progress indicator is hidden and refresh is enabled again only after all grids have
        // been added.
        ctr.visibleProgressBarRefresh(false);
        ctr.disableRefreshButton(false);
    }

}
