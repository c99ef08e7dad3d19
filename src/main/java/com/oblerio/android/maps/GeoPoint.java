/*
 * Immutable map coordinate in millionths of a degree, with equality on both coordinates.
 */
package com.oblerio.android.maps;

public class GeoPoint
{

    public GeoPoint(int latitudeE6, int longitudeE6)
    {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6()
    {
        return latitudeE6;
    }

    public int getLongitudeE6()
    {
        return longitudeE6;
    }

    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        // Requires an exact class match, so an instance of a subclass never equals a GeoPoint.
        if(o.getClass() != getClass())
            return false;
        else
            return ((GeoPoint)o).latitudeE6 == latitudeE6 && ((GeoPoint)o).longitudeE6 == longitudeE6;
    }

    /**
     * Hashes the "longitude,latitude" text, so equal points hash alike; GeoPoint(39900000,
     * 116400000) hashes "116400000,39900000".
     */
    public int hashCode()
    {
        return toString().hashCode();
    }

    public String toString() {
		return new StringBuilder().append(longitudeE6).append(",")
				.append(latitudeE6).toString();
	}
    private int latitudeE6;
    private int longitudeE6;
}
