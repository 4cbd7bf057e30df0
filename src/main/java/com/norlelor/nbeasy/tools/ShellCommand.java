/*
 * Runs an external program and collects its combined console output as one string.
 */
package com.norlelor.nbeasy.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellCommand {

    /**
     * Runs the command (split on spaces) and returns its standard output, lines joined by "\n".
     */
    public static String executeCommand(String command) throws IOException, InterruptedException {
        // Splitting on single spaces means no argument can contain a space, and a double space
        // produces an empty argument. redirectErrorStream merges stderr into the returned text.
        Process process = new ProcessBuilder(command.split(" ")).redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
        }
        // Output is read to the end first. waitFor then only reaps the process, and its exit code
        // is not checked.
        process.waitFor();
        return output.toString();
    }
}
