/*
 * Changes and reads the modem's operator profile through the shared Controller. set runs three
 * sends in order (deregister, write profile, reboot), and each must return ResultCode.OK.
 * readDefault reads the value back from the message that Parsing stored for the response. readAll
 * parses the raw text of the test command reply taken from the SerialReader.
 */
package com.norlelor.nbeasy.model.network;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.SerialCommunication.SerialReader;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.Parameter;
import com.norlelor.nbeasy.response.R410;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Profile
{
    private SerialReader reader;
    private final Controller controller;
    private Parsing parsing;

    public Profile(Controller controller)
    {
        this.controller = controller;
        this.parsing = controller.getParsing();
        this.reader = controller.getSerialReader();
    }

    public boolean set(int profile)
    {
        // && stops at the first step that does not return OK, so a failed deregistration sends no
        // profile, and no reboot follows a failed write.
        return deregisterFromNetwork() && setProfile(profile) && rebootModule();
    }

    private boolean deregisterFromNetwork()
    {
        return controller.send(Sara_R4.getSetCommands().cfun(0)) == ResultCode.OK;
    }

    private boolean setProfile(int profile)
    {
        return controller.send(Sara_R4.getSetCommands().umnoprof(profile)) == ResultCode.OK;
    }

    private boolean rebootModule()
    {
        return controller.send(Sara_R4.getSetCommands().cfun(15)) == ResultCode.OK;
    }

    public int readDefault() throws NumberFormatException
    {
        controller.send(Sara_R4.getReadCommands().umnoprof());
        Message message = parsing.findMessage(MessageType.RESPONSE, R410.UMNOPROF.getName());
        // Throws NumberFormatException when the stored PROFILE value is not an integer.
        return Integer.parseInt(message.getParameters().get(Parameter.PROFILE.getName()));
    }

    public Map<String, String> readAll()
    {
        Map<String, String> map = new HashMap<>();
        controller.send(Sara_R4.getTestCommands().umnoprof());
        // A line like "1: SIM ICCID" yields key "1" and value "SIM ICCID"; the dot does not cross
        // a line end, and a repeated number keeps the later name.
        String regex = "(?<number>[\\d]*):\\s(?<name>[\\w].*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(reader.getResponse());
        while (matcher.find()) {
            map.put(matcher.group(1), matcher.group(2));
        }
        return map;
    }
}
