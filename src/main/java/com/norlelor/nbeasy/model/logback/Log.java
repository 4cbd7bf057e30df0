/*
 * Writes one tab-separated line per device message through SLF4J and finds per-device log files.
 * write sets the IMEI under an MDC key only around a single info call. getLogFile builds the file
 * path from a system property plus the IMEI. getFolderPath returns the relative "logs" folder, or
 * a folder under the user's home on Windows for one branding, and copy replaces one file with
 * another.
 */
package com.norlelor.nbeasy.model.logback;

import com.norlelor.nbeasy.tools.Generally;
import com.norlelor.nbeasy.tools.systems.OS;
import com.norlelor.nbeasy.view.Branding;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class Log
{
    private static Logger logger = LoggerFactory.getLogger(Log.class);
    private static final String tabulator = "\t";
    /**
     * MDC key that carries the IMEI while write logs.
     */
    private static final String fileName = "logFileName";
    /**
     * Name of the system property holding the folder that getLogFile reads.
     */
    private static final String filePath = "logFilePath";

    public static void write(Branding branding, String imei, Direction direction, String message)
    {
        if (Generally.notNullAndNotEmpty(imei)) {
            MDC.put(fileName, imei);
            logger.info(direction.getName() + tabulator + message);
            // Removed right after logging so later log calls on this thread do not carry this
            // IMEI.
            MDC.remove(fileName);
        }
    }

    public static String getFolderPath(Branding branding)
    {
        String folderPath = "logs";
        if (OS.getOperatingSystem().isWindows() && branding.isVodafone()) {
            folderPath = System.getProperty("user.home")
                    + System.getProperty("file.separator")
                    + "NB-EASY"
                    + System.getProperty("file.separator")
                    + "logs";
        }
        return folderPath;
    }

    public static File getLogFile(String imei)
    {
        return new File(System.getProperty(filePath) +
                System.getProperty("file.separator") +
                imei + "." + "log");
    }

    public static boolean copy(File oldFile, File newFile)
    {
        // Files.copy without options fails when the target exists, so an existing target is
        // deleted first; the result is false if that delete or the copy fails.
        if (newFile.exists()) {
            if (!newFile.delete()) {
                return false;
            }
        }
        try {
            Files.copy(oldFile.toPath(), newFile.toPath());
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
