/*
 * Wraps one raw cell info value string and renders it as text, as a number, with its unit, or as a
 * key=value pair, each shaped by the CellInfoType passed in.
 */
package com.norlelor.nbeasy.model.CellInfo;

public class CellInfo {
    private String value;

    public CellInfo(String value){
        this.value = value;
    }

    public String getString(){
        return value;
    }

    /**
     * Any text that is not a plain integer gives 0 instead of an error, e.g. "-85.2" or a null
     * value.
     */
    public Long getLong(){
        try{
            return Long.parseLong(value);
        }
        catch (NumberFormatException e){
            return 0L;
        }
    }

    public String getValueStringWithUnit(CellInfoType type){
        return value + type.getUnit();
    }

    public String getNorlelorKeyValuePair(CellInfoType type) {
        // A type with an empty key contributes nothing, so callers get an empty string rather than
        // "=value".
        if (type.getNorlelorKey().isEmpty()) {
            return "";
        }
        if (type.isNorlelorString()) {
            return type.getNorlelorKey() + "=\"" + value + "\"";
        } else {
            return type.getNorlelorKey() + "=" + value;
        }
    }
}
