/*
 * Checks that the EASY Attach set command reads EASY+Attach:<value> and ends with a newline, like
 * the other EASY commands.
 */
package com.norlelor.nbeasy.model.commands.easy;

import com.norlelor.nbeasy.model.commands.Easy_IF;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The text of the EASY interface's set commands.
 */
class SetCommandsRulesTest {

    @Test
    void setCommandsEndLikeTheOtherEasyCommands() {
        assertEquals("EASY+Attach:26202\n", Easy_IF.getSetCommands().attach("26202").getProcedure().toString());
    }
}
