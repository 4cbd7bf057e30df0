/*
 * Formats a demo string, a time and the controller's cell info as comma-separated text and sends
 * it through SendToNorlelorCloud to the controller's target server. DEV_KIT and SARA_N2 devices
 * get the text split into chunks of roughly 100 characters that are sent one after another; other
 * types send it as one message. The modem status is TRANSMITTING during sending and ATTACHED
 * afterwards. The verified path reads an HTTP status from the cloud after each successful
 * transmission, while the unverified path looks only at transmission result codes.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.CellInfo.CellInfo;
import com.norlelor.nbeasy.model.CellInfo.CellInfoMap;
import com.norlelor.nbeasy.model.CellInfo.CellInfoType;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.model.parsing.HttpResponseStatus;
import com.norlelor.nbeasy.model.parsing.Receive;
import com.norlelor.nbeasy.model.parsing.Result;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.sending.SendToNorlelorCloud;

import java.util.ArrayList;
import java.util.Map;

public class SendDemo {
    private SendToNorlelorCloud sendToNorlelorCloud;
    private Controller controller;

    public SendDemo(Controller controller) {
        this.controller = controller;
        sendToNorlelorCloud = new SendToNorlelorCloud(controller);
    }

    /**
     * in contrary to the other methods in this class no verification with the cloud is done here
     */
    public boolean sendStatisticsWithoutVerification(String demoString, String demoTime) {
        boolean result;
        ResultCode resultCode;
        // Chunking depends only on the active device's type, the same test used in
        // sendDemoStringWithTime.
        DeviceType deviceType = controller.getActiveDevice().getDeviceType();
        controller.setModemStatus(ModemStatus.TRANSMITTING);
        if (deviceType == DeviceType.DEV_KIT || deviceType == DeviceType.SARA_N2) {
            Result status = new Result(ResultCode.OK, HttpResponseStatus.HTTP_STATUS_200);
            ArrayList<ResultCode> responses = new ArrayList<>();
            ArrayList<StringBuilder> stringBuilders = splitData(demoString, demoTime, controller.getCellInfoMap());
            // Every chunk is sent even after one fails, unlike sendManyParts.
            for (StringBuilder stringBuilder : stringBuilders) {
                resultCode = transmitToCloud(stringBuilder);
                responses.add(resultCode);
            }
            // Any non-OK code makes the result false; when several fail, the last one is kept in
            // status.
            for (ResultCode responseCode : responses) {
                if (responseCode != ResultCode.OK) {
                    status.setResultCode(responseCode);
                }
            }
            result = status.getResultCode() == ResultCode.OK;
        } else {
            StringBuilder stringBuilder = addCellInfo(new StringBuilder(addDemoStringWithTime(demoString, demoTime)));
            resultCode = transmitToCloud(stringBuilder);
            result = resultCode == ResultCode.OK;
        }
        // Status returns to ATTACHED whatever the result codes were.
        controller.setModemStatus(ModemStatus.ATTACHED);
        return result;
    }

    /**
     * checks if device communicates with the cloud and returns a separate result code
     */
    public Result sendDemoStringWithTime(String demoString, String demoTime) {
        Result result;
        DeviceType type = controller.getActiveDevice().getDeviceType();
        controller.checkImeiAvailable();
        controller.setModemStatus(ModemStatus.TRANSMITTING);
        if (type == DeviceType.DEV_KIT || type == DeviceType.SARA_N2) {
            result = sendManyParts(demoString, demoTime, controller.getCellInfoMap());
        } else {
            result = sendOnePart(demoString, demoTime);
        }
        controller.setModemStatus(ModemStatus.ATTACHED);
        return result;
    }

    /**
     * for DEV kit and SARA N2: sends the data in parts. The result is not successful if any of the parts
     * fails to transmit or gets an unsuccessful HTTP status from the cloud
     */
    private Result sendManyParts(String demoString, String demoTime, CellInfoMap cellInfoMap) {
        // Starts as OK with HTTP 200 and is only overwritten by a failure.
        Result result = new Result(ResultCode.OK, HttpResponseStatus.HTTP_STATUS_200);
        ArrayList<ResultCode> responses = new ArrayList<>();
        ArrayList<HttpResponseStatus> httpResponseStatuses = new ArrayList<>();
        ArrayList<StringBuilder> stringBuilders = splitData(demoString, demoTime, cellInfoMap);
        for (StringBuilder stringBuilder : stringBuilders) {
            ResultCode resultCode = transmitToCloud(stringBuilder);
            if (resultCode == ResultCode.OK) {
                responses.add(resultCode);
                // The HTTP status is read right after its chunk is sent, so each status belongs to
                // the chunk before it.
                httpResponseStatuses.add(new Receive(controller).receivesHttpStatusFromCloud(controller.getParsing(), controller.getActiveDevice().getSyntax()));
            } else {
                controller.setNotificationErrorText("Incorrect parameters");
                // The first failed transmission stops the remaining chunks, and the returned
                // Result has a null HTTP status.
                return new Result(resultCode, null);
            }
        }
        // Only the first unsuccessful HTTP status is kept because of the break.
        for (HttpResponseStatus httpStatus : httpResponseStatuses) {
            if (!httpStatus.isStatusSuccessful()) {
                result.setHttpResponseStatus(httpStatus);
                break;
            }
        }
        for (ResultCode resultCode : responses) {
            if (resultCode != ResultCode.OK) {
                result.setResultCode(resultCode);
            }
        }
        return result;
    }

    private ResultCode transmitToCloud(StringBuilder stringBuilder) {
        // The shared sender holds one batch at a time, so each call replaces the previous data
        // before transmitting.
        sendToNorlelorCloud.setBatchData(stringBuilder.toString());
        return sendToNorlelorCloud.transmit(controller.getTargetServer());
    }

    private Result sendOnePart(String demoString, String demoTime) {
        Result result;
        StringBuilder stringBuilder = addCellInfo(new StringBuilder(addDemoStringWithTime(demoString, demoTime)));
        ResultCode resultCode = transmitToCloud(stringBuilder);
        if (resultCode == ResultCode.OK) {
            HttpResponseStatus httpStatus = new Receive(controller).receivesHttpStatusFromCloud(controller.getParsing(), controller.getActiveDevice().getSyntax());
            result = new Result(resultCode, httpStatus);
        } else {
            controller.setNotificationErrorText("Incorrect parameters");
            return new Result(resultCode, null);
        }
        return result;
    }

    /**
     * Appends each non-empty pair after a comma, so the result continues the demo and time text.
     */
    private StringBuilder addCellInfo(StringBuilder stringBuilder) {
        for (Map.Entry<CellInfoType, CellInfo> entry : controller.getCellInfoMap().entrySet()) {
            String keyValuePair = entry.getValue().getNorlelorKeyValuePair(entry.getKey());
            if (!keyValuePair.isEmpty()) {
                stringBuilder.append(",");
                stringBuilder.append(keyValuePair);
            }
        }
        return stringBuilder;
    }

    /**
     * Truncates the demo string to 100 characters and the time to 20 and quotes each; for example
     * "hello" and "10:00" give s="hello",ti="10:00", at most 130 characters.
     */
    private StringBuilder addDemoStringWithTime(String demoString, String demoTime) {
        if (demoString.length() > 100) {
            demoString = demoString.substring(0, 100);
        }
        if (demoTime.length() > 20) {
            demoTime = demoTime.substring(0, 20);
        }
        String demo = "s=\"" + demoString + "\"";
        StringBuilder stringBuilder = new StringBuilder(demo);
        String time = ",ti=\"" + demoTime + "\"";
        stringBuilder.append(time);
        return stringBuilder;
    }

    /**
     * divides data into chunks, starting a new chunk once the current one reaches 100 characters
     *
     * @return ArrayList<StringBuilder> chunks
     */
    public ArrayList<StringBuilder> splitData(String demoString, String demoTime, CellInfoMap cellInfoMap) {
        // A chunk is closed once it reaches 100 characters after a pair is added, so it can run
        // past 100 by its last pair; for example a 90-character chunk plus a comma and a
        // 15-character pair becomes 106 and is closed, and the next pair starts a new chunk with
        // no leading comma.
        ArrayList<StringBuilder> stringBuilders = new ArrayList<>();
        StringBuilder stringBuilder = addDemoStringWithTime(demoString, demoTime);
        for (Map.Entry<CellInfoType, CellInfo> entry : cellInfoMap.entrySet()) {
            String keyValuePair = entry.getValue().getNorlelorKeyValuePair(entry.getKey());
            if (!keyValuePair.isEmpty()) {
                if (!stringBuilder.toString().equals("")) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(keyValuePair);
                if (stringBuilder.length() >= 100) {
                    stringBuilders.add(stringBuilder);
                    stringBuilder = new StringBuilder();
                }
            }
        }
        // The open chunk is kept if non-empty, so with no non-empty pairs the result is one chunk
        // of demo and time, and a chunk closed on the last pair adds no empty one.
        if (stringBuilder.length() > 0) {
            stringBuilders.add(stringBuilder);
        }
        return stringBuilders;
    }
}
