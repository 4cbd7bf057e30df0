/*
 * Builds sara_n2 query commands with no arguments. Each has the form: AT mode name, plus sign,
 * Description name, question mark. All are tagged DeviceMode.AT.
 */
package com.norlelor.nbeasy.model.commands.sara.sara_n2;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

public class ReadCommands {


    public Command cpsms(){
        return createReadCommand(Description.CPSMS);
    }

    public Command cscon(){
        return createReadCommand(Description.CSCON);
    }

    public Command cereg(){
        return createReadCommand(Description.CEREG);
    }

    public Command cops(){
        return createReadCommand(Description.COPS);
    }

    /**
     * For example, CEREG yields the AT mode name followed by +CEREG?. The timeout is fixed here,
     * so every read command shares Timeout.DEFAULT.
     */
    private static Command createReadCommand(Description command){
        return new Command(new Procedure(DeviceMode.AT, DeviceMode.AT.getName() + "+" + command.getName() + "?"), Timeout.DEFAULT);
    }


}
