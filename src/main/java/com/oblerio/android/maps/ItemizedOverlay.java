/*
 * Abstract map overlay that draws a set of marker items, lets the user tap or snap to one, and
 * tracks a focused item. Subclasses supply the items through size and createItem, and populate
 * builds an ItemList snapshot that caches every item plus a draw order sorted north to south, then
 * west to east. Drawing, hit tests, tapping and focus all read that snapshot, so populate must run
 * before them and again whenever the item set changes. Focus is stored as an index into the cached
 * items, and changes are reported to the optional focus and tap listeners.
 */
package com.oblerio.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends
		Overlay implements Overlay.Snappable {
	/**
	 * indices holds the draw order and items holds the items in creation order, so getIndexAt maps
	 * a draw position to an item index.
	 */
	class ItemList implements Comparator {
		private ArrayList<Integer> indices = null;
		private ArrayList<Item> items = null;

		public int compare(Object obj1, Object obj2) {
			return compareByPosition((Integer) obj1, (Integer) obj2);
		}

		/**
		 * Calls createItem once per index; items are never reordered, only the index list is
		 * sorted.
		 */
		public ItemList() {
			int i = ItemizedOverlay.this.size();
			indices = new ArrayList<Integer>(i);
			items = new ArrayList<Item>(i);
			for (int j = 0; j < i; j++) {
				indices.add(Integer.valueOf(j));
				items.add(ItemizedOverlay.this.createItem(j));
			}
			Collections.sort(indices, this);
		}

		// Orders items north to south, then west to east.
		public int compareByPosition(Integer i, Integer j) {
			// m stays 1 when the first item lies further south. Example: latitudes 40000000 and
			// 39000000 give -1, so the northern item is drawn first and tested last on a tap.
			int m = 1;

			Item item = (Item) items.get(i.intValue());
			Item item1 = (Item) items.get(j.intValue());

			GeoPoint geopoint = item.getPoint();
			GeoPoint geopoint1 = item1.getPoint();

			if (geopoint.getLatitudeE6() > geopoint1.getLatitudeE6())
				m = -1;
			else if (geopoint.getLatitudeE6() >= geopoint1.getLatitudeE6()) {
				if (geopoint.getLongitudeE6() < geopoint1.getLongitudeE6())
					m = -1;
				else if (geopoint.getLongitudeE6() == geopoint1
						.getLongitudeE6())
					m = 0;
				else
					m = 1;
			}

			return m;
		}

		public int getIndexAt(int i) {
			return indices.get(i).intValue();
		}

		public Item getItem(int i) {
			return items.get(i);
		}

		/**
		 * Returns the largest minus the smallest chosen coordinate over all items, or 0 with none.
		 * Example: latitudes 39000000, 39500000 and 40000000 give 1000000.
		 */
		public int getSpanE6(boolean isLatitude) {
			if (items.size() == 0) {
				return 0;
			}
			int min = Integer.MAX_VALUE;
			int max = Integer.MIN_VALUE;
			Iterator<Item> iterator = items.iterator();
			do {
				GeoPoint result;
				int firstCoord;
				for (; iterator.hasNext(); max = Math.max(max, firstCoord)) {
					result = iterator.next().getPoint();
					if (isLatitude)
						firstCoord = result.getLatitudeE6();
					else
						firstCoord = result.getLongitudeE6();
					min = Math.min(min, firstCoord);
				}

				return max - min;
			} while (true);
		}

		/**
		 * Linear search with equals; the result is a creation-order index, or -1 for null or an
		 * absent item.
		 */
		public int indexOfItem(Item item) {
			if (item == null || items.size() == 0)
				return -1;
			for (int i = 0; i < items.size(); i++) {
				if (item.equals((Item) items.get(i)))
					return i;
			}
			return -1;
		}

		/**
		 * Hit-tests each item's marker, or the default marker, against the tap's offset from that
		 * item's screen position. On a hit it calls onTap with the creation index, notifies the
		 * tap listener and focuses the item. A miss clears focus and returns false, as does a tap
		 * the projection cannot place.
		 */
		public boolean tapAt(GeoPoint geopoint, MapView mapview) {
			boolean bool = false;
			Projection projection = mapview.getProjection();
			Point point = projection.toPixels(geopoint, null);
			if (point != null) {
				Item item = null;
				int i = indices.size() - 1;
				// Walk the items in reverse draw order so the topmost one wins.
				for (; i >= 0; i--) {
					item = items.get(indices.get(i).intValue());
					Drawable drawable = item.marker;
					if (drawable == null)
						drawable = ItemizedOverlay.this.defaultMarker;

					Point point1 = computeOffset(item, point, projection);
					if (point1 != null
							&& ItemizedOverlay.this.hitTest((OverlayItem) item,
									drawable, point1.x, point1.y)) {
						break;
					}
				}
				if (i != -1) {
					bool = ItemizedOverlay.this.onTap(items.indexOf(item));
					if (tapListener != null)
						tapListener.OnTapClick(ItemizedOverlay.this, item);
					ItemizedOverlay.this.setFocus(item);
				} else {
					ItemizedOverlay.this.setFocus(null);
					bool = false;
				}
			}
			return bool;
		}

		/**
		 * hitTest expects coordinates relative to the marker's anchor, so this subtracts the
		 * item's pixel position from the tap; null when the item cannot be projected.
		 */
		private Point computeOffset(Item item, Point point,
				Projection projection) {
			Point point1 = projection.toPixels(item.getPoint(), null);
			Point point2 = null;
			if (point1 != null)
				point2 = new Point(point.x - point1.x, point.y - point1.y);
			return point2;
		}

		protected int getCount() {
			return items.size();
		}
	}

	/**
	 * Focus indices start at -1, meaning none. With a marker, its state array is saved, the marker
	 * is put into state 0 and copied as normalMarker, then into state 4 and copied as
	 * focusedMarker. Finally the saved state is restored so the caller's drawable keeps its look.
	 */
	public ItemizedOverlay(Drawable drawable) {
		itemList = null;
		defaultMarker = null;
		normalMarker = null;
		focusedMarker = null;
		focusedIndex = -1;
		lastFocusedIndex = -1;
		drawFocusedItem = true;
		focusListener = null;
		tapListener = null;
		if (drawable != null) {
			defaultMarker = drawable;
			int ai[] = defaultMarker.getState();
			OverlayItem.setState(defaultMarker, 0);
			normalMarker = new DrawableCloner(defaultMarker.getCurrent()).cloneDrawable();
			DrawableCloner.copyFrom(normalMarker, defaultMarker.getCurrent());
			OverlayItem.setState(defaultMarker, 4);
			focusedMarker = new DrawableCloner(defaultMarker.getCurrent()).cloneDrawable();
			DrawableCloner.copyFrom(focusedMarker, defaultMarker.getCurrent());
			defaultMarker.setState(ai);
		}
	}

	/**
	 * Scans in creation order, not draw order, and the first marker whose widened bounds contain
	 * (i, j) relative to its screen position wins. That item's pixel position is written into
	 * point; with no hit it returns false and leaves point as it was.
	 */
	public boolean onSnapToItem(int i, int j, Point point, MapView mapview) {
		int found = -1;
		boolean bool = false;
		Point point1 = new Point();
		Item item;
		int k;
		for (k = 0; k < itemList.getCount(); k++) {
			item = itemList.getItem(k);
			point1 = mapview.getProjection().toPixels(item.getPoint(), null);
			Drawable drawable = item.marker != null ? item.marker : defaultMarker;
			if (point1 != null
					&& hitTest(item, drawable, i - point1.x, j
							- point1.y)) {
				found = k;
				break;
			}
		}
		if (found != -1) {
			point.x = point1.x;
			point.y = point1.y;
			bool = true;
		}
		return bool;
	}

	/**
	 * Returns the same drawable with its bounds moved, or null for null.
	 */
	protected static Drawable boundCenter(Drawable drawable) {
		Drawable drawable1 = null;
		if (drawable != null) {
			drawable1 = applyBounds(drawable, BoundType.BOUND_TYPE_CENTER);
		}
		return drawable1;
	}

	protected static Drawable boundCenterBottom(Drawable drawable) {
		Drawable drawable1 = null;
		if (drawable != null) {
			drawable1 = applyBounds(drawable, BoundType.BOUND_TYPE_BOTTOM_CENTER);
		}
		return drawable1;
	}

	/**
	 * Empty bounds are first set to the intrinsic size. The result is centered horizontally on 0;
	 * bottom-center puts the anchor at the bottom edge, center at the middle. Example: a 20x30
	 * marker gives (-10,-15,10,15) centered and (-10,-30,10,0) bottom-centered. BOUND_TYPE_INIT
	 * leaves the drawable unchanged and returns null.
	 */
	private static Drawable applyBounds(Drawable drawable, BoundType boundType) {
		Drawable drawable1 = null;
		if (drawable != null && boundType != BoundType.BOUND_TYPE_INIT) {
			Rect rect = drawable.getBounds();
			if (rect.height() == 0 || rect.width() == 0) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
						.getIntrinsicHeight());
			}
			rect = drawable.getBounds();
			int i = rect.width() / 2;
			int j = -rect.height();
			int i1 = 0;
			if (boundType == BoundType.BOUND_TYPE_CENTER) {
				j /= 2;
				i1 = rect.height() / 2;
			}
			drawable.setBounds(-i, j, i, i1);
			drawable1 = drawable;
		}
		return drawable1;
	}

	/**
	 * Walks the sorted draw order and skips the focused item so it can be drawn last, on top, in
	 * state 4. When drawFocusedItem is false the focused item is not drawn at all, because the
	 * loop still skips it. An item is skipped when its pixel x, shifted by the view's left edge,
	 * lies beyond the view's right edge.
	 */
	public void draw(Canvas canvas, MapView mapview, boolean flag) {
		for (int i = 0; i < size(); i++) {
			if (getIndexToDraw(i) == focusedIndex) {
				continue;
			}

			OverlayItem overlayitem = itemList.getItem(itemList
					.getIndexAt(i));
			Point point = mapview.getProjection().toPixels(
					overlayitem.getPoint(), null);
			if (point != null) {
				int j = mapview.getLeft();
				int k = mapview.getTop();
				int l = mapview.getRight();
				point.x += j;
				point.y += k;

				if (point.x <= l) {
					drawItem(canvas, mapview, overlayitem, flag, 0);
				}
			}
		}

		if (drawFocusedItem && focusedIndex != -1) {
			drawItem(canvas, mapview, itemList.getItem(focusedIndex), flag, 4);
		}
	}

	/**
	 * Draws nothing when neither the item's marker for state i nor the default marker exists. With
	 * flag set it draws the copy made in the constructor, focusedMarker when bit 4 of i is set,
	 * otherwise normalMarker. Without flag it draws the item's marker, falling back to the
	 * default.
	 */
	private void drawItem(Canvas canvas, MapView mapview, OverlayItem overlayitem,
			boolean flag, int i) {
		Drawable drawable = overlayitem.getMarker(i);
		if (drawable != null || defaultMarker != null) {
			if (drawable == null) {
				drawable = defaultMarker;
			}

			Drawable drawable1 = normalMarker;
			if ((i & 4) != 0 && focusedMarker != null) {
				drawable1 = focusedMarker;
			}
			Projection projection = mapview.getProjection();
			Point point = projection.toPixels(overlayitem.getPoint(), null);
			if (point != null)
				if (flag) {
					Overlay.drawAt(canvas, drawable1, point.x, point.y, false);
				} else {
					Overlay.drawAt(canvas, drawable, point.x, point.y, false);
				}
		}
	}

	/**
	 * Returns the point of the first item in draw order, the northernmost one, so at least one
	 * item must exist.
	 */
	public GeoPoint getCenter() {
		return ((OverlayItem)itemList.items.get(getIndexToDraw(0))).getPoint();
	}

	/**
	 * Returns null while focusedIndex is negative.
	 */
	public Item getFocus() {
		return ((Item) ((focusedIndex >= 0) ? itemList.items
				.get(focusedIndex) : null));
	}

	protected int getIndexToDraw(int i) {
		return itemList.getIndexAt(i);
	}

	public final Item getItem(int i) {
		return (Item) itemList.items.get(i);
	}

	public final int getLastFocusedIndex() {
		return lastFocusedIndex;
	}

	public int getLatSpanE6() {
		return itemList.getSpanE6(true);
	}

	public int getLonSpanE6() {
		return itemList.getSpanE6(false);
	}

	/**
	 * i and j are pixel offsets from the item's anchor, compared with marker bounds that
	 * applyBounds places around that anchor. Example: bounds (-10,-30,10,0) widen to
	 * (-15,-35,15,5), so offset (12,-2) hits. The bounds are restored afterwards because getBounds
	 * may return the drawable's own Rect.
	 */
	protected boolean hitTest(OverlayItem overlayitem, Drawable drawable, int i,
			int j) {
		// Widen the hit area by 5 pixels on every side, then restore the bounds.
		Rect rect = drawable.getBounds();
		rect.left -= 5;
		rect.top -= 5;
		rect.right += 5;
		rect.bottom += 5;
		boolean flag = rect.contains(i, j);
		rect.left += 5;
		rect.top += 5;
		rect.right -= 5;
		rect.bottom -= 5;
		return flag;
	}

	/**
	 * Steps from the focused item, or from the last focused one when nothing is focused, to its
	 * neighbour in creation order; flag true moves forward. It gives the first item when nothing
	 * was ever focused and null at either end or with no items. Focus itself is not changed.
	 */
	public final Item nextFocus(boolean flag) {
		Item item = null;
		if (itemList.getCount() == 0) {
			return null;
		}
		if (focusedIndex == -1 && lastFocusedIndex == -1) {
			item = (Item) itemList.getItem(0);
		} else {
			int i = focusedIndex != -1 ? focusedIndex : lastFocusedIndex;
			if (flag) {
				if (i != itemList.getCount() - 1) {
					item = (Item) itemList.getItem(i + 1);
				}
			} else if (i != 0) {
				item = (Item) itemList.getItem(i - 1);
			}
		}
		return item;
	}

	public boolean onKeyUp(int i, KeyEvent keyevent, MapView mapview) {
		return false;
	}

	public boolean onTap(GeoPoint geopoint, MapView mapview) {
		boolean flag = false;
		if (itemList != null) {
			flag = itemList.tapAt(geopoint, mapview);
		}
		return flag;
	}

	/**
	 * Focuses the tapped item unless it is already focused; always returns false.
	 */
	protected boolean onTap(int i) {
		if (i != focusedIndex) {
			setFocus(getItem(i));
		}
		return false;
	}

	public boolean onTouchEvent(MotionEvent motionevent, MapView mapview) {
		return false;
	}

	public boolean onTrackballEvent(MotionEvent motionevent, MapView mapview) {
		return false;
	}

	protected abstract Item createItem(int i);

	/**
	 * Rebuilds the snapshot from size and createItem. Focus indices are kept across the rebuild.
	 */
	protected void populate() {
		itemList = null;
		itemList = new ItemList();
	}

	public abstract int size();

	public void setDrawFocusedItem(boolean flag) {
		drawFocusedItem = flag;
	}

	/**
	 * Does nothing when the index is unchanged. Null clears focus and notifies the listener first.
	 * An item found in the list becomes focused, updates lastFocusedIndex and notifies. A non-null
	 * item that is absent sets focusedIndex to -1 without notifying or touching lastFocusedIndex.
	 */
	public void setFocus(Item item) {
		int i = -1;
		if (item != null) {
			i = itemList.indexOfItem(item);
		}
		if (focusedIndex != i) {
			if (item == null && focusedIndex != -1) {
				if (focusListener != null)
					focusListener.onFocusChanged(this, item);
				focusedIndex = -1;
			} else if (item != null) {
				focusedIndex = i;
				if (i != -1) {
					setLastFocusedIndex(i);
					if (focusListener != null)
						focusListener.onFocusChanged(this, item);
				}
			}
		}
	}

	protected void setLastFocusedIndex(int i) {
		lastFocusedIndex = i;
	}

	public void setOnFocusChangeListener(OnFocusChangeListener onfocuschangelistener) {
		focusListener = onfocuschangelistener;
	}
	public void SetOnTapClickListener(OnTapClickListener listener)
	{
		this.tapListener = listener;
	}
	public static interface OnFocusChangeListener {
		public abstract void onFocusChanged(ItemizedOverlay<?> itemizedoverlay,
				OverlayItem overlayitem);
	}

	public static interface OnTapClickListener {
		public abstract void OnTapClick(ItemizedOverlay<?> itemizedoverlay,
				OverlayItem overlayitem);
	}

	/**
	 * Stays null until populate runs; onTap is the only reader that checks for that.
	 */
	private ItemList itemList;
	private Drawable defaultMarker;
	private Drawable normalMarker;
	private Drawable focusedMarker;
	/**
	 * Both hold creation-order indices into itemList, with -1 meaning none.
	 */
	private int focusedIndex;
	private int lastFocusedIndex;
	private boolean drawFocusedItem;
	private OnFocusChangeListener focusListener;
	private OnTapClickListener tapListener;

	/**
	 * BOUND_TYPE_INIT makes applyBounds leave the drawable alone.
	 */
	enum BoundType {
		BOUND_TYPE_INIT, BOUND_TYPE_CENTER, BOUND_TYPE_BOTTOM_CENTER
	}

}
