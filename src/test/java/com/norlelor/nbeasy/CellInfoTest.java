package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.TableCellInfo;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.norlelor.nbeasy.DeviceTest.DESK;
import static com.norlelor.nbeasy.DeviceTest.N2;
import static com.norlelor.nbeasy.DeviceTest.R4;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Cell info from each family's stand-in, with the values the program derives.
 */
class CellInfoTest {

    static Map<String, String> rows(Controller controller) {
        // When a parameter name repeats, the merge function keeps the later row's value.
        return controller.getTableCellInfo().stream().collect(Collectors.toMap(TableCellInfo::getParam, TableCellInfo::getValue, (a, b) -> b));
    }

    @Test
    void cellInfoButtonFillsTheTablesAndTheCellTowerLabels() throws Exception {
        for (String imei : List.of(R4, N2, DESK)) {
            Controller controller = App.select(imei);
            App.attach(controller);
            // The table is cleared on the FX thread, so the wait below cannot be satisfied by rows
            // from an earlier device.
            App.fx(() -> controller.getTableCellInfo().clear());
            App.robot.clickOn("#cellInfoButton");
            App.waitFor(30, () -> rows(controller).containsKey("Assigned T3324"));
            Map<String, String> rows = rows(controller);
            assertEquals("262", rows.get("MCC"), imei);
            assertEquals("02", rows.get("MNC"), imei);
            assertEquals("1A2B", rows.get("TAC"), imei);
            // A T3412 of 86400 seconds formats as "24:00:00", and a T3324 of 60 seconds as
            // "00:01:00".
            assertEquals("24:00:00", rows.get("Assigned T3412"), imei);
            assertEquals("00:01:00", rows.get("Assigned T3324"), imei);
            assertTrue(rows.get("RSRP").matches("-\\d{2,3}(\\.\\d+)? dBm"), rows.get("RSRP"));
            // Both tables show the same item list.
            assertEquals(controller.getTableCellInfo(), controller.getCellInfoTableAutoTX().getItems());
            App.waitFor(5, () -> "262".equals(controller.getLabelMcc().getText()) && "1A2B".equals(controller.getLabelLac().getText()));
            if (imei.equals(R4)) {
                Matcher csq = Pattern.compile("\\+CSQ: (\\d+),").matcher(Files.readString(App.stubs("run/modem-ttyUSB0.log")));
                // The last +CSQ match is the latest reply. rssi stays 0 if the log holds none.
                int rssi = 0;
                while (csq.find()) {
                    rssi = Integer.parseInt(csq.group(1));
                }
                // Same formula as Convert.rssiTodBm, e.g. rssi 20 gives -73 dBm.
                assertEquals((-113 + 2 * rssi) + " dBm", rows.get("RSSI"));
                assertEquals("0A1B2C3D", controller.getLabelCid().getText());
            } else if (imei.equals(N2)) {
                // The N2 shows the cell id in decimal: 0x0A1B2C3D is 169552957.
                assertEquals("169552957", rows.get("Cell ID"));
                assertTrue(rows.get("Signal Bars").matches("[0-5]"), rows.get("Signal Bars"));
            }
        }
    }
}
