package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.tools.Time;
import com.norlelor.nbeasy.tools.systems.OS;
import com.norlelor.nbeasy.view.Branding;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;

/**
 * Holds one append-only log file per IMEI.
 */
public class History {
    // Fields
    private File file;

    public History(Branding branding, String IMEI) {
        this.file = new File("log_" + IMEI + ".txt");
        // Only Windows with the VODAFONE branding uses the NB-EASY folder in the user's home
        // directory. Every other case uses the working directory.
        if (OS.getOperatingSystem() == OS.WINDOWS && branding == Branding.VODAFONE) {
            // Store files in a special folder - C:\Users\%USER_NAME%\NB-EASY\
            this.file = new File(System.getProperty("user.home") + "\\NB-EASY\\" + "log_" + IMEI + ".txt");
        }
    }

    /**
     * Save a copy of the log to the given file
     */
    public void save(File fileNew) {
        try {
            // If the file exists - we overwrite it;
            if (fileNew.exists()) {
                // If the delete fails, nothing is copied and no error is reported.
                if (fileNew.delete()) {
                    // Files.copy without REPLACE_EXISTING throws if the target exists, which is
                    // why the file is deleted first.
                    Files.copy(this.file.toPath(), fileNew.toPath());
                }
            } else {
                Files.copy(this.file.toPath(), fileNew.toPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncate the log file
     */
    public void clear() {
        try (FileWriter ignored = new FileWriter(file)) {
            // opening without append empties the file
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Write string to file
     *
     * @param deviceName name of the device, written in upper case
     * @param text       AT request or response
     */
    public void write(String deviceName, String text) {
        // Each line has the form "NAME | time | text".
        String string = deviceName.toUpperCase() + " | " + Time.timedMMyyyyHHmmss() + " | " + text;
        try {
            // The file is opened in append mode and closed on every call, so each entry is flushed
            // straight away.
            FileWriter fileWriter = new FileWriter(file, true);
            PrintWriter printWriter = new PrintWriter(fileWriter, true);
            printWriter.write(string);
            printWriter.println();
            printWriter.close();
        } catch (IOException | OutOfMemoryError e) {
            System.out.println("ERROR FROM EASY: ");
            e.printStackTrace();
        }
    }
}
