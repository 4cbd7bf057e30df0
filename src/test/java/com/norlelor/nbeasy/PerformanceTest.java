/*
 * Measures through the N2 modem on the Performance tab, with the program restarted under another
 * branding and back as Norlelor in finally. After a repeated transmission it computes the expected
 * NB-IoT data rate from the modem log and compares it with the tab. It also checks the battery and
 * energy texts and the bar widths. Then it closes the socket from the console, so the next
 * measurement fails and shows an error.
 */
package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;

import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.shape.Rectangle;

import org.junit.jupiter.api.Test;

import static com.norlelor.nbeasy.App.robot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Performance tab (Vodafone and dev brandings), measured through the N2 stand-in.
 */
class PerformanceTest {

    @Test
    void measurementShowsValuesFromTheModemAndBars() throws Exception {
        // restartAs returns the controller of the new window, which is the one used below.
        Controller controller = App.restartAs("Vodafone");
        try {
            App.select(DeviceTest.N2);
            App.attach(controller);
            robot.clickOn("#performanceTab");
            // The log length before the measurement limits the readings to those of this run.
            int before = Files.readString(App.stubs("run/modem-ttyUSB1.log")).length();
            robot.clickOn("#repeatTransmission");
            // Waiting for a value such as 1.23 s and an enabled button means the measurement has
            // ended.
            App.waitFor(120, () -> controller.getUploadToCloudValue().getText().matches("\\d*\\.\\d\\d s")
                    && !controller.getRepeatTransmission().isDisabled());

            // The NB-IoT data rate from the first and last reading of the measurement.
            String log = Files.readString(App.stubs("run/modem-ttyUSB1.log")).substring(before);
            List<long[]> readings = new ArrayList<>();
            // Each match pairs a TX time with the Total TX bytes reported after it.
            Matcher reading = Pattern.compile("\"TX time\",(\\d+).*?\"Total TX bytes\",(\\d+)").matcher(log);
            while (reading.find()) {
                readings.add(new long[] {Long.parseLong(reading.group(1)), Long.parseLong(reading.group(2))});
            }
            long[] first = readings.get(0);
            long[] last = readings.get(readings.size() - 1);
            // Bytes grown times eight over milliseconds passed, times 1000, gives bits per second:
            // 400 more bytes in 2000 ms give 1600 bps, shown as 1.60 Kbps.
            double bps = (last[1] - first[1]) * 8.0 / (last[0] - first[0]) * 1000;
            // Values up to 1000 stay in bps, such as 600.00 bps; the format has no required
            // integer digit.
            String expected = bps > 1000 ? new DecimalFormat("#.00").format(bps / 1000) + " Kbps" : new DecimalFormat("#.00").format(bps) + " bps";
            assertEquals(expected, controller.getDatarateNBIoTValue().getText());

            assertTrue(controller.getBatteryWeekLabel().getText().matches("[\\d.]+ (years|days|hours)"), controller.getBatteryWeekLabel().getText());
            assertTrue(controller.getEnergyConsumptionNbIoTValue().getText().endsWith(" %"));
            for (Rectangle bar : List.of(controller.getBatteryWeekRectangle(), controller.getEnergyLTERectangle(), controller.getDatarateUMTSRectangle())) {
                // Each bar must be drawn and no wider than 500.
                assertTrue(bar.getWidth() > 0 && bar.getWidth() <= 500, String.valueOf(bar.getWidth()));
            }

            // With its socket closed from the console the modem refuses to send: an error shows,
            // and the measuring countdown stops and leaves the notification field.
            robot.clickOn("#controlCenterTab");
            // The socket id comes from the active device, so the console closes the socket the
            // measurement uses.
            ControlCenterTest.send(controller, "AT+NSOCL=" + controller.getActiveDevice().getSocketId());
            robot.clickOn("#performanceTab").clickOn("#repeatTransmission");
            // The dialog that reports the refused send is closed before the button is checked
            // again.
            App.closeDialog();
            App.waitFor(10, () -> !controller.getRepeatTransmission().isDisabled());
            // The pause lets a countdown that kept running write to the notification field, which
            // must stay empty.
            Thread.sleep(2000);
            assertEquals("", controller.getNotificationTextField().getText());
            App.detach(controller);
        } finally {
            App.restartAs("Norlelor");
        }
    }
}
