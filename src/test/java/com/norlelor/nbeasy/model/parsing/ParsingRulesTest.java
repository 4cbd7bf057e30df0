/*
 * Checks the parsing package's parser with EASY syntax. The cases are help lines after a leftover
 * line break, procedure lines with fewer values than declared, help lines whose count and names
 * disagree, an AT+CGACT reply framed in CR LF, and device info ending in Error.
 */
package com.norlelor.nbeasy.model.parsing;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.response.MessageType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The parser of the lines the reader hands on: EASY help and procedure lines, AT replies and
 * device info.
 */
class ParsingRulesTest {

    @Test
    void easyLinesAfterALeftoverLineAndWithFewerValuesThanDeclared() {
        Parsing parsing = new Parsing();
        // The leading newline stands for a leftover line; the help line after it still registers
        // TX with four parameter names.
        assertTrue(parsing.parseProcedure("\nEASY-Help:TX,+,4,IpAddress,Port,DataLength,Data\n", Syntax.EASY));
        assertTrue(parsing.parseProcedure("EASY+TX:127.0.0.1,9876\n", Syntax.EASY));
        // The "+" of the help line is looked up as MessageType.REQUEST, and the "-" in the next
        // test as RESPONSE; Data is empty because only two of its four values came.
        assertEquals("", parsing.findMessage(MessageType.REQUEST, "TX").getParameters().get("Data"));
    }

    @Test
    void helpLinesWithWrongNameCountRegisterNothing() {
        Parsing parsing = new Parsing();
        // Five names are declared but only two are listed, so nothing is registered.
        assertFalse(parsing.parseProcedure("EASY-Help:Device,-,5,Identifier,Hardware\n", Syntax.EASY));
        assertNull(parsing.findMessage(MessageType.RESPONSE, "Device"));
    }

    @Test
    void repliesWithCrLfAndWithoutSuccess() {
        // The CR LF around each line must not hide +CGACT: 1,1, context 1 active, which reads as
        // ATTACHED.
        assertEquals(ModemStatus.ATTACHED, Parsing.parseAtCgact("\r\n+CGACT: 1,1\r\nOK\r\n"));
        assertEquals("", Parsing.parseDeviceInfo("EASY-Device:NB|DESK\nEASY#Device:Error\n", "EASY-Device:", DeviceMode.EASYIF));
    }
}
