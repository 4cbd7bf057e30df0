/*
 * Lists the response commands under this enum's syntax, each bound to the ordered Parameter list
 * its fields are named and typed by; findCommand resolves a received command name to its constant.
 */
package com.norlelor.nbeasy.response;

import java.util.Arrays;
import java.util.List;

public enum N211 {
    CSCON("CSCON", Arrays.asList(Parameter.N, Parameter.RRC_STATE)),
    NSONMI("NSONMI", Arrays.asList(Parameter.SOCKET, Parameter.LENGTH)),
    NSORF("NSORF", Arrays.asList(Parameter.SOCKET, Parameter.IP_ADDR, Parameter.PORT, Parameter.LENGTH, Parameter.DATA, Parameter.REMAINING_LENGTH)),
    COPS("COPS", Arrays.asList(Parameter.MODE, Parameter.FORMAT, Parameter.OPER)),
    CEREG("CEREG", Arrays.asList(Parameter.N, Parameter.STAT, Parameter.TAC, Parameter.CI, Parameter.ACT, Parameter.CAUSE_TYPE, Parameter.REJECT_CAUSE, Parameter.ACTIVE_TIME, Parameter.PERIODIC_TAU)),
    CGSN("CGSN", Arrays.asList(Parameter.SN)),
    CPSMS("CPSMS", Arrays.asList(Parameter.MODE, Parameter.RAU, Parameter.GPRS_READY, Parameter.REQUESTED_PERIODIC_TAU, Parameter.REQUESTED_ACTIVE_TIME));

    private final String name;

    /**
     * Comes from Arrays.asList, so the list is fixed-size: set works, but add or remove throws
     * UnsupportedOperationException, and getParameters hands out this same list.
     */
    private final List<Parameter> parameters;

    N211(String name, List<Parameter> parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    public String getName() {
        return name;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    /**
     * Scans values() in declaration order with a case-sensitive equals; an unknown name returns
     * null, and so does a null procedure, since equals(null) is false.
     */
    public static N211 findCommand(String procedure) {
        for (N211 n211 : N211.values()) if (n211.getName().equals(procedure)) return n211;

        return null;
    }
}
