/*
 * Builds sara_r4 commands without arguments, all tagged DeviceMode.AT. Most go through
 * createActionCommand and read: AT name, plus sign, Description name. ate0, ati9 and at instead
 * append their text directly, with no plus sign. Timeouts are DEFAULT except clac, which uses
 * ONE_SECOND, and at, which uses FAST.
 */
package com.norlelor.nbeasy.model.commands.sara.sara_r4;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

public class ActionCommands {

    public Command clac(){
        return createActionCommand(Description.CLAC, Timeout.ONE_SECOND);
    }

    public Command cgsn(){
        return createActionCommand(Description.CGSN, Timeout.DEFAULT);
    }

    public Command cimi(){
        return createActionCommand(Description.CIMI, Timeout.DEFAULT);
    }

    public Command csq(){
        return createActionCommand(Description.CSQ, Timeout.DEFAULT);
    }

    public Command ufwinstall() {
        return createActionCommand(Description.UFWINSTALL, Timeout.DEFAULT);
    }

    public Command cgmm() {return createActionCommand(Description.CGMM, Timeout.DEFAULT);}

    /**
     * Appends E0 straight to the AT name, bypassing Description, which has no entry for it.
     */
    public Command ate0(){return new Command(new Procedure(DeviceMode.AT, DeviceMode.AT.getName() + "E0"), Timeout.DEFAULT);}

    public Command ati9(){return new Command(new Procedure(DeviceMode.AT, DeviceMode.AT.getName() + "I9"), Timeout.DEFAULT);}

    /**
     * Sends the bare AT mode name with nothing appended.
     */
    public Command at(){return new Command(new Procedure(DeviceMode.AT,DeviceMode.AT.getName()),Timeout.FAST);}


    /**
     * Unlike the sara_n2 and easy helpers, this is an instance method, but it reads no fields.
     */
    private Command createActionCommand(Description command, Timeout timeout){
        return new Command(new Procedure(DeviceMode.AT, DeviceMode.AT.getName() + "+" + command.getName()), timeout);
    }

}
