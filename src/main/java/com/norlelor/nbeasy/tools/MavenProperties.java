package com.norlelor.nbeasy.tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The build's properties (version, branding, service), filtered into project.properties by Maven.
 */
public class MavenProperties {

    /**
     * Never null: a missing resource gives empty properties.
     */
    public static Properties read() {
        Properties properties = new Properties();
        try (InputStream inputStream = MavenProperties.class.getClassLoader().getResourceAsStream("project.properties")) {
            if (inputStream != null) {
                properties.load(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }
}
