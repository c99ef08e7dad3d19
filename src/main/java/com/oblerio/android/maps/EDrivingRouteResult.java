/*
 * Holds one driving route: its total length, cost time, route type and ordered segments. The
 * constructor and setters are package-private, so only code in this package fills it, as
 * EDrivingRoute's fetch thread does.
 */
package com.oblerio.android.maps;

public class EDrivingRouteResult {
	private EDrivingSegment segments[] = null;
	private int length = 0;
	private int costTime = 0;
	private int type = 0;
	EDrivingRouteResult() {
	}

	public int getLength() {
		return length;
	}

	public int getCostTime() {
		return costTime;
	}

	/**
	 * segments stays null until setSegments runs, so every segment accessor needs it set first,
	 * and i must lie from 0 to getSegmentCount() - 1.
	 */
	public int getSegmentCount() {
		return segments.length;
	}
	public String getSegDescription(int i){
		return segments[i].getDescription();
	}
	public EDrivingSegment GetSegment(int i){
		return segments[i];
	}
	public String getStreetName(int i) {
		return segments[i].getStreet();
	}

	void setSegments(EDrivingSegment[] segments) {
		this.segments = segments;
	}

	void setLength(int length) {
		this.length = length;
	}

	void setDuration(int duration) {
		this.costTime = duration;
	}

	void setType(int type) {
		this.type = type;
	}

	public int getType(){
		return this.type;
	}
}
