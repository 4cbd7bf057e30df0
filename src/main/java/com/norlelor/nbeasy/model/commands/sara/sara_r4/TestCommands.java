/*
 * Builds the sara_r4 UMNOPROF test query: the AT mode name followed by +UMNOPROF=?. It uses its
 * own StringBuilder rather than a shared helper, with Timeout.DEFAULT.
 */
package com.norlelor.nbeasy.model.commands.sara.sara_r4;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

public class TestCommands {

    public Command umnoprof(){
        return new Command(new Procedure(DeviceMode.AT, new StringBuilder()
                .append(DeviceMode.AT.getName())
                .append("+")
                .append(Description.UMNOPROF.getName())
                .append("=")
                .append("?").toString()),
                Timeout.DEFAULT);
    }

}
