/*
 * Builds easy-mode commands without arguments. Each command's text is the EASYIF mode name, a plus
 * sign and the Description name, wrapped in a Procedure tagged DeviceMode.EASYIF. Every command
 * uses Timeout.DEFAULT except device, which uses Timeout.FAST.
 */
package com.norlelor.nbeasy.model.commands.easy;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

public class ActionCommands {


    public Command detach() {
        return createActionCommand(Description.Detach, Timeout.DEFAULT);
    }

    public Command cellInfo() {
        return createActionCommand(Description.CellInfo, Timeout.DEFAULT);
    }

    public Command modemStatus() {
        return createActionCommand(Description.ModemStatus, Timeout.DEFAULT);
    }

    public Command abort() {
        return createActionCommand(Description.Abort, Timeout.DEFAULT);
    }

    public Command device() { return createActionCommand(Description.Device, Timeout.FAST);}

    public Command mode() { return createActionCommand(Description.Mode, Timeout.DEFAULT);}

    public Command help() { return createActionCommand(Description.Help, Timeout.DEFAULT);}



    /**
     * Shared by every public method in this class. Description.Attach and Description.TX are not
     * used here, because those commands take arguments and are built by SetCommands.
     */
    private static Command createActionCommand(Description command, Timeout timeout){
        return new Command(new Procedure(DeviceMode.EASYIF,DeviceMode.EASYIF.getName()+ "+" + command.getName()), timeout);
    }

}
