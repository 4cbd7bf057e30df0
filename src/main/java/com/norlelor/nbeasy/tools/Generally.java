/*
 * Reports whether a string is non-null and has at least one character.
 */
package com.norlelor.nbeasy.tools;

public class Generally {
    public static boolean notNullAndNotEmpty(String string){
        if(string == null) return false;
        return !string.isEmpty();
    }
}
