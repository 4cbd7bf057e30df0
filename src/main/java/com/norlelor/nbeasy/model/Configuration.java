/*
 * Keeps user settings and user-defined commands in two separate properties files. Only the two
 * file paths live in memory: each getter loads a fresh Properties object, and each change loads,
 * edits and rewrites the whole file. The language is stored through read and write under one fixed
 * key.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.tools.systems.OS;
import com.norlelor.nbeasy.view.Branding;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's settings (configuration.properties) and own commands (commands.properties). Every
 * call reads or writes the file, so a new instance always sees the last write. The files lie in
 * the working directory, or in <user.home>/NB-EASY on Windows with the Vodafone branding, as the
 * logs do.
 */
public class Configuration {
    private static final String LANGUAGE = "language";
    private final File configurationFile;
    private final File commandsFile;

    public Configuration(Branding branding) {
        String folder = "";
        // Both conditions must hold. Otherwise folder stays empty, the paths are relative, and
        // they resolve against the working directory.
        if (OS.getOperatingSystem().isWindows() && branding.isVodafone()) {
            // The trailing separator is needed because the file names are appended directly to
            // folder.
            folder = System.getProperty("user.home") + File.separator + "NB-EASY" + File.separator;
        }
        configurationFile = new File(folder + "configuration.properties");
        commandsFile = new File(folder + "commands.properties");
    }

    /**
     * English when no language is stored.
     */
    public Language getLanguage() {
        String name = read(LANGUAGE);
        // A null or unknown stored code matches no language's name, so the loop ends without a
        // match and falls through to EN.
        for (Language language : Language.values()) {
            if (language.getName().equals(name)) {
                return language;
            }
        }
        return Language.EN;
    }

    public void setLanguage(Language language) {
        write(LANGUAGE, language.getName());
    }

    /**
     * Null when the key is not stored.
     */
    public String read(String key) {
        return load(configurationFile).getProperty(key);
    }

    public void write(String key, String value) {
        // setProperty on a Properties object throws NullPointerException for a null value, so
        // callers must pass non-null text.
        Properties properties = load(configurationFile);
        properties.setProperty(key, value);
        store(configurationFile, properties);
    }

    public Properties readCommandsProperties() {
        return load(commandsFile);
    }

    public void writeCommandsProperties(String key, String value) {
        Properties properties = load(commandsFile);
        properties.setProperty(key, value);
        store(commandsFile, properties);
    }

    public void removeCommandsProperties(String key) {
        Properties properties = load(commandsFile);
        // Removing a key that is not present leaves the set unchanged, but the file is still
        // rewritten.
        properties.remove(key);
        store(commandsFile, properties);
    }

    private Properties load(File file) {
        Properties properties = new Properties();
        // A file that does not exist yet yields empty properties, not an error. A read failure is
        // printed and whatever was loaded is returned.
        if (file.exists()) {
            try (InputStream inputStream = new FileInputStream(file)) {
                properties.load(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    private void store(File file, Properties properties) {
        // A bare relative name such as "configuration.properties" has no parent, so mkdirs is
        // skipped. With the NB-EASY folder, the first write creates that folder.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream outputStream = new FileOutputStream(file)) {
            // With a null comment, Properties.store writes only its date header line before the
            // entries.
            properties.store(outputStream, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
