/*
 * Maps the lowercased os.name property to "windows", "linux" or "mac" by substring, tested in that
 * order, and returns null otherwise.
 */
package com.norlelor.nbeasy.tools;

public class operatingSystem {

    public static String oSValidator(){

        String oSType = System.getProperty("os.name").toLowerCase();

        if(oSType.contains("windows")) return "windows";
        else if(oSType.contains("nux")) return "linux";
        else if(oSType.contains("mac")) return "mac";

        return null;
    }
}
