/*
 * Builds one 43-byte position record from a Location and a device number string. pack resets the
 * buffer and cursor, then writes the head, the data and the tail in that order. Each helper writes
 * at pos and advances it, so the call order fixes the layout. Multi-byte numbers are
 * little-endian.
 */
package com.android.gps;

import android.location.Location;

import java.util.Date;

class GPS2IOStream {

    /**
     * The head is 18 bytes, the data 23 and the tail 2. The length is also written into the head,
     * so an added field must change it.
     */
    private static final byte PACK_LENGTH = 43;
    private static final byte HEAD_TAIL_FLAG = (byte) 0xFF;

    public enum CoordinateType {
        DEGREE,
        MILLI_SECOND,
        MICRO_DEGREE
    }

    long mDeviceId;
    byte data[];
    int pos;
    int size;

    private void init() {
        data = new byte[PACK_LENGTH];
        pos = 0;
    }

    byte[] pack(Location location, String deviceId) {
        init();
        packHead(deviceId);
        packData(location);
        packTail();
        return data;
    }

    private void packHead(String deviceId) {
        packByte(HEAD_TAIL_FLAG);
        packInt(PACK_LENGTH);
        packByte((byte) 0x02);
        packShort((short) 0);
        packDeviceNumber(deviceId);
        packByte((byte) 0x81);
        packByte((byte) 0x20);
     

    }

    private void packData(Location location) {
        packTime(location.getTime());
        packGeoInfo(location.getLatitude(), location.getLongitude(), CoordinateType.MICRO_DEGREE);
        // getSpeed is in meters per second; multiplying by 3.6 gives km/h, e.g. 10 m/s → 36.
        short speed = (short) Math.round(location.getSpeed() * 3.6);
        packShort(speed);
        packShort((short) Math.round(location.getBearing()));
        packShort((short) Math.round(location.getAltitude()));
        packState(1, 1);
    }

    private void packTail() {
        int count = 0;
        // Sums indexes 1 to 40, the bytes between the flags. Signed addition keeps the same low
        // eight bits as unsigned, so the stored byte is the sum modulo 256.
        for (int i = 1; i < PACK_LENGTH - 2; i++) {
            count += data[i];
        }
        packByte((byte) (count));
        packByte(HEAD_TAIL_FLAG);
    }

    private void packTime(long miliSeconds) {
        Date date = new Date(miliSeconds);
        // The Date getters return local-time fields, and the year is stored as years past 2000.
        int year = date.getYear() + 1900 - 2000;
        int month = date.getMonth() + 1;
        int day = date.getDate();
        int hours = date.getHours();
        int minute = date.getMinutes();
        int second = date.getSeconds();

        packByte((byte) (year & 0xFF));
        packByte((byte) month);
        packByte((byte) day);
        packByte((byte) hours);
        packByte((byte) minute);
        packByte((byte) second);
    }

    private void packGeoInfo(double latitude, double longitude, CoordinateType type) {
        int latFlag = (latitude > 0) ? 1 : 0;
        int longFlag = (longitude > 0) ? 1 : 0;
        switch (type) {
            case MILLI_SECOND:
                packByte((byte) 2);
                break;
            case MICRO_DEGREE:
                packByte((byte) 3);
                // Bit 0 is set for a positive latitude and bit 1 for a positive longitude; zero
                // counts as not positive.
                packByte((byte) (longFlag << 1 | latFlag));
                // The magnitude is scaled by 10^7, e.g. longitude -116.5 → 1165000000. A value of
                // 180 gives 1800000000, which is still within int range.
                int lat = (int) (Math.abs(Math.round(latitude * 10000000)));
                int lon = (int) (Math.abs(Math.round(longitude * 10000000)));
                packInt(lon);
                packInt(lat);
                break;
            case DEGREE:
                packByte((byte) 1);
                break;
            default:
                packByte((byte) 0);
                break;
        }
    }

    private void packState(int type, int state) {
        packByte((byte) ((type << 1) | state));
    }

    private void packByte(byte byteData) {
        data[pos++] = (byte) (byteData & 0xFF);
    }

    private void packShort(short num) {
        data[pos++] = (byte) (num & 0xFF);
        data[pos++] = (byte) ((num & 0xFF00) >> 8);
    }

    private void packInt(int num) {
        data[pos++] = (byte) (num & 0xff);
        data[pos++] = (byte) ((num & 0xff00) >> 8);
        data[pos++] = (byte) ((num & 0xff0000) >> 16);
        data[pos++] = (byte) ((num & 0xff000000) >> 24);
    }

    private void packBcdNum(char num1, char num2) {
        int numData = 0;
        // num1 fills the high nibble and num2 the low one. Char 0 marks padding and becomes 0x0A,
        // so "5" alone gives 0x5A.
        numData = (num2 == 0) ? 0x0A : (((num2 - '0') & 0x0F) << 0);
        numData |= ((num1 == 0) ? 0x0A : ((num1 - '0') & 0x0F)) << 4;
        data[pos++] = (byte) (numData & 0xFF);
    }

    private void packDeviceNumber(String telno) {
        // Always writes 8 bytes: shorter numbers are padded and longer ones are cut at 16 digits,
        // e.g. "12345" → 12 34 5A AA AA AA AA AA.
        for (int i = 0; i < 8; i++) {
            char num1 = i * 2 < telno.length() ? telno.charAt(i * 2) : 0;
            char num2 = (i * 2 + 1) < telno.length() ? telno.charAt(i * 2 + 1) : 0;
            packBcdNum(num1, num2);
        }
    }

}
