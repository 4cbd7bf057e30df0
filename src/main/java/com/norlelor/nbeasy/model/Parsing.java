/*
 * Turns lines of device output that start with "EASY" into filled-in Message objects. "EASY-Help:"
 * lines register a template (identifier, type, parameter count, names) in the messages list. Other
 * "EASY" lines are matched to a template by type and identifier, and their comma-separated values
 * are stored under its parameter names, so help lines must come before the data lines they
 * describe. The static parseDeviceInfo separately cuts device details out of a raw response.
 */
package com.norlelor.nbeasy.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message based operations like parse incoming messages for further processing
 * in view
 */

public class Parsing {
  private List<Message> messages = new ArrayList<>();
  private boolean availableHelp;

  /**
   * The help test comes first because help lines also start with "EASY"; text with no "EASY" or no
   * newline purges to an empty string and returns false.
   */
  public boolean parseProcedure(String procedure) {
    procedure = purgeProcedure(procedure);

    if (!procedure.equals("")) {
      if (procedure.startsWith("EASY-Help:")) {
        return parseProcedureHelp(procedure);

      } else if (procedure.startsWith("EASY")) {
        return parseProcedureAll(procedure);

      } else {
        return false;
      }

    } else {
      return false;
    }

  }

  private boolean parseProcedureAll(String procedure) {
    int length = 0;
    int index = 0;
    String operationIdentifier = "";
    String messageType = "";

    String separator = "";

    // The character right after "EASY" is the type: for "EASY+TX:1,2,3,hi,there" it is "+", and
    // the identifier between it and the first colon is "TX".
    messageType = procedure.substring(4, 5);

    index = procedure.indexOf(":");
    if (index > 0) {
      index = procedure.indexOf(":");
      operationIdentifier = procedure.substring(5, index);
      separator = ":";

    } else {
      operationIdentifier = procedure.substring(5);

    }
    Message message = findMessage(messageType, operationIdentifier);

    if (message != null) {
      // Strips the header: with that example the length is 4 + 1 + 2 + 1 = 8, leaving
      // "1,2,3,hi,there".
      length = "EASY".length() + messageType.length() + operationIdentifier.length() + separator.length();

      procedure = procedure.substring(length);
      String[] split = new String[message.getNumberOfParameters()];

      if (operationIdentifier.equals("TX")) {
        // For TX the fourth value takes the rest of the line, commas included, so a four-parameter
        // template yields "1", "2", "3" and "hi,there".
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
            split[i] =  procedure.substring(0, index);
            procedure =  procedure.substring(index + 1);
          }
        }

      } else {
        // String.split drops trailing empty strings, so "1,2," gives two values, not three.
        split = procedure.split(",");
      }

