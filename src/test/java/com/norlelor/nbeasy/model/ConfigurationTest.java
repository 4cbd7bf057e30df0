/*
 * Checks that values, the language and stored commands written through one Configuration are read
 * back by a new instance, so they are kept outside the object. It also checks that a key never
 * written reads as null and that removing one command leaves the others.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.view.Branding;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigurationTest {

    @Test
    void valuesAndCommandsLastAcrossInstances() {
        // Each step builds a fresh Configuration, so no value can come back from the same object.
        new Configuration(Branding.NORLELOR).write("roundTrip", "26209");
        new Configuration(Branding.NORLELOR).setLanguage(Language.DE);
        assertEquals("26209", new Configuration(Branding.NORLELOR).read("roundTrip"));
        assertEquals(Language.DE, new Configuration(Branding.NORLELOR).getLanguage());
        assertNull(new Configuration(Branding.NORLELOR).read("never written"));

        new Configuration(Branding.NORLELOR).writeCommandsProperties("commands_0", "AT+CGMI");
        new Configuration(Branding.NORLELOR).writeCommandsProperties("commands_1", "AT+CGMR");
        new Configuration(Branding.NORLELOR).removeCommandsProperties("commands_1");
        assertTrue(new Configuration(Branding.NORLELOR).readCommandsProperties().containsValue("AT+CGMI"));
        assertFalse(new Configuration(Branding.NORLELOR).readCommandsProperties().containsValue("AT+CGMR"));
        // English is restored because the language outlasts the test and would change later runs.
        new Configuration(Branding.NORLELOR).setLanguage(Language.EN);
    }
}
