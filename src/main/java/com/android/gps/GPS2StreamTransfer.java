/*
 * Escapes a framed record so that 0xFF appears only as its first and last byte. Inside the frame,
 * 0xFF becomes 0xFE 0x00 and 0xFE becomes 0xFE 0x01. A first pass counts the bytes to escape so
 * the output can be sized; null input gives null.
 */
package com.android.gps;

public class GPS2StreamTransfer {

    private static final byte HEAD_TAIL_FLAG = (byte) 0xFF;
    private static final byte CONTENT_CONVERT_FIRST = (byte) 0xFE;
    private static final byte CONTENT_FF_SECOND = 0x00;
    private static final byte CONTENT_FE_SECOND = 0x01;

    static byte[] transfer(byte[] data) {
        byte[] out = null;
        if (data != null) {
            int count = 0;
            for (int i = 1; i < data.length - 1; i++) {
                if (data[i] == CONTENT_CONVERT_FIRST || data[i] == HEAD_TAIL_FLAG) {
                    count++;
                }
            }
            out = new byte[data.length + count];
            out[0] = HEAD_TAIL_FLAG;
            out[out.length - 1] = HEAD_TAIL_FLAG;

            int num = 0;
            // num counts the escapes so far and shifts later bytes right, e.g. interior 01 FF FE →
            // 01 FE 00 FE 01.
            for (int i = 1; i < data.length - 1; i++) {
                out[i + num] = data[i];
                if (data[i] == CONTENT_CONVERT_FIRST) {
                    out[i + 1 + num] = CONTENT_FE_SECOND;
                    num++;
                } else if (data[i] == HEAD_TAIL_FLAG) {
                    out[i + 0 + num] = CONTENT_CONVERT_FIRST;
                    out[i + 1 + num] = CONTENT_FF_SECOND;
                    num++;
                }
            }
        }
        return out;
    }

}
