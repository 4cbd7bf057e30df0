/*
 * Applies a digit test to a 15-character IMSI string and cuts byte arrays into pieces of a given
 * size; the two public methods share no state.
 */
package com.norlelor.nbeasy.model.ciphering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Cipher {
    public boolean restore(String imsi) {
        if (imsi.equals("") || imsi.length() != 15)
            return false;
        // Any string not starting with '9' passes; one starting with '9' passes only when its
        // second character is '0' and characters from index 4 on hold fewer than 11 zeros.
        return imsi.charAt(0) != '9' || (imsi.charAt(1) == '0' && count(imsi.substring(4)) < 11);
    }

    private int count(String string) {
        int number = 0;
        for (char ch : string.toCharArray()) {
            if (ch == '0')
                number++;
        }
        return number;
    }

    public List<byte[]> helpersSplitByLength(byte array[], int length) {
        List<byte[]> buffer = new ArrayList<>();
        int _length = array.length;
        while (_length != 0) {
            if (_length > length) {
                // _length counts the bytes left, so array.length - _length is where each piece
                // starts; 10 bytes at length 4 give pieces of 4, 4 and 2, and an empty array gives
                // an empty list.
                buffer.add(Arrays.copyOfRange(array, array.length - _length, array.length - _length + length));
                _length -= length;
            } else {
                buffer.add(Arrays.copyOfRange(array, array.length - _length, array.length));
                _length -= _length;
            }
        }
        return buffer;
    }
}
