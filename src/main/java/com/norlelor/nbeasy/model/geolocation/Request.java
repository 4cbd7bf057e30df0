package com.norlelor.nbeasy.model.geolocation;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.simple.JSONObject;

/**
 * The {@code Request} class create a JSON data by {@link DataRequest} class to geolocation api server and returns back {@link Coordinates}
 * <p>
 * <p>
 *
 */

public class Request {

    private DataRequest dataRequest;
    private ServerGeoApi serverGeoApi;
    private Cell cell;
    private final boolean isWithWifi;
    private ArrayList<Wifi> wifis;

    /**
     * Creates new object to send data to geolocation api server
     *
     * @param serverGeoApi <code>{@link ServerGeoApi}</code> Depending on chosen server initialize proper data
     * @param cell         <code>{@link Cell}</code> Requires all cell data currently received by device
     * @param isWithWifi   if true, send wifi access points
     */

    public Request(ServerGeoApi serverGeoApi, Cell cell, boolean isWithWifi) {
        this.dataRequest = new DataRequest(serverGeoApi);
        this.serverGeoApi = serverGeoApi;
        this.cell = cell;
        this.isWithWifi = isWithWifi;
    }

    /**
     * Access points are read only when wifi was requested. A null list, from an unsupported system
     * or a failed read, means a cell-only request, while an empty list still counts as active.
     */
    public boolean isWifiActive() {
        if (isWithWifi) {
            this.wifis = Wifi.readWifi();
            return wifis != null;
        }
        return false;
    }

    public Coordinates sendGeoDataToApiServer() {
        JSONObject jsonObject;

        // isWifiActive fills wifis as a side effect, so it must run before wifis is passed on.
        if (isWifiActive()) {
            jsonObject = dataRequest.twoWifiWithCell(wifis, cell);
        } else {
            jsonObject = dataRequest.cell(cell);
        }

        return send(jsonObject);
    }

    /**
     * @param json sends JSON data to <code>{@link ServerGeoApi#getEndpoints()}</code>
     * @return parsed JSON data from server response to {@link Coordinates}
     */
    private Coordinates send(JSONObject json) {

        // This starts empty; an IOException other than an unknown host sets its status to ERROR.
        Coordinates responseJSON = new Coordinates();

        try {
            CloseableHttpClient httpClient = HttpClientBuilder.create().build();

            HttpPost request = new HttpPost(this.serverGeoApi.getEndpoints());
            StringEntity params = new StringEntity(json.toString());
            // On its own the entity is typed text/plain, so the JSON content type is set on the
            // request.
            request.setHeader("Content-type", "application/json");
            request.setEntity(params);

            HttpResponse response = httpClient.execute(request);

            JsonReader jsonReader = Json.createReader(response.getEntity().getContent());
            JsonObject jsonObject = jsonReader.readObject();

            jsonReader.close();
            httpClient.close();

            ParsingJSON responseGeo = new ParsingJSON();
            responseJSON = responseGeo.responseGeoLocation(serverGeoApi, jsonObject);

        } catch (UnknownHostException e) {
            // An unreachable host is reported as ERROR instead of leaving the status unset.
            Coordinates coordinates = new Coordinates();
            coordinates.setStatus(StatusGeoApi.ERROR);

            return coordinates;
        } catch (IOException e) {
            e.printStackTrace();
            responseJSON.setStatus(StatusGeoApi.ERROR);
        }

        return responseJSON;
    }


}
