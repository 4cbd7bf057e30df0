/*
 * Enum of the known device kinds, each constant bundling a display name, an identifier string, an
 * image path, a Baudrate, a DeviceMode and a Syntax. The is* methods test identity against one
 * constant each. Name and image path can be replaced through setters. Because every enum constant
 * is a single shared instance, such a change is seen by every user of that constant for the rest
 * of the run.
 */
package com.norlelor.nbeasy.model.device;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Syntax;

public enum DeviceType {
    DESK("NB | DESK","NB|DESK","devices/nb-desk.jpg",Baudrate.NORLELOR,DeviceMode.EASYIF,Syntax.EASY),
    DEV_KIT("NB | DEV KIT","EX-COM210","devices/nb-devkit.png",Baudrate.NORLELOR,DeviceMode.EASYIF,Syntax.EASY),
    USB_410("NB | USB 410","SARA-R410M-02B","devices/nb-usb.png",Baudrate.UBLOX,DeviceMode.AT,Syntax.SARA_R),
    VOD_EXL("VODEXL-01","SARA-R410M-02B","devices/nb-usb-vf.png",Baudrate.UBLOX,DeviceMode.AT,Syntax.SARA_R),
    USB_412("NB | USB 412","SARA-R412M-02B","devices/unknown.png",Baudrate.UBLOX,DeviceMode.AT,Syntax.SARA_R),
    USB_211("NB | USB 211","SARA-N211-02","devices/nb-usb.png",Baudrate.UBLOX,DeviceMode.AT,Syntax.SARA_N),
    SARA_N2("SARA-N2","SARA-N2","devices/unknown.png",Baudrate.NORLELOR,DeviceMode.AT,Syntax.SARA_N),
    /**
     * UNKNOWN is the only constant with an empty identifier. It uses the NORLELOR baud rate and
     * EASYIF mode, like DESK and DEV_KIT.
     */
    UNKNOWN("UNKNOWN","","devices/unknown.png",Baudrate.NORLELOR,DeviceMode.EASYIF,Syntax.EASY);

    /**
     * These two fields are not final, so setName and setImageUrl change the shared constant
     * itself, not a copy.
     */
    private String name, imageUrl;
    private final String identifier;
    private final Baudrate baudrate;
    private final DeviceMode mode;
    private final Syntax syntax;

    DeviceType(String name, String identifier, String imageUrl, Baudrate baudrate, DeviceMode mode, Syntax syntax) {
        this.name=name;
        this.identifier = identifier;
        this.imageUrl=imageUrl;
        this.baudrate = baudrate;
        this.mode = mode;
        this.syntax = syntax;
    }

    public String getName() {
        return name;
    }
    public String getIdentifier() {
        return identifier;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public Baudrate getBaudrate() {
        return baudrate;
    }
    public DeviceMode getMode() {
        return mode;
    }
    public Syntax getSyntax() {
        return syntax;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Identity comparison is enough because each enum constant exists once per class loader.
     */
    public boolean isDesk(){
        return this==DESK;
    }
    public boolean isDevkit(){
        return this==DEV_KIT;
    }
    public boolean isUsb410(){
        return this==USB_410;
    }
    public boolean isUsb412(){
        return this==USB_412;
    }
    public boolean isVodexl(){
        return this==VOD_EXL;
    }
    public boolean isUsb211(){
        return this==USB_211;
    }
    public boolean isSaraN2(){
        return this==SARA_N2;
    }
    public boolean isUnknown(){
        return this==UNKNOWN;
    }

}
