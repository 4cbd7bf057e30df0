package com.norlelor.nbeasy.model.sending;

import com.norlelor.nbeasy.model.SerialCommunication.SerialReader;
import com.norlelor.nbeasy.model.SerialCommunication.SerialWriter;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.parsing.CodeType;
import com.norlelor.nbeasy.tools.Time;

public class Sending {

    private final SerialWriter serialWriter;
    private final SerialReader serialReader;

    /**
     * Sending sends data to a serial port and removes data in the reading buffer.
     *
     * @param serialWriter serial output port.
     * @param serialReader serial input port.
     */
    public Sending(SerialWriter serialWriter, SerialReader serialReader) {
        this.serialWriter = serialWriter;
        this.serialReader = serialReader;
    }

    /**
     * Sends command with confirmation. It waits for the response of the modem until the time out.
     *
     * @param command NB-IoT command which will be sent to the modem.
     * @return whether it was successful or not.
     */
    public ResultCode withConfirmation(Command command) {
        // Clearing first keeps a result left over from an earlier command from being taken as this
        // command's response.
        clearReadBuffer();
        // If any write fails, the method returns COM_PORT_FAILURE at once without waiting for a
        // response.
        return !sendCommand(command) ? ResultCode.COM_PORT_FAILURE : waitForResponse(command.getTimeout().getTimeout());
    }

    /**
     * Waits for a response of the sent command to the modem within a timeout.
     *
     * @param timeout timeout
     * @return whether it was successful or not.
     */
    private ResultCode waitForResponse(int timeout) {
        // The timeout counts polling rounds, each followed by Time.pause(1).
        for (int t = 0; t < timeout; t++) {
            CodeType result = serialReader.getResult();
            if (result == CodeType.OK || result == CodeType.SUCCESS) {
                return ResultCode.OK;
            } else if (result == CodeType.NO_SIM_CARD || result == CodeType.SIM_Failure) {
                return ResultCode.NO_SIM_CARD;
            } else if (result != CodeType.UNKNOWN) {
                return ResultCode.ERROR;
            }
            Time.pause(1);
        }
        return ResultCode.TIME_OUT;
    }

    /**
     * Sends a command serial to the modem.
     *
     * @param command which will be sent to the modem.
     * @return whether was it successful or not.
     */
    private boolean sendCommand(Command command) {
        // The command is framed by "\n" on both sides. The && chain stops at the first failed
        // write.
        return writeLineFeed() && serialWriter.write(command.getProcedure().getBytes()) && writeLineFeed();
    }

    /**
     * Clears the reading buffer.
     */


    private void clearReadBuffer() {
        serialReader.setResponse("");
        serialReader.setResult(CodeType.UNKNOWN);
    }

    /**
     * Writes a line feed.
     *
     * @return false if writing fails.
     */

    private boolean writeLineFeed() {
        return serialWriter.write("\n".getBytes());
    }

    /**
     * Sends one command without confirmation.
     *
     * @param command which will be send without confirmation.
     */
    public void withoutConfirmation(Command command) {
        // Write results are ignored here, and only a leading "\n" is sent. The fixed pause is the
        // only wait for the modem.
        clearReadBuffer();
        writeLineFeed();
        serialWriter.write(command.getProcedure().getBytes());
        Time.pause(75);
    }
}
