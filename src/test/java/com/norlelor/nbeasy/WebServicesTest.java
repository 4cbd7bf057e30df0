/*
 * Drives the running application through its UI robot against the local web and cloud services.
 * One test offers a newer and then an older latest version and checks the update dialog, its
 * download address and the no-update alert. The other searches the location of the attached
 * modem's cell, sends it with the next transmit and checks the error for a cell that is not found.
 * Each test undoes its changes in a finally block, so later tests meet the default services and
 * modems.
 */
package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;

import java.nio.file.Files;
import java.util.List;

import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

import static com.norlelor.nbeasy.App.robot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Check for update and geolocation against the web stand-in.
 */
class WebServicesTest {

    /**
     * True once any label shows exactly this text after trimming; tryQuery gives an empty Optional
     * instead of failing, so the check can be polled by App.waitFor.
     */
    static boolean shows(String text) {
        return robot.lookup(".label").match(node -> text.equals(((Label) node).getText().trim())).tryQuery().isPresent();
    }

    @Test
    void newerVersionShowsTheDialogWithBothVersionsAndNoneShowsTheAlert() throws Exception {
        // The version is written before the restart because the new-version button has to appear
        // on its own after start-up, with no menu pick.
        Files.writeString(App.stubs("run/web/latest"), "9.9.9");
        try {
            Controller controller = App.restart();
            App.waitFor(20, () -> controller.getNewVersionButton().isVisible());
            App.pick("File", "Check for update");
            App.waitFor(10, () -> shows("9.9.9"));
            assertTrue(shows(controller.getVersion()));
            // Download must open the address that ends in the offered version, 9.9.9 here, which
            // is checked through browser.log.
            robot.clickOn("Download");
            App.waitFor(10, () -> Files.exists(App.stubs("run/browser.log"))
                    && Files.readString(App.stubs("run/browser.log")).contains("https://update.vendor.example/nbeasy/download/Norlelor/linux/nbeasy-9.9.9"));

            // "0" is below any version the program can have, so the same menu pick now has to give
            // the no-update alert.
            Files.writeString(App.stubs("run/web/latest"), "0");
            App.pick("File", "Check for update");
            assertEquals("No update available", App.dialog(10).getHeaderText());
            App.closeDialog();
        } finally {
            Files.delete(App.stubs("run/web/latest"));
        }
    }

    @Test
    void searchFillsTheCoordinatesThatGoWithTheNextTransmitAndAnUnknownCellShowsTheError() throws Exception {
        Controller controller = App.select(DeviceTest.R4);
        App.attach(controller);
        robot.clickOn("#geoLocationTab");
        // The Wi-Fi option is expected to be disabled for this device.
        assertTrue(controller.getRadioButtonWithWiFi().isDisabled());
        robot.clickOn("#searchLocationButton");
        // These coordinates belong to cell 0A1B2C3D, which is asserted next and is the modem's
        // default cell identity.
        App.waitFor(30, () -> "51.227741".equals(controller.getGeoTextFieldLat().getText())
                && "6.773456".equals(controller.getGeoTextFieldLon().getText()));
        assertEquals("0A1B2C3D", controller.getLabelCid().getText());
        // Datagrams already received are counted first, so get(before) is the first one sent after
        // the click.
        int before = App.cloudReceived(DeviceTest.R4).size();
        robot.clickOn("#transmitGeoButton");
        App.waitFor(60, () -> App.cloudReceived(DeviceTest.R4).size() > before);
        assertTrue(App.cloudReceived(DeviceTest.R4).get(before).contains(",g=\"51.227741,6.773456\""));

        // Typing 48.1x leaves 48.1: the field drops the letter.
        App.write("#geoTextFieldLat", "48.1x");
        assertEquals("48.1", controller.getGeoTextFieldLat().getText());

        try {
            // A second R4 on another port with cell 0FEDCBA9, for which the search is expected to
            // report "not found".
            Controller same = App.selectNewModem("/dev/ttyUSB3", "r4", "352753090999999", "--cell", "0FEDCBA9");
            App.attach(same);
            robot.clickOn("#geoLocationTab").clickOn("#searchLocationButton");
            assertEquals("Requested resource was not found, though its existence in the future is possible",
                    App.dialog(30).getContentText());
            App.closeDialog();
        } finally {
            // Stopped even when an assertion fails, so the extra port does not stay open for later
            // tests.
            App.stopModem("/dev/ttyUSB3");
        }
    }
}
