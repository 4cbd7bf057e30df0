/*
 * Drives the modem side of a firmware update: the AT command that enables the update, the wait for
 * the XMODEM start character C, the packet transfer, and the install command. It talks to the
 * serial reader only through its shared xmodem character, which it clears before each send and
 * then polls every 10 ms. The required call order is setFile, sendUpdateOverAt,
 * receiveInitialCharacter, firmwareTransfer, then sendFirmwareInstallation, which is the order
 * InstallationService uses.
 */
package com.norlelor.nbeasy.model.firmware;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.xmodem.Wrapping;
import com.norlelor.nbeasy.model.xmodem.XmodemCharacter;
import com.norlelor.nbeasy.tools.Time;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Installation {

    private Controller controller;
    private File file;

    public Installation(Controller controller) {
        this.controller=controller;
    }

    public ResultCode sendUpdateOverAt(){
        return controller.send(Sara_R4.getSetCommands().ufwupd(3));
    }

    public boolean receiveInitialCharacter(){
        // 12000 polls 10 ms apart give the 120 s limit; false means C never arrived.
        for (int i = 0; i < 12000; i++) {
            if(controller.getSerialReader().getXmodemCharacter()==XmodemCharacter.C){
                // Clears the flag so the C just read cannot be matched again by a later poll.
                controller.getSerialReader().setXmodemCharacter(XmodemCharacter.UNKNOWN);
                return true;
            }
            Time.pause(10); //120s
        }
        return false;
    }

    /**
     * setFile must be called first. Each packet waits up to 12000 × 10 ms for ACK. NAK resends the
     * same packet within that wait; CAN, or no ACK within it, ends the whole transfer with false.
     */
    public boolean firmwareTransfer() throws IOException {
        Wrapping wrapping=new Wrapping();
        // Wrapping splits the file into the byte packets that are written as they are; an
        // IOException from it propagates to the caller.
        List<byte[]> packets=wrapping.convert(file.getPath());
        for(byte[] packet : packets){
            sendPacket(packet);
            boolean acknowledged = false;
            for (int i = 0; i < 12000; i++) {
                if(controller.getSerialReader().getXmodemCharacter()==XmodemCharacter.ACK){
                    acknowledged = true;
                    break;
                }else if(controller.getSerialReader().getXmodemCharacter()==XmodemCharacter.NAK){
                    // sendPacket resets the character to UNKNOWN, so one NAK causes one resend,
                    // not one per 10 ms poll. The loop counter is not reset, so resends share the
                    // same 120 s.
                    sendPacket(packet); //resend the packet
                } else if (controller.getSerialReader().getXmodemCharacter()==XmodemCharacter.CAN) {
                    return false; //transfer cancelled by the modem
                }
                Time.pause(10);
            }
            if(!acknowledged) return false; //no answer from the modem within 120s
        }
        return true;
    }

    private void sendPacket(byte[] packet) {
        // Clearing before writing keeps an ACK left over from the previous packet from being read
        // as this packet's answer.
        controller.getSerialReader().setXmodemCharacter(XmodemCharacter.UNKNOWN);
        controller.getSerialComm().getSerialPort().writeBytes(packet, packet.length);
    }

    public ResultCode sendFirmwareInstallation(){
        return controller.send(Sara_R4.getActionCommands().ufwinstall());
    }

    public void setFile(File file) {
        this.file=file;
    }
}
