/*
 * Static helpers for Modbus RTU frames. crc computes the two checksum bytes to append to a
 * request, checkCrc tests a received frame against its last two bytes, and isComplete tells a
 * reader whether enough bytes have arrived to stop waiting. An instance only carries the slave
 * address.
 */
package app.device;

/**
 * Modbus RTU framing for the Bluetooth link: the slave address requests are sent to, the
 * CRC-16/MODBUS checksum (low byte first) and the check whether an answer frame is complete.
 */
public final class FrameCodec {

    public final int slaveAddress;

    public FrameCodec(int slave) {
        this.slaveAddress = slave;
    }

    /**
     * CRC-16/MODBUS over the first length bytes of frame, as the two bytes to append (low byte
     * first). Null when frame is null or shorter than length.
     */
    public static byte[] crc(int length, byte[] frame) {
        if (frame == null || length < 0 || length > frame.length) {
            return null;
        }
        // This is the CRC-16 start value; with length 0 the loop never runs and the result is FF
        // FF.
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= frame[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1) != 0) {
                    // 0xA001 is the bit-reversed 0x8005 polynomial, which is processed from the
                    // low bit; that is why the shift goes right.
                    crc = (crc >>> 1) ^ 0xA001;
                } else {
                    crc >>>= 1;
                }
            }
        }
        return new byte[]{(byte) crc, (byte) (crc >>> 8)};
    }

    /**
     * True when the last two of the first length bytes are the checksum of the bytes before them.
     */
    public static boolean checkCrc(int length, byte[] frame) {
        // A frame needs at least one data byte plus the two checksum bytes; shorter input is
        // rejected without computing.
        if (frame == null || length < 3 || length > frame.length) {
            return false;
        }
        byte[] expected = crc(length - 2, frame);
        return expected[0] == frame[length - 2] && expected[1] == frame[length - 1];
    }

    /**
     * True once the first length bytes of data hold a whole answer frame: for function 3 the
     * three header bytes, the byte count's data bytes and the checksum (5 + byte count), for
     * function 16 eight bytes, for an error answer (function | 0x80) five bytes. An answer with
     * any other function is not waited for.
     */
    public static boolean isComplete(int length, byte[] data) {
        if (data == null || length < 2) {
            return false;
        }
        int function = data[1] & 0xFF;
        if ((function & 0x80) != 0) {
            return length >= 5;
        }
        if (function == 3) {
            // Example: a read answer with byte count 4 is complete at 9 bytes (address, function,
            // count, 4 data bytes, 2 checksum bytes). length >= 3 keeps data[2] from being read
            // before the count byte has arrived.
            return length >= 3 && length >= 5 + (data[2] & 0xFF);
        }
        if (function == 16) {
            return length >= 8;
        }
        // Unknown functions count as complete at once, so the reader hands them on instead of
        // waiting.
        return true;
    }
}
