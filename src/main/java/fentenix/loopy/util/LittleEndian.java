/*
 * Static helpers that read unsigned little-endian integers from a byte array at a given offset.
 */
package fentenix.loopy.util;

public abstract class LittleEndian
{
    public static int getUInt8(byte[] bytes, int position) {
        return bytes[position] & 0xFF;
    }

    public static int getUInt16(byte[] bytes, int position)
    {
        return (bytes[position] & 0xFF) |
               (bytes[position+1] & 0xFF) << 8;
    }

    public static long getUInt32(byte[] bytes, int position)
    {
        // Widening each byte to long before shifting keeps a top byte of 0x80 or more from making
        // the 32-bit result negative.
        long b1 = bytes[position] & 0xFF;
        long b2 = bytes[position + 1] & 0xFF;
        long b3 = bytes[position + 2] & 0xFF;
        long b4 = bytes[position + 3] & 0xFF;
        return b1 | b2 << 8 | b3 << 16 | b4 << 24;
    }
}
