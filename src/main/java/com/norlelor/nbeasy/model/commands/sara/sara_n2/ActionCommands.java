/*
 * Builds the two sara_n2 identification commands. Each appends I0 or I9 directly to the AT mode
 * name with no plus sign, and both are tagged DeviceMode.AT and use Timeout.DEFAULT.
 */
package com.norlelor.nbeasy.model.commands.sara.sara_n2;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

public class ActionCommands {

    public Command ati0(){
        return new Command(new Procedure(DeviceMode.AT, DeviceMode.AT.getName() + "I0"), Timeout.DEFAULT);
    }

    public Command ati9(){
        return new Command(new Procedure(DeviceMode.AT, DeviceMode.AT.getName() + "I9"), Timeout.DEFAULT);
    }



}
