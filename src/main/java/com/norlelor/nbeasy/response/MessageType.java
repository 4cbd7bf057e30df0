/*
 * Maps the one-character message prefixes "+", "-", "#" and "~" to four message kinds, and back
 * again through getName.
 */
package com.norlelor.nbeasy.response;

public enum MessageType {
    REQUEST("+"), RESPONSE("-"), CONFIRM("#"), INDICATION("~");

    private final String name;

    MessageType(String name) {
        this.name = name;
    }

    /**
     * An unknown prefix returns null rather than throwing, while a null argument makes the string
     * switch throw NullPointerException.
     */
    public static MessageType findMessageType(String messageType) {
        switch (messageType) {
            case "+":
                return REQUEST;
            case "-":
                return RESPONSE;
            case "#":
                return CONFIRM;
            case "~":
                return INDICATION;
            default:
                return null;
        }
    }

    public String getName() {
        return name;
    }
}
