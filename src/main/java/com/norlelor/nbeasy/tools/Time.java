package com.norlelor.nbeasy.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Time {

    /**
     * Sleeps for the given milliseconds; an interrupt ends the pause early and is kept set.
     */
    public static void pause(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static String timeHHMMSS() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    public static String timedMMyyyyHHmmss() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
    }

    /**
     * Hours are not limited to 24, e.g. 36000 s gives "10:00:00" and 360000 s "100:00:00".
     */
    public static String timeSecondToHhMmSs(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
