/*
 * Checks the model package's EASY parser on four cases. These are a help line after a leftover
 * line break, a procedure line with fewer values than declared, a help line whose count and names
 * disagree, and a device reply ending in Error.
 */
package com.norlelor.nbeasy.model;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The EASY-only parser: help and procedure lines, device info.
 */
class ParsingRulesTest {

    @Test
    void easyLinesAfterALeftoverLineAndWithFewerValuesThanDeclared() {
        Parsing parsing = new Parsing();
        assertTrue(parsing.parseProcedure("\nEASY-Help:TX,+,4,IpAddress,Port,DataLength,Data\n"));
        // Only two of the four declared values are sent, so Data must read as an empty string.
        assertTrue(parsing.parseProcedure("EASY+TX:127.0.0.1,9876\n"));
        assertEquals("", parsing.findMessage("+", "TX").getParameters().get("Data"));
    }

    @Test
    void helpLinesWithWrongNameCountRegisterNothing() {
        Parsing parsing = new Parsing();
        // Five names are declared but only two are listed, so the line is refused and nothing is
        // registered.
        assertFalse(parsing.parseProcedure("EASY-Help:Device,-,5,Identifier,Hardware\n"));
        assertNull(parsing.findMessage("-", "Device"));
    }

    @Test
    void deviceReplyWithoutSuccess() {
        // The Error line that follows the device line makes the result empty.
        assertEquals("", Parsing.parseDeviceInfo("EASY-Device:NB|DESK\nEASY#Device:Error\n", "EASY-Device:", DeviceMode.EASYIF));
    }
}
