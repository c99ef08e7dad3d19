/*
 * Hosts a tile map engine (TileMapView) as its bottom child, with zoom controls, an optional logo
 * image and overlay child views placed either at a geographic point or at a pixel offset. Touch,
 * key, trackball and focus events go to the engine first. Most settings are passed through to the
 * engine. Center and zoom are read from and written to the engine's tileGrid state. The engine's
 * listener callbacks re-lay the overlays, refresh which zoom buttons are enabled and forward move
 * events to the param-change listener. init creates the engine and must run before almost every
 * other method; onDetachedFromWindow drops the engine and onAttachedToWindow runs init again.
 */
package com.oblerio.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.oblerio.maps.AndroidJni;
import com.oblerio.wms.WmsServerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MapView extends ViewGroup {
	/**
	 * Receives MapCenterChange or MapScaleChange ids, either from the engine's onMapMoved callback
	 * or directly from moveCenterPixel.
	 */
	public static interface OnMapParamChangeListener {
		public static final int MapCenterChange = 1;
		public static final int MapScaleChange = 2;

		void onMapParamChange(MapView mapview, int p_ChangeID);
	}

	public static final int DEFAULT_PADDING = 20; 
	public static final int MEDIUM_PADDING = 50; 
	public static final int LARGE_PADDING = 100; 

	public static final int MODE_NONE = 0; 

	public static final int TRAFFIC_OFF = 0; 
	public static final int TRAFFIC_ON = 1; 
	public static final int TRAFFIC_HIGHWAY = 2; 

	/**
	 * Holds 0 or one of the LOGO_* constants; the initial 2 equals LOGO_LEFT_BOTTOM. Only
	 * setLogoPos assigns it.
	 */
	private int logoPosition = 2; 
	
	private boolean satellite = false; 
	
	private boolean placeNameShow = true; 
											
	private Projection projection;

	private MapController controller = null;

	/**
	 * Null in edit mode, and after release or detach until onAttachedToWindow runs init again.
	 */
	TileMapView mapEngine = null;
	private Context context = null;	
	private ImageView logoImage = null; 
	/**
	 * Stored by requestCenter and delivered by sendResponse, where the message takes precedence
	 * over the runnable.
	 */
	private Message responseMessage = null; 
	private Runnable responseRunnable = null; 
	private ZoomControls zoomControls = null; 
	private boolean doubleTapEnabled = true; 
	/**
	 * Set by displayZoomControls; while true, onLayout moves the controls to the top of the child
	 * order on every pass.
	 */
	private boolean zoomControlsVisible = false; 
	/**
	 * Multiplies the tap point in zoomInAt and zoomOutAt; at 1.0f the point passes through
	 * unchanged.
	 */
	private float scale = 1.0f;

	private OnMapParamChangeListener paramChangeListener = null;

	/**
	 * The projection is built before the edit-mode check, so getProjection returns a value even in
	 * a layout preview. In that case only a gray background is set and no engine exists.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.projection = new MapProjection(this);
		if (isInEditMode()) {
			setBackgroundColor(Color.LTGRAY);
		} else {
			init(context);
		}
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.projection = new MapProjection(this);
		if (isInEditMode()) {
			setBackgroundColor(Color.LTGRAY);
		} else {
			init(context);
		}
	}

	/**
	 * Same setup as the XML constructors but without attributes; apiKey is not read.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		this.projection = new MapProjection(this);
		if (isInEditMode()) {
			setBackgroundColor(Color.LTGRAY);
		} else {
			init(context);
		}
	}
	public void SetParamChangeListener(OnMapParamChangeListener paramChangeListener) {
		this.paramChangeListener = paramChangeListener;
	}
	
	private void init(Context context) {
		Log.v("version", "ver 3.1 b4298");
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Tiles scale with screen density, e.g. density 2.0 gives 512-pixel tiles and 1.5 gives
		// 384.
		MapProjection2.displayScale = displayMetrics.density;
		MapState.tileSize = (int) (256.0f * displayMetrics.density);

		if(displayMetrics.density >= 3){			
			MapDataCache.setLineWidth(2*3);
		}
		else{
			MapDataCache.setLineWidth(2*3);
		}
	
		CoordUtil.init(context);

		// The controller is created before the engine, but it only holds this view, so it reaches
		// the engine through MapView's methods.
		this.controller = new MapController(this);

		mapEngine = new TileMapView(context, this);
		this.context = context;
		this.zoomControls = new ZoomControls(context);

		setEnabled(true);
		Bitmap bitmap = null;
		InputStream is = null;

		// If the asset cannot be opened, logoImage stays null and both setLogoPos and onLayout
		// skip the logo. A loaded logo is not a child until setLogoPos adds it.
		try {
			is = context.getAssets().open("logo.png");
			bitmap = (is != null) ? BitmapFactory.decodeStream(is) : null;
			is.close();
		    logoImage = new ImageView(context);
			logoImage.setImageBitmap(bitmap);

		} catch (IOException e2) {
			e2.printStackTrace();
		}
		// The buttons call zoomInAt/zoomOutAt with false. Unlike zoomInAt(Point), nothing sets a
		// touch position first.
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapEngine.zoomInAt(false);
			}
		});

		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapEngine.zoomOutAt(false);
			}
		});

		// Engine callbacks: updates re-lay the overlays, refreshes re-check the zoom limits, and
		// moves are relayed with the engine's change id.
		TileMapView.MapStateListener mapListener = new TileMapView.MapStateListener() {
			@Override
			public void onMapUpdated() {
				layoutOverlays();
			}

			@Override
			public void onMapRefresh() {
				updateZoomControls();
			}

			@Override
			public void onMapMoved(int p_ChangeID) {
				if (paramChangeListener != null)
					paramChangeListener.onMapParamChange((MapView) MapView.this, p_ChangeID);
			}
		};
		mapEngine.setMapListener(mapListener);
		// Runs last because it needs both the engine and the zoom controls created above.
		initCenter();
	}

	/**
	 * Releases the engine like onDetachedFromWindow, but leaves the child views in place.
	 */
	protected void release() {
		if (mapEngine != null) {
			mapEngine.releaseResources();
			mapEngine = null;
		}
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!this.isInEditMode()) {
			// The engine is removed and re-added at index 0 on each pass, which keeps it beneath
			// every overlay, and it is sized to the whole view.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			removeView(this.mapEngine);
			addView(this.mapEngine, 0, params);
			mapEngine.setVisibility(View.VISIBLE);
			mapEngine.measure(r - l, b - t);
			mapEngine.layout(0, 0, r - l, b - t);
			layoutOverlays();
			zoomControls.setVisibility(View.VISIBLE);
			zoomControls.setFocusable(true);
			zoomControls.measure(zoomControls.getWidth(), zoomControls.getHeight());
			// Pins the controls to the bottom-right corner. For a 480x800 view and 200x60 controls
			// the bounds are (280, 740, 480, 800).
			zoomControls.layout(r - l - zoomControls.getMeasuredWidth(), b - t - zoomControls.getMeasuredHeight(), r - l, b - t);
			if (zoomControlsVisible) {
				// Re-adding moves the controls after any overlays added since, so they draw on
				// top.
				removeView(zoomControls);
				addView(zoomControls);
			}
			// The cast below needs the MapView.LayoutParams that setLogoPos attaches when it adds
			// the logo.
			if (logoImage != null && logoImage.getParent() == this) {
				// The logo is pinned to the corner that setLogoPos gave as its alignment.
				Rect logo = new Rect();
				logoImage.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				// For example, BOTTOM|RIGHT in a 480x800 view with a 100x40 logo gives (380, 760,
				// 480, 800).
				Gravity.apply(((LayoutParams) logoImage.getLayoutParams()).alignment, logoImage.getMeasuredWidth(),
						logoImage.getMeasuredHeight(), new Rect(0, 0, r - l, b - t), logo);
				logoImage.layout(logo.left, logo.top, logo.right, logo.bottom);
			}
		}
	}
	public float getScale() {
		return scale;
	}
	MapState getMapState() {
		return mapEngine.tileGrid;
	}
	/**
	 * Called from onLayout and on each engine update, so point-anchored overlays follow the map as
	 * it moves.
	 */
	public void layoutOverlays() {
		for (int c = 0; c < getChildCount(); c++) {
			View child = getChildAt(c);
			// The engine, the zoom controls, the logo and hidden children are skipped. Only the
			// remaining visible overlays are repositioned.
			if (child != mapEngine && child != zoomControls && child != logoImage && child.isShown()) {
				ViewGroup.LayoutParams params = child.getLayoutParams();
				layoutOverlay(child, params); 
				}			
		}
	}

	/**
	 * The child fills the whole view unless a dimension is WRAP_CONTENT, in which case its
	 * measured size is used. The anchor is x,y, plus the projected pixel of point when one is set
	 * and mode is 0.
	 */
	private void layoutOverlay(View child, ViewGroup.LayoutParams layoutParams) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		child.measure(width, height);
		int iChildWidth = width;
		int iChildHeight = height;
		 if(layoutParams.height==LayoutParams.WRAP_CONTENT){
			 iChildHeight = child.getMeasuredHeight();
		 }
		 if(layoutParams.width==LayoutParams.WRAP_CONTENT){
			 iChildWidth = child.getMeasuredWidth();
		 }
		 int left=0,top=0;
		// Layout params of any other type leave the child at (0, 0).
		if (checkLayoutParams(layoutParams)) {
			MapView.LayoutParams layoutParamsTmp = (LayoutParams) layoutParams;
			left = layoutParamsTmp.x;
			top = layoutParamsTmp.y;
			if (layoutParamsTmp.mode == MODE_NONE && layoutParamsTmp.point != null) {
				Point position = projection.toPixels(layoutParamsTmp.point, null);
				// A point that does not project leaves the child hidden and not laid out on this
				// pass.
				if (position == null) { 
					child.setVisibility(View.INVISIBLE);
					return;
				}				
				left += position.x;
				top += position.y;
			}
			// The shift moves the chosen edge or center of the child onto the anchor. With an
			// anchor at (200, 300) and a 40x60 child, BOTTOM_CENTER gives left 180 and top 240.
			// The match is exact, so other gravity combinations such as BOTTOM|RIGHT apply no
			// shift.
			switch (layoutParamsTmp.alignment) {
			case LayoutParams.TOP_LEFT: 
				break;
			case LayoutParams.CENTER_HORIZONTAL:
				left = left - (iChildWidth / 2);
				break;
			case LayoutParams.CENTER:
				left = left - (iChildWidth / 2);
				top = top - (iChildHeight / 2);
				break;
			case LayoutParams.CENTER_VERTICAL:
				top = top - (iChildHeight / 2);
				break;
			case LayoutParams.BOTTOM:
				top = top - iChildHeight;
				break;
			case LayoutParams.BOTTOM_CENTER:
				left = left - (iChildWidth / 2);
				top = top - iChildHeight;
				break;
			}
		}
		if(child.getVisibility()!=View.VISIBLE){
			child.setVisibility(View.VISIBLE);
		}		
		child.layout(left, top, left + iChildWidth, top + iChildHeight);
	}

	/**
	 * Scans the cursor array in order. Cursors on other tiles are skipped, and the first null slot
	 * or the first cursor on the center tile ends the scan. The result is true only when that
	 * center-tile cursor has been visited.
	 */
	public boolean canCoverCenter() {
		boolean ok = false;
		TileCursor[] tiles = mapEngine.tileGrid.cursors;
		int tileCount = mapEngine.tileGrid.cursorCount;
		for (int ti = 0; ti < tileCount; ti++) {
			if (tiles[ti] != null) {
				if (tiles[ti].x != mapEngine.tileGrid.tileX || tiles[ti].y != mapEngine.tileGrid.tileY)
					continue;
				if (tiles[ti].visited) {
					ok = true;
				}
			}
			break;
		}
		return ok;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
		return layoutParams instanceof MapView.LayoutParams;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return super.generateDefaultLayoutParams();
	}

	/**
	 * Used for children inflated from XML; the stored context is the one given to init.
	 */
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(this.context, attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
		return new LayoutParams(layoutParams);
	}

	public void displayZoomControls(boolean takeFocus) {
		// Removing the controls first avoids adding a child that already has a parent, which
		// ViewGroup rejects. It also places the controls last in the child order.
		removeView(zoomControls);
		addView(zoomControls);
		zoomControlsVisible = true;
		if (takeFocus) {
			requestChildFocus(zoomControls, zoomControls);
		}
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * Converts the top-left and bottom-right pixels back to geographic points and takes the
	 * absolute difference in microdegrees. Tops of 37.60 and bottoms of 37.50 give 100000.
	 */
	public int getLatitudeSpan() {
		MapProjection proj = (MapProjection) getProjection();
		GeoPoint viewTopLeft = proj.fromPixels(0, 0);
		GeoPoint viewBottomRight = proj.fromPixels(this.getWidth(), this.getHeight());

		int latSpan = Math.abs(viewBottomRight.getLatitudeE6() - viewTopLeft.getLatitudeE6());

		return latSpan;
	}

	public int getLongitudeSpan() {
		MapProjection proj = (MapProjection) getProjection();
		GeoPoint viewTopLeft = proj.fromPixels(0, 0);
		GeoPoint viewBottomRight = proj.fromPixels(this.getWidth(), this.getHeight());

		int longSpan = Math.abs(viewBottomRight.getLongitudeE6() - viewTopLeft.getLongitudeE6());

		return longSpan;
	}

	public GeoPoint getMapCenter() {
		double[] pos = new double[2];
		// getPosition fills pos as {longitude, latitude} in degrees. Each value is scaled to
		// microdegrees and truncated, so {127.5, 37.25} becomes GeoPoint(37250000, 127500000).
		mapEngine.tileGrid.getPosition(pos);
		int x = (int) (pos[0] * 1E6);
		int y = (int) (pos[1] * 1E6);
		return new GeoPoint(y, x);
	}

	public int getMaxZoomLevel() {
		// The same cap of 18 is hard-coded in setZoom, zoomToSpan and onRestoreInstanceState.
		return 18;
	}

	public final List<Overlay> getOverlays() {
		return mapEngine.getOverlays();
	}

	public Projection getProjection() {
		return this.projection;
	}

	public int getZoomLevel() {
		return mapEngine.getZoom();
	}

	public boolean isPlaceNameShow() {
		return placeNameShow;
	}

	public boolean isSatellite() {
		return satellite;
	}

	public boolean isStreetView() {
		return false;
	}

	public void setShowMap(boolean bShow) {
		// The flag is set both in the native layer and on the engine, then the map is redrawn.
		AndroidJni.SetShowMap(bShow);
		mapEngine.showBaseMap = bShow;
		mapEngine.invalidateMap();
	}

	public boolean isShowMap() {
		return mapEngine.showBaseMap;
	}

	/**
	 * Traffic display is stored as the engine's animating state, which is also what isTraffic
	 * reads back.
	 */
	public void SetShowTraffic(boolean bShow) {
		mapEngine.setAnimating(bShow);
	}

	public boolean isTraffic() {
		return mapEngine.getAnimating();
	}

	/**
	 * Highway traffic is the engine's street mode.
	 */
	public void SetShowHighWayTraffic(boolean bShow) {
		mapEngine.setStreetMode(bShow);
	}

	public void SetBackMapColor(int rColor, int gColor, int bColor) {
		mapEngine.setBackgroundColor(rColor, gColor, bColor);
	}

	public boolean isHighWayTraffic() {
		return mapEngine.getStreetMode();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the engine and the zoom controls. onAttachedToWindow later builds new ones through
		// init, which also reloads the saved center.
		removeView(zoomControls);
		removeView(mapEngine);
		if (mapEngine != null) {
			mapEngine.releaseResources();
			mapEngine = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mapEngine == null && !isInEditMode()) {
			init(getContext());
		}
	}

	@Override
	public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		mapEngine.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Events go to the engine first; the ViewGroup handles only those the engine does not
		// consume.
		if (mapEngine.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mapEngine.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mapEngine.handleTouch(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (mapEngine.onTrackballEvent(event)) {
			return true;
		}
		return super.onTrackballEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int index = 0; index < this.getChildCount(); index++) {
			View child = this.getChildAt(index);
			// A spec of 0 is UNSPECIFIED mode with size 0. The real sizes are given in onLayout.
			child.measure(0, 0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void initCenter() {
		double pos[] = new double[2];
		// Fills pos as {longitude, latitude} and returns the saved zoom. If either coordinate is
		// exactly 0, fixed fallback coordinates are used instead.
		int zoom = MapSettings.loadMapCenter(pos);

		if (pos[0] == 0 || pos[1] == 0) {
			pos[0] = 127.044456;
			pos[1] = 25.780681031875;
		}

		if (pos[0] == 0 || pos[1] == 0)
			return;
		// The zoom is applied before the center.
		mapEngine.setZoom(zoom);
		mapEngine.setCenter(pos[0], pos[1]);

		updateZoomControls();
	}

	public void onRestoreInstanceState(Bundle state) {
		int lat = state.getInt("lat");
		int lon = state.getInt("lon");
		// Bundle.getInt returns 0 for a missing key, so a bundle without the keys written by
		// onSaveInstanceState leaves the center unchanged.
		if (lat != 0 && lon != 0) {
			setCenter(new GeoPoint(lat, lon));
		}
		int zoom = state.getInt("zoom");
		// Clamped to 1..18, so a missing zoom (0) becomes 1 and 25 becomes 18.
		zoom = (zoom < 1) ? 1 : zoom;
		zoom = (zoom <= 18) ? zoom : 18;
		setZoom(zoom);
	}

	public void onSaveInstanceState(Bundle state) {
		GeoPoint c = getMapCenter();
		state.putInt("lat", c.getLatitudeE6());
		state.putInt("lon", c.getLongitudeE6());
		state.putInt("zoom", getZoomLevel());
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	public void preLoad() {
	}
	public void setBuiltInZoomControls(boolean enabled) {
		if (enabled) {
			// The remove-then-add pattern avoids adding a child twice; disabling only removes the
			// controls.
			removeView(zoomControls);
			addView(zoomControls);
		} else {
			removeView(zoomControls);
		}
	}

	public void setDoubleTapEnable(boolean bEnable) {
		doubleTapEnabled = bEnable;
	}

	public boolean isDoubleTapEnabled() {
		return doubleTapEnabled;
	}

	public String getCachePath() {
		return TileMapSource.getCacheDir();
	}

	public boolean setCachePath(String cachePath) {
		return TileMapSource.setCacheDir(cachePath);
	}

	public void setLogoPos(int iLocation) {
		// Values other than 0 and the four LOGO_* constants are ignored entirely. If no logo was
		// loaded, the position is only stored.
		if (iLocation == LOGO_LEFT_BOTTOM || iLocation == LOGO_LEFT_TOP || iLocation == LOGO_RIGHT_BOTTOM
				|| iLocation == LOGO_RIGHT_TOP || iLocation == 0) {
			LayoutParams lp = null;
			logoPosition = iLocation;
			if (logoImage != null) {
				switch (logoPosition) {
				case 0:
					// 0 stores the position but leaves the current logo child and its placement
					// unchanged.
					return;
				case LOGO_LEFT_TOP:
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TOP | LayoutParams.LEFT);
					break;
				case LOGO_LEFT_BOTTOM:
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0,
							LayoutParams.BOTTOM | LayoutParams.LEFT);
					break;
				case LOGO_RIGHT_TOP:
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TOP | LayoutParams.RIGHT);
					break;
				case LOGO_RIGHT_BOTTOM:
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0,
							LayoutParams.BOTTOM | LayoutParams.RIGHT);
					break;
				}
				// Replacing the child gives the logo new WRAP_CONTENT params whose alignment is a
				// gravity that onLayout passes to Gravity.apply.
				removeView(logoImage);
				addView(logoImage, lp);
			}
		}
	}

	public void setPlaceName(boolean bShow) {
		// Has no effect unless satellite is true.
		if (satellite) {
			placeNameShow = bShow;
			mapEngine.setSecondaryLayerEnabled(placeNameShow);
		}			
	}
	
	public boolean setBackgroundBitmap(Bitmap bitmap){
		return mapEngine.setBlackTile(bitmap);
	}

	private void updateZoomControls() {
		int zoom = mapEngine.getZoom();
		// At MapState.minZoom the zoom-out button is disabled, and at 18 the zoom-in button is
		// disabled.
		zoomControls.setIsZoomOutEnabled(zoom > MapState.minZoom);
		zoomControls.setIsZoomInEnabled(zoom < this.getMaxZoomLevel());
	}

	void setZoom(int zoom) {
		// Clamps to 1..18, e.g. 0 becomes 1 and 20 becomes 18. MapState.minZoom is not applied
		// here.
		zoom = (zoom < 1) ? 1 : ((zoom > 18) ? 18 : zoom);
		mapEngine.setZoom(zoom);
		updateZoomControls();
	}
	public void setDrawOverlayWhenZooming(boolean drawOverlays) {		
		mapEngine.drawOverlaysAlways = drawOverlays;
	}
	boolean zoomIn() {
		return mapEngine.zoomInAt(false);
	}

	boolean zoomInAt(Point point) {
		// The caller's Point is scaled in place. The touch position is handed to the engine, and
		// zoomAround writes the new center as {longitude, latitude}, which then becomes the grid
		// position before zooming with true.
		point.x *= scale; 
		point.y *= scale; 
		mapEngine.touchX = point.x;
		mapEngine.touchY = point.y;
		double[] location = new double[2];
		mapEngine.tileGrid.zoomAround(point, location, 1); 
		mapEngine.tileGrid.longitude = location[0];
		mapEngine.tileGrid.latitude = location[1];
		return mapEngine.zoomInAt(true);

	}

	boolean zoomOut() {
		return mapEngine.zoomOutAt(false);
	}

	boolean zoomOutAt(Point point) {
		point.x *= scale; 
		point.y *= scale; 
		mapEngine.touchX = point.x;
		mapEngine.touchY = point.y;

		double[] location = new double[2];
		// Mode 2 here versus 1 in zoomInAt is passed to zoomAround to compute the zoom-out center.
		mapEngine.tileGrid.zoomAround(point, location, 2); 
		mapEngine.tileGrid.longitude = location[0];
		mapEngine.tileGrid.latitude = location[1];
		return mapEngine.zoomOutAt(true);
	}

	void setCenter(GeoPoint point) {
		// Microdegrees become degrees, e.g. 37500000 becomes 37.5. The engine takes longitude
		// first.
		double lon = (double) point.getLongitudeE6() / 1E6;
		double lat = (double) point.getLatitudeE6() / 1E6;
		mapEngine.setCenter(lon, lat);
	}

	/**
	 * Changes the zoom by the log2 of the largest ratio of requested to current span. A negative
	 * change is pushed out by 0.99 before truncation, so a 1.5x ratio gives -0.585, then -1.575,
	 * then -1. A 4x longitude ratio gives exactly -2, then -2.99, then -2. A 0.3x ratio gives
	 * +1.74, which truncates to +1. A zero current span leaves the zoom unchanged.
	 */
	void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = mapEngine.getZoom();
		int dx = getLongitudeSpan();
		int dy = getLatitudeSpan();
		if (dx == 0 || dy == 0)
			return;
		float ex = ((float) lonSpanE6) / dx;
		float ey = ((float) latSpanE6) / dy;
		float expansion = (ex > ey) ? ex : ey;
		float deltaZoom = (float) (Math.log(1 / expansion) / Math.log(2));
		deltaZoom = (deltaZoom < 0) ? (float) (deltaZoom - 0.99) : deltaZoom;

		zoom += (int) (deltaZoom);
		if (zoom > 18) {
			zoom = 18;
		} else if (zoom < 1) {
			zoom = 1;
		}
		mapEngine.setZoom(zoom);
		updateZoomControls();
		mapEngine.invalidateMap();
	}

	/**
	 * Notifies the listener directly, since this path does not go through the engine's onMapMoved
	 * callback.
	 */
	void moveCenterPixel(int dx, int dy) {
		mapEngine.tileGrid.moveCenterBy(dx, dy);
		if (paramChangeListener != null) {
			paramChangeListener.onMapParamChange((MapView) MapView.this, OnMapParamChangeListener.MapCenterChange);
		}
	}

	void requestCenter(GeoPoint point, Message responseMsg, Runnable responseRunnable) {
		// Here lat holds the longitude in degrees and lon the latitude, so the check bounds the
		// longitude to ±180 and the latitude to ±90. Out-of-range points return before the
		// response fields are stored.
		double lat = (double) point.getLongitudeE6() / 1E6;
		double lon = (double) point.getLatitudeE6() / 1E6;
		if (lat > 180 || lat < -180 || lon > 90 || lon < -90)
			return;
		this.responseMessage = responseMsg;
		this.responseRunnable = responseRunnable;
		double[] pos = new double[2];
		mapEngine.tileGrid.getPosition(pos);
		// The current position as {longitude, latitude} in microdegrees is the animation start;
		// the target is given longitude first.
		int curGeoPosE6[] = { (int) (pos[0] * 1E6), (int) (pos[1] * 1E6) };
		mapEngine.setAnimationStart(curGeoPosE6, point.getLongitudeE6(), point.getLatitudeE6());
		mapEngine.animateToTarget();
	}

	void sendResponse() {
		// A message without a target handler is not sent. The fields are not cleared, so every
		// call delivers the last stored response again.
		if (responseMessage != null) {
			if (responseMessage.getTarget() != null)
				responseMessage.getTarget().sendMessage(responseMessage);
		} else if (responseRunnable != null) {
			responseRunnable.run();
		}
	}

	/**
	 * Static setters change state shared by every MapView. The minimum zoom affects
	 * updateZoomControls from its next call.
	 */
	public static void SetMapMiniScale(int miniScale) {
		MapState.minZoom = miniScale;
	}
	public void SetMapServerUrl(String url) {
		mapEngine.setDataPath(url);
	}
	public static void SetItsServerUrl(String itsServerUrl) {
		TrafficUpdater.WEB_LINK_URL = itsServerUrl;
	}
	public static void SetHighwayItsServerUrl(String HighwayItsServerUrl) {
		TrafficUpdater.GSLINK_URL = HighwayItsServerUrl;
	}
	public static void SetWMSinfor(WmsServerInfo WmsServerInfo) {
		TileMapView.wmsServerInfo = WmsServerInfo;
	}
	public void SetItsRoadWidth(int scale) {
		// Overrides the line width that init sets from the display density.
		MapDataCache.setLineWidth(scale);
	}

	public void CleanWMSmap() {
		mapEngine.clearProviderCache();
	}

	public void onResume() {
		// Skipped while no engine exists, for example after detach.
		if (mapEngine != null) {
			mapEngine.refreshCenter();
		}
	}

	public void invalidate() {
		// The engine is invalidated along with this view whenever it exists.
		if (mapEngine != null) {
			mapEngine.invalidate();
		}
		super.invalidate();
	}
	/**
	 * Placement params for overlay children. MODE_MAP anchors at the projected pixel of point plus
	 * the x,y offset, and MODE_VIEW uses x,y as view pixels. Alignment holds Gravity bit values
	 * that layoutOverlay matches exactly.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int LEFT = Gravity.LEFT;
		public static final int TOP = Gravity.TOP;
		public static final int RIGHT = Gravity.RIGHT;
		public static final int BOTTOM = Gravity.BOTTOM;
		public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
		public static final int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;
		public static final int CENTER = Gravity.CENTER;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		/**
		 * MODE_MAP is 0, the same value as MapView.MODE_NONE, which layoutOverlay tests. With a
		 * null point only the offset is used.
		 */
		public int mode = MODE_MAP; 
		
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;

		public int alignment = TOP_LEFT; 
		public int x = 0; 
		public int y = 0; 
		public GeoPoint point = null; 	

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			// Anchors the child exactly at the point, with no pixel offset.
			this(width, height, point, 0, 0, alignment);
		}

		/**
		 * @param width
		 *            the width, either {@link #FILL_PARENT},
		 *            {@link #WRAP_CONTENT} or a fixed size in pixels
		 */
		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
			// Because MODE_VIEW is not 0, layoutOverlay skips projection and x,y are view pixels.
			this.mode = MODE_VIEW;
		}
		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
			this.point = point;
			// The projected point is added to x,y, so the offset nudges the child relative to its
			// map position.
			this.mode = MODE_MAP;
		}

		public LayoutParams(Context arg0, AttributeSet arg1) {
			// XML params keep the field defaults: MODE_MAP, TOP_LEFT, zero offset and no point.
			super(arg0, arg1);
		}

		public LayoutParams(ViewGroup.LayoutParams arg0) {
			super(arg0);
		}				
	}

    /**
     * setLogoPos accepts these four values plus 0, which leaves the logo where it is.
     */
    public static final int LOGO_LEFT_TOP = 1;	
	public static final int LOGO_LEFT_BOTTOM = 2;	
	public static final int LOGO_RIGHT_TOP = 3;	
	public static final int LOGO_RIGHT_BOTTOM = 4;	

}
