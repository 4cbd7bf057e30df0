/*
 * Checks the attach toggle and text transmission for the R4, N2 and DESK devices in turn, each
 * picked through App.select. status reads the modem status label that every wait polls. The
 * transmit test finds its message in the cloud log by counting entries before the press, and
 * requires a 204 answer and no dialog. The timeout test kills the cloud process by its pid file
 * and restarts the stubs in a finally block, so later tests get a cloud again.
 */
package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;

import java.nio.file.Files;
import java.util.List;

import javafx.scene.control.DialogPane;

import org.junit.jupiter.api.Test;

import static com.norlelor.nbeasy.App.robot;
import static com.norlelor.nbeasy.DeviceTest.DESK;
import static com.norlelor.nbeasy.DeviceTest.N2;
import static com.norlelor.nbeasy.DeviceTest.R4;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Attach, detach and transmit to the cloud stand-in, for each device family.
 */
class CloudTest {

    /**
     * Read on each poll, so the lambdas passed to App.waitFor see the label's current text.
     */
    static String status(Controller controller) {
        return controller.getModemStatusValueLabel().getText();
    }

    @Test
    void toggleAttachesDetachesAndAbortsWhileAttaching() throws Exception {
        // The same steps run once per IMEI, and the IMEI is passed to the final assertion as its
        // message, so a failure names the device.
        for (String imei : List.of(R4, N2, DESK)) {
            Controller controller = App.select(imei);
            App.attach(controller);
            assertTrue(controller.getTransmitTextField().isVisible());
            App.detach(controller);

            // A second press while the status is still Attaching must abort the attach.
            robot.clickOn("#attachToggleButton");
            App.waitFor(10, () -> "Attaching".equals(status(controller)));
            Thread.sleep(1000); // while the modem searches for the network
            robot.clickOn("#attachToggleButton");
            App.waitFor(30, () -> "Detached".equals(status(controller)));
            // After the abort the status is checked again after a pause, so an attach that
            // finishes late and flips it back to Attached fails the test.
            Thread.sleep(5000);
            assertEquals("Detached", status(controller), imei);
        }
    }

    @Test
    void transmitSendsTheTextWithoutQuotesToTheCloud() throws Exception {
        for (String imei : List.of(R4, N2, DESK)) {
            Controller controller = App.select(imei);
            App.attach(controller);
            // Counting first lets get(before) read the message this press adds, not one from an
            // earlier test.
            int before = App.cloudReceived(imei).size();
            // substring(10) keeps the last five digits of the IMEI, for example 23456 for R4, so
            // each device sends a different text; the quotes around cloud must be gone in the
            // received s value.
            App.write("#transmitTextField", "Grüße \"cloud\" " + imei.substring(10));
            robot.clickOn("#transmitButton");
            App.waitFor(60, () -> App.cloudReceived(imei).size() > before);
            String received = App.cloudReceived(imei).get(before);
            // The cloud stand-in logs the bytes beyond ASCII as \xNN: "Grüße" goes in UTF-8 through
            // the AT modems' hex and one byte a character through the EASY board.
            assertTrue(received.matches(".*" + imei + "\\?b=\\[s=\"Gr(\\\\xC3\\\\xBC\\\\xC3\\\\x9F|\\\\xFC\\\\xDF)e cloud "
                    + imei.substring(10) + "\",ti=\".*"), received);
            assertTrue(received.contains(" answer=204 "), received);
            // Waiting for Attached and an enabled button before the next device starts keeps the
            // loop from pressing a control that is still busy.
            App.waitFor(30, () -> "Attached".equals(status(controller)) && !controller.getTransmitButton().isDisabled());
            assertTrue(robot.lookup(".dialog-pane").queryAll().isEmpty());
        }
    }

    @Test
    void transmitWithoutCloudAnswerShowsTheTimeout() throws Exception {
        Controller controller = App.select(R4);
        App.attach(controller);
        // The pid file gives the running cloud process, which is killed so the transmission gets
        // no answer and the program must report 408.
        String cloud = Files.readString(App.stubs("run/cloud.pid")).trim();
        new ProcessBuilder("kill", cloud).start().waitFor();
        try {
            App.write("#transmitTextField", "nobody listens");
            robot.clickOn("#transmitButton");
            DialogPane dialog = App.dialog(120);
            assertEquals("Cloud response: 408 Request Timeout", dialog.getContentText());
            App.closeDialog();
        } finally {
            // Running start.sh again in finally brings the cloud back for later tests, also when
            // an assertion above fails.
            App.stubScript("start.sh");
        }
    }
}
