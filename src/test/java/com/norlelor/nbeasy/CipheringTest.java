/*
 * Drives the Ciphering tab end to end; each test turns the tab on in the stored configuration
 * before it runs and off afterwards. The first test ciphers a text on the R4 modem and checks the
 * hex formats of IMSI, counter and cipher text. It then checks that the second press of the cloud
 * button sends exactly those values, and that ciphering again yields a new counter. The other two
 * tests start an extra modem on /dev/ttyUSB3 with options under which ciphering fails, check the
 * dialog text, and stop that modem in a finally block.
 */
package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Configuration;
import com.norlelor.nbeasy.view.Branding;



import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.norlelor.nbeasy.App.robot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Ciphering through the stand-in SIM's applet (VOD_EXL), shown with ciphering=true.
 */
class CipheringTest {

    @BeforeEach
    void showTheTab() {
        // The tab only exists when this key is true (MainWindowTest expects it absent by default),
        // so the write has to happen before the test opens the tab.
        new Configuration(Branding.NORLELOR).write("ciphering", "true");
    }

    @AfterEach
    void hideTheTab() {
        // Putting the key back to false keeps the tab out of the window for tests that check the
        // default tab list.
        new Configuration(Branding.NORLELOR).write("ciphering", "false");
    }

    @Test
    void simEncryptsAndTheCipherTextGoesToTheCloud() throws Exception {
        Controller controller = App.select(DeviceTest.R4);
        robot.clickOn("#tabCiphering");
        App.write("#plainTextTextField", "Hello SIM");
        robot.clickOn("#chipheringButton");
        // A filled CMAC field is taken as the end of the cipher run, so the other fields are read
        // only after this wait.
        App.waitFor(60, () -> !controller.getCmacTextField().getText().isEmpty());
        // Kept to build the expected query below and to compare with the counter of the second
        // cipher run.
        String counter = controller.getCounterTextField().getText();
        assertTrue(controller.getImsiTextField().getText().matches("[0-9A-F]{18}"));
        assertTrue(counter.matches("[0-9A-F]{16}"));
        assertTrue(controller.getCipherTextTextArea().getText().matches("[0-9A-F]{16,}"));

        // Detached, the first press attaches; attached, it sends.
        robot.clickOn("#sendEncryptToCloud");
        App.waitFor(60, () -> "Attached".equals(controller.getModemStatusValueLabel().getText()));
        // Counting the logged messages first lets the test read exactly the entry this press adds,
        // whatever earlier tests sent for the same IMEI.
        int before = App.cloudReceived(DeviceTest.R4).size();
        robot.clickOn("#sendEncryptToCloud");
        App.waitFor(30, () -> App.cloudReceived(DeviceTest.R4).size() > before);
        String received = App.cloudReceived(DeviceTest.R4).get(before);
        // The expected query joins the IMEI with the e, im, co and b parameters copied from the
        // fields, so the cloud must receive the very values the tab shows.
        assertTrue(received.contains(DeviceTest.R4 + "?e=" + controller.getEnckvcTextField().getText() + "&im="
                + controller.getImsiTextField().getText() + "&co=" + counter + "&b=[" + controller.getCipherTextTextArea().getText() + "]"), received);
        assertTrue(received.contains(" answer=204 "), received);

        robot.clickOn("#chipheringButton");
        // The wait also requires a non-empty field, so an empty value in the middle of the run is
        // not taken for the new counter.
        App.waitFor(60, () -> !counter.equals(controller.getCounterTextField().getText()) && !controller.getCounterTextField().getText().isEmpty());
        assertNotEquals(counter, controller.getCounterTextField().getText());
    }

    @Test
    void simWithoutTheAppletRefuses() throws Exception {
        try {
            // The --no-applet option makes this modem lack the applet, so the cipher press must
            // end in the support dialog.
            App.selectNewModem("/dev/ttyUSB3", "r4", "352753090888888", "--no-applet");
            robot.clickOn("#tabCiphering").clickOn("#chipheringButton");
            assertEquals("Opening the encryption applet failed. Please contact the support.", App.dialog(60).getContentText());
            App.closeDialog();
        } finally {
            // Stopping in finally frees /dev/ttyUSB3 even after a failed assertion, since other
            // tests start their own modem on that port.
            App.stopModem("/dev/ttyUSB3");
        }
    }

    @Test
    void simWhoseConfigurationStaysUnrestoredGivesUp() throws Exception {
        try {
            App.selectNewModem("/dev/ttyUSB3", "r4", "352753090777777", "--imsi", "901000000000000");
            robot.clickOn("#tabCiphering").clickOn("#chipheringButton");
            // This case gets a longer dialog wait (120 against 60) than the missing-applet case.
            assertEquals("The SIM configuration could not be restored.", App.dialog(120).getContentText());
            App.closeDialog();
        } finally {
            App.stopModem("/dev/ttyUSB3");
        }
    }
}
