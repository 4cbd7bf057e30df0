package com.norlelor.nbeasy.tools;

import java.io.IOException;

import net.iharder.Base64;

public class Base {
    // Prints the Base64 encoding of the certificate file.
    public static void main(String[] args) throws IOException {
        System.out.println(Base64.encodeFromFile("C:\\Users\\developer\\IdeaProjects\\iot.client.nbeasy\\code_signing_certificate_2019-2020 (1).p12"));
    }
}
