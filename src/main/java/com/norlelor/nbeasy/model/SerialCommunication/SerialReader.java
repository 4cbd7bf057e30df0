package com.norlelor.nbeasy.model.SerialCommunication;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.logback.Direction;
import com.norlelor.nbeasy.model.logback.Log;
import com.norlelor.nbeasy.model.parsing.CodeType;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.model.xmodem.XmodemCharacter;
import com.norlelor.nbeasy.tools.Time;
import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;

/**
 * Read NB-IoT module response through serial port
 */

public class SerialReader implements Runnable {

    private final Controller controller;
    private volatile Thread thread = null;
    private CodeType result;
    /**
     * Collects every handled line until a caller resets it through setResponse.
     */
    private String Response = "";
    private SerialPort serialPort;

    /**
     * Last flow-control character seen at the start of a received chunk.
     */
    private XmodemCharacter xmodemCharacter = XmodemCharacter.UNKNOWN;

    /**
     * Provide serial port responses
     *
     * @param controller application controller
     */
    public SerialReader(Controller controller) {
        this.controller = controller;
    }

    /**
     * Write serial port response to console
     *
     * @param reception received response
     */
    private void writeReception(String reception) {
        String imei = controller.getActiveDevice().getImei();
        if (!reception.equals(""))
            System.out.println("< " + reception);
        if (controller.getActiveDevice() != null)
            controller.addTableConsoleEntry(controller.getActiveDevice().getName(), reception);
        Log.write(controller.getBranding(), imei, Direction.RESPONSE, reception);
    }

    /**
     * Start reading from serial port service
     *
     * @param serialPort current serial port
     */
    public synchronized void start(SerialPort serialPort) {
        this.serialPort = serialPort;
        // Only one reader thread is created; a repeated start only replaces the port the running
        // loop reads from.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Stop reading from serial port service
     */
    public synchronized void stop() {
        // The loop ends after the current read returns, which may wait until the next byte
        // arrives.
        thread = null;
    }

    /**
     * Serial port reading service
     */
    @Override
    public void run() {
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        StringBuilder streamResults = new StringBuilder();
        while (thread != null) {
            int length = 0;
            try {
                length = serialPort.getInputStream().read(buffer);
            } catch (IOException e) {
                // Unless stopped, tries to reopen for up to about 300 s before giving up and
                // removing the device; length stays 0, so nothing is appended.
                if (thread != null && !restorePort()) {
                    thread = null;
                    Log.write(controller.getBranding(), controller.getActiveDevice().getImei(), Direction.WARNING, controller.getLanguage("string.failure"));
                    controller.setNotificationErrorText(e.getMessage());
                    controller.removeDevice();
                }
            }
            if (length > 0) {
                streamResults.append(new String(buffer, 0, length));
                String chunk = new String(buffer, 0, length);
                // Only the first character of a chunk is checked against the flow-control
                // characters.
                for (XmodemCharacter xmodem : XmodemCharacter.values())
                    if (xmodem.getParameter() == chunk.charAt(0)) {
                        this.xmodemCharacter = xmodem;
                        buffer = new byte[bufferSize];
                        break;
                    }
                // Lines are handed on only once the collected text ends with '\n'; for example
                // "OK\r\n+CEREG:1\r\n" yields "OK\n" and "+CEREG:1\n".
                if (streamResults.charAt(streamResults.length() - 1) == '\n') {
                    String[] split = streamResults.toString().split("\r\n");
                    for (String line : split)
                        handleReception(line + "\n");
                    streamResults = new StringBuilder();
                }
            }
        }
    }

    /**
     * Try to reopen the serial port
     *
     * @return true when the port is open again or false in other cases
     */
    private boolean restorePort() {
        // 3000 attempts, 100 ms apart, allow roughly 300 s to reopen the port.
        for (int timeout = 0; timeout < 3000; timeout++) {
            if (serialPort.isOpen())
                return true;
            else if (serialPort.openPort())
                return true;
            else
                Time.pause(100);
        }
        return false;
    }

    /**
     * Log serial port response and parse its result
     *
     * @param reception received response
     */
    private void handleReception(String reception) {
        // Responses arriving while no device is active are dropped: not logged, parsed or added to
        // Response.
        if (controller.getActiveDevice() != null) {
            writeReception(reception);
            controller.procedureParsing(reception, controller.getActiveDevice().getSyntax());
            CodeType codeType = Parsing.parseResult(reception);
            // Lines that parse as UNKNOWN leave the previous result in place.
            if (codeType != CodeType.UNKNOWN)
                result = Parsing.parseResult(reception);
            Response += reception;
        }
    }

    /**
     * Get current xmodem character
     * Serial port transmission flow control to establish reliable data transfer
     *
     * @return xmodem character
     */
    public XmodemCharacter getXmodemCharacter() {
        return xmodemCharacter;
    }

    /**
     * Set current xmodem character
     * Serial port transmission flow control to establish reliable data transfer
     *
     * @param xmodemCharacter current xmodem character
     */
    public void setXmodemCharacter(XmodemCharacter xmodemCharacter) {
        this.xmodemCharacter = xmodemCharacter;
    }

    /**
     * Get response string from current response service
     *
     * @return response
     */
    public String getResponse() {
        return Response;
    }

    /**
     * Set response string from current response service
     *
     * @param response given response
     */
    public void setResponse(String response) {
        this.Response = response;
    }

    /**
     * Get result from current response service
     *
     * @return result
     */
    public CodeType getResult() {
        return result;
    }

    /**
     * Set result from current response service
     *
     * @param result given result
     */
    public void setResult(CodeType result) {
        this.result = result;
    }
}
