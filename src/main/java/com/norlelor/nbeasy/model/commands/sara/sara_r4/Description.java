/*
 * Command names for the sara_r4 builders. Each constant's getName supplies the text written after
 * the plus sign, and that text matches the identifier. One name can serve several forms: CEREG and
 * COPS are used by ReadCommands and SetCommands, and UMNOPROF also by TestCommands.
 */
package com.norlelor.nbeasy.model.commands.sara.sara_r4;

public enum Description {

    CEREG("CEREG"),
    COPS("COPS"),
    CLAC("CLAC"),
    CGSN("CGSN"),
    CIMI("CIMI"),
    USORF("USORF"),
    UCGED("UCGED"),
    CSQ("CSQ"),
    UCPSMS("UCPSMS"),
    CIND("CIND"),
    URAT("URAT"),
    CFUN("CFUN"),
    UCIND("UCIND"),
    CMER("CMER"),
    CPSMS("CPSMS"),
    UDCONF("UDCONF"),
    USOCR("USOCR"),
    CMEE("CMEE"),
    CSIM("CSIM"),
    USOCL("USOCL"),
    UMNOPROF("UMNOPROF"),
    UFWUPD("UFWUPD"),
    CGMM("CGMM"),
    USOST("USOST"),
    CPIN("CPIN"),
    UFWINSTALL("UFWINSTALL");

    private final String name;

    private Description(String name){
        this.name=name;
    }

    public String getName() {
        return name;
    }
}
