/*
 * Checks the conversions behind the cell-info rows: RSSI to dBm and signal bars, the 8-bit PSM
 * timers to seconds and hh:mm:ss, stripping leading zeros from signal values, numeric fields of an
 * AT-mode line, and hex text back to characters.
 */
package com.norlelor.nbeasy.model.CellInfo;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.tools.Convert;
import com.norlelor.nbeasy.tools.Time;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The conversions behind the cell-info rows: signal, timers, leading zeros.
 */
class CellInfoRulesTest {

    @Test
    void signalValuesInDbmAndBars() {
        // Both points fit -113 + 2 × n: 0 gives -113, and 18 gives -113 + 36 = -77.
        assertEquals(-113, Convert.rssiTodBm(0));
        assertEquals(-77, Convert.rssiTodBm(18));
        // With the third argument 1, the same -80 gives 5 or 1 bar depending on the second
        // argument; with the third argument 0 it gives 5.
        assertEquals(5, Convert.signalBars(-80, 150, 1));
        assertEquals(1, Convert.signalBars(-80, -20, 1));
        assertEquals(5, Convert.signalBars(-80, -20, 0));
        assertEquals(0, Convert.signalBars(-130, 150, 1));
    }

    @Test
    void psmTimersInSecondsAndAsHhMmSs() {
        // The top three bits pick the unit and the low five the count. So 001 (one hour) × 24
        // gives 86400, and 010 (ten hours) × 3 gives 108000. 111 means deactivated and gives 0, as
        // does a string shorter than 8 bits.
        assertEquals(86400, Convert.t3412ToSeconds("00111000"));
        assertEquals(108000, Convert.t3412ToSeconds("01000011"));
        assertEquals(0, Convert.t3412ToSeconds("11100000"));
        assertEquals(0, Convert.t3412ToSeconds("0011"));
        // Timer 2 units: 001 is one minute, 000 is two seconds (5 × 2 = 10), 010 is six minutes (2
        // × 360 = 720), and 111 is deactivated.
        assertEquals(60, Convert.t3324ToSeconds("00100001"));
        assertEquals(10, Convert.t3324ToSeconds("00000101"));
        assertEquals(720, Convert.t3324ToSeconds("01000010"));
        assertEquals(0, Convert.t3324ToSeconds("11111111"));
        // Hours do not wrap at 24: unit 110 is 320 hours, and 320 × 31 gives 9920:00:00.
        assertEquals("24:00:00", Time.timeSecondToHhMmSs(86400));
        assertEquals("9920:00:00", Time.timeSecondToHhMmSs((int) Convert.t3412ToSeconds("11011111")));
    }

    @Test
    void leadingZerosOfRsrpAndRsrqGoAndOtherDigitsStay() {
        // Zeros after the minus sign go only up to the digit before the point, so -000.50 keeps
        // one zero; unsigned digits stay as they are.
        assertEquals("-85.20", CellInfoMapUpdate.removeLeadingZeros("-085.20"));
        assertEquals("-10.80", CellInfoMapUpdate.removeLeadingZeros("-010.80"));
        assertEquals("-100.50", CellInfoMapUpdate.removeLeadingZeros("-100.50"));
        assertEquals("-0.50", CellInfoMapUpdate.removeLeadingZeros("-000.50"));
        assertEquals("26202", CellInfoMapUpdate.removeLeadingZeros("26202"));
    }

    @Test
    void numericRrcStateAndSignalBarsFromAnAtModem() {
        CellInfoMap map = new CellInfoMap();
        map.addCellInfoByAtModeString("\"RADIO\",\"RRC State\",1");
        map.addCellInfoByAtModeString("\"RADIO\",\"Signal Bars\",3");
        assertEquals("1", map.get(CellInfoType.RRC_STATE).getString());
        assertEquals("3", map.get(CellInfoType.SIGNAL_BARS).getString());
    }

    @Test
    void cloudStatusFromHex() {
        // 32, 30 and 34 are the ASCII codes of 2, 0 and 4; the next line checks that getHex and
        // hexStringToByteArray undo each other.
        assertEquals("204", Convert.hexToString("323034"));
        assertEquals("AT+CSIM", new String(Convert.hexStringToByteArray(Convert.getHex("AT+CSIM".getBytes()))));
    }
}
