/*
 * Declares an enum with no constants, so it has no values.
 */
package com.norlelor.nbeasy.model.error;

public enum MessageError {
    ;
}
