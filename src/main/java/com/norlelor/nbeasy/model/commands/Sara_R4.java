/*
 * Static entry point for the sara_r4 builders, covering action, read, set and test commands. Every
 * call creates a new builder. The builders hold no fields, so reusing one instance or asking again
 * yields the same Command text.
 */
package com.norlelor.nbeasy.model.commands;

import com.norlelor.nbeasy.model.commands.sara.sara_r4.ActionCommands;
import com.norlelor.nbeasy.model.commands.sara.sara_r4.ReadCommands;
import com.norlelor.nbeasy.model.commands.sara.sara_r4.SetCommands;
import com.norlelor.nbeasy.model.commands.sara.sara_r4.TestCommands;

public class Sara_R4 {

    public static ActionCommands getActionCommands(){ return new ActionCommands(); }

    public static ReadCommands getReadCommands(){ return new ReadCommands(); }

    public static SetCommands getSetCommands(){ return new SetCommands(); }

    public static TestCommands getTestCommands() { return new TestCommands(); }

}
