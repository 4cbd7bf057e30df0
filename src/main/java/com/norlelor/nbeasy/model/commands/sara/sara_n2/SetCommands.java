/*
 * Builds sara_n2 commands that take arguments. Each public method packs its parameters, in order,
 * into a list and passes it with a Description and a Timeout to createSetCommand. That method
 * renders the AT mode name, a plus sign, the command name, an equals sign and the comma-separated
 * arguments. String arguments are wrapped in double quotes and integers are written bare. Only
 * cfun uses Timeout.THREE_MINUTES; the rest use Timeout.DEFAULT.
 */
package com.norlelor.nbeasy.model.commands.sara.sara_n2;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SetCommands {

    /**
     * Arrays.asList infers a common element type for the mixed arguments, and createSetCommand
     * decides quoting per value. For example, nsost(1, ip, 5000, 2, "ab") ends in
     * =1,"ip",5000,2,"ab".
     */
    public Command nsost(int socket, String remoteIpAddress,int remotePort, int length, String data) {
        return createSetCommand(Description.NSOST,
                Arrays.asList(socket, remoteIpAddress,remotePort,length,data),
                Timeout.DEFAULT);
    }

    /**
     * Both arguments are integers, so nsorf(0, 10) renders as +NSORF=0,10 with no quotes.
     */
    public Command nsorf(int socket, int req_length) {
        return createSetCommand(Description.NSORF,
                Arrays.asList(socket, req_length),
                Timeout.DEFAULT);
    }

    public Command nsocl(int socket) {
        return createSetCommand(Description.NSOCL,
                Collections.singletonList(socket),
                Timeout.DEFAULT);
    }

    /**
     * The single String is quoted, so nuestats("X") renders +NUESTATS="X".
     */
    public Command nuestats(String type) {
        return createSetCommand(Description.NUESTATS,
                Collections.singletonList(type),
                Timeout.DEFAULT);
    }

    /**
     * Both values are Strings, so each is quoted separately, for example +NCONFIG="a","b".
     */
    public Command nconfig(String function, String value) {
        return createSetCommand(Description.NCONFIG,
                Arrays.asList(function, value),
                Timeout.DEFAULT);
    }

    public Command cmee(int n) {
        return createSetCommand(Description.CMEE,
                Collections.singletonList(n),
                Timeout.DEFAULT);
    }

    public Command nsocr(String type, int protocol, int listen_port, int receive_control){
        return createSetCommand(Description.NSOCR,
                Arrays.asList(type,protocol,listen_port,receive_control),
                Timeout.DEFAULT);
    }

    public Command cgsn(int snt){
        return createSetCommand(Description.CGSN,
                Collections.singletonList(snt),
                Timeout.DEFAULT);
    }

    public Command cscon(int n){
        return createSetCommand(Description.CSCON,
                Collections.singletonList(n),
                Timeout.DEFAULT);
    }

    public Command cereg(int n){
        return createSetCommand(Description.CEREG,
                Collections.singletonList(n),
                Timeout.DEFAULT);
    }

    /**
     * This is the only method here that uses Timeout.THREE_MINUTES instead of the default.
     */
    public Command cfun(int fun){
        return createSetCommand(Description.CFUN,
                Collections.singletonList(fun),
                Timeout.THREE_MINUTES);
    }

    /**
     * Renders the list in order. The header is written only together with the first element, so an
     * empty list produces no command name. Elements that are neither String nor Integer are
     * dropped without a separator. A null element is dropped too, since instanceof is false for
     * null.
     */
    private static <T> Command createSetCommand(Description description, List<T> asList, Timeout timeout) {
        StringBuilder string = new StringBuilder();
        T value;
        for (int i = 0; i < asList.size(); i++) {
            value = asList.get(i);
            if (i == 0) {
                string.append(DeviceMode.AT.getName())
                        .append("+")
                        .append(description.getName())
                        .append("=");
                // Strings are quoted in the first position as well as in later ones, so quoting
                // never depends on argument position.
                if (value instanceof String) {
                    string.append("\"")
                            .append(value.toString())
                            .append("\"");
                } else {
                    if (value instanceof Integer) {
                        string.append(value.toString());
                    }
                }
            } else {
                // Later elements get a leading comma before the opening quote, so no trailing
                // comma is ever written.
                if (value instanceof String) {
                    string.append(",")
                            .append("\"")
                            .append(value.toString())
                            .append("\"");
                } else {
                    if (value instanceof Integer) {
                        string.append(",")
                                .append(value.toString());
                    }
                }
            }
        }
        return new Command(new Procedure(DeviceMode.AT, string.toString()), timeout);
    }



}
