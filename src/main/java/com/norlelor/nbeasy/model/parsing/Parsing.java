/*
 * Turns device text into stored Message records and device details. parseProcedure sorts each line
 * by its start. EASY-Help lines declare a message layout, and other EASY lines fill a declared
 * message. Lines starting with + are AT responses mapped through N211 or R410 parameter lists
 * chosen by Syntax, and version, model and IMEI lines go into the DeviceInfo, which setDeviceInfo
 * must supply first. Messages live in one list searched by findMessage, and the static helpers
 * read result codes, error numbers, attach state and device info straight from reply text.
 */
package com.norlelor.nbeasy.model.parsing;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.N211;
import com.norlelor.nbeasy.response.Parameter;
import com.norlelor.nbeasy.response.R410;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Parsing
{
    /**
     * Shared by all parsing paths. Help lines append entries, AT responses replace the entry with
     * the same identifier, and findMessage returns the first match, so with duplicates the
     * earliest entry wins.
     */
    private List<Message> messages = new ArrayList<>();
    private DeviceInfo deviceInfo;
    /**
     * Set once any help line is registered; nothing in this class resets it, not even
     * clearMessage.
     */
    private boolean availableHelp;

    /**
     * Case-sensitive substring test over CodeType in declaration order: "\r\nERROR\r\n" yields
     * ERROR, and text with no listed name yields UNKNOWN.
     */
    public static CodeType parseResult(String response)
    {
        for (CodeType code : CodeType.values()) {
            if (response.contains(code.getName())) {
                return code;
            }
        }
        return CodeType.UNKNOWN;
    }

    /**
     * Keeps the text from the first occurrence of procedure up to the next line feed. With
     * "+CGACT:", "AT+CGACT?\r\n+CGACT: 1,1\r\nOK" gives "+CGACT: 1,1\r", with the carriage return
     * still attached. Returns null when procedure does not occur.
     */
    public static String clearAtResponseFromDevice(String response, String procedure) {
        if(response.contains(procedure)){
            if(!response.startsWith(procedure)){
                int index = response.indexOf(procedure);
                response = response.substring(index);
            }
            if(response.contains("\n")){
                int index = response.indexOf("\n");
                response = response.substring(0, index);
            }
            return response;
        }
        return null;
    }

    /**
     * The second field after removing spaces and CR is the state. "+CGACT: 1,1" gives ATTACHED,
     * and any other state gives INVALID.
     */
    public static ModemStatus parseAtCgact(String response){
        String procedure = "+CGACT:";
        String cgact = clearAtResponseFromDevice(response, procedure);

        if(cgact != null) {
            int index = cgact.indexOf(procedure);
            cgact = cgact.substring(index + procedure.length());
            cgact = cgact.replace(" ", "").replace("\r", "");
            String[] params = cgact.split(",");
        // The second field decides: "0" gives DETACHED, "1" gives ATTACHED, and anything else
        // falls through to INVALID, as does a reply without "+CGACT:".
        switch (params[1]) {
            case "0":
                    return ModemStatus.DETACHED;
            case "1":
                    return ModemStatus.ATTACHED;
        }
        }
        return ModemStatus.INVALID;
    }

    /**
     * Returns the number after "+CME ERROR: " on its line, so "+CME ERROR: 10\nOK" gives 10. A
     * bare "ERROR" and the text "SIM failure" both give 4, and any other non-number gives -1.
     * Without "ERROR", the whole first line is parsed.
     */
    public static int parseCmeError(String text)
    {
        String cme = "+CME ERROR: ";
        if(text.contains(cme)){
            int index = text.indexOf(cme) + cme.length();
            text = text.substring(index);
        }else if(text.contains("ERROR")){
            return 4;
        }
        if(text.contains("\n")){
            int index = text.indexOf("\n");
            text = text.substring(0, index);
        }
        try {
            return Integer.parseInt(text);
        }catch (NumberFormatException e){
            if(text.equals("SIM failure"))   return 4;
            return -1;
        }
    }

    public boolean parseProcedure(String procedure, Syntax syntax)
    {
        // Narrows a chunk to the EASY line it contains, if any, before the prefix tests below.
        procedure = purgeProcedure(procedure);
        Message message = findMessage(MessageType.RESPONSE, N211.NSONMI.getName());

        if (!procedure.equals("")) {
            // The order of tests matters: "EASY-Help:" must be caught before the general "EASY"
            // test, and "+CGSN:" before the general "+" test, because each longer prefix also
            // matches the shorter one.
            if (procedure.startsWith("EASY-Help:")) {
                return parseProcedureHelp(procedure);
            } else if (procedure.startsWith("EASY")) {
                return parseProcedureAll(procedure);
            }else if(procedure.startsWith("+CGSN:")){
                addImeiToDeviceInfo(procedure);
                return false;
            } else if (procedure.startsWith("+")) {
                return parseResponseAt(procedure, syntax);
            } else if (procedure.startsWith("SARA")) {
                addModelToDeviceInfo(procedure);
                return false;
            } else if(procedure.startsWith("L") || (procedure.startsWith("0") && procedure.contains(",A"))){
                addSoftwareVersionToDeviceInfo(procedure);
                return false;
            } else if (procedure.startsWith("M") && procedure.contains(",A")){
                addSoftwareVersionToDeviceInfo(procedure);
                return false;
            } else if(procedure.length() == 16){
                addImeiToDeviceInfo(procedure);
                return false;
            } else {
                if (message == null) {
                    return false;
                }
                // Lines that start with the SOCKET value of a stored NSONMI response are socket
                // data and go to parseResponseAt.
                if (procedure.startsWith(message.getParameters().get(Parameter.SOCKET.getName()))) {
                    return parseResponseAt(procedure, syntax);
                }
            }
        }
        return false;
    }

    private void addImeiToDeviceInfo(String procedure)
    {
        String imei = clearCharacter(procedure);
        // The "+CGSN:" form is stored without the digit check, so "+CGSN: 123" becomes "123".
        if(imei.startsWith("+CGSN:")) {
            imei = imei.replace("+CGSN:", "");
            this.deviceInfo.setImei(imei);
        }else if(imei.matches("[0-9]*")){
            this.deviceInfo.setImei(imei);
        }
    }

    private void addSoftwareVersionToDeviceInfo(String procedure)
    {
        String software = clearCharacter(procedure);
        this.deviceInfo.setSoftware(software);
    }

    private void addModelToDeviceInfo(String procedure){
        String model = clearCharacter(procedure);
        this.deviceInfo.setModel(model);
    }

    private String clearCharacter(String procedure)
    {
        return procedure.replaceAll(" ", "").replaceAll("\"", "").replaceAll("\n", "").replaceAll("\r", "");
    }

    public DeviceInfo getDeviceInfo()
    {
        return this.deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }

    private boolean parseResponseAt(String response, Syntax syntax)
    {
        String operationIdentifier;
        Message message = findMessage(MessageType.RESPONSE, N211.NSONMI.getName());

        // Socket data with five or six comma fields is saved as an NSORF response; such a line
        // does not start with "+", so the method still returns false below.
        if (message != null) {
            if (response.startsWith(message.getParameters().get(Parameter.SOCKET.getName()))) {
                String[] split = response.split(",");
                if (split.length == 5 || split.length == 6) {
                    procedureSearchAndSaveAt(response, N211.NSORF.getName(), N211.NSORF.getParameters());
                }
            }
        }

        if (response.startsWith("+")) {
            if (response.contains(":")) {
                // The identifier is the text between the first "+" and the first ":", so "+CEREG:
                // 2,1" gives "CEREG".
                operationIdentifier = response.substring(response.indexOf("+") + 1, response.indexOf(":"));
            } else {
                return false;
            }
        } else {
            return false;
        }
        // SARA_N resolves the identifier through N211, and every other syntax through R410; an
        // unknown identifier returns false.
        if (syntax == Syntax.SARA_N) {
            N211 n211 = N211.findCommand(operationIdentifier);
            if (n211 != null) {
                return procedureSearchAndSaveAt(response, n211.getName(), n211.getParameters());
            }
        } else {
            R410 r410 = R410.findCommand(operationIdentifier);
            if (r410 != null) {
                return procedureSearchAndSaveAt(response, r410.getName(), r410.getParameters());
            }
        }
        return false;
    }

    private boolean procedureSearchAndSaveAt(String response, String name, List<Parameter> parameters)
    {
        Message message = findMessage(MessageType.RESPONSE, name);
        // Keeps only the values, so "+CSCON: 1" becomes "1" and then splits into {"1"}.
        response = response.substring(response.indexOf(":") + 1);
        response = response.replaceAll(" ", "").replaceAll("\"", "").replaceAll("\n", "").replaceAll("\r", "");

        String[] split = response.split(",");

        if(name.equals("CEREG")){
            // CEREG values are split again by EPS, which may add an empty first field and throws
            // IllegalArgumentException on a malformed reply.
            split = new EPS().parseNetworkStatus(response);
        }
        // A CSCON reply with one value is stored as {"1", value}, which puts that value in the
        // second parameter; an existing CSCON message is updated in place.
        if (name.equals(N211.CSCON.getName()) && split.length == 1) {
            if (message == null) {
                addNewMessage(name, parameters, new String[]{"1", split[0]});
            } else {
                addParametersToAtMessage(message, new String[]{"1", split[0]}, parameters);
            }
            return true;
        }

        if (message == null) {
            addNewMessage(name, parameters, split);
            return true;
        } else {
            // Any other existing message is removed and rebuilt at the end of the list, so values
            // from the earlier reply are not kept.
            messages.remove(message);
            addNewMessage(name, parameters, split);
            return true;
        }
    }

    private void addNewMessage(String operationIdentifier, List<Parameter> parameters, String[] split)
    {
        getMessages().add(new Message());
        Message message = getMessages().get(getMessages().size() - 1);
        message.setPrefix("AT");
        // AT responses are stored with prefix "AT" and message type "-". The parameter count is
        // the size of the parameter list, even when fewer values arrived.
        message.setMessageType("-");
        message.setOperationIdentifier(operationIdentifier);
        message.setNumberOfParameters(parameters.size());
        addParametersToAtMessage(message, split, parameters);
    }

    private void addParametersToAtMessage(Message message, String[] split, List<Parameter> parametersList)
    {
        if (message.getNumberOfParameters() > 0) {
            Map<String, String> parameters = message.getParameters();

            // Pairs the i-th parameter name with the i-th value: names [A,B,C] with values
            // ["5","7"] give A=5 and B=7 and leave C untouched, and surplus values are ignored.
            // The message is marked current only if at least one value was stored.
            for (int i = 0; i < parametersList.size(); i++) {
                if (i < split.length) {
                    parameters.put(parametersList.get(i).getName(), split[i]);
                    message.setParameters(parameters);
                    message.setCurrent(true);
                }
            }

        }
    }

    private boolean parseProcedureAll(String procedure)
    {
        String separator = "";
        // The layout is "EASY", one type character, the identifier, an optional ":" and the
        // values, so "EASY+TX:1,2,3,a,b" gives type "+" and identifier "TX".
        String messageType = procedure.substring(4, 5);
        String operationIdentifier;
        int index;

        if (procedure.indexOf(":") > 0) {
            index = procedure.indexOf(":");
            operationIdentifier = procedure.substring(5, index);
            separator = ":";
        } else {
            // Without a colon the identifier runs to the end, so the value text below is empty and
            // splits into one empty value.
            operationIdentifier = procedure.substring(5);
        }

        // The message must already be stored under this type and identifier, normally by an
        // EASY-Help line; otherwise the method returns false.
        Message message = findMessage(MessageType.findMessageType(messageType), operationIdentifier);

        if (message != null) {
            index = "EASY".length() + messageType.length() + operationIdentifier.length() + separator.length();
            procedure = procedure.substring(index);

            String[] split = new String[message.getNumberOfParameters()];

            // For TX the value at index 3 takes all remaining text, commas included, so with four
            // parameters "1,2,3,a,b" gives {"1","2","3","a,b"}. If the commas run out first, the
            // array is cut to the values found.
            if (operationIdentifier.equals("TX")) {
                for (int i = 0; i < message.getNumberOfParameters(); i++) {
                    if (i == 3) {
                        split[i] = procedure;
                    } else {
                        index = procedure.indexOf(",");
                        if (index == -1) {
                            // Fewer values than declared: the split ends with the last one.
                            split = Arrays.copyOf(split, i + 1);
                            split[i] = procedure;
                            break;
                        }
                        split[i] = procedure.substring(0, index);
                        procedure = procedure.substring(index + 1);
                    }
                }

            } else {
                split = procedure.split(",");
            }

            if (split.length == message.getNumberOfParameters()) {
                for (int i = 0; i < message.getNumberOfParameters(); i++) {
                    // Each value is written under the name the help line stored at its index: key
                    // "0" holds "a", so the first value goes to parameter "a".
                    message.getParameters().put(message.getParameters().get(String.valueOf(i)), split[i]);
                }
                message.setCurrent(true);
                return true;
            }
            // On a count mismatch nothing is stored, yet the line still counts as handled when its
            // type is "+" or it carried a single value.
            return messageType.equals("+") || split.length == 1;
        }
        return false;
    }

    public Message findMessage(MessageType messageType, String operationIdentifier)
    {
        for (Message message : getMessages()) {
            if (message.getMessageType().equals(messageType.getName())) {
                if (message.getOperationIdentifier().equals(operationIdentifier)) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Format is "EASY-Help:<id>,<type>,<n>,<name1>..<nameN>". "TX,+,2,a,b" stores
     * {"0":"a","1":"b","a":"","b":""}. Each help line appends a new message, and n=0 with extra
     * fields, or fewer names than n, returns false and registers nothing.
     */
    private boolean parseProcedureHelp(String procedure)
    {
        procedure = procedure.substring("EASY-Help:".length());
        String[] split = procedure.split(",");
        if (split.length >= 3) {
            // Only "+", "-" and "~" are accepted as type; any other value leaves the list
            // unchanged.
            if (split[1].equals("+") || split[1].equals("-") || split[1].equals("~")) { //ob korrekter messageType
                // Appended even when a message with the same identifier exists, so findMessage
                // keeps returning the older one.
                getMessages().add(new Message());
                Message message = getMessages().get(getMessages().size() - 1);
                message.setPrefix("EASY");
                message.setOperationIdentifier(split[0]);
                message.setMessageType(split[1]);
                // A non-numeric count throws NumberFormatException after the new message has been
                // appended.
                message.setNumberOfParameters(Integer.parseInt(split[2]));
                if (split.length < 3 + message.getNumberOfParameters()) {
                    getMessages().remove(message);
                    return false;
                }

                if (message.getNumberOfParameters() > 0) {
                    Map<String, String> parameters = new HashMap<>();

                    for (int i = 0; i < message.getNumberOfParameters(); i++) {
                        parameters.put(String.valueOf(i), split[i + 3]);
                        parameters.put(split[i + 3], "");
                        message.setParameters(parameters);
                    }
                } else if (split[2].equals("0")) {
                    if (split.length >= 4) {
                        getMessages().remove(message);
                        return false;
                    }
                }
                this.availableHelp = true;
                return true;
            }

        }
        return false;
    }

    public boolean isAvailableProcedureHelpList()
    {
        return this.availableHelp;
    }

    private String purgeProcedure(String procedure)
    {
        // Cuts from the first "EASY" up to the next line feed, so "ab EASY+TX:1\r\nOK" gives
        // "EASY+TX:1\r"; text without both markers is returned unchanged.
        if (procedure.contains("EASY") && procedure.contains("\n")) {
            int beforeIndex = procedure.indexOf("EASY");
            int afterIndex = procedure.indexOf("\n", beforeIndex);
            return procedure.substring(beforeIndex, afterIndex);
        }
        return procedure;
    }

    public void clearMessage()
    {
        // Also drops the help-declared layouts, so EASY value lines go unmatched until help lines
        // are parsed again.
        getMessages().clear();
    }

    /**
     * In EASYIF mode the text runs from 12 characters past the procedure up to
     * "EASY#Device:Success". In AT mode one separator after the procedure is skipped, "+CGSN: " is
     * removed, and the text is cut at the first "OK". Returns "" when the procedure, or in EASYIF
     * mode the success marker, is not found.
     */
    public static String parseDeviceInfo(String response, String procedure, DeviceMode device)
    {
        if(device == DeviceMode.EASYIF) {
            int beginIndex = response.indexOf(procedure);
            if (beginIndex != -1) {
                String text = response.substring(beginIndex + 12);
                int endIndex = text.indexOf("EASY#Device:Success");
                if (endIndex != -1)     return text.substring(0, endIndex);
            }
        }else if(device == DeviceMode.AT){
            int beginIndex = response.indexOf(procedure);
            if (beginIndex != -1) {
                beginIndex = beginIndex + procedure.length();
                String text;
                // An empty procedure is found at 0 and nothing is skipped. Otherwise one character
                // after it is dropped, so "AT+CGSN\r\n+CGSN: 123\r\nOK" with "AT+CGSN" gives
                // "\n123\r\n".
                if(procedure.equals(""))
                    text = response.substring(beginIndex);
                else
                    text = response.substring(beginIndex + 1);
                text = text.replace("+CGSN: ", "");
                int endIndex = text.indexOf("OK");
                if(endIndex != -1)      return text.substring(0, endIndex);
                else                    return text;
            }
        }
        return "";
    }

    public synchronized List<Message> getMessages()
    {
        // Returns the live list itself; the lock covers only this call, not a caller's later
        // iteration or change.
        return messages;
    }
}
