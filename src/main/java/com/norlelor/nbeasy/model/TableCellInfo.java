/*
 * Holds one parameter and value pair as two mutable strings, with a getter and setter for each
 * field.
 */
package com.norlelor.nbeasy.model;

public class TableCellInfo {
    private String Param;
    private String Value;

    public TableCellInfo(String param, String value) {
        this.Param = param;
        this.Value = value;
    }
    public void setParam(String param) { this.Param = param; }
    public void setValue(String value) { this.Value = value; }

    public String getParam() { return Param; }
    public String getValue() { return Value; }
}
