/*
 * Splits a comma-separated network registration reply of at most nine fields into an array. It
 * inserts an empty first field when there is one value or when the second field is not a single
 * digit, and rejects null, empty or malformed replies with IllegalArgumentException.
 */
package com.norlelor.nbeasy.model.parsing;

class EPS
{

    String[] parseNetworkStatus(String response) throws IllegalArgumentException
    {
        int sumParameters = sumForParameters(response);
        if (response != null && sumParameters >= 0 && sumParameters <= 9) {
            String[] split = response.split(",", sumParameters);
            if (split[0].matches("[0-9]")) {
                if (sumParameters == 0) {
                    // A lone value "5" becomes {"", "5"}.
                    return ("," + response).split(",");
                }
                if ((sumParameters == 2)
                        && (split[1].matches("[0-9]"))) {
                    return split;
                }
                // Example: "1,00C3,01A2D101,9" has four fields with a non-digit second one and
                // gives {"", "1", "00C3", "01A2D101", "9"}.
                if (!split[1].matches("[0-9]")) {
                    return ("," + response).split(",", sumParameters + 1);
                } else {
                    return split;
                }
            }
        }
        throw new IllegalArgumentException("Invalid parameter number from response f\u00fcr ESP");
    }

    private int sumForParameters(String response)
    {
        int sum = 0;
        if (response != null) {
            for (char c : response.toCharArray()) {
                if (c == ',') {
                    sum++;
                }
            }
        }
        // Counts fields, not commas: no comma gives 0, "a,b" gives 2.
        return sum == 0 ? sum : sum + 1;
    }
}
