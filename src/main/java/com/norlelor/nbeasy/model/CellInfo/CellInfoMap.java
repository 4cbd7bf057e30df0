package com.norlelor.nbeasy.model.CellInfo;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Message;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * The map keeps insertion order, so rows appear in the order types were first added. Putting an
 * existing type again keeps its old position.
 */
public class CellInfoMap extends LinkedHashMap<CellInfoType, CellInfo> {

    /**
     * Matches only on the AT identifier, exactly, and the first match wins. Unknown parameters are
     * silently ignored, and the value is stored unscaled.
     */
    public void addToCellInfoMap(String parameter, String value){
        for (CellInfoType type : CellInfoType.values()){
            //Finds and adds the CellInfo corresponding to the parameter that is a key of the message parameters.
            if (type.getIdentifierAt().equals(parameter)){
                put(type, new CellInfo(value));
                break;
            }
        }
    }

    /**
     * Expects comma fields where field 1 contains the AT identifier and field 2 holds the value.
     * For example "X,Signal power,-1050" stores RSRP as "-105".
     */
    public void addCellInfoByAtModeString(String atModeString) {
        atModeString = atModeString.replace("\n", ""); // remove linebreaks to avoid problems
        String[] stringParts = atModeString.split(",");
        if (stringParts.length < 3) {
            return; // not enough data contained in string to parse
        }
        for (CellInfoType type : CellInfoType.values()) {
            // Matching uses contains, so enum order decides the winner when a field contains
            // several identifiers.
            if (stringParts[1].contains(type.getIdentifierAt())) {
                String value = type.parseValueString(stringParts[2], DeviceMode.AT);
                if (value != null) { // parsing may return null, then skip
                    put(type, new CellInfo(value));
                }
                break;
            }
        }
    }

    /**
     * Column names in the help string (after three leading fields) line up by index with the
     * values after the first ':' of the cell info string.
     */
    public void addCellInfosByEasyModeString(String easyHelpString, String easyCellInfoString) {
        // get the portion of the AT response containing relevant information
        String[] stringPartsHelp = easyHelpString.split(",");
        if (stringPartsHelp.length < 4 || !stringPartsHelp[0].contains("CellInfo")) {
            return;
        }

        // Drop the three leading fields so help index idx addresses the same column as value index
        // idx.
        stringPartsHelp = Arrays.copyOfRange(stringPartsHelp, 3, stringPartsHelp.length);

        // get the part of the actual CELLINFO return with relevant information
        int cellInfoStartIdx = easyCellInfoString.indexOf(':') + 1;
        // indexOf gives -1 when there is no ':', so the start index is 0 and nothing is parsed.
        if (cellInfoStartIdx <= 0) {
            return;
        }

        String[] stringPartsCellInfo = easyCellInfoString.substring(cellInfoStartIdx).split(",");

        for (int idx = 0; idx < stringPartsHelp.length; idx++) {
            for (CellInfoType type : CellInfoType.values()) {
                if (stringPartsHelp[idx].contains(type.getIdentifierEasy())) {
                    // remove cell info if no value has been returned (split drops trailing empty values)
                    if (idx >= stringPartsCellInfo.length || stringPartsCellInfo[idx].isEmpty()) {
                        this.remove(type);
                    }
                    else {
                        String value = type.parseValueString(stringPartsCellInfo[idx], DeviceMode.EASYIF);
                        if (value != null) { // parsing may return null, then skip
                            put(type, new CellInfo(value));
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Keys "0", "1", ... hold identifier names, and each name is itself the key of the value.
     * Values are stored as received, with no scaling. A missing key compares as null and is
     * skipped.
     */
    public void addCellInfosByEasyModeString(Message message) {
        String currentIdentifier;
        if (message!= null){
            for (int i = 0; i < message.getNumberOfParameters() * 2; i++) {
                for (CellInfoType type : CellInfoType.values()) {
                    currentIdentifier = String.valueOf(i);
                    if (type.getIdentifierEasy().equals(message.getParameters().get(currentIdentifier))) {
                        put(type, new CellInfo(message.getParameters().get(message.getParameters().get(currentIdentifier))));
                    }
                }
            }
        }
    }
}
