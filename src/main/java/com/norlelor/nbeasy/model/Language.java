package com.norlelor.nbeasy.model;

/**
 * The languages of the user interface. The name is the ISO code, the suffix of the bundle
 * "lang_<name>" and the default Locale.
 */
public enum Language {
    EN("en"),
    DE("de");

    private final String name;

    Language(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
