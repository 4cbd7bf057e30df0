/*
 * Finds the modem's position and shows it on the embedded map. findLocation disables the search
 * button and restarts searchLocationService. Its task refreshes cell info on a background thread,
 * asks GeoLocationApi for coordinates from the cell info map (with WiFi data when the WiFi radio
 * button is selected), and passes the result to checkStatus on the FX thread. checkStatus fills
 * the latitude and longitude fields and calls setCoordinates, which draws one marker and info
 * window and stores the position in the cell info map. setCellTowerIndicationLabel separately
 * copies cell ID, TAC, MCC and MNC into their labels.
 */
package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.CellInfo.CellInfoType;
import com.norlelor.nbeasy.model.geolocation.Coordinates;
import com.norlelor.nbeasy.model.geolocation.GeoLocationApi;
import com.norlelor.nbeasy.model.geolocation.StatusGeoApi;
import com.norlelor.nbeasy.model.geolocation.Wifi;
import com.norlelor.nbeasy.tools.Time;
import com.lynden.gmapsfx.javascript.object.InfoWindow;
import com.lynden.gmapsfx.javascript.object.InfoWindowOptions;
import com.lynden.gmapsfx.javascript.object.LatLong;
import com.lynden.gmapsfx.javascript.object.Marker;
import com.lynden.gmapsfx.javascript.object.MarkerOptions;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class GeoLocation {

    private Controller controller;

    public GeoLocation(Controller controller) {
        this.controller = controller;
    }

    /**
     * method is called when the search location button is pressed
     */
    public void findLocation() {
        // disables the search-location button while the search is running
        controller.getSearchLocationButton().setDisable(true);
        // restart cancels any run still in progress and starts a new task, whereas start fails on
        // a Service that has already run.
        searchLocationService.restart();

    }

    /**
     * Retrieves the coordinates from the cell information, optionally including WiFi data.
     */
    private Service<Void> searchLocationService = new Service<Void>(){
        @Override
        protected Task<Void> createTask() {
            return new Task<Void>() {
                @Override
                protected Void call() {
                    // Runs off the FX thread. Cell info is refreshed first, so GeoLocationApi
                    // reads the latest map.
                    controller.cellInfoUpdate();
                    GeoLocationApi geoLocationApi = new GeoLocationApi(controller.getCellInfoMap(), controller.getRadioButtonWithWiFi().isSelected());
                    Coordinates coordinates = geoLocationApi.start();
                    if (controller.getRadioButtonWithWiFi().isSelected()){
                        // With WiFi selected and readWifi returning an empty list, only an error
                        // text is set and the coordinates are not shown, even though the lookup
                        // has already run.
                        if (Wifi.readWifi().size() == 0){
                            controller.setNotificationErrorText("Wifi access not working");
                        } else{
                            Platform.runLater(() -> {
                                checkStatus(coordinates);
                            });
                        }
                    } else {
                        Platform.runLater(() -> {
                            checkStatus(coordinates);
                        });
                    }
                    // The search button is enabled again after whichever branch above was taken.
                    Platform.runLater(() -> controller.getSearchLocationButton().setDisable(false));
                    return null;
                }
            };
        }
    };

    /**
     * Three outcomes: OK fills the text fields and draws the marker, ERROR shows a fixed internet
     * message, and any other status shows its own description.
     */
    private void checkStatus(Coordinates coordinates) {
        if (coordinates.getStatus() == StatusGeoApi.OK) {
            controller.getGeoTextFieldLat().setText(coordinates.getLat());
            controller.getGeoTextFieldLon().setText(coordinates.getLon());
            setCoordinates(coordinates);
        } else if (coordinates.getStatus() == StatusGeoApi.ERROR) {
            controller.setNotificationErrorText("Internet connections are not activated");
        } else {
            controller.setNotificationErrorText(coordinates.getStatus().getDescription());
        }
    }


    /**
     * The current position of the modem is displayed on the map with a marker and an info window.
     *
     * @param coordinates GPS coordinates
     */
    void setCoordinates(Coordinates coordinates) {
        // A null result draws nothing; a status other than OK only shows its description.
        if (coordinates != null) {
            if (coordinates.getStatus() == StatusGeoApi.OK){
                //Die String-Koordinaten mit Marker verbinden
                //Norlelor Koordinaten auswerten und Marker erstellen
                Double latitude = Double.valueOf(coordinates.getLat());
                // Both coordinate strings are parsed with Double.valueOf, which throws
                // NumberFormatException on non-numeric text.
                Double longitude = Double.valueOf(coordinates.getLon());

                LatLong norlelorLocation = new LatLong(latitude, longitude);

                MarkerOptions markerOptions = new MarkerOptions();

                markerOptions.position(norlelorLocation);

                Marker norlelorMarker = new Marker(markerOptions);
                try {
                    // Existing markers are removed first, so the map shows one current position. A
                    // NullPointerException from the map causes the web view to be reloaded
                    // instead.
                    controller.getMap().clearMarkers();
                    controller.getMap().addMarker(norlelorMarker);
                    InfoWindowOptions infoWindowOptions = new InfoWindowOptions();
                    String info = "<h2>" + controller.getLanguage("string.currentLocation") + "</h2>" +
                            "<font size=\"3\">" + controller.getLanguage("string.latitude") + coordinates.getLat() + "<br>" + controller.getLanguage("string.longitude") + coordinates.getLon() + "</font>";
                    // Accuracy and the current time of day are added to the info window only when
                    // an accuracy value is present.
                    if (coordinates.getAccuracy() != null) {
                        info += "<br><font size=\"3\">" + controller.getLanguage("string.accuracy") + coordinates.getAccuracy() + " " + controller.getLanguage("string.meter") + "</font>";
                        info += "<br><font size=\"3\">" + controller.getLanguage("tableColumn.time") + ": "+Time.timeHHMMSS();
                    }
                    infoWindowOptions.content(info);
                    controller.getMap().setZoom(13);
                    controller.getMap().setCenter(norlelorLocation);
                    InfoWindow norlelorWindow = new InfoWindow(infoWindowOptions);
                    norlelorWindow.open(controller.getMap(), norlelorMarker);
                    // Stores the position under the GEO identifier, in the form produced by
                    // toStringForCloud.
                    controller.getCellInfoMap().addToCellInfoMap(CellInfoType.GEO.getIdentifierAt(), coordinates.toStringForCloud());
                    // Moves each caret to the end of its field; for example, a latitude string of
                    // seven characters puts the caret at index 7.
                    Platform.runLater(() -> {
                        controller.getGeoTextFieldLat().positionCaret(coordinates.getLat().length());
                        controller.getGeoTextFieldLon().positionCaret(coordinates.getLon().length());
                    });

                } catch (NullPointerException e) {
                    controller.getMapViewGoogle().getWebview().getEngine().reload();
                }

            } else {
                controller.setNotificationErrorText(coordinates.getStatus().getDescription());
            }
        }
    }

    /**
     * If the data has changed, the respective labels in the HBox are updated,
     * only if the data is available.
     */
    public void setCellTowerIndicationLabel(){
        // Each of the four labels is rewritten only when a value exists and its string differs
        // from the label's text. A missing value leaves the old text in place until
        // clearGraphicalUserInterface blanks the labels on the next device selection.
        if(controller.getCellInfoMap().get(CellInfoType.CELL_ID) != null){
            if(!controller.getLabelCid().getText().equals(controller.getCellInfoMap().get(CellInfoType.CELL_ID).getString())){
                controller.getLabelCid().setText(controller.getCellInfoMap().get(CellInfoType.CELL_ID).getString());
            }
        }

        if(controller.getCellInfoMap().get(CellInfoType.TAC) != null){
            if(!controller.getLabelTac().getText().equals(controller.getCellInfoMap().get(CellInfoType.TAC).getString())){
                controller.getLabelTac().setText(controller.getCellInfoMap().get(CellInfoType.TAC).getString());
            }
        }

        if(controller.getCellInfoMap().get(CellInfoType.MCC) != null){
            if(!controller.getLabelMcc().getText().equals(controller.getCellInfoMap().get(CellInfoType.MCC).getString())){
                controller.getLabelMcc().setText(controller.getCellInfoMap().get(CellInfoType.MCC).getString());
            }
        }

        if(controller.getCellInfoMap().get(CellInfoType.MNC) != null){
            if(!controller.getLabelMnc().getText().equals(controller.getCellInfoMap().get(CellInfoType.MNC).getString())){
                controller.getLabelMnc().setText(controller.getCellInfoMap().get(CellInfoType.MNC).getString());
            }
        }

    }


}
