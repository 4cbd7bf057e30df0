/*
 * Builds two cell readings and checks what Performance derives from their differences: the NB-IoT
 * data rate, four battery lifetimes and the NB-IoT and GSM power consumption. A second reading
 * without TX power leaves the measurement uninitialised.
 */
package com.norlelor.nbeasy.model.Performance;

import com.norlelor.nbeasy.model.CellInfo.CellInfoMap;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * What the Performance bars rest on: the differences of two cell readings.
 */
class PerformanceRulesTest {

    /**
     * TX power may be null so that an incomplete reading can be built; the key is then left out of
     * the map.
     */
    static CellInfoMap reading(String txTime, String rxTime, String txBytes, String txPower) {
        CellInfoMap map = new CellInfoMap();
        map.addToCellInfoMap("TX time", txTime);
        map.addToCellInfoMap("RX time", rxTime);
        map.addToCellInfoMap("Total TX bytes", txBytes);
        if (txPower != null) {
            map.addToCellInfoMap("TX power", txPower);
        }
        return map;
    }

    @Test
    void rateAndLifetimeComeFromTheDifferenceOfTheReadings() {
        Performance performance = new Performance(reading("1000", "5000", "300", "10"), reading("1040", "5400", "368", "14"));
        assertTrue(performance.isInitialized());
        // 368 - 300 = 68 bytes in 1040 - 1000 = 40 time units read as milliseconds: 68 × 8 / 0.040
        // s = 13600 bit/s.
        assertEquals(68 * 8 / 0.040, performance.getDatarateNbIoT(), 1e-6);

        double[] lifetime = performance.getBatteryLifetimeNbIoT().getAsArray();
        // The four lifetimes must rise strictly from first to last.
        assertTrue(lifetime[0] < lifetime[1] && lifetime[1] < lifetime[2] && lifetime[2] < lifetime[3]);
        double minute = performance.getPowerConsumptionNbIot().getResultPerMinute();
        // The first lifetime is 6480 divided by the per-minute consumption scaled to a year of 60
        // × 24 × 365 = 525600 minutes.
        assertEquals(6480.0 / (minute * 60 * 24 * 365), lifetime[0], 1e-9);
        assertTrue(performance.getPowerConsumptionGSM().getResultPerWeek() > performance.getPowerConsumptionNbIot().getResultPerWeek());
    }

    @Test
    void aMissingReadingLeavesTheMeasurementEmpty() {
        // A missing TX power alone keeps the measurement empty: there is no lifetime and the data
        // rate is 0.
        Performance performance = new Performance(reading("1000", "5000", "300", "10"), reading("1040", "5400", "368", null));
        assertFalse(performance.isInitialized());
        assertNull(performance.getBatteryLifetimeNbIoT());
        assertEquals(0, performance.getDatarateNbIoT());
    }
}
