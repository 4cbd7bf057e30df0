/*
 * Pairs a Procedure with the Timeout to use for it. The procedure is fixed at construction, while
 * the timeout can be replaced later through setTimeout.
 */
package com.norlelor.nbeasy.model.commands;

import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.sending.Timeout;

public class Command {

    private final Procedure procedure;
    private Timeout timeout;

    public Command(Procedure procedure, Timeout timeout) {
        this.procedure = procedure;
        this.timeout = timeout;
    }

    public Procedure getProcedure() {
        return procedure;
    }

    public Timeout getTimeout() {
        return timeout;
    }

    public void setTimeout(Timeout timeout) {
        this.timeout = timeout;
    }
}
