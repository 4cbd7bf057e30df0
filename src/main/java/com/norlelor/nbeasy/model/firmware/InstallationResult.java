/*
 * Lists the outcome values of a firmware installation, ending in DONE.
 */
package com.norlelor.nbeasy.model.firmware;

public enum InstallationResult {
    NO_VERSION,
    NO_DOWNLOAD,
    NO_TRIGGERS,
    TIME_OUT,
    NO_TRANSFER,
    NO_INSTALLATION,
    ERROR,
    DONE
}
