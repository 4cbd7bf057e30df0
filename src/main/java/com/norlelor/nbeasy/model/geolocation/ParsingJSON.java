/*
 * Turns a geolocation server's parsed JSON reply into a Coordinates object, reading fields by the
 * layout of the given ServerGeoApi. Each instance owns one Coordinates field that
 * responseGeoLocation fills in and returns, so calling it twice on one instance writes into the
 * same object. A success reply sets status OK with latitude, longitude and accuracy. Error replies
 * are matched against StatusGeoApi reasons, and some malformed replies set ERROR.
 */
package com.norlelor.nbeasy.model.geolocation;

import javax.json.JsonArray;
import javax.json.JsonObject;

/**
 * The {@code ParsingJSON} parse JSON response from geolocation api server
 * <p>
 * <p>
 *
 */

class ParsingJSON {

    /**
     * Created once per instance; when no branch below sets a status, as for a GOOGLE or HERE reply
     * with neither a location nor a matching error, this object is returned with only what its
     * constructor set.
     */
    private Coordinates coordinates = new Coordinates();

    /**
     * @param server       server that sent the response
     * @param jsonResponse provided JSON GeoLocation server response data for parsing to {@code Coordinates}
     * @return {@link Coordinates} object
     */
    Coordinates responseGeoLocation(ServerGeoApi server, JsonObject jsonResponse) {

        switch (server) {
            case UNWIREDLABS:
                // An absent key makes get return null, so a reply without status becomes ERROR
                // before any string comparison is tried.
                if (jsonResponse.get("status") == null) {
                    coordinates.setStatus(StatusGeoApi.ERROR);
                } else if (jsonResponse.get("status").toString().equals("\"ok\"")) {
                    if (jsonResponse.get("lat") == null || jsonResponse.get("lon") == null || jsonResponse.get("accuracy") == null) {
                        coordinates.setStatus(StatusGeoApi.ERROR);
                    } else {
                        coordinates.setStatus(StatusGeoApi.OK);
                        // Values are stored as their JSON text, so a number such as 52.5 becomes
                        // the string 52.5, while a JSON string would keep its quotes.
                        coordinates.setLat(jsonResponse.get("lat").toString());
                        coordinates.setLon(jsonResponse.get("lon").toString());
                        coordinates.setAccuracy(jsonResponse.get("accuracy").toString());
                    }
                } else if (jsonResponse.get("status").toString().equals("\"error\"")) {
                    if (jsonResponse.get("message") == null) {
                        coordinates.setStatus(StatusGeoApi.ERROR);
                    } else {
                        // The message only has to contain a reason, and the first constant in
                        // declaration order wins; a message with "No matches found, please try
                        // again shortly" matches NO_MATCHES_FOUND, which is declared earlier. If
                        // nothing matches, the status is not set here.
                        for (StatusGeoApi status : StatusGeoApi.values()) {
                            if (jsonResponse.get("message").toString().contains(status.getReason())) {
                                coordinates.setStatus(status);
                                break;
                            }
                        }
                    }
                } else {
                    coordinates.setStatus(StatusGeoApi.ERROR);
                }
                break;
            case GOOGLE:
                // In a GOOGLE reply lat and lng sit inside location, but accuracy is read from the
                // top level.
                if (jsonResponse.getJsonObject("location") != null) {
                    if (jsonResponse.getJsonObject("location").get("lat") == null || jsonResponse.getJsonObject("location").get("lng") == null ||
                            jsonResponse.get("accuracy") == null) {
                        coordinates.setStatus(StatusGeoApi.ERROR);
                    } else {
                        coordinates.setStatus(StatusGeoApi.OK);
                        coordinates.setLat(jsonResponse.getJsonObject("location").get("lat").toString());
                        coordinates.setLon(jsonResponse.getJsonObject("location").get("lng").toString());
                        coordinates.setAccuracy(jsonResponse.get("accuracy").toString());
                    }
                } else if (jsonResponse.getJsonObject("error") != null && jsonResponse.getJsonObject("error").getJsonArray("errors") != null) {
                    JsonArray jsonArray = jsonResponse.getJsonObject("error").getJsonArray("errors");

                    // Only the first entry of the errors array is checked, and its reason must
                    // equal a StatusGeoApi reason exactly, so dailyLimitExceeded maps to
                    // DAILY_LIMIT_EXCEEDED.
                    if (jsonArray.getJsonObject(0).getString("reason") != null) {
                        for (StatusGeoApi status : StatusGeoApi.values()) {
                            if (jsonArray.getJsonObject(0).getString("reason").equals(status.getReason())) {
                                coordinates.setStatus(status);
                                break;
                            }
                        }
                   }
                }
                break;
            case HERE:
                // In a HERE reply lat, lng and accuracy are all read from inside location.
                if (jsonResponse.getJsonObject("location") != null) {
                    if (jsonResponse.getJsonObject("location").get("lat") == null || jsonResponse.getJsonObject("location").get("lng") == null ||
                            jsonResponse.getJsonObject("location").get("accuracy") == null) {
                        coordinates.setStatus(StatusGeoApi.ERROR);
                    } else {
                        coordinates.setStatus(StatusGeoApi.OK);
                        coordinates.setLat(jsonResponse.getJsonObject("location").get("lat").toString());
                        coordinates.setLon(jsonResponse.getJsonObject("location").get("lng").toString());
                        coordinates.setAccuracy(jsonResponse.getJsonObject("location").get("accuracy").toString());
                    }
                } else if (jsonResponse.getJsonObject("error") != null && jsonResponse.getJsonObject("error").get("code") != null && jsonResponse
                        .getJsonObject("error").get("message") != null) {
                    for (StatusGeoApi status : StatusGeoApi.values()) {
                        // Quotes are stripped so the message can be compared for equality; "Not
                        // Found" equals the reason of NOT_FOUND_RESOURCE and not that of
                        // NOT_FOUND, whose reason is notFound. The loop has no break, so a later
                        // matching constant would replace an earlier one.
                        String json = (jsonResponse.getJsonObject("error").get("message").toString()).replaceAll("\"", "");
                        System.out.println(jsonResponse.getJsonObject("error").get("message").toString());
                        System.out.println(status.getReason());
                        if (json.equals(status.getReason())) {
                            coordinates.setStatus(status);
                        }
                    }
                }
                break;
        }

        // Request.send returns this object as the final result of sendGeoDataToApiServer.
        return coordinates;
    }

}
