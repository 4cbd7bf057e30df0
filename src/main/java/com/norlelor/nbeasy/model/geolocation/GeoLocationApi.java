package com.norlelor.nbeasy.model.geolocation;

import com.norlelor.nbeasy.model.CellInfo.CellInfoMap;
import com.norlelor.nbeasy.model.CellInfo.CellInfoType;

/**
 * The {@code GeoLocationApi} class is responsible for overall creating suitable cell information for geolocation request
 * <p>
 * <p>
 *
 */

public class GeoLocationApi {

    private CellInfoMap cellInfoMap;
    private boolean isWithWifi;

    /**
     * Creates new object holding the {@link CellInfoMap} used for the geolocation request
     *
     * @param cellInfoMap cell information received by the device
     * @param isWithWifi  if true, send wifi access points
     */
    public GeoLocationApi(CellInfoMap cellInfoMap, boolean isWithWifi) {
        this.cellInfoMap = cellInfoMap;
        this.isWithWifi = isWithWifi;
    }

    /**
     * Converts the cell information into a {@link Cell} object and sends it through the {@code Request} class
     *
     * @return returns Coordinates from provided cell information, or null if the cell information is missing or invalid
     */
    public Coordinates start() {

        try {
            int mcc = Integer.parseInt(cellInfoMap.get(CellInfoType.MCC).getString());
            int mnc = Integer.parseInt(cellInfoMap.get(CellInfoType.MNC).getString());
            // The TAC is read as hexadecimal, so "1A2B" gives 6699.
            int tac = Integer.parseInt(cellInfoMap.get(CellInfoType.TAC).getString(), 16);
            String cellId = cellInfoMap.get(CellInfoType.CELL_ID).getString();
            int cid;

            // A cell ID made only of digits is read as decimal, and anything else as hexadecimal.
            // So "12" gives 12 and "0C" also gives 12. An empty string matches the pattern and
            // then fails to parse.
            if (cellId.matches("^[0-9]*$")) {
                cid = Integer.parseInt(cellId);
            } else {
                cid = Integer.parseInt(cellId, 16);
            }

            Cell cell = new Cell(mcc, mnc, tac, cid);

            // The request always goes to HERE, whatever server the caller might prefer.
            Request request = new Request(ServerGeoApi.HERE, cell, isWithWifi);

            return request.sendGeoDataToApiServer();

        } catch (NumberFormatException | NullPointerException e) {
            // A missing entry or a non-numeric value gives null here, not Coordinates with an
            // error status.
            return null;
        }

    }
}
