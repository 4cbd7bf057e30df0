/*
 * Identifies the Linux distribution by checking whether the lowercased output of uname -v contains
 * each constant's name, in declaration order. It also supplies that distribution's wifi scan shell
 * command and two field labels, Address and Channel, which callers read through the getters. Shell
 * failures are rethrown as IOException carrying only the original message.
 */
package com.norlelor.nbeasy.tools.systems;

import com.norlelor.nbeasy.tools.ShellCommand;

import java.io.IOException;

public enum Linux {

    UBUNTU("ubuntu", "iwlist scanning", "Address", "Channel"),
    /**
     * The empty name is contained in every string, so UNKNOWN matches whenever no earlier constant
     * does and must stay last.
     */
    UNKNOWN("", "", "","");

    private final String name;
    private final String command;
    private final String address;
    private final String channel;

    Linux(String name, String command, String address, String channel) {
        this.name = name;
        this.command = command;
        this.address = address;
        this.channel = channel;
    }


    public static Linux getLinuxVersion() throws IOException {

        try {
            String linuxVersion = ShellCommand.executeCommand("uname -v").toLowerCase();
            for (Linux linux : values()) {
                if (linuxVersion.contains(linux.name)) {
                    return linux;
                }
            }
        }
        catch (IOException | InterruptedException e){
            throw new IOException(e.getMessage());
        }
        return UNKNOWN;
    }

    public static String getWifiShellCommand() throws IOException {

        // Returns an empty string on non-Linux systems; on Linux the UNKNOWN fallback also yields
        // an empty command.
        if (OS.getOperatingSystem() == OS.LINUX){
            try {
                String linuxVersion = ShellCommand.executeCommand("uname -v").toLowerCase();
                for (Linux linux : values()) {
                    if (linuxVersion.contains(linux.name)) {
                        return linux.command;
                    }
                }
            }
            catch (IOException | InterruptedException e){
                throw new IOException(e.getMessage());
            }
        }
        return "";
    }

    public String getAddress() {
        return address;
    }

    public String getChannel() {
        return channel;
    }
}
