/*
 * Pairs a response body with a Trailer holding its two status strings.
 */
package com.norlelor.nbeasy.model.ciphering;

public class ResponseADPU {

    private Trailer trailer;
    private String body;

    public ResponseADPU(Trailer trailer, String body) {
        this.trailer = trailer;
        this.body = body;
    }

    public Trailer getTrailer() {
        return trailer;
    }

    public String getBody() {
        return body;
    }

    public boolean is_command_success() {
        // Exact string match, so a padded value such as "90 " fails; a null trailer throws.
        return trailer.getSw1().equals("90") && trailer.getSw2().equals("00");
    }
}
