package com.norlelor.nbeasy.tools;

public class Convert {

    /**
     * Each pair of hex digits becomes one character, e.g. "323034" gives "204".
     */
    public static String hexToString(String hex) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return text.toString();
    }

    /**
     * Two upper-case hex digits per byte.
     */
    public static String getHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The rssi of AT+CSQ (0..31) in dBm (3GPP TS 27.007): 0 is -113 dBm, each step 2 dB.
     */
    public static int rssiTodBm(int rssi) {
        return -113 + 2 * rssi;
    }

    /**
     * Bars 0..5 from RSRP (dBm) and SNR (tenths of a dB, as NUESTATS gives it); the weaker of the
     * two decides. The SNR only counts while the RRC connection is up (state 1), since the modem
     * measures it then.
     */
    public static int signalBars(int rsrp, int snr, int rrcState) {
        int bars = rsrp >= -85 ? 5 : rsrp >= -95 ? 4 : rsrp >= -105 ? 3 : rsrp >= -115 ? 2 : rsrp >= -125 ? 1 : 0;
        if (rrcState == 1) {
            int snrBars = snr >= 130 ? 5 : snr >= 100 ? 4 : snr >= 50 ? 3 : snr >= 0 ? 2 : snr >= -50 ? 1 : 0;
            bars = Math.min(bars, snrBars);
        }
        return bars;
    }

    /**
     * A GPRS Timer 3 (3GPP TS 24.008) as 8 bits, e.g. "00100001" (1 h units, value 1) gives 3600.
     * Deactivated timers and unreadable input give 0.
     */
    public static long t3412ToSeconds(String timer) {
        long[] units = {600, 3600, 36000, 2, 30, 60, 1152000, 0};
        return timerToSeconds(timer, units);
    }

    /**
     * A GPRS Timer 2 (3GPP TS 24.008) as 8 bits, e.g. "00000101" (2 s units) gives 10. Units not
     * named by the standard count as minutes; deactivated timers and unreadable input give 0.
     */
    public static long t3324ToSeconds(String timer) {
        long[] units = {2, 60, 360, 60, 60, 60, 60, 0};
        return timerToSeconds(timer, units);
    }

    private static long timerToSeconds(String timer, long[] units) {
        if (timer == null || !timer.matches("[01]{8}")) {
            return 0;
        }
        return units[Integer.parseInt(timer.substring(0, 3), 2)] * Integer.parseInt(timer.substring(3), 2);
    }
}
