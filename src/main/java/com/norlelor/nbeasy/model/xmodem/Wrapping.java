package com.norlelor.nbeasy.model.xmodem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Wrapping {

    private static final byte[] EOT = {(byte) XmodemCharacter.EOT.getParameter()};
    private static final int X_MODEM_DATA_PACKET = 128;

    /**
     * Converts a file into a series of Xmodem packets with 128 data bytes each.
     *
     * @param filePathName of a file to be send to the device with Xmodem file transfer protocol.
     * @return list of bytes for the Xmodem file transfer protocol.
     * @throws IOException when file is corrupted.
     */
    public List<byte[]> convert(String filePathName) throws IOException {
        List<byte[]> packets = new ArrayList<>();
        byte[] data = readFile(new File(filePathName));
        convertDataToPackets(packets, data);
        // EOT is appended as a single one-byte element after all data packets.
        packets.add(EOT);
        return packets;
    }

    /**
     * Splits the data file into a series of 128 bytes.
     *
     * @param packets list of all packets.
     * @param data    bytes of the file.
     */
    private void convertDataToPackets(List<byte[]> packets, byte[] data) {
        // This is the index of the last packet, the only one that is padded. For example, 300
        // bytes give packets 1 and 2 full, plus packet 3 holding 44 bytes and padding; 256 bytes
        // give two full packets. An empty file yields one packet of padding only.
        int length = (data.length - 1) / X_MODEM_DATA_PACKET;
        int index = 0;

        for (int i = 0; i <= length; i++) {
            // copyOfRange fills positions past the end of the file with zero bytes.
            byte[] split = Arrays.copyOfRange(data, index, index + X_MODEM_DATA_PACKET);
            if (i == length) {
                // The positions past the end of the file become 0x1A, the end-of-file padding.
                Arrays.fill(split, data.length - index, split.length, (byte) 0x1A);
            }
            // Packet numbers start at 1.
            packets.add(new Xmodem().addXmodemProtocol(split, i + 1));
            index = index + X_MODEM_DATA_PACKET;
        }
    }

    /**
     * Reads out data bytes of a file.
     *
     * @param file which will be converted to a 128 byte packet.
     * @return byte array of the file which will be sent to a device.
     * @throws IOException when file is not readable.
     */
    private byte[] readFile(File file) throws IOException {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            // The original exception and its cause are not kept.
            throw new IOException("The file or directory is corrupted and unreadable");
        }
    }

}
