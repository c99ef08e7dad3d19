/*
 * Describes one step of a driving route: its street and next street, turn type, guidance text and
 * distance, and the points it covers. The setters are package-private, so only code in this
 * package fills a segment.
 */
package com.oblerio.android.maps;

public class EDrivingSegment {
	private String street = null;
	private String nextStreet = null;
	private String turnsType = null;
	private String description = null;
	private int guideDistance = 0;
	private GeoPoint[] points;
	
	void SetGuideDistance(int guideDistance)
	{
		this.guideDistance = guideDistance;
	}
	public int GetGuideDistance()
	{
		return this.guideDistance;
	}
	void SetTurnsType(String turnsType)
	{
		this.turnsType = turnsType;
	}
	public String GetTurnsType()
	{
		return this.turnsType;
	}

	void SetPoints(GeoPoint[] points)
	{
		this.points = points;
	}
	/**
	 * Returns the stored array itself, so a caller's changes to it show up in the segment.
	 */
	public GeoPoint[] GetPoints()
	{
		return this.points;
	}
	public String getDescription() {
		return description;
	}

	public String getStreet() {
		return street;
	}

	public String getNextStreet() {
		return nextStreet;
	}

	/**
	 * Stores the text that getDescription later returns.
	 */
	void setGuide(String description) {
		this.description = description;
	}

	void setStreet(String street) {
		this.street = street;
	}

	void setNextStreet(String nextStreet) {
		this.nextStreet = nextStreet;
	}

}
