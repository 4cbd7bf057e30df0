/*
 * Builds sara_r4 query commands, each made of the AT mode name, a plus sign, a Description name
 * and a question mark. All are tagged DeviceMode.AT and share Timeout.DEFAULT. No method takes
 * arguments, so each command's text is fixed.
 */
package com.norlelor.nbeasy.model.commands.sara.sara_r4;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

public class ReadCommands {

    public Command cind(){
        return createReadCommand(Description.CIND);
    }

    public Command cops() {
        return createReadCommand(Description.COPS);
    }

    public Command ucged(){
        return createReadCommand(Description.UCGED);
    }

    public Command ucpsms(){
        return createReadCommand(Description.UCPSMS);
    }

    public Command cereg(){
        return createReadCommand(Description.CEREG);
    }

    public Command umnoprof(){
        return createReadCommand(Description.UMNOPROF);
    }

    public Command cpsms(){
        return createReadCommand(Description.CPSMS);
    }

    public Command cpin() {
        return createReadCommand(Description.CPIN);
    }

    /**
     * For example, Description.CPIN yields the AT name followed by +CPIN?. Changing the timeout
     * here changes it for every read command in this class at once.
     */
    private Command createReadCommand(Description command){
        return new Command(new Procedure(DeviceMode.AT, DeviceMode.AT.getName() + "+" + command.getName() + "?"), Timeout.DEFAULT);
    }


}
