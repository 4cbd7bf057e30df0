package com.norlelor.nbeasy.model.xmodem;

class Xmodem {

    /**
     * Add Xmodem protocol requirements and add the packet number.
     *
     * @param packet    data packet with 128 byte.
     * @param numPacket current packet number.
     * @return Xmodem packet with full protocol extension.
     */
    byte[] addXmodemProtocol(byte[] packet, int numPacket) {
        // 133 bytes are 3 header bytes, 128 data bytes and 2 CRC bytes.
        byte[] xmodemProtocol = new byte[133];
        xmodemProtocol[0] = (byte) XmodemCharacter.SOH.getParameter();
        // Only the low byte of the number is kept, so packet 256 becomes 0. Byte 2 is its
        // complement, for example 0x01 and 0xFE.
        xmodemProtocol[1] = (byte) numPacket;
        xmodemProtocol[2] = (byte) (~numPacket);
        // A shorter packet leaves the remaining data bytes at zero.
        System.arraycopy(packet, 0, xmodemProtocol, 3, maxLength(packet));

        byte[] crc = crcCalculation(xmodemProtocol);

        xmodemProtocol[131] = crc[0];
        xmodemProtocol[132] = crc[1];
        return xmodemProtocol;
    }

    /**
     * CRC check method.
     *
     * @param xmodemProtocol  changed protocol with packet number.
     * @return crc bytes for the end of the Xmodem packet.
     */
    private byte[] crcCalculation(byte[] xmodemProtocol) {
        int startPos = 3;
        int count = 128;
        int crc = 0;

        byte[] crcHL = new byte[2];

        while (--count >= 0) {
            // This is CRC-16 with polynomial 0x1021 and start value 0, over data bytes 3 to 130
            // only. Sign extension of bytes of 0x80 and above only sets bits above bit 15, so the
            // mask below gives the same 16-bit result.
            crc = crc ^ ((xmodemProtocol[startPos++]) << 8);
            for (int i = 0; i < 8; ++i)
                if ((crc & 0x8000) != 0)
                    crc = ((crc << 1) ^ 0x1021);
                else
                    crc = crc << 1;
        }
        crc = (crc & 0xffff);

        // The CRC is stored high byte first.
        crcHL[0] = (byte) ((crc >> 8) & 0xFF);
        crcHL[1] = (byte) (crc & 0xFF);

        return crcHL;
    }

    /**
     * Returns the maximum length of packet.
     *
     * @param packet array of byte.
     * @return maximum 128.
     */
    private int maxLength(byte[] packet) {
        if (packet.length > 128)
            return 128;
        else
            return packet.length;
    }
}
