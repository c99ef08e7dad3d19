/*
 * Plain holder pairing a city name with its code.
 */
package com.oblerio.android.maps;

public class CityInfo {
	public String mStrName;
	public String mStrCode;
}
