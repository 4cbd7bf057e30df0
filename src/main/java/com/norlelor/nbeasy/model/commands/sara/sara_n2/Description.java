/*
 * Command names used by the sara_n2 builders. getName returns the text placed after the plus sign,
 * which is a separate literal, so renaming a constant leaves the sent text unchanged.
 */
package com.norlelor.nbeasy.model.commands.sara.sara_n2;

public enum Description {

    NSORF("NSORF"),
    NSOCL("NSOCL"),
    NUESTATS("NUESTATS"),
    NCONFIG("NCONFIG"),
    CMEE("CMEE"),
    NSOST("NSOST"),
    CGSN("CGSN"),
    CSCON("CSCON"),
    CPSMS("CPSMS"),
    CEREG("CEREG"),
    COPS("COPS"),
    CFUN("CFUN"),
    NSOCR("NSOCR");

    private final String name;

    private Description(String name){
        this.name=name;
    }

    public String getName() {
        return name;
    }
}
