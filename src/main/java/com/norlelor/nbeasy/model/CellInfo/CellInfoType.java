package com.norlelor.nbeasy.model.CellInfo;

import com.norlelor.nbeasy.model.DeviceMode;

/**
 * Columns: display name, EASY identifier, AT identifier, key, unit, AT-mode scale factor, and
 * whether the keyed value is quoted. Enum order matters, because matching loops stop at the first
 * hit.
 */
public enum CellInfoType {
    CELL_ID        ("Cell ID",             "CellId",           "Cell ID",          "c", "",        1, true),
    PCI            ("PCI",                 "PCI",              "PCI",              "p",  "",        1, true),
    EARFCN         ("EARFCN",              "EARFCN",           "EARFCN",           "e",  "",        1, false),
    /**
     * AT values arrive scaled by 10 and are integer-divided. For example -1055 becomes -105, since
     * division truncates toward zero.
     */
    RSSI           ("RSSI",                "RSSI",             "Total power",      "i", " dBm",   10, false),
    RSRP           ("RSRP",                "RSRP",             "Signal power",     "r", " dBm",   10, false),
    RSRQ           ("RSRQ",                "RSRQ",             "RSRQ",             "q",  " dB",   10, false),
    SNR            ("SNR",                 "SNR",              "SNR",              "n",  " dB",    1, false),
    ECL            ("ECL",                 "ECL",              "ECL",              "l",  "",       1, false),
    RX_TIME        ("RX Time",             "rxTime",           "RX time",          "x", " ms",    1, false),
    TX_TIME        ("TX Time",             "txTime",           "TX time",          "t", " ms",    1, false),
    /**
     * These two arrive unscaled in AT mode.
     */
    RRC_STATE      ("RRC State",           "rrcConnected",     "RRC State",        "o",   "",       1, false),
    SIGNAL_BARS    ("Signal Bars",         "SignalBars",       "Signal Bars",      "b", "",       1, false),
    TX_POWER       ("TX Power",            "txPower",          "TX power",         "tp",  " dBm",   10, false),
    TX_BYTES       ("TX Bytes",            "txBytes",          "Total TX bytes",   "ta", " byte",   1, false),
    RX_BYTES       ("RX Bytes",            "rxBytes",          "Total RX bytes",   "ra", " byte",   1, false),
    TX_BLOCKS      ("TX Blocks",           "txBlocks",         "Total TX blocks",  "tb",  "",       1, false),
    RX_BLOCKS      ("RX Blocks",           "rxBlocks",         "Total RX blocks",  "rb",  "",       1, false),
    RLC_UL_RATE    ("RLC UL Rate",         "rlcUlRate",        "RLC UL",           "ru", " b/s",    1, false),
    RLC_DL_RATE    ("RLC DL Rate",         "rlcDlRate",        "RLC DL",           "rd", " b/s",    1, false),
    MAC_UL_RATE    ("MAC UL Rate",         "macUlRate",        "MAC UL",           "mu", " b/s",    1, false),
    MAC_DL_RATE    ("MAC DL Rate",         "macDlRate",        "MAC DL",           "md", " b/s",    1, false),
    /**
     * Shares display name, key and unit with RSRP but has a distinct AT identifier, so both can
     * hold values at once.
     */
    RSRP_R4		   ("RSRP",                "RSRP_R4",          "RSRP",             "r", " dBm",   10, false),
    TAC		       ("TAC",                 "TAC",              "TAC",              "tc",  "",       1, false),
    RSSI_R4  	   ("RSSI",                "RSSI_R4",          "RSSI",             "i", " dBm",   10, false),
    MCC  	       ("MCC",                 "MCC",              "MCC",              "mc",  "",       1, false),
    MNC  	       ("MNC",                 "MNC",              "MNC",              "mn",  "",       1, false),
    GEO  	       ("Location",            "GEO",              "GEO",              "g",  "",       1, false),
    /**
     * Timer values are kept in seconds, and the table shows them as hh:mm:ss instead of using this
     * unit.
     */
    T3324          ("Assigned T3324",      "T3324",            "T3324",            "t4", " s.",   1, false),
    T3412          ("Assigned T3412",      "T3412",            "T3412",            "t2", " s.",   1 , false);

    private final String name;
    private final String identifierEasy; // cellinfo identifier easy mode
    private final String identifierAt;
    private final String norlelorKey;
    private final String unit;
    private final Integer atModeScaleFactor; // scale factor of values returned in AT mode
    private final boolean isNorlelorString;
    
    CellInfoType(String name, String identifierEasy, String identifierAt, String norlelorKey, String unit, Integer atModeScaleFactor, boolean isNorlelorString) {
       this.name = name;
       this.identifierEasy = identifierEasy;
       this.identifierAt = identifierAt;
       this.norlelorKey = norlelorKey;
       this.unit = unit;
       this.atModeScaleFactor = atModeScaleFactor;
       this.isNorlelorString = isNorlelorString;
    }
  
    public String getName() {
       return name;
    }

    public String getIdentifierEasy() {
        return identifierEasy;
    }
    
    public String getIdentifierAt() {
        return identifierAt;
    }

    public String getNorlelorKey() {
        return norlelorKey;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isNorlelorString() {
        return isNorlelorString;
    }

    /**
     * This function uses the following steps to convert the string from the AT modem
     * to the internal format used in the cell info map:
     * 1. If isNorlelorString, just return the passed string.
     * 2. Return null if the valueString is null.
     * 3. Try to parse a long from the value string. If this fails, return null.
     * 4. If the deviceMode is AT, divide the long value by the atScaleFactor (also passed to the ctor).
     * 5. Return the long as a string.
     *
     * @param valueString raw value string
     * @param deviceMode mode of the device the value came from
     * @return the converted value, or null if it could not be parsed
     */
    public String parseValueString(String valueString, DeviceMode deviceMode) {
        // String-typed values are returned as given, including null, and are never scaled.
        if (isNorlelorString) {
            return valueString;
        }
        Long result;
        if (valueString == null) {
            return null;
        }
        try {
            result = Long.parseLong(valueString);
            if (deviceMode == DeviceMode.AT) {
                // Integer division, so fractions are dropped, e.g. -1058 / 10 gives -105.
                result /= atModeScaleFactor;
            }
        }
        catch (NumberFormatException e) {
            return null;
        }
        return result.toString();
    }
}
