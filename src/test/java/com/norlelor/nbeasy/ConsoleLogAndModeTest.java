/*
 * Covers two Control center actions. The first sends AT+CGMI, answers the next file dialog with a
 * path in a fresh temp folder, and reads the saved log once the file appears. The second starts a
 * DEV KIT board on /dev/ttyACM1, presses the mode toggle and waits for the header to show an N2 AT
 * modem, stopping the board in finally.
 */
package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static com.norlelor.nbeasy.App.robot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Saving a device's log, and switching an EASY board to AT mode.
 */
class ConsoleLogAndModeTest {

    @Test
    void savedLogHoldsTheExchangeWithTheDevice() throws Exception {
        Controller controller = App.select(DeviceTest.R4);
        robot.clickOn("#controlCenterTab");
        ControlCenterTest.send(controller, "AT+CGMI");
        // A new temp folder ensures the file exists only once the program has written it, so
        // Files.exists can serve as the completion signal.
        Path saved = Files.createTempDirectory("log").resolve("saved.log");
        // Registered before the click, so the dialog that the download image opens is answered
        // with this path.
        App.answerNextFileDialog(saved);
        robot.clickOn("#downloadImage");
        App.waitFor(20, () -> Files.exists(saved));
        String log = Files.readString(saved);
        // Each logged line pairs the direction with the text, separated by a tab, for both the
        // request and the reply.
        assertTrue(log.contains("REQUEST\tAT+CGMI"), log);
        assertTrue(log.contains("RESPONSE\tu-blox"), log);
    }

    @Test
    void easyBoardSwitchedToAtModeComesBackAsAtModem() throws Exception {
        try {
            Controller controller = App.selectNewModem("/dev/ttyACM1", "devkit", "352753090654339");
            assertEquals("NB | DEV KIT", controller.getModelKeyLabel().getText());
            robot.clickOn("#controlCenterTab").clickOn("#modeToggleButton");
            // The model label turning to SARA-N2 marks the switch; the asserts that follow expect
            // the Control center still selected and AT commands in the list.
            App.waitFor(60, () -> "SARA-N2".equals(controller.getModelValueLabel().getText()));
            assertEquals("352753090654339", controller.getPortValueLabel().getText());
            assertEquals(controller.getControlCenterTab(), controller.getCentralTabPane().getSelectionModel().getSelectedItem());
            assertTrue(controller.getProcedureListView().getItems().contains("AT+NUESTATS"));
        } finally {
            App.stopModem("/dev/ttyACM1");
        }
    }
}
