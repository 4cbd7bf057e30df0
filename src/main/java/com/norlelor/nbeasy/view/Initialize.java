package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.CellInfo.CellInfoType;
import com.norlelor.nbeasy.model.Configuration;
import com.norlelor.nbeasy.model.Operator;
import com.norlelor.nbeasy.model.geolocation.Coordinates;
import com.norlelor.nbeasy.model.geolocation.StatusGeoApi;
import com.norlelor.nbeasy.tools.systems.Linux;
import com.norlelor.nbeasy.tools.systems.OS;
import com.norlelor.nbeasy.view.toggleButton.AttachToggleButton;
import com.jfoenix.controls.JFXTextField;
import com.lynden.gmapsfx.javascript.event.GMapMouseEvent;
import com.lynden.gmapsfx.javascript.event.UIEventType;
import com.lynden.gmapsfx.javascript.object.LatLong;
import com.lynden.gmapsfx.javascript.object.MapOptions;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javafx.application.HostServices;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Tab;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Sets up the initial view state and input listeners; every change goes through the controller.
 */
public class Initialize {

	private Controller ctr;

	public Initialize(Controller ctr) {
		this.ctr = ctr;
	}

    /**
     * Initializes the view and its listeners
     * @param branding Branding-Object
     * @param mainStage Stage-Object
     */
    public void start(Branding branding, Stage mainStage) {
        // Branding and stage must be set first, because setupPLMN and readCommand read them back
        // through ctr.getBranding().
        ctr.setBranding(branding);
        ctr.setStage(mainStage);

        ctr.getSendValueTextField().getItems().addAll(ctr.getProcedureHistory());



        ctr.getCloudTextField().setText(branding.getLinkToCloud());
        ctr.getModeToggleButton().setText("");

        ctr.bodyButtonDeviceScanAction();


        // Tabs in this list that are not in the pane are ignored, because List.remove returns
        // false for them.
        List<Tab> removeList = Arrays.asList(ctr.getTabUpdate());
        removeTabs(removeList, ctr.getCentralTabPane().getTabs());

        ctr.tableViewSetup();

        ctr.setTargetServer(branding.getDefaultServer());

        setupPLMN(branding);

        // Strips every double quote from the transmit text, except when the whole value is exactly
        // one quote character.
        ctr.getTransmitTextField().textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

            if (!newValue.matches("\"")) {
                ctr.getTransmitTextField().setText(newValue.replaceAll("\"", ""));
            }

        });

        // Prüfung nach einer neuen Version
        Menu menu = new Menu(ctr);
        // The version check runs as a JavaFX Service, so the lookup runs on a background thread
        // and start() returns at once.
        menu.newVersion.start();

        menu.defaultSelectionLanguage();


        AttachToggleButton attachToggleButton = new AttachToggleButton(ctr);
        attachToggleButton.add();

        intervalCheckNumberValue(ctr.getIntervalHours(), ctr.getIntervalMinutes());

        setupTextFieldLatitudeAndLongitude(ctr.getGeoTextFieldLat(), ctr.getGeoTextFieldLon());

        // Caps the transmit text at 100 characters; a 150-character paste keeps characters 0 to
        // 99.
        addLimitForTextFieldTransmit(100);
        addLimitToTextFieldPlainText();

        // Consuming the close request keeps the window open while ctr.isClosableWindows() returns
        // true.
        mainStage.setOnCloseRequest((WindowEvent event) -> {
            if (ctr.isClosableWindows()){
                event.consume();
            }
        });
        // Disable button if no path is set
        ctr.getTextFieldPath().textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

            if (newValue.equals("")){
                ctr.getButtonUpdate().setDisable(true);
            }else {
                ctr.getButtonUpdate().setDisable(false);
            }

        });

		// On Linux the WiFi option is disabled when the Linux version is unknown
		if (OS.getOperatingSystem() == OS.LINUX){

		    // A failure to read the Linux version is treated like an unknown version: the WiFi
		    // option is disabled and deselected.
		    try{
                if (Linux.getLinuxVersion() == Linux.UNKNOWN){
                    ctr.getRadioButtonWithWiFi().setDisable(true);
                    ctr.getRadioButtonWithWiFi().setSelected(false);
                }
            }catch (IOException e){
                ctr.getRadioButtonWithWiFi().setDisable(true);
                ctr.getRadioButtonWithWiFi().setSelected(false);
            }
		}

        readCommand();

    }

	private void removeTabs(List<Tab> tabsToRemove, ObservableList<Tab> observableList) {
        tabsToRemove.forEach(observableList::remove);
    }

    /**
     * Reads commands from the commands properties
     */
    private void readCommand() {
        Configuration configuration = new Configuration(ctr.getBranding());
        Properties properties = configuration.readCommandsProperties();
        // A null result leaves the command list unchanged.
        if (properties != null) {
            // Only the values become commands and the keys are ignored. Properties is a Hashtable,
            // so the order is not the file order.
            properties.forEach((k,v)-> ctr.getCommands().add((String) v));
        }

    }

    /**
     * Checks the input of the latitude and longitude fields.
     * @param geoTextFieldLat
     * @param geoTextFieldLon
     */
    private void setupTextFieldLatitudeAndLongitude(JFXTextField geoTextFieldLat, JFXTextField geoTextFieldLon) {

        // Checks the input of the latitude field
        geoTextFieldLat.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

            // Only entering of numbers and a "."
            if (!newValue.matches("^[-+]?\\d*\\.?\\d*$")) {
                // Rejected input reverts to the previous text, which fires this listener again
                // with the old value. "12.5" and "-" pass; "12.5.1" and "a" are reverted.
                geoTextFieldLat.setText(oldValue);
            }else if (!geoTextFieldLat.getText().equals("") && !geoTextFieldLon.getText().equals("")){

                //  Create coordinates object and set the entered values
                Coordinates coordinates = new Coordinates();
                coordinates.setStatus(StatusGeoApi.OK);
                coordinates.setLat(newValue);
                coordinates.setLon(geoTextFieldLon.getText());

                // Set cell info objects
                ctr.getCellInfoMap().addToCellInfoMap(CellInfoType.GEO.getIdentifierAt(),
                        coordinates.toStringForCloud());

                GeoLocation geoLocation = new GeoLocation(ctr);
                geoLocation.setCoordinates(coordinates);
            }

            // Enables or disables the transmission button
            if (geoTextFieldLat.getText().equals("") || geoTextFieldLon.getText().equals("")){

                ctr.getTransmitGeoButton().setDisable(true);
            }else{

                ctr.getTransmitGeoButton().setDisable(false);
            }

        });

        // Checks the input of the longitude field
        geoTextFieldLon.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

            // Only entering of numbers and a "."
            if (!newValue.matches("^[-+]?\\d*\\.?\\d*$")) {
                geoTextFieldLon.setText(oldValue);
            }else if (!geoTextFieldLat.getText().equals("") && !geoTextFieldLon.getText().equals("")){

                //  Create coordinates object and set the entered values
                Coordinates coordinates = new Coordinates();
                coordinates.setStatus(StatusGeoApi.OK);
                coordinates.setLat(geoTextFieldLat.getText());
                coordinates.setLon(newValue);

                ctr.getCellInfoMap().addToCellInfoMap(CellInfoType.GEO.getIdentifierAt(),
                        coordinates.toStringForCloud());

                GeoLocation geoLocation = new GeoLocation(ctr);
                geoLocation.setCoordinates(coordinates);
            }

            // Enables or disables the transmission button
            if (geoTextFieldLat.getText().equals("") || geoTextFieldLon.getText().equals("")){

                ctr.getTransmitGeoButton().setDisable(true);
            }else{

                ctr.getTransmitGeoButton().setDisable(false);
            }

        });
    }

    /**
     * @param limit Limits the number of characters (Text)
     */
    private void addLimitForTextFieldTransmit(int limit) {
        ctr.getTransmitTextField().textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

            // A 120-character value becomes its first 100 characters; the shorter text fires the
            // listener again and is then left alone.
            if (newValue.length() >= limit) {
                ctr.getTransmitTextField().setText(newValue.substring(0, limit));
            }

        });
    }

    /**
     *  Limits the number of characters mobile plain text
     */
    private void addLimitToTextFieldPlainText() {

        ctr.getPlainTextTextField().textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

            // Same cap for the plain text field at 200 characters.
            if (newValue.length() >= 200) {
                ctr.getPlainTextTextField().setText(newValue.substring(0, 200));
            }

        });

    }

    /**
     * Checks the interval in hours and minutes
     * @param intervalHours Interval in hours
     * @param intervalMinutes Interval in minutes
     */
    private void intervalCheckNumberValue(JFXTextField intervalHours, JFXTextField intervalMinutes) {

        //Number input for intervallHours
        intervalHours.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

            // Only integer values

            if (!newValue.matches("[0-9]")) {
                // A single digit is kept as is; any other value loses its non-digits, e.g. "1a2"
                // becomes "12", and the checks below go on with the stripped value.
                newValue = newValue.replaceAll("[\\D]", "");
                intervalHours.setText(newValue);
            }

            // An input of a maximum of two characters
            if (newValue.length() > 2) {
                intervalHours.setText(newValue.substring(0, 2));
            }

            // An input of a maximum of two characters
            if (newValue.length() > 2) {
                intervalHours.setText(newValue.substring(0, 2));
            } else if (!newValue.equals("") && Integer.parseInt(newValue) > 24) {
                intervalHours.setText("24");
            }

            // The minute value can only be 00 if the hour value is 24
            if (intervalHours.getText().equals("24")) {
                intervalMinutes.setText("00");
            }
        });

        //Number input for IntervalMin
        intervalMinutes.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

            // Only integer values
            if (!newValue.matches("[0-9]")) {
                // A single digit is kept as is; any other value loses its non-digits, and the
                // checks below go on with the stripped value.
                newValue = newValue.replaceAll("[\\D]", "");
                intervalMinutes.setText(newValue);
            }

            // Maximum input of two characters
            if (newValue.length() > 2) {

                intervalMinutes.setText(newValue.substring(0, 2));

            } else if (!newValue.equals("") && Integer.parseInt(newValue) > 59) {

                intervalMinutes.setText("59");
            }

            // If the hour value is 24, the minute value can only be 00
            if (intervalHours.getText().equals("24")) {
                intervalMinutes.setText("00");
            }

        });
    }

    /**
     * Sets all operators for the default PLMN dropdown
     * @param branding The branding object
     */
    public void setupPLMN(Branding branding) {

        // Cleared first so that repeated calls do not duplicate the dropdown entries.
        ctr.getComboBoxPLMN().getItems().clear();

        // A null result means no custom PLMN is stored under "plmn".
        String userPlmn = new Configuration(ctr.getBranding()).read("plmn");

        // Reads whether the user has created a custom PLMN.

        if (userPlmn == null) {
            ctr.setUserPLMN(false);
        }else{
            // In the first index is the user operator from the configuration properties.
            ctr.setUserPLMN(true);
            // Assumes the first branding operator is the user slot; it is changed in place to the
            // stored PLMN and a localized name.
            ctr.getBranding().getOperators().get(0).setPlmn(userPlmn);
            ctr.getBranding().getOperators().get(0).setName(ctr.getLanguage("label.userPlmn"));
        }

        // Sets the indexes for the operators
        int index = 0;
        int indexOperator = 0;

        // index counts only the entries added to the dropdown, so indexOperator is a dropdown
        // position. With [USER, A, B], no user PLMN and default B, it is 1.
        for (Operator operator : branding.getOperators()) {
            if (!ctr.isUserPLMN() && operator == Operator.USER){
                continue;
            }
            if (operator == branding.getDefaultOperator()) {
                indexOperator = index;
            }
            index++;
            ctr.getComboBoxPLMN().getItems().add(operator.toString());
        }

        // Check whether the user has set a standard PLMN to incoming messages
        String defaultPLMN = new Configuration(ctr.getBranding()).read("defaultPLMN");

        if (defaultPLMN != null) {
            ctr.setUserDefaultPLMN(true);
        }else {
            ctr.setUserDefaultPLMN(false);
        }

        // The PLMN for which incoming messages are to be displayed is set.
        if (ctr.isUserPLMN()) {
            ctr.setOperator(branding.getOperators().get(0));
            ctr.getComboBoxPLMN().getSelectionModel().select(0);

            if (ctr.isUserDefaultPLMN()) {
                // The operator is searched for in all operators in the dropdown and if it is there, it will be marked.
                index = 0;
                for (Operator operator : branding.getOperators()) {
                    if (operator.getPlmn().equals(defaultPLMN)) {
                        ctr.setOperator(branding.getOperators().get(index));
                        ctr.getComboBoxPLMN().getSelectionModel().select(index);
                    }
                    index++;
                }
            }
        }else {
            ctr.setOperator(branding.getDefaultOperator());
            ctr.getComboBoxPLMN().getSelectionModel().select(indexOperator);

            if (ctr.isUserDefaultPLMN()) {
                // The operator is searched for in all operators in the dropdown and if it is there, it will be marked.
                index = 0;
                for (Operator operator : branding.getOperators()) {
                    if (operator.getPlmn().equals(defaultPLMN)) {
                        ctr.setOperator(branding.getOperators().get(index));
                        // Here the dropdown omits the first (user) operator, so branding index 2
                        // is dropdown position 1.
                        ctr.getComboBoxPLMN().getSelectionModel().select(index-1);
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Sets the host services and starts the application
     * @param branding Branding-Object
     * @param hostServices HostServices-Object
     * @param mainStage Stage-Object
     */
    public void startWithHost(Branding branding, HostServices hostServices, Stage mainStage) {

        // Host services are stored before start() so that they are present once the listeners are
        // active.
        ctr.setHostServices(hostServices);
        ctr.setHostServiceActive(true);

        start(branding, mainStage);
    }

    /**
     * Creates the map and on a click event sets the coordinates for the application
     */
    public void googleMapInitialized(){

            MapOptions options = new MapOptions();
            options.center(new LatLong(51.165, 10.455278))
                    .mapTypeControl(true)
                    .overviewMapControl(false)
                    .panControl(false)
                    .rotateControl(false)
                    .scaleControl(false)
                    .streetViewControl(false)
                    .zoomControl(true)
                    .zoom(5.0);

            ctr.setMap(ctr.getMapViewGoogle().createMap(options));
            // Clicking writes both text fields, which fires their listeners; a click therefore
            // validates and stores coordinates exactly like typed input.
            ctr.getMap().addMouseEventHandler(UIEventType.click, (GMapMouseEvent event) -> {

                LatLong latLong = event.getLatLong();
                ctr.getGeoTextFieldLat().setText(String.valueOf(latLong.getLatitude()));
                ctr.getGeoTextFieldLon().setText(String.valueOf(latLong.getLongitude()));
            });
    }
}
