package com.norlelor.nbeasy.model.SerialCommunication;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * Provide connection to serial port
 */

public class SerialComm {

    private SerialPort serialPort;
    private final SerialReader serialReader;
    private final SerialWriter serialWriter;

    /**
     * Provide reading and writing functions through serial port
     *
     * @param serialReader reader class
     * @param serialWriter writer class
     */
    public SerialComm(SerialReader serialReader, SerialWriter serialWriter) {
        this.serialReader = serialReader;
        this.serialWriter = serialWriter;
    }


    /**
     * Open serial port
     *
     * @param portName   serial port name
     * @param baudrate   communication speed
     * @return true if serial port is open or false in other cases
     */
    public boolean connect(String portName, int baudrate) {
        // Getting the port does not open it, so baud rate and timeouts are applied before
        // openPort.
        try {
            this.serialPort = SerialPort.getCommPort(portName);
        } catch (SerialPortInvalidPortException e) {
            // The port is gone (unplugged, or the modem restarts): it is not open.
            return false;
        }
        this.serialPort.setBaudRate(baudrate);
        // Semi-blocking with a zero timeout makes a read wait until at least one byte is
        // available, then return what has arrived.
        this.serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
        if (this.serialPort.openPort()) {
            // Reader and writer threads start only after the port has opened; if opening fails,
            // neither is started.
            this.serialReader.start(this.serialPort);
            this.serialWriter.start(this.serialPort);
            return true;
        }
        return false;
    }

    /**
     * Close serial port
     */
    public void disconnect() {
        // The port is null until a connect call found it.
        if (isConnected()) {
            // Stopping only clears the thread references, so each loop ends at its next check
            // rather than at once. The reader is stopped first, so the read that the closing ends
            // does not open the port again.
            this.serialReader.stop();
            this.serialWriter.stop();
            this.serialPort.closePort();
        }
    }

    /**
     * Check connection status
     *
     * @return true if serial port is open or false in other cases
     */
    public boolean isConnected() {
        return this.serialPort != null && this.serialPort.isOpen();
    }

    /**
     * Get current serial port
     *
     * @return serial port
     */
    public SerialPort getSerialPort() {
        return this.serialPort;
    }

    /**
     * Check whether a serial port with the given name exists
     *
     * @param port serial port name
     * @return true if serial port is available or false in other cases
     */
    public static boolean portSearch(String port) {
        SerialPort[] ports = SerialPort.getCommPorts();
        for (SerialPort serialPort : ports) {
            // Exact, case-sensitive match on the system port name.
            if (serialPort.getSystemPortName().equals(port))
                return true;
        }
        return false;
    }

    /**
     * Get current reader service
     *
     * @return serial port reader
     */
    public SerialReader getSerialReader() {
        return this.serialReader;
    }

    /**
     * Get current writer service
     *
     * @return serial writer
     */
    public SerialWriter getSerialWriter() {
        return this.serialWriter;
    }
}
