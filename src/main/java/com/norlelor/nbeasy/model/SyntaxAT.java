/*
 * Maps each of two modem variants to the AT command strings it accepts. Commands common to both
 * are returned as literals from the getters, while those that differ per variant are stored in
 * final fields set by the constructor from each constant's arguments, so callers pick a constant
 * and read every command through it.
 */
package com.norlelor.nbeasy.model;

public enum SyntaxAT {
    /**
     * SARA_R passes null for the signalling connection status command, so
     * getSignallingConnectionStatusEnable returns null for it and callers need a null check.
     */
    SARA_R("AT+CGSN", "AT+USOCR=17", 
            "AT+USOCL=0", "AT+USOST=", 
            "AT+CEREG=2", null, "AT+USORF="),
    
    SARA_N("AT+CGSN=1", "AT+NSOCR=\"DGRAM\",17,1234,1", 
            "AT+NSOCL=0", "AT+NSOST=", "AT+CEREG=1", "AT+CSCON=1",
            "AT+NSORF=");

    /**
     * Static, unlike the other getters, so it can be called without holding a constant.
     */
    public static String getModelIdentification() {
        return "AT+CGMM";
    }
    
    public String getIdentificationInformation(){
        return "ATI9";
    }
    
    public String getImei(){
        return imei;
    }
    
    public String getNetworkRegistrationStatus(){
        return "AT+CEREG?";
    }
    
    public String getNetworkRegistrationStatusConnect(){
        return networkRegistration;
    }
    
    public String getNetworkRegistrationStatusDisconnect(){
        return "AT+CEREG=0";
    }
    
    public String getModuleFunctionalityEnable(){
        return "AT+CFUN=1";
    }
    
    public String getModuleFunctionalityDisable(){
        return "AT+CFUN=0";
    }
    
    public String getCreateSocket(){
        return createSocket;
    }
    
    public String getCloseSocket(){
        return closeSocket;
    }
    
    /**
     * The send and receive strings end in '=', leaving the caller to append the arguments.
     */
    public String getSendToCommand(){
        return sendToCommand;
    }
    
    public String getHEXModeConfigurationEnable(){
        return "AT+UDCONF=1,1";
    }
    
    public String getHEXModeConfigurationDisable(){
        return "AT+UDCONF=1,0";
    }
    
    public String getOperatorSelection(){
        return "AT+COPS";
    }
    
    public String getAllATCommands(){
        return "AT+CLAC";
    }
    
    public String getSignallingConnectionStatusEnable(){
        return signallingConnectionStatusEnable;
    }
    
    public String getReceiveCommand(){
        return receiveCommand;
    }
    
    private final String imei;
    private final String createSocket;
    private final String closeSocket;
    private final String sendToCommand;
    private final String networkRegistration;
    private final String signallingConnectionStatusEnable;
    private final String receiveCommand;

    /**
     * Arguments bind by position: for SARA_N the sixth, "AT+CSCON=1", becomes
     * signallingConnectionStatusEnable, so reordering parameters would silently swap commands.
     */
    SyntaxAT(String imeiIdentification, String createSocket, 
            String closeSocket, String sendToCommand, 
            String networkRegistration,
            String signallingConnectionStatusEnable, String receiveCommand) {
        this.imei = imeiIdentification;
        this.createSocket = createSocket;
        this.closeSocket = closeSocket;
        this.sendToCommand = sendToCommand;
        this.networkRegistration = networkRegistration;
        this.signallingConnectionStatusEnable = signallingConnectionStatusEnable;
        this.receiveCommand = receiveCommand;
    }

}
