/*
 * Builds easy-mode commands that carry arguments. The text is the EASYIF name, a plus sign, the
 * Description name, a colon and a comma-separated argument list. Unlike the sara builders, string
 * arguments are written without quotes.
 */
package com.norlelor.nbeasy.model.commands.easy;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SetCommands {

    public Command attach(String operator) {
        return createSetCommand(Description.Attach, Collections.singletonList(operator), Timeout.HALF_A_HOUR);
    }

    public Command tx(String ipAddress, int port, int dataLength,String data) {
        // The arguments are a mix of Strings and ints, and each is written bare. For example,
        // tx(ip, 1234, 3, "abc") ends in :ip,1234,3,abc.
        return createSetCommand(Description.TX, Arrays.asList(ipAddress,port,dataLength,data), Timeout.TWO_MINUTES);
    }

    /**
     * Walks the arguments in order, writing the header together with the first value and a comma
     * before each later one. Values that are null, or neither String nor Integer, are skipped
     * silently, and an empty list adds no header at all.
     */
    private static <T> Command createSetCommand(Description description, List<T> asList, Timeout timeout) {
        StringBuilder string = new StringBuilder();
        T value;
        for (int i = 0; i < asList.size(); i++) {
            value = asList.get(i);
            // The header is written only alongside the first element, so it appears once and only
            // when the list is non-empty.
            if (i == 0) {
                string.append(DeviceMode.EASYIF.getName())
                        .append("+")
                        .append(description.getName())
                        .append(":");
                if (value instanceof String) {
                    string.append(value.toString());
                } else {
                    if (value instanceof Integer) {
                        string.append(value.toString());
                    }
                }
            } else {
                if (value instanceof String) {
                    string.append(",")
                            .append(value.toString());
                } else {
                    if (value instanceof Integer) {
                        string.append(",")
                                .append(value.toString());
                    }
                }
            }
        }
        return new Command(new Procedure(DeviceMode.EASYIF, string.toString()), timeout);
    }
}
