package com.norlelor.nbeasy.tools;

import java.io.File;
import java.io.IOException;

import net.iharder.Base64;

public class Base {
    // Prints the Base64 encoding of the certificate file.
    public static void main(String[] args) throws IOException {
        // file is not used. The path string is passed directly to encodeFromFile.
        File file = new File("C:\\Users\\developer\\IdeaProjects\\iot.client.nbeasy\\code_signing_certificate_2019-2020 (1).p12");

        String result1 = Base64.encodeFromFile("C:\\Users\\developer\\IdeaProjects\\iot.client.nbeasy\\code_signing_certificate_2019-2020 (1).p12");
        System.out.println(result1);
    }
}
