package com.norlelor.nbeasy.model;

/**
 * Chooses which command set (Sara_R4, Sara_N2 or Easy_IF) is sent to a device.
 */
public enum Syntax {
    SARA_R, // U-Blox SARA (any but N-Version)
    SARA_N, // N-Version SARA N
    EASY, // Easy Interface
}
