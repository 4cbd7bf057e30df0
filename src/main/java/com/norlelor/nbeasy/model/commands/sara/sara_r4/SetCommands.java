/*
 * Builds sara_r4 commands that carry arguments. Each public method collects its parameters, in
 * order, into a list and hands it, with a Description and a Timeout, to createSetCommand. That
 * method renders the AT mode name, a plus sign, the command name, an equals sign and the arguments
 * separated by commas. Strings are quoted and integers are written bare. Timeouts vary: cops and
 * cfun use THREE_MINUTES, urat and ucind use HALF_A_MINUTES, and the rest use DEFAULT.
 */
package com.norlelor.nbeasy.model.commands.sara.sara_r4;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SetCommands {

    /**
     * usorf(0, 512) renders as +USORF=0,512 after the AT name.
     */
    public Command usorf(int socket, int length) {
        return createSetCommand(Description.USORF,
                Arrays.asList(socket, length),
                Timeout.DEFAULT);
    }

    public Command cereg(int n) {
        return createSetCommand(Description.CEREG,
                Collections.singletonList(n),
                Timeout.DEFAULT);
    }

    /**
     * The three cops overloads differ only in how many arguments they list. cops(1) renders
     * +COPS=1, and each extra argument adds one comma-separated field.
     */
    public Command cops(int mode) {
        return createSetCommand(Description.COPS,
                Collections.singletonList(mode),
                Timeout.THREE_MINUTES);
    }

    public Command cops(int mode, int format) {
        return createSetCommand(Description.COPS,
                Arrays.asList(mode, format),
                Timeout.THREE_MINUTES);
    }

    /**
     * oper is the only String, so cops(1, 2, "x") ends in =1,2,"x" with that argument quoted.
     */
    public Command cops(int mode, int format, String oper) {
        return createSetCommand(Description.COPS,
                Arrays.asList(mode,format,oper),
                Timeout.THREE_MINUTES);
    }

    public Command ucged(int mode){
        return createSetCommand(Description.UCGED,
                Collections.singletonList(mode),
                Timeout.DEFAULT);
    }


    /**
     * Uses HALF_A_MINUTES instead of DEFAULT. The single value is written bare.
     */
    public Command urat(int singleAcT){
        return createSetCommand(Description.URAT,
                Collections.singletonList(singleAcT),
                Timeout.HALF_A_MINUTES);
    }

    public Command cfun(int fun){
        return createSetCommand(Description.CFUN,
                Collections.singletonList(fun),
                Timeout.THREE_MINUTES);
    }

    /**
     * Two-argument form. cfun(1, 1) renders +CFUN=1,1 and keeps the same THREE_MINUTES timeout as
     * the single-argument form.
     */
    public Command cfun(int fun,int rst){
        return createSetCommand(Description.CFUN, Arrays.asList(fun,rst),
                Timeout.THREE_MINUTES);
    }

    public Command umnoprof(int mno){
        return createSetCommand(Description.UMNOPROF,
                Collections.singletonList(mno),
                Timeout.DEFAULT);
    }

    public Command ucind(int conf){
        return createSetCommand(Description.UCIND,
                Collections.singletonList(conf),
                Timeout.HALF_A_MINUTES);
    }

    /**
     * All five values are integers, so the result is five bare numbers. For example, cmer(1, 0, 0,
     * 2, 1) gives +CMER=1,0,0,2,1.
     */
    public Command cmer(int mode, int keyp, int disp, int ind, int bfr){
        return createSetCommand(Description.CMER,
                Arrays.asList(mode, keyp, disp, ind, bfr),
                Timeout.DEFAULT);
    }

    public Command udconf(int parameter, int hexModeDisable){
        return createSetCommand(Description.UDCONF,
                Arrays.asList(parameter,hexModeDisable),
                Timeout.DEFAULT);
    }

    public Command usocr(int protocol){
        return createSetCommand(Description.USOCR,
                Collections.singletonList(protocol),
                Timeout.DEFAULT);
    }


    public Command cmee(int n) {
        return createSetCommand(Description.CMEE,
                Collections.singletonList(n),
                Timeout.DEFAULT);
    }

    /**
     * The length comes first, unquoted, and the command String second, in quotes. For example,
     * csim(4, "ab") gives +CSIM=4,"ab".
     */
    public Command csim(int length, String command) {
        return createSetCommand(Description.CSIM,
                Arrays.asList(length, command),
                Timeout.DEFAULT);
    }

    public Command usocl(int socket) {
        return createSetCommand(Description.USOCL,
                Collections.singletonList(socket),
                Timeout.DEFAULT);
    }

    public Command ufwupd(int fileType) {
        return createSetCommand(Description.UFWUPD,
                Collections.singletonList(fileType),
                Timeout.DEFAULT);
    }

    /**
     * Socket, port and length are bare integers, while the address and data Strings are quoted.
     * For example, usost(0, "a", 7, 1, "b") ends in =0,"a",7,1,"b".
     */
    public Command usost(int socket, String remoteAddress, int remotePort, int length, String data) {
        return createSetCommand(Description.USOST,
                Arrays.asList(socket,remoteAddress,remotePort,length,data),
                Timeout.DEFAULT);
    }


    /**
     * Renders like the sara_n2 helper but is an instance method. It walks the list once, writing
     * the header with the first element and a comma before each later one. Elements that are null,
     * or neither String nor Integer, are skipped, and an empty list yields no header.
     */
    private <T> Command createSetCommand(Description description, List<T> asList, Timeout timeout) {
        StringBuilder string = new StringBuilder();
        T value;
        for (int i = 0; i < asList.size(); i++) {
            value = asList.get(i);
            // Only the first iteration writes the header, so it precedes the first argument and
            // appears exactly once for a non-empty list.
            if (i == 0) {
                string.append(DeviceMode.AT.getName())
                        .append("+")
                        .append(description.getName())
                        .append("=");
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
                // Later Strings, such as oper in cops or data in usost, get a comma and then
                // surrounding quotes.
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