          if (split.length == message.getNumberOfParameters()) {
            // The help line stored index-to-name entries, so each value goes under the name at its
            // index, e.g. with "0" mapped to "temp" the first value lands under "temp".
            for (int i = 0; i < message.getNumberOfParameters(); i++) {
              message.getParameters().put(message.getParameters().get(String.valueOf(i)), split[i]);
            }

            message.setCurrent(true);
            return true;

          } else {

            // On a count mismatch nothing is stored and the template stays not current, yet a "+"
            // line or a single value still returns true.
            if (messageType.equals("+")) {
              return true;

            } else if (split.length == 1) {
              return true;

            } else {
              return false;
            }
          }
    } else {
      return false;
    }
  }

  /**
   * Linear search in registration order, so if a type and identifier were registered twice the
   * earlier template wins.
   */
  public Message findMessage(String messageType, String operationIdentifier) {

    for (Message message : messages) {

      if (message.getMessageType().equals(messageType) && message.getOperationIdentifier().equals(operationIdentifier)) {
        return message;
      }
    }
    return null;
  }

  private boolean parseProcedureHelp(String procedure) {
    // Messageformat: EASY-Help:<Operationidentifier>,<Messagetype>,<Anzahlparam.>,<param1>,<param2>,<param...>

    String buffer = "";

    buffer = procedure.substring("EASY-Help:".length());

    String[] split = buffer.split(",");

    // Only the "+", "-" and "~" types are registered, and a non-numeric count makes parseInt
    // throw. A line with fewer names than its count, or extra fields after a zero count, is
    // refused and registers nothing.
    if (split.length >= 3) { // atleast Identifier, Type and NumberOfParams
      if (split[1].equals("+") || split[1].equals("-") || split[1].equals("~")) {
        messages.add(new Message());
        Message message = messages.get(messages.size() - 1);
        message.setOperationIdentifier(split[0]);
        message.setMessageType(split[1]);
        message.setNumberOfParameters(Integer.parseInt(split[2]));
        // Extra names beyond the count are accepted: "TX,+,1,a,b" registers one parameter named
        // "a", while "TX,+,2,a" is refused.
        if (split.length < 3 + message.getNumberOfParameters()) {
          messages.remove(message);
          return false;
        }

        if (message.getNumberOfParameters() > 0) {
          Map<String, String> parameters = new HashMap<>();
          for (int i = 0; i < message.getNumberOfParameters(); i++) {
            // Both directions share one map: the index gives the name, and the name starts with an
            // empty value until a data line fills it.
            parameters.put(String.valueOf(i), split[i+3]);
            parameters.put(split[i+3], "");
            message.setParameters(parameters);
          }

        } else if (split[2].equals("0")) {
          if (split.length >= 4) {
            messages.remove(message);
            return false;
          }
        }
        this.availableHelp = true;
        return true;

      } else {
        return false;
      }
    } else {
      return false;
    }

  }

  public boolean isAvailableProcedureHelpList() {

    return availableHelp;

  }

  /**
   * Returns the text from the first "EASY" up to the newline that ends its line, or an empty
   * string when the text has no "EASY" or no newline.
   */
  private String purgeProcedure(String procedure) {

    int beforeIndex = 0;
    int afterIndex = 0;

    if (procedure.contains("EASY") && procedure.contains("\n")) {

      beforeIndex = procedure.indexOf("EASY");
      // The newline is searched from the "EASY" position, so "x\nEASY+A\n" yields "EASY+A"; a
      // carriage return before the newline stays in the result.
      afterIndex = procedure.indexOf("\n", beforeIndex);

      return procedure.substring(beforeIndex, afterIndex);

    } else {

      return "";
    }
  }

  public void clearMessage() {
    messages.clear();
  }

  /**
   * For EASYIF the text starts twelve characters past where procedure begins and ends before
   * "EASY#Device:Success", else empty. For AT it starts one character after procedure (right at it
   * when procedure is empty), drops every "+CGSN: " and ends before the first "OK" or runs to the
   * end. Other modes give an empty string.
   */
  public static String parseDeviceInfo(String response, String procedure, DeviceMode device) {
    int finalIndex = 0;
    String text = "";

    if (device == DeviceMode.EASYIF) {
      int index = response.indexOf(procedure);

      if (index != -1) {
        text = response.substring(index + 12);
        finalIndex = text.indexOf("EASY#Device:Success");

        if (finalIndex != -1) {
          return text.substring(0, finalIndex);
        }
      }

    } else if (device == DeviceMode.AT) {

      int index = response.indexOf(procedure);

      if (index != -1) {
        index = index + procedure.length();

        if (procedure.equals("")) {
          text = response.substring(index);

        } else {
          text = response.substring(index + 1);
        }

        text = text.replace("+CGSN: ", "");
        finalIndex = text.indexOf("OK");

        if (finalIndex != -1) {
          return text.substring(0, finalIndex);

        } else {
          return text;
        }
      } else {
        return "";
      }
    }

    return "";
  }

  public List<Message> getMessages() {
    return messages;
  }
}
