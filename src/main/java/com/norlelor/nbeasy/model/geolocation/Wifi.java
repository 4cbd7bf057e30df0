/*
 * Holds one visible access point as a hardware address and channel, and scans for nearby access
 * points by running an OS-specific command and scraping its text output. readWifi picks a scanner
 * from OS.getOperatingSystem. Request calls it when wifi is requested and treats a null result as
 * no wifi, while DataRequest reads each entry's keys and values for the chosen server. The
 * scanners keep entries only when the address is 17 characters and the channel at most two.
 */
package com.norlelor.nbeasy.model.geolocation;

import com.norlelor.nbeasy.tools.ShellCommand;
import com.norlelor.nbeasy.tools.systems.Linux;
import com.norlelor.nbeasy.tools.systems.OS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The {@code Wifi} class holds a wifi access point and reads the visible access points of the system
 * <p>
 * <p>
 *
 */

public class Wifi {
    private final String bssid;
    private final int channel;

    Wifi(String bssid, int channel) {
        this.bssid = bssid;
        this.channel = channel;
    }

    /**
     * UNWIREDLABS gets bssid, HERE gets mac, and every other server gets macAddress.
     */
    String getBssidKey(ServerGeoApi server) {
        if (server == ServerGeoApi.UNWIREDLABS) {
            return "bssid";
        } else if (server == ServerGeoApi.HERE) {
            return "mac";
        } else {
            return "macAddress";
        }

    }

    /**
     * Both branches return channel, so every server gets the same key; DataRequest leaves the
     * channel out of the entries it builds for HERE.
     */
    String getChannelKey(ServerGeoApi server) {
        if (server == ServerGeoApi.UNWIREDLABS) {
            return "channel";
        } else {
            return "channel";
        }
    }


    String getBssidValue() {
        return bssid;
    }

    int getChannelValue() {
        return channel;
    }

    public static ArrayList<Wifi> readWifi() {

        // The MAC case, or an operating system outside these three cases, yields null, which
        // Request treats as wifi being unavailable.
        switch (OS.getOperatingSystem()) {
            case WINDOWS:
                return addWindowsWifi();
            case LINUX:
                return addLinuxWifi();
            case MAC:
                return addMacWifi();
        }

        return null;
    }

    private static ArrayList<Wifi> addWindowsWifi() {

            ArrayList<Wifi> arrayList = new ArrayList<>();
            ProcessBuilder processBuilder = new ProcessBuilder("cmd.exe", "/c", "netsh wlan show networks mode=bssid");
            Process process;

            try {
                process = processBuilder.start();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));


                while (bufferedReader.read() != -1) {
                    String line = bufferedReader.readLine();
                    // Only lines containing BSSID 1, or the BSSIDD 1 spelling, start an entry; the
                    // address is the text after the first colon with all spaces removed.
                    if (line.contains("BSSIDD 1") || line.contains("BSSID 1")) {
                        String bssid = (line.substring(line.indexOf(":") + 1)).replaceAll(" ", "");

                        // the channel is listed within the next three lines
                        for (int i = 0; i < 3; i++) {
                            // Up to three following lines are searched for a Kanal or Channel
                            // label; these lines are consumed here, so the outer loop never tests
                            // them for a BSSID.
                            line = bufferedReader.readLine();
                            if (line.contains("Kanal") || line.contains("Channel")) {
                                String channel = (line.substring(line.indexOf(":") + 1)).replaceAll(" ", "");
                                // 17 is the length of a colon-separated six-byte address such as
                                // aa:bb:cc:dd:ee:ff, and a channel of at most two characters keeps
                                // values such as 6 or 11.
                                if (bssid.length() == 17 && channel.length() <= 2) {
                                    arrayList.add(new Wifi(bssid, Integer.parseInt(channel)));
                                }
                            }
                        }
                    }
                }


            } catch (IOException e) {
                e.printStackTrace();
            }

            return arrayList;
    }

    private static ArrayList<Wifi> addLinuxWifi() {

            ArrayList<Wifi> arrayList = new ArrayList<>();

            try {

                Linux linuxVersion = Linux.getLinuxVersion();

                // An UNKNOWN Linux variant or an empty command output yields an empty list, while
                // an IOException or InterruptedException yields null.
                if (linuxVersion != Linux.UNKNOWN) {
                    String response = ShellCommand.executeCommand(Linux.getWifiShellCommand());

                    if (!response.equals("")) {

                        String[] lines = response.split("\n");

                        for (int i = 0; i < lines.length; i++) {

                            // An address line counts only when the very next line holds the
                            // channel label; both labels come from the detected Linux variant.
                            if (lines[i].contains(linuxVersion.getAddress()) && lines[i + 1].contains(linuxVersion.getChannel())) {

                                String address = replace(lines[i]);
                                String channel = replace(lines[i + 1]);

                                if (address.length() == 17 && channel.length() <= 2) {
                                    arrayList.add(new Wifi(address, Integer.parseInt(channel)));
                                }
                            }

                        }

                    }

                }

                return arrayList;
            } catch (IOException | InterruptedException e) {
                return null;
            }
        }

        /**
         * Keeps the text after the first colon with every space removed, so "Channel: 6" becomes
         * "6".
         */
        private static String replace(String oldString) {
            return oldString.substring(oldString.indexOf(":") + 1).replaceAll(" ", "");
        }

        private static ArrayList<Wifi> addMacWifi() {
            return null;
        }

    /**
     * Prints each address and channel found by the Linux scanner; requireNonNull throws a
     * NullPointerException when the scan returned null.
     */
    public static void main (String[] args){

        ArrayList<Wifi> wifis = addLinuxWifi();

        for (Wifi wifi : Objects.requireNonNull(wifis)) {
            System.out.println(wifi.getBssidValue());
            System.out.println(wifi.getChannelValue());
        }
    }

}
