/*
 * Names each response field and gives the Java type its value is expected to have, so the command
 * enums can describe a response as an ordered list of these constants. Several names are taken
 * from CellInfoType through getName or getIdentifierAt, which keeps those keys identical to the
 * ones that enum returns. The rest are literal strings.
 */
package com.norlelor.nbeasy.response;

import com.norlelor.nbeasy.model.CellInfo.CellInfoType;

public enum Parameter {
    STAT("stat", Integer.class),
    /**
     * These calls run once, when Parameter is initialized, which forces CellInfoType to be
     * initialized first.
     */
    TAC(CellInfoType.TAC.getName(), String.class),
    CI(CellInfoType.CELL_ID.getName(), String.class),
    RRC_STATE(CellInfoType.RRC_STATE.getName(), Integer.class),
    ACT("AcT", Integer.class),
    N("n", Integer.class),
    MODE("mode", Integer.class),
    SOCKET("socket", Integer.class),
    LENGTH("length", Integer.class),
    REG_LENGTH("req_length", Integer.class),
    IP_ADDR("ip_addr", String.class),
    PORT("port", Integer.class),
    DATA("data", String.class),
    REMAINING_LENGTH("remaining_length", Integer.class),
    FORMAT("format", Integer.class),
    OPER("oper", String.class),
    P_CID(CellInfoType.PCI.getName(), Integer.class),
    EARFCN(CellInfoType.EARFCN.getName(), Integer.class),
    RSRP(CellInfoType.RSRP.getName(), Integer.class),
    RSRQ(CellInfoType.RSRQ.getName(), Integer.class),
    DESCR("descr", Integer.class),
    VALUE("value", Integer.class),
    MODEL("model", String.class),
    IMEI("imei", Integer.class),
    SOFTWARE("software", String.class),
    SN("sn", String.class),
    RAU("Requested_Periodic_RAU", String.class),
    GPRS_READY("Requested_GPRS_READY_timer", String.class),
    /**
     * PERIODIC_TAU and ACTIVE_TIME use getIdentifierAt instead of getName, so their names follow
     * that method's result.
     */
    PERIODIC_TAU(CellInfoType.T3412.getIdentifierAt(), String.class),
    ACTIVE_TIME(CellInfoType.T3324.getIdentifierAt(), String.class),
    /**
     * These two names contain a space, so any lookup by name has to match it exactly.
     */
    REQUESTED_PERIODIC_TAU("Requested T3412", String.class),
    REQUESTED_ACTIVE_TIME("Requested T3324", String.class),
    CAUSE_TYPE("cause_type", Integer.class),
    REJECT_CAUSE("reject_cause", Integer.class),
    BATTCHG("battchg", String.class),
    SIGNAL(CellInfoType.SIGNAL_BARS.getName(), String.class),
    SERVICE("service", String.class),
    SOUNDER("sounder", String.class),
    MESSAGE("message", String.class),
    CALL("call", String.class),
    ROAM("roam", String.class),
    SMSFULL("smsfull", String.class),
    GPRS("gprs", String.class),
    CALLSETUP("callsetup", String.class),
    CALLHELD("callheld", String.class),
    SIMIND("simind", String.class),
    SIGNAL_POWER(CellInfoType.RSSI.getName(), Integer.class),
    QUAL("qual", Integer.class),
    PROFILE("profile", Integer.class),
    RESPONSE("response", String.class);
    private final String name;
    /**
     * Only a Class token is stored here; this enum converts no values, so any parsing into Integer
     * or String happens where the type is read.
     */
    private final Class<?> type;

    Parameter(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }
}
