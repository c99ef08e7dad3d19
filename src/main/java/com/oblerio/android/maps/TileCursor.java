/*
 * Holds the grid position and load flags of one tile around the view; MapState.fillCursors reuses
 * instances through reset.
 */
package com.oblerio.android.maps;

class TileCursor {
	
	int x;
	int y;
	boolean visited;
	boolean loaded;
	boolean dirty;
	
	
	public TileCursor() {
		reset();
	}
	
	public void reset() {
		x = y = 0;
		visited = loaded = dirty = false;
	}
}
