package com.norlelor.nbeasy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameter values of an EASY request, in order. toString gives the part that follows the
 * request name, e.g. ":1.2.3.4,9876,3,abc".
 */
public class EasyMessageParameters {
    private final List<String> values = new ArrayList<>();

    public void add(String value) {
        values.add(value);
    }

    public void set(int index, String value) {
        values.set(index, value);
    }

    @Override
    public String toString() {
        return ":" + String.join(",", values);
    }
}
