/*
 * Plays the same role as N211 for another command set: each constant binds a response command name
 * to the ordered Parameter list of its fields. Shared names such as CEREG, COPS and CPSMS can have
 * different layouts here, so the enum that is consulted decides how a response is read.
 */
package com.norlelor.nbeasy.response;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum R410 {
    RSRP("RSRP", Arrays.asList(Parameter.P_CID, Parameter.EARFCN, Parameter.RSRP)),
    RSRQ("RSRQ", Arrays.asList(Parameter.P_CID, Parameter.EARFCN, Parameter.RSRQ)),
    CIEV("CIEV", Arrays.asList(Parameter.DESCR, Parameter.VALUE)),
    UUSORF("UUSORF", Arrays.asList(Parameter.SOCKET, Parameter.LENGTH)),
    USORF("USORF", Arrays.asList(Parameter.SOCKET, Parameter.IP_ADDR, Parameter.PORT, Parameter.LENGTH, Parameter.DATA)),
    /**
     * UCPSMS ends with PERIODIC_TAU and ACTIVE_TIME, while CPSMS below ends with the REQUESTED_
     * variants, so the last two field names differ between the two.
     */
    UCPSMS("UCPSMS", Arrays.asList(Parameter.MODE, Parameter.RAU, Parameter.GPRS_READY, Parameter.PERIODIC_TAU, Parameter.ACTIVE_TIME)),
    /**
     * Seven fields here, against nine for N211.CEREG, which adds ACTIVE_TIME and PERIODIC_TAU.
     */
    CEREG("CEREG", Arrays.asList(Parameter.N, Parameter.STAT, Parameter.TAC, Parameter.CI, Parameter.ACT, Parameter.CAUSE_TYPE, Parameter.REJECT_CAUSE)),
    CIND("CIND", Arrays.asList(Parameter.BATTCHG, Parameter.SIGNAL, Parameter.SERVICE, Parameter.SOUNDER, Parameter.MESSAGE, Parameter.CALL, Parameter.ROAM, Parameter.SMSFULL, Parameter.GPRS, Parameter.CALLSETUP, Parameter.CALLHELD, Parameter.SIMIND)),
    CSQ("CSQ", Arrays.asList(Parameter.SIGNAL_POWER, Parameter.QUAL)),
    CPSMS("CPSMS", Arrays.asList(Parameter.MODE, Parameter.RAU, Parameter.GPRS_READY, Parameter.REQUESTED_PERIODIC_TAU, Parameter.REQUESTED_ACTIVE_TIME)),
    COPS("COPS", Arrays.asList(Parameter.MODE, Parameter.FORMAT, Parameter.OPER, Parameter.ACT)),
    CSIM("CSIM", Arrays.asList(Parameter.LENGTH, Parameter.RESPONSE)),
    /**
     * Collections.singletonList is immutable, so even set throws here, unlike the Arrays.asList
     * lists.
     */
    USOCR("USOCR", Collections.singletonList(Parameter.SOCKET)),
    UMNOPROF("UMNOPROF", Collections.singletonList(Parameter.PROFILE));

    private final String name;
    /**
     * Not final, but nothing in this enum reassigns it after construction.
     */
    private List<Parameter> parameters;

    R410(String name, List<Parameter> parameters) {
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
     * An exact, case-sensitive match over values(); an unknown or null name returns null.
     */
    public static R410 findCommand(String procedure) {
        for (R410 r410 : values()) if (r410.getName().equals(procedure)) return r410;

        return null;
    }
}
