/*
 * Helpers that decode 32-bit little-endian integers from byte arrays, pass a point through the
 * native Wcg transform, and map tile coordinates to a row-major index.
 */
package com.oblerio.android.maps;

import android.content.Context;

import com.oblerio.maps.AndroidJni;

public class CoordUtil {	
	
	/**
	 * Masking each byte with 0xff and widening to long keeps the result unsigned: bytes 01 00 00
	 * 80 give 0x80000001, that is 2147483649.
	 */
	static long readUInt32LE(byte[] data, int offset)
	{
		long b0 = data[offset + 0] & 0xff;
		long b1 = data[offset + 1] & 0xff;
		long b2 = data[offset + 2] & 0xff;
		long b3 = data[offset + 3] & 0xff;
		long result = b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
		return result;
		
	}
	public static int readInt32LE(byte[] data, int offset)
	{
		int b0 = data[offset + 0] & 0xff;
		int b1 = data[offset + 1] & 0xff;
		int b2 = data[offset + 2] & 0xff;
		int b3 = data[offset + 3] & 0xff;
		long result = b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
		return (int)result;
		
	}
	
	/**
	 * The point goes in with z set to 0, and only the first two outputs come back, into element 0
	 * of outx and outy; the result is 1 for every input.
	 */
	public static int convertCoords(double x, double y, double[] outx, double[] outy)
	{
		double[] intxyz = new double[3];
		intxyz[0] = x;
		intxyz[1] = y;
		intxyz[2] = 0f;
		double[] outxyz = new double[3];
		AndroidJni.Wcg(intxyz, outxyz);
		outx[0] = outxyz[0];
		outy[0] = outxyz[1];
		return 1;
	}
	
	// Row-major index in a grid 660 tiles wide.
	static int tileIndex(long tileX, long tileY) {
		// Tile (5, 2) gives 660 * 2 + 5 = 1325.
		return (int)(660L * tileY + tileX);
	}
	static void init(Context context) {
		
	}
	static double[] getDefaultCoords() {
		return null;
	}
}
