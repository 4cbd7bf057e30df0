/*
 * Detects the host operating system by testing whether the lowercased os.name property contains
 * each constant's name, in declaration order. UNKNOWN's empty name matches any value, so it serves
 * as the fallback and must stay last.
 */
package com.norlelor.nbeasy.tools.systems;

public enum OS {

    WINDOWS("windows"),
    /**
     * The substring nux matches os.name values such as Linux.
     */
    LINUX("nux"),
    MAC("mac"),
    UNKNOWN("");

    private final String name;

    OS(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static OS getOperatingSystem(){

        String oSType = System.getProperty("os.name").toLowerCase();
        for (OS os : values()) {
            if (oSType.contains(os.getName())) {
                return os;
            }
        }
        return UNKNOWN;
    }

    public boolean isWindows() {
        return this == WINDOWS;
    }

    public boolean isLinux() {
        return this == LINUX;
    }
}
