package com.norlelor.nbeasy.model.geolocation;

/**
 * The positioning services. The endpoint is the URL the request is posted to; a service that
 * takes its key in the body has it under the name given here, the others carry it in the URL.
 */
public enum ServerGeoApi {
    UNWIREDLABS("token", "YOUR_UNWIREDLABS_TOKEN", "https://us1.unwiredlabs.com/v2/process.php"),
    GOOGLE("key", "YOUR_GOOGLE_API_KEY", "https://www.googleapis.com/geolocation/v1/geolocate?key=YOUR_GOOGLE_API_KEY"),
    HERE("app_id", "YOUR_HERE_APP_ID", "https://pos.api.here.com/positioning/v1/locate?app_id=YOUR_HERE_APP_ID&app_code=YOUR_HERE_APP_CODE");

    private final String name;
    private final String key;
    private final String endpoints;

    ServerGeoApi(String name, String key, String endpoints) {
        this.name = name;
        this.key = key;
        this.endpoints = endpoints;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getEndpoints() {
        return endpoints;
    }
}
