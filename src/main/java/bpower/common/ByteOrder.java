/*
 * Converts between numbers and their byte form for the wire formats. Every getBytes overload goes
 * through toBytes, which takes bytes off starting from the lowest. Every reader goes through
 * getLong, which caps the length at 8 and masks each byte, so a value shorter than its type reads
 * as unsigned and only the narrowing cast in getInt or getShort can make it negative.
 */
package bpower.common;

/**
 * Byte order helpers for the wire formats, which are little-endian. In getBytes the flag asks for
 * big-endian output; in the readers it says the bytes are little-endian. Readers combine at most
 * the given number of bytes without sign extension.
 */
public final class ByteOrder
{
    private ByteOrder()
    {
    }

    public static byte[] getBytes(int nValue, boolean bBigEndian)
    {
        return toBytes(nValue, 4, bBigEndian);
    }

    public static byte[] getBytes(short nValue, boolean bBigEndian)
    {
        return toBytes(nValue, 2, bBigEndian);
    }

    public static byte[] getBytes(long nValue, boolean bBigEndian)
    {
        return toBytes(nValue, 8, bBigEndian);
    }

    private static byte[] toBytes(long nValue, int nLen, boolean bBigEndian)
    {
        byte[] yBuf = new byte[nLen];
        for (int i = 0; i < nLen; i++)
        {
            // Byte i holds bits i*8 upward, so 0x01020304 gives {04,03,02,01}, or {01,02,03,04}
            // when bBigEndian is set.
            yBuf[bBigEndian ? nLen - 1 - i : i] = (byte) (nValue >>> (i * 8));
        }
        return yBuf;
    }

    public static int reverseInt(int nValue)
    {
        return Integer.reverseBytes(nValue);
    }

    public static int getInt(byte[] yBuf, boolean bLittleEndian)
    {
        return getInt(yBuf, 0, Math.min(yBuf.length, 4), bLittleEndian);
    }

    public static short getShort(byte[] yBuf, int nOfs, int nLen, boolean bLittleEndian)
    {
        return (short) getLong(yBuf, nOfs, Math.min(nLen, 2), bLittleEndian);
    }

    public static int getInt(byte[] yBuf, int nOfs, int nLen, boolean bLittleEndian)
    {
        return (int) getLong(yBuf, nOfs, Math.min(nLen, 4), bLittleEndian);
    }

    public static long getLong(byte[] yBuf, int nOfs, int nLen, boolean bLittleEndian)
    {
        long nValue = 0;
        nLen = Math.min(nLen, 8);
        for (int i = 0; i < nLen; i++)
        {
            // Example: {FF,FF} read by getInt with nLen 2 gives 65535, not -1. nOfs+nLen must stay
            // inside yBuf or the array access throws.
            long b = yBuf[nOfs + (bLittleEndian ? i : nLen - 1 - i)] & 0xFFL;
            nValue |= b << (i * 8);
        }
        return nValue;
    }
}
