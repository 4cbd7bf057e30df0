package com.norlelor.nbeasy.model.SerialCommunication;

import java.io.InputStream;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Read NB-IoT module responses
 */

public class Reading extends Service {

    private final InputStream inputStream;

    /**
     * Start reading NB-IoT module responses
     *
     * @param inputStream Serial port input stream
     */
    public Reading(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    protected Task createTask() {
        // Each run of this service completes at once with a null value and reads nothing.
        return new Task() {

            @Override
            protected Object call() throws Exception {
                return null;
            }
        };
    }

}
