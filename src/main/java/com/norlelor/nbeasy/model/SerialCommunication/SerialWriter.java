package com.norlelor.nbeasy.model.SerialCommunication;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.logback.Direction;
import com.norlelor.nbeasy.model.logback.Log;
import com.norlelor.nbeasy.tools.Time;
import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Write requests to NB-IoT module through serial port
 */

public class SerialWriter implements Runnable {

    private SerialPort serialPort;
    private volatile Thread thread = null;
    private OutputStream outputStream;
    private volatile byte[] message = null;
    private final Controller controller;
    private volatile boolean active = false;

    /**
     * Provide serial port request delivery
     *
     * @param controller application controller
     */
    public SerialWriter(Controller controller) {
        this.controller = controller;
    }

    /**
     * Start writing to serial port service
     *
     * @param serialPort current serial port
     */
    public synchronized void start(SerialPort serialPort) {
        this.serialPort = serialPort;
        // Each call starts a new writing thread.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Stop writing to serial port service
     */
    public synchronized void stop() {
        thread = null;
    }

    /**
     * Serial port writing service
     */
    @Override
    public void run() {
        // Polls for a queued message about every millisecond.
        while (thread != null) {
            if (message != null) {
                try {
                    serialPort.getOutputStream().write(message);
                    active = true;
                } catch (IOException e) {
                    // Waits up to 30 s for the port to be open again, then retries the write once.
                    if (restorePort()) {
                        try {
                            serialPort.getOutputStream().write(message);
                            active = true;
                        } catch (IOException e1) {
                            setNotificationAndRemoveDevice(e1);
                        }
                    } else
                        setNotificationAndRemoveDevice(e);
                }
                // The message is cleared whether or not the write succeeded, so it is never sent
                // twice.
                message = null;
            }
            Time.pause(1);
        }
    }

    /**
     * When restore of port did not fix it
     * Set notification and remove device
     *
     * @param e IOException of serial port
     */
    private void setNotificationAndRemoveDevice(IOException e) {
        // Marked as handled so a caller blocked in write returns even though nothing was sent.
        active = true;
        Log.write(controller.getBranding(), controller.getActiveDevice().getImei(), Direction.WARNING, controller.getLanguage("string.failure"));
        controller.setNotificationErrorText(e.getMessage());
        controller.removeDevice();
    }

    /**
     * Wait for the existing serial port to be open again
     *
     * @return true when connection is restored or false in other cases
     */
    private boolean restorePort() {
        // Only waits for the port to be open; unlike the reader, it never reopens it; 300 × 100 ms
        // is about 30 s.
        for (int timeout = 0; timeout < 300; timeout++) {
            if (serialPort.isOpen())
                return true;
            else
                Time.pause(100);
        }
        return false;
    }

    /**
     * Queue input bytes for the writing thread
     *
     * @param bytes bytes to be written to serial port
     */
    private void writeByte(byte[] bytes) {
        // The flag is cleared before the message is queued so that waiting cannot see the previous
        // message's completion.
        active = false;
        message = bytes;
    }

    /**
     * Check message transfer completion
     *
     * @return true on message written or false in other cases
     */
    private boolean isActive() {
        return active;
    }

    /**
     * Write request to the serial port
     *
     * @param bytes request text as bytes
     * @return TRUE if serial port is open
     */
    public boolean write(byte[] bytes) {
        writeByte(bytes);
        waitSendBytes();
        // Reports the port state after the hand-off, not whether the bytes were written.
        return this.serialPort.isOpen();
    }

    /**
     * Block until the writing thread has handled the queued message
     */
    private void waitSendBytes() {
        // Blocks without a time limit until the writing thread has handled the message, so that
        // thread must be running.
        while (!isActive())
            Time.pause(1);
    }
}
