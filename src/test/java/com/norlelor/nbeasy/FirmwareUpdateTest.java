/*
 * Tests the Update tab on an extra R4 modem started on /dev/ttyUSB3, with update set to true in
 * the configuration only for the test. The first test builds an image file, sends it through the
 * file dialog and the Update button, and compares the bytes the modem stored with the image. It
 * then checks the reported versions and that Reload device leads back to Quick start. The second
 * passes a folder as the path and expects the error text with the program freed. Both reset the
 * flag and stop the modem in finally.
 */
package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Configuration;
import com.norlelor.nbeasy.view.Branding;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

import static com.norlelor.nbeasy.App.robot;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Firmware update of the R4 stand-in by XMODEM, with the Update tab shown by update=true.
 */
class FirmwareUpdateTest {

    @Test
    void fileArrivesIntactAndTheNewVersionIsShown() throws Exception {
        // A few kilobytes with a version line, ending in zero bytes inside the last block.
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // The modem reports the versions in this line after the update, and the assertions on the
        // update text area check for them.
        image.write("version=L0.0.00.00.05.09,A.02.05\n".getBytes(StandardCharsets.US_ASCII));
        byte[] body = new byte[3000];
        // The fixed seed makes the image the same on every run; with 33 bytes of version line,
        // 3000 random and 20 zero bytes it is 3053 bytes long.
        new Random(7).nextBytes(body);
        image.write(body);
        image.write(new byte[20]);
        Path file = Files.createTempDirectory("fw").resolve("firmware.bin");
        // The last 20 bytes are zero, so the comparison below shows that trailing zero bytes
        // survive the transfer.
        Files.write(file, image.toByteArray());

        String imei = "352753090777777";
        new Configuration(Branding.NORLELOR).write("update", "true");
        try {
            Controller controller = App.selectNewModem("/dev/ttyUSB3", "r4", imei);
            robot.clickOn("#tabUpdate");
            App.answerNextFileDialog(file);
            robot.clickOn("#buttonBrowse");
            // The path field filling shows that the browse dialog was answered before Update is
            // pressed.
            App.waitFor(20, () -> file.toString().equals(controller.getTextFieldPath().getText()));
            robot.clickOn("#buttonUpdate");
            // The flag turning true shows that the update has started; the final wait expects it
            // to turn false again.
            App.waitFor(10, () -> controller.isClosableWindows());
            App.waitFor(180, () -> controller.getUpdateTextArea().getText().contains("New modem version: L0.0.00.00.05.09"));
            assertTrue(controller.getUpdateTextArea().getText().contains("application version: A.02.05"));

            byte[] received = Files.readAllBytes(App.stubs("run/firmware-" + imei + ".bin"));
            // The received file can be longer than the image, as the transfer fills up its last
            // block, so only its first image.size() bytes are compared.
            assertArrayEquals(image.toByteArray(), Arrays.copyOf(received, image.size()));
            // Either the program is already freed or the button has become Reload device; pressing
            // it then must return to Quick start.
            App.waitFor(10, () -> !controller.isClosableWindows() || "Reload device".equals(controller.getButtonUpdate().getText()));
            robot.clickOn("#buttonUpdate");
            App.waitFor(30, () -> !controller.isClosableWindows()
                    && controller.getQuickStartTab() == controller.getCentralTabPane().getSelectionModel().getSelectedItem());
        } finally {
            new Configuration(Branding.NORLELOR).write("update", "false");
            App.stopModem("/dev/ttyUSB3");
        }
    }

    @Test
    void aFileThatCannotBeReadEndsTheUpdateAndFreesTheProgram() throws Exception {
        // A folder exists, but its bytes cannot be read for the transfer.
        Path folder = Files.createTempDirectory("fw");
        new Configuration(Branding.NORLELOR).write("update", "true");
        try {
            Controller controller = App.selectNewModem("/dev/ttyUSB3", "r4", "352753090777778");
            robot.clickOn("#tabUpdate");
            // The folder path is typed in directly, since the file dialog would not return a
            // folder.
            App.write(controller.getTextFieldPath(), folder.toString());
            robot.clickOn("#buttonUpdate");
            App.waitFor(60, () -> !controller.isClosableWindows()
                    && controller.getUpdateTextArea().getText().contains("The firmware could not be transferred."));
            // After a failed transfer the button must not offer Reload device.
            assertNotEquals("Reload device", controller.getButtonUpdate().getText());
        } finally {
            new Configuration(Branding.NORLELOR).write("update", "false");
            App.stopModem("/dev/ttyUSB3");
        }
    }
}
