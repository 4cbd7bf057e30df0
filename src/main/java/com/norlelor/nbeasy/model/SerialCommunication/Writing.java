package com.norlelor.nbeasy.model.SerialCommunication;

import java.io.IOException;
import java.io.OutputStream;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Provide serial port writing service
 */

public class Writing extends Service {

    private final OutputStream outputStream;

    /**
     * Create object of writing to serial port service
     *
     * @param outputStream  serial port output stream
     */
    public Writing(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * Write to output stream service
     *
     * @param request   request content to be written
     * @throws IOException I/O exception
     */
    public synchronized void write(byte[] request) throws IOException {
        // Synchronized so that bytes from concurrent requests are not interleaved on the stream.
        this.outputStream.write(request);
    }

    @Override
    protected Task createTask() {
        // Writes go through write directly; this task returns null and does nothing.
        return new Task() {

            @Override
            protected Object call() throws Exception {
                return null;
            }
        };
    }
}
