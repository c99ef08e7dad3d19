/*
 * Holds one marker's point and texts, fixed at construction, plus an optional drawable. getMarker
 * applies the requested state before returning the drawable. setState translates the item state
 * bits into Android drawable states.
 */
package com.oblerio.android.maps;

import android.graphics.drawable.Drawable;

/**
 * One marker of an ItemizedOverlay: a point, a title and a snippet. Without its own marker the
 * overlay's default marker is drawn.
 */
public class OverlayItem {
	public static final int ITEM_STATE_FOCUSED_MASK = 4;

	protected final GeoPoint point;
	protected final String title;
	protected final String snippet;
	Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/**
	 * The own marker, put into the given state (0 normal, 4 focused), or null.
	 */
	public Drawable getMarker(int stateBitset) {
		if (marker != null)
			setState(marker, stateBitset);
		return marker;
	}

	/**
	 * State 4 sets the drawable focused; any other value gives the normal (empty) state.
	 */
	public static void setState(Drawable drawable, int stateBitset) {
		// Only the focused bit is tested and all other bits are ignored. Example: 5 includes bit
		// 4, so the drawable becomes focused, while 1 gives the normal state.
		if ((stateBitset & ITEM_STATE_FOCUSED_MASK) != 0)
			drawable.setState(new int[] { android.R.attr.state_focused });
		else
			drawable.setState(new int[0]);
	}
}
