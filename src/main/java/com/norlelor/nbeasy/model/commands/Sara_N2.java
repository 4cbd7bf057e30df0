/*
 * Static entry point for the sara_n2 command builders. Each getter returns a fresh ActionCommands,
 * ReadCommands or SetCommands instance, none of which holds fields, so callers may keep or discard
 * them freely.
 */
package com.norlelor.nbeasy.model.commands;

import com.norlelor.nbeasy.model.commands.sara.sara_n2.ActionCommands;
import com.norlelor.nbeasy.model.commands.sara.sara_n2.ReadCommands;
import com.norlelor.nbeasy.model.commands.sara.sara_n2.SetCommands;

public class Sara_N2 {

    public static ActionCommands getActionCommands(){ return new ActionCommands(); }

    public static ReadCommands getReadCommands(){ return new ReadCommands(); }

    public static SetCommands getSetCommands(){return new SetCommands();}

}
