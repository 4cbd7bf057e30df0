/*
 * Static entry point that hands out a new easy-mode ActionCommands or SetCommands builder on each
 * call. Neither builder holds any fields.
 */
package com.norlelor.nbeasy.model.commands;

import com.norlelor.nbeasy.model.commands.easy.ActionCommands;
import com.norlelor.nbeasy.model.commands.easy.SetCommands;

public class Easy_IF {

    public static ActionCommands getActionCommands() { return new ActionCommands(); }
    public static SetCommands getSetCommands() { return new SetCommands(); }

}
