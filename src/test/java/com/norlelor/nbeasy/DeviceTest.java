/*
 * Scans and selects the modems that stubs/start.sh provides, and holds the IMEIs of the R4, N2 and
 * DESK devices that the other test classes import. The scan test waits until the scan ends and the
 * devices appear, and allows only USB and ACM ports in the list. The selection test checks the
 * header labels for an AT modem and an EASY board, then selects the R4 again.
 */
package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Device scan and selection against the modem stand-ins of stubs/start.sh.
 */
class DeviceTest {
    /**
     * Each constant is the IMEI a device reports, used by App.select and App.devicePane to find
     * its pane.
     */
    static final String R4 = "352753090123456";
    static final String N2 = "357518080000001";
    static final String DESK = "352753090654321";

    @Test
    void scanListsTheStandInsAndLeavesSilentPortsOut() throws Exception {
        Controller controller = App.start();
        App.robot.clickOn("#refreshButton");
        // The refresh button stays disabled during the scan, so waiting for it to be enabled and
        // for the R4 pane means the scan has ended.
        App.waitFor(90, () -> !controller.getRefreshButton().isDisabled() && App.devicePane(controller, R4) != null);
        assertNotNull(App.devicePane(controller, N2));
        assertNotNull(App.devicePane(controller, DESK));
        assertTrue(controller.getDevicesList().stream().allMatch(device -> device.getPort().matches("tty(USB|ACM)\\d+")));
        // ttyS0 gives no pane, so a silent serial port must stay out of the list.
        assertNull(App.devicePane(controller, "ttyS0"));
    }

    @Test
    void selectingFillsTheHeaderPerModeAndAgainAfterAnotherDevice() throws Exception {
        Controller controller = App.select(R4);
        assertEquals("SARA-R410M-02B", controller.getFirmwareValueLabel().getText());
        assertEquals("L0.0.00.00.05.08 , A.02.04", controller.getEasyInterfaceValueLabel().getText());
        assertEquals("Detached", controller.getModemStatusValueLabel().getText());
        // Selecting an AT modem opens the Quick start tab.
        assertEquals(controller.getQuickStartTab(), controller.getCentralTabPane().getSelectionModel().getSelectedItem());

        App.select(DESK);
        // For an EASY board the model key label shows the board name instead of a generic key, and
        // the other labels carry versions with a v. or rev. prefix.
        assertEquals("NB | DESK", controller.getModelKeyLabel().getText());
        assertEquals("rev. 1.0", controller.getModelValueLabel().getText());
        assertEquals("v. 1.2", controller.getEasyInterfaceValueLabel().getText());
        assertEquals("v. 2.3.1", controller.getFirmwareValueLabel().getText());
        assertTrue(controller.getProcedureListView().getItems().contains("EASY+Attach"));

        // Echo is off after the first selection, so the R4's command list comes without it.
        App.select(R4);
        assertTrue(controller.getProcedureListView().getItems().contains("AT+CGMI"));
    }
}
