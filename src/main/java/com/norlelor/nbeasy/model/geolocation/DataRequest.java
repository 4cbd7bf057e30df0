package com.norlelor.nbeasy.model.geolocation;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The {@code DataRequest} class creates JSON string for sending data to geolocation server
 * <p>
 * <p>
 *
 */
public class DataRequest {

    private ServerGeoApi server;

    /**
     * Create a new object that can parse JSON formatted data for sending to specific server
     *
     * @param serverGeoApi specifies server to send the data
     */
    DataRequest(ServerGeoApi serverGeoApi) {
        this.server = serverGeoApi;
    }

    /**
     * @param cell Create a JSON string from {@link Cell} data
     * @return return JSON string
     */
    public JSONObject cell(Cell cell) {
        JSONObject json = new JSONObject();
        JSONArray list = new JSONArray();
        JSONObject cells = new JSONObject();

        // The body's shape depends on the server. UNWIREDLABS puts mcc and mnc at top level, with
        // lac and cid in a one-element "cells" array. GOOGLE puts all four fields in one
        // "cellTowers" element. HERE sends only mcc, mnc and cid under "lte". Any other server
        // gets an empty object.
        switch (server) {
            case UNWIREDLABS:
                // Only UNWIREDLABS carries the server's key inside the request body.
                json.put(server.getName(), server.getKey());
                json.put(cell.getMccKey(server), cell.getMccValue());
                json.put(cell.getMncKey(server), cell.getMncValue());
                cells.put(cell.getLacKey(server), cell.getLacValue());
                cells.put(cell.getCidKey(server), cell.getCidValue());
                list.add(cells);
                json.put("cells", list);
                break;
            case GOOGLE:
                cells.put(cell.getCidKey(server), cell.getCidValue());
                cells.put(cell.getLacKey(server), cell.getLacValue());
                cells.put(cell.getMccKey(server), cell.getMccValue());
                cells.put(cell.getMncKey(server), cell.getMncValue());
                list.add(cells);
                json.put("cellTowers", list);
                break;
            case HERE:
                cells.put(cell.getMccKey(server), cell.getMccValue());
                cells.put(cell.getMncKey(server), cell.getMncValue());
                cells.put(cell.getCidKey(server), cell.getCidValue());
                list.add(cells);
                json.put("lte", list);
                break;
        }

        return json;
    }

    /**
     * @param wifis specifies the list of access points
     * @param cell  {@link Cell} class
     * @return returns JSON string from provided data
     */
    JSONObject twoWifiWithCell(ArrayList<Wifi> wifis, Cell cell) {
        // This builds on the cell-only body, so the cell fields are always present and the access
        // points are added beside them. HERE sends only the address, while the other servers also
        // send the channel. An empty list still adds an empty array.
        JSONObject json = cell(cell);
        JSONArray list = new JSONArray();

        switch (server) {
            case UNWIREDLABS:
                for (Wifi wifi : wifis) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(wifi.getBssidKey(server), wifi.getBssidValue());
                    jsonObject.put(wifi.getChannelKey(server), wifi.getChannelValue());
                    list.add(jsonObject);
                }
                json.put("wifi", list);
                break;
            case GOOGLE:
                for (Wifi wifi : wifis) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(wifi.getBssidKey(server), wifi.getBssidValue());
                    jsonObject.put(wifi.getChannelKey(server), wifi.getChannelValue());
                    list.add(jsonObject);
                }
                json.put("wifiAccessPoints", list);
                break;
            case HERE:
                for (Wifi wifi : wifis) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(wifi.getBssidKey(server), wifi.getBssidValue());
                    list.add(jsonObject);
                }
                json.put("wlan", list);
                break;
        }

        return json;
    }

}
