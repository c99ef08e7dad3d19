/*
 * Draws a pannable, zoomable map as an Android View and turns touch and key input into map moves.
 * Each frame is first painted into a back buffer sized in density-independent pixels, then scaled
 * onto the screen. At zoom 11 and above the buffer is filled by a native map engine; below that it
 * is filled from 256-pixel tile bitmaps fetched through a tile source and kept in a small cache.
 * Overlays are drawn on top of the map and get first claim on every input event. During a drag or
 * pinch, the old buffer is drawn shifted or scaled, and the new center or zoom is applied only
 * when the gesture ends. Animated zoom and pan run on Timers whose tasks only post messages to a
 * Handler, so state changes happen on the thread that built the view. The engine, the back buffer
 * and its canvas are static and shared by every instance; the engine is created on the first
 * onSizeChanged.
 */
package com.oblerio.android.maps;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.oblerio.maps.AndroidJni;
import com.oblerio.maps.MapView2;
import com.oblerio.wms.WmsServerInfo;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The parent MapView passed to the constructor supplies the density scale, the shared MapState,
 * the projection and overlay layout.
 */
public class TileMapView extends View {

    /**
     * Kept so that onSizeChanged can create the map engine later, once the canvas size is known.
     */
    private Context context = null;

    // Reference to Parent MapView
    private MapView mapView = null;
    private Paint paint = null;
    /**
     * Background pattern tiled under the map and under the moving buffer while dragging or
     * zooming; setBlackTile accepts only a 256x256 replacement.
     */
    private Bitmap blackTile = null;
    /**
     * Substituted by loadTile for a tile file whose text contains "no resource".
     */
    private Bitmap noDataTile = null;
    private TileMapSource tileSource = null;

    /**
     * Drawn in list order and given input events from the last entry to the first, so later
     * entries act as the topmost layers.
     */
    private List<Overlay> overlays = new ArrayList<Overlay>();
    private GestureDetector gestureDetector = null;

    /**
     * Zoom animation ticks every 50 ms and ends after three scale steps; a pan animation takes ten
     * 30 ms frames, so about 300 ms in total.
     */
    private static final int MAX_ZOOM_STEPS = 3;
    private static final int MAX_PAN_STEPS = 10;
    private static final int ZOOM_TIMER_PERIOD_MS = 50;
    private static final int PAN_TIMER_PERIOD_MS = 30;
    
    /**
     * Holds one of the MODE_ constants and decides which branch of onDraw paints the frame.
     */
    protected int mode = 0;
    /**
     * Drag or pan offsets in density-independent pixels; onDraw multiplies them by density before
     * drawing the buffer.
     */
    protected int panOffsetX = 0;
    protected int panOffsetY = 0;
    private float dragStartX = 0.0f;
    private float dragStartY = 0.0f;
    /**
     * Pan animation target in degrees times 1e6, set by setAnimationStart and reached at frame
     * MAX_PAN_STEPS.
     */
    private int targetLatE6 = 0;
    private int targetLonE6 = 0;
    /**
     * Density-independent point of a double tap or the pan start point; it is the zoom pivot when
     * focusOnTouch is set.
     */
    public int touchX = 0;
    public int touchY = 0;
    
    /**
     * Direction of the running zoom animation, read by the handler on every tick.
     */
    public boolean zoomIn = true;
    public boolean focusOnTouch = false;
    public boolean useCache = false;
    
    private Handler handler;
    /**
     * These values travel in Message.arg1, not in Message.what, and initHandler switches on arg1.
     */
    public static final int MSG_ZOOM_ANIMATE = 0x15;
    public static final int MSG_PAN_ANIMATE = 0x16;
    
    public static final int MODE_IDLE = 0;
    public static final int MODE_DRAG = 1;
    public static final int MODE_ZOOM_PINCH = 2;
    public static final int MODE_ZOOM_CENTER = 3;
    public static final int MODE_PAN_ANIMATION = 4;
    public static final int MODE_SETTLE = 5;
    public static final int ENGINE_ZOOM_THRESHOLD = 10;
    
    /**
     * A single Timer thread; its tasks only post messages, so all drawing state is changed on the
     * handler's thread.
     */
    private Timer zoomTimer = new Timer();
    private TimerTask zoomTask;
    private int zoomStep;

    private Timer panTimer = new Timer();
    private TimerTask panTask;
    private int panStep;

    private int pointerCount = 0;
    private double pinchStartDistance = 0.0;
    /**
     * Factor by which the back buffer and background pattern are drawn while zooming; 1.0 means
     * unscaled.
     */
    protected float zoomScale = 0.0f;
    
    private int targetZoom = 1;
    /**
     * Start point of a pan animation in degrees times 1e6; it must be set through
     * setAnimationStart before animateToTarget or finishPan use it.
     */
    private int[] animationStartE6;

    protected boolean touchActive = false;
    private boolean primaryLayerEnabled = false;
    private boolean streetMode = true;
    private boolean secondaryLayerEnabled = true;
    
    protected boolean drawOverlaysAlways = false;
    
    /**
     * Screen pixels per density-independent pixel, taken from the parent; touch coordinates are
     * divided by it and buffer drawing is multiplied by it.
     */
    private float density = 1.0f;
    
    /**
     * When true, the traffic overlay is loaded and drawn and a TrafficUpdater is running.
     */
    boolean animating = false;
    
    public boolean showBaseMap = true;
    private String dataPath = null;
    
    private MapStateListener mapListener = null;

    /**
     * Tile grid state used for center, zoom, visible tile cursors and screen projection.
     */
    MapState tileGrid = new MapState();
    /**
     * Up to ten decoded tiles ordered by recent use: slot 0 is the latest hit and slot 9 is
     * evicted next.
     */
    private CachedTile[] tileCache;
    
    // Used during multi-touch pans and zooms.
    private PointF[] touchPoints;

    /**
     * Static, so every view shares one engine, back buffer and back canvas; each onSizeChanged
     * call replaces the shared buffer.
     */
    public static MapView2 mapEngine = null;
    private static Bitmap backBitmap = null;
    private static Canvas backCanvas = null;
    
    MapDataCache overlayPainter;
    TrafficUpdater renderTask;
    /**
     * Fill color used when the base map is hidden below engine zoom, and pushed to the engine;
     * each channel is clamped to 0..255, default 250.
     */
    public int backgroundRgb[];
    
    // Cached bitmaps
    class CachedTile {
        /**
         * The key is the tile path's file name without directories, and lastPosition starts at
         * (-1,-1) before the first draw.
         */
        public Bitmap bitmap = null;
        public String key = new String();
        public Point lastPosition = new Point(-1,-1);
    }

    /**
     * setCenter reports onMapMoved(1) and a zoom change reports onMapMoved(2); onMapRefresh
     * follows engine creation and completed zooms.
     */
    public interface MapStateListener {
        public void onMapMoved(int target);
        public void onMapRefresh();
        public void onMapUpdated();
    }

    /**
     * The parent must already be usable here, because density and the gesture callbacks read from
     * it.
     */
    public TileMapView(Context context, MapView parent) {
        super(context);
        this.context = context;

        mapView = parent;
        density = mapView.getScale();

        paint = new Paint();
        tileCache = new CachedTile[10];
        touchPoints = new PointF[2];
        touchPoints[0] = new PointF();
        touchPoints[1] = new PointF();
        pointerCount = 0;
        
        // The handler is created before the tile source, which is given it at construction.
        initHandler();


        overlayPainter = new MapDataCache(context);
        overlayPainter.extractAssets(this.context);
        
    	// Default near-white background until setBackgroundColor changes it.
    	backgroundRgb = new int[3];
    	backgroundRgb[0] = 250;
    	backgroundRgb[1] = 250;
    	backgroundRgb[2] = 250;

        tileSource = new TileMapSource(context, handler);
        
        /* Load basemap from asset */
        try {
            // Both assets are opened in one try block, so if blackmap.png fails to open,
            // nodata.png is not loaded either and both stay null.
            AssetManager assets = context.getAssets();
            InputStream tile = assets.open("blackmap.png");
            if (tile != null) {
            	blackTile = BitmapFactory.decodeStream(tile);
            	tile.close();
            }
                
            tile = assets.open("nodata.png");
            if (tile != null) {
            	noDataTile = BitmapFactory.decodeStream(tile);
            	tile.close();
            }
                
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Double taps zoom in around the tapped point; confirmed single taps go to the overlays.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {         
            public boolean onDoubleTap(MotionEvent e) {
            	
            	if (mapView.isDoubleTapEnabled()) {
            		// Converted to density-independent pixels to match the tile grid and
            		// drawCenteredBitmap, which multiplies back by density.
            		touchX = (int) (e.getX() / density);
            		touchY = (int) (e.getY() / density);
            		Point touchPoint = new Point();
            		touchPoint.set(touchX, touchY);

            		/*
            		 * Recalculate the new center point so that the placemark in
            		 * double-tapped position is the center of the screen while
            		 * double tapping zooming in. In other words, the placemark
            		 * will be the center of the screen.
            	     */
            		double[] coordinates = new double [2];
            		// zoomAround writes the new longitude into slot 0 and latitude into slot 1,
            		// which re-centers the grid so the tapped point stays under the finger after
            		// one zoom level.
            		tileGrid.zoomAround(touchPoint, coordinates, 1);
            		tileGrid.longitude = coordinates[0];
            		tileGrid.latitude = coordinates[1];

            		/* Animate zooming in around the tapped point */
            		zoomInAt(true);

            		return(super.onDoubleTap(e));
            	}

            	return false;
            }

            // Overlays are asked from the last one to the first; the first to accept the tap stops
            // the search, and the map is redrawn either way.
            public boolean onSingleTapConfirmed(MotionEvent e) {

            	if (overlays == null || overlays.size() == 0) {
            		return false;
            	}

            	GeoPoint point = mapView.getProjection().fromPixels(
            			(int) e.getX(), (int) e.getY());

            	for (int i = overlays.size() - 1; i >= 0; --i) {
            		if (overlays.get(i).onTap(point, mapView)) {
            			invalidateMap();
            			return true;
            		}
            	}
            	invalidateMap();
            	return false;
            }
        });        
    }

    /**
     * Recycles the tile bitmaps, stops the traffic updater and tile workers, and drops the cache
     * array. After this call no tile may be drawn, since loadTile indexes tileCache. The static
     * engine and back buffer are left in place.
     */
    protected void releaseResources() {
        if (blackTile != null) {
            blackTile.recycle();
            blackTile = null;
        }
        
        if (noDataTile != null) {
            noDataTile.recycle();
            noDataTile = null;
        }

        if (tileCache != null) {
            for (int i = 0; i < tileCache.length; ++i) {
                if (tileCache[i] != null) {
                    if (tileCache[i].bitmap != null) {
                        tileCache[i].bitmap.recycle();
                        tileCache[i].bitmap = null;
                    }
                }
            }
            tileCache = null;
        }
        
        if(renderTask != null){
        	renderTask.stop();
        	renderTask = null;
        }
        
        if(tileSource != null){
        	tileSource.stopWorkers();
        }
        
        if(overlayPainter != null){
        	overlayPainter.close();
        	overlayPainter = null;
        }
    }
       
    /**
     * Stored so that an engine created later in onSizeChanged gets the same path; an existing
     * engine is updated at once.
     */
    protected void setDataPath(String path) {
        dataPath = path;
        if (mapEngine != null) {
            mapEngine.setDataPath(path);
        }
    }

    /**
     * Acts only when the value changes. Turning it on loads the overlay level for the current zoom
     * and starts an updater whose link mode is the inverse of streetMode. Turning it off stops the
     * updater and clears the tile flags so the map repaints. If the overlay cache has already been
     * released, the flag is still set, but the method returns before the redraw.
     */
    public void setAnimating(boolean animating) {	
    	if(this.animating != animating){
    		this.animating = animating;
    		
			if (animating) {
				/*
				 * The overlay cache has already been released.
				 */
				if (overlayPainter == null) {
					return;
				}
				
				overlayPainter.setUseNewFormat(streetMode);
				overlayPainter.loadLevel(tileGrid.getZoom());
				renderTask = new TrafficUpdater(this.handler);
				renderTask.useWebLink = !streetMode;
				renderTask.start();
			}else{
				if (renderTask != null) {
					renderTask.stop();
				}
				renderTask = null;
				resetAllFlags();
			}

	    	postInvalidate();
    	}
	}

	public boolean getAnimating() {
		return animating;
	}
	
	/**
	 * When the overlay cache's format differs from the new mode, the level is reloaded, and the
	 * updater is restarted only while animating. Otherwise only the tile flags are cleared. A
	 * redraw is posted in both cases.
	 */
	public void setStreetMode(boolean experiment) {
        streetMode = experiment;
		
        if (overlayPainter != null && overlayPainter.isUseNewFormat() != streetMode) {
        	overlayPainter.setUseNewFormat(streetMode);
        	overlayPainter.loadLevel(tileGrid.getZoom());
        	if (renderTask != null) {
        		renderTask.stop();
        		renderTask = null;
        	}
        	if (animating) {
        		renderTask = new TrafficUpdater(this.handler);
				renderTask.useWebLink = !streetMode;
    			renderTask.start();
        	}
		}else{
        	resetAllFlags();
        }
        postInvalidate();
	}

	/**
	 * Each channel is clamped separately, so (300, -5, 128) is stored as (255, 0, 128) before
	 * being passed to the engine.
	 */
	public void setBackgroundColor(int r, int g, int b) {
		if( r > 255 )r=255;
		if( r < 0 )r=0;
		if( g > 255 )g=255;
		if( g < 0 )g=0;
		if( b > 255 )b=255;
		if( b < 0 )b=0;
		
		backgroundRgb[0] = r;
		backgroundRgb[1] = g;
		backgroundRgb[2] = b;
		
		if (mapEngine != null) {
			mapEngine.setMapColor(r,g,b);
		}
	}
	
	public boolean getStreetMode() {
		return streetMode;
	}
	
	public void setMapListener(MapStateListener listener) {
		mapListener = listener;
	}

	/**
	 * Rebuilds the shared back buffer at the density-scaled size; for example, 1080x1920 at
	 * density 3 gives a 360x640 buffer. The first call creates the engine, and later calls only
	 * resize it with the raw pixel size.
	 */
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // The old shared buffer is recycled before it is replaced, so any other holder of it must
        // not draw it again.
        if (backBitmap != null)
        {
        	backBitmap.recycle();
        	backBitmap=null;
        }
        /*
         * The backup buffer matches the density-scaled size of the canvas
         * so that the zoom functions work properly.
		 */
        backBitmap = Bitmap.createBitmap((int)(w/density), (int)(h/density),
        		Bitmap.Config.ARGB_8888);

        if (mapEngine == null) {
            /* Create the map engine during the first surface creation
             * because we need the dimensions of the canvas for proper
             * projection and scaling.
             */
            mapEngine = new MapView2(context, mapView);
            // The data path must reach the engine before initMap.
            if (dataPath != null){
            	mapEngine.setDataPath(dataPath);
            }
            mapEngine.initMap(context, (int)(w/density), (int)(h/density));

            /* Reflect the zoom level of a MapView (parent) object */
            setZoom(mapView.getMapState().getZoom());
            
            if (mapListener != null) {
                mapListener.onMapRefresh();
            }
            
            GeoPoint c = mapView.getMapCenter();
            // The parent center is in degrees times 1e6, so 52500000 becomes 52.5; the engine
            // takes longitude first.
            mapEngine.setCenter((float)c.getLongitudeE6()/1E6f, (float)c.getLatitudeE6()/1E6f);
            MapState map = mapView.getMapState();

        	// From here on the shared MapState projects through the native engine.
        	map.projection = mapEngine;
            AndroidJni.SetShowMap(showBaseMap);
            mapEngine.setMapColor(backgroundRgb[0], backgroundRgb[1], backgroundRgb[2]);
        }else{
        	/* Resize and center the native map canvas */
        	mapEngine.onSizeChanged(w, h);
        }
        
        // Apply basemap
        backCanvas = new Canvas(backBitmap);
        // The new buffer starts out as the background pattern until the next idle frame renders
        // the map into it.
        drawTiledBackground(backCanvas, 0, 0);
        
        /* Hand the density-scaled view rectangle to the map state */
        Rect rect = new Rect(0,0,(int)(w/density),(int)(h/density));;
        MapState map = mapView.getMapState();
        map.setViewRect(rect);

    }

    void resetLayers() {
    }

    /**
     * Anything other than a non-null 256x256 bitmap is refused, and the current tile is kept.
     */
    public boolean setBlackTile(Bitmap bmp) {
        boolean bSuccess = false;
        if ((bmp != null) && (bmp.getWidth() == 256) && (256 == bmp.getHeight())) {
            blackTile = bmp;
            bSuccess = true;
        }
        return bSuccess;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // While dragging, the background pattern is shifted by the drag offset modulo the tile
        // size. A positive remainder is moved one tile left or up so the pattern still covers the
        // top-left edge. With a 256 tile and panOffsetX 300, x is 44 and then -212.
        if (mode == MODE_DRAG && backBitmap != null) {
        	// Draw the drag bitmap
            // Apply basemap
            if (blackTile != null) {
                int x = (panOffsetX % blackTile.getWidth());
                if (x > 0) {
                    x -= blackTile.getWidth(); 
                }
                int y = (panOffsetY % blackTile.getHeight());
                if (y > 0) {
                    y -= blackTile.getHeight();
                }
                drawTiledBackground(canvas, x, y);                
            }
            // At density 1 the buffer is blitted directly; otherwise it is stretched into a
            // destination rect scaled by density.
            if(density ==1){
            	canvas.drawBitmap(backBitmap, panOffsetX, panOffsetY, paint);
            }else{
            	Rect rectSrc = new Rect(0,0,backBitmap.getWidth(),backBitmap.getHeight());
                Rect rectDst = new Rect();
                rectDst.left = (int)(panOffsetX * density);
                rectDst.top = (int)( panOffsetY * density);
                rectDst.right = rectDst.left + (int)(backBitmap.getWidth() * density);
                rectDst.bottom = rectDst.top + (int)(backBitmap.getHeight() * density);
                canvas.drawBitmap(backBitmap, rectSrc, rectDst, paint);
            }
        } else if ( ( mode == MODE_ZOOM_PINCH || mode == MODE_ZOOM_CENTER) && backBitmap != null) {
        	// Draw the zoom bitmap
            // Zoom about center or touch point
            if (MODE_ZOOM_PINCH == mode) {
                // Pinch zoom scales the background about the buffer center, and the other zoom
                // mode about the tap point.
                drawScaledTiles(canvas, backBitmap.getWidth() / 2, backBitmap.getHeight() / 2, zoomScale);
            } else {
                drawScaledTiles(canvas, touchX , touchY , zoomScale);
            }
            // The stale buffer is drawn scaled by zoomScale over the background until the zoom is
            // committed.
            drawCenteredBitmap(canvas, backBitmap);
        } else {
    	    if (backCanvas != null)
    	    {
	            // Idle frames render the whole map into the back buffer each time before copying
	            // it to the screen.
	            drawMap( backCanvas);
	   	    	if(density ==1){
	        		canvas.drawBitmap(backBitmap, 0.0f, 0.0f, paint);
	        	}else{
	        		Rect rectSrc = new Rect(0,0,backBitmap.getWidth(),backBitmap.getHeight());
		            Rect rectDst = new Rect(0,0,(int)(backBitmap.getWidth() * density),(int)(backBitmap.getHeight() * density));
		            canvas.drawBitmap(backBitmap, rectSrc, rectDst, paint);
	        		
	        	} 
    	    }

        }
        
        // Overlays are drawn after the map in every mode, then the parent lays out its overlay
        // views.
        drawOverlays(canvas);

        mapView.layoutOverlays();
    }

    /**
     * Handler() binds to the looper of the constructing thread, so timer tasks reach view state
     * only through these messages.
     */
    private void initHandler(){
    	handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case MSG_ZOOM_ANIMATE:
					if (zoomTask != null) {
						// Ends the zoom after three steps, or once the scale reaches 2.0 when
						// zooming in or 0.5 when zooming out. Ticks add 1/3 when zooming in (1,
						// 1.33, 1.67, 2.0) or subtract 1/6 when zooming out (1, 0.83, 0.67, 0.5),
						// so the fourth tick finishes.
						if (zoomStep >= MAX_ZOOM_STEPS
								|| (zoomIn && zoomScale >= 2.0f)
								|| (!zoomIn && zoomScale <= 0.5f)) {
							boolean bCancelled = zoomTask.cancel();
							// The scaled image is painted back into the buffer over the
							// background, so the next idle frame starts from the zoomed picture.
							Bitmap tmpBitmap = backBitmap;
							if (backBitmap != null) {
								// paint the map basic
								backCanvas = new Canvas(backBitmap);
								drawTiledBackground(backCanvas, 0, 0);
								drawCenteredBitmap(backCanvas, tmpBitmap);
							}
							
							// Mode and task are reset only if cancel reports the task was still
							// scheduled; the zoom level below is changed in either case.
							if (bCancelled) {
								zoomTimer.purge();
								zoomTask = null;
								mode = MODE_IDLE;
							}

							// The real zoom changes by exactly one level per animation, whatever
							// scale was reached.
							int z = tileGrid.getZoom();
							if (zoomIn) {
								z++;
								setZoom(z);
							} else {
								z--;
								setZoom(z);
							}
							
							if (mapListener != null) {
								mapListener.onMapRefresh();
							}
							
							postInvalidate();
						} else if (zoomTask != null) {
							if (zoomIn == true) {
								zoomScale += (float) 1 / (float) 3;
							} else {
								zoomScale -= (float) 1 / (float) 6;
							}
							zoomStep++;
							postInvalidate();
						}
					}
					break;
				case MSG_PAN_ANIMATE:
					 // Frames 0 to 9 update the drag offset; when panStep reaches 10, the task is
					 // cancelled, the offsets are zeroed and the map is centered exactly on the
					 // target.
					 if (panTask != null) {
                         if (panStep >= MAX_PAN_STEPS) {
                             if (panTask.cancel()) {
                                 mapView.sendResponse();
                                 
                                 mode = MODE_IDLE;
                                 panTimer.purge();
                                 panTask = null;
                                 panOffsetX = 0;
                                 panOffsetY = 0;
                                 
                                 // computeFrameCoords at step MAX_PAN_STEPS returns the exact
                                 // target, not an interpolated point.
                                 double[] pt = new double[2];
                                 drawTiledBackground(backCanvas, 0, 0);
                                 computeFrameCoords(pt, panStep);
                                 setCenter(pt[0], pt[1]);
                                 invalidateMap();
                                 panStep = 0;
                             }
                         } else if (panTask != null) {
                             applyFrame(panStep);
                             ++panStep;
                             postInvalidate();
                         }
                     }
					break;
				// An arg1 of 30 applies the updater's link states to the overlay and
				// redraws. Nothing happens if either object has been released.
				case 30:
					if (overlayPainter != null && renderTask != null ) {
						overlayPainter.applyStats(renderTask.links);
						postInvalidate();
					}
					break;
				// An arg1 of 0x33 only redraws, and already on the handler thread, so invalidate
				// is used directly.
				case 0x33:
					invalidate();
					break;
				default:
					break;
				}
			}
		};
    }

    /**
     * Marks every visible tile as not visited and not loaded so the next draw fetches them again;
     * null cursors are skipped.
     */
    private void clearTileFlags() {
        TileCursor[] items;
        int i;
        
        items = tileGrid.cursors;
        for (i = 0; i < tileGrid.cursorCount; ++i) {
            if (items[i] != null) {
                items[i].visited = false;
                items[i].loaded = false;
            }
        }
    }

    /**
     * Repeats blackTile from (x_pos, y_pos) to the right and bottom edges. Callers pass a start of
     * zero or less so the top-left is covered. For a 1080x1920 canvas and 256 tiles from (0, 0),
     * that is 5 columns by 8 rows.
     */
    private void drawTiledBackground(Canvas canvas, int x_pos, int y_pos) {

        if ((blackTile == null) || (canvas == null)) {
            return;
        }
        int x, y;
        int xs = blackTile.getWidth();
        int ys = blackTile.getHeight();
        int width = canvas.getWidth();
        int height = canvas.getHeight();


        y = y_pos;
        for (x = x_pos; x < width; x += xs) {
            while (y < height) {
                canvas.drawBitmap(blackTile, x, y, paint);
                y += ys;
            }
            // The inner loop uses up y, so it is reset before each column.
            y = y_pos;
        }
    }
    
    /**
     * Draws the background pattern scaled about a pivot, so the pattern zooms in step with the
     * buffer. The pivot comes in density-independent pixels and is converted to screen pixels.
     */
    private void drawScaledTiles(Canvas canvas, int x_pos, int y_pos, float scale) {
        if ((blackTile == null) || (canvas == null)) {
            return;
        }
        
        int backTileWidth = blackTile.getWidth();
        int backTileHeight = blackTile.getHeight();

        int canvasWidth = (int)(canvas.getWidth() * density);
        int canvasHeight = (int)(canvas.getHeight() * density);

        Rect srcRect = new Rect(0, 0, backTileWidth, backTileHeight);
        Rect dstRect = new Rect();
        int xs = (int) (x_pos * density);
        int ys = (int) (y_pos * density);
        int tileW = (int) (backTileWidth * scale);
        int tileH = (int) (backTileHeight * scale);

        // The pivot stays fixed while the pattern grows around it. With the pivot at 540 px and
        // scale 2, the tile width is 512 and x is 540 - 1080 = -540. That gives -540 % 512 = -28,
        // so drawing starts at -28.
        int x = (int) (xs - xs * scale);
        x = x % tileW;
        int y = (int) (ys - ys * scale);
        y = y % tileH;
        if (x > 0) {
            x -= tileW;
        }
        if (y > 0) {
            y -= tileH;
        }

        dstRect.left = x;
        dstRect.right = dstRect.left + tileW;
        for (x = dstRect.left; x < canvasWidth; x += tileW) {
            dstRect.top = y;
            dstRect.bottom = dstRect.top + tileH;

            for (int row = y; row < canvasHeight; row += tileH) {
                canvas.drawBitmap(blackTile, srcRect, dstRect, paint);
                
                dstRect.top += tileH;
                dstRect.bottom += tileH;
            }
            dstRect.left += tileW;
            dstRect.right += tileW;
        }
    }
    
    /**
     * Paints cached base tiles from tile source type 1 for each visible cursor, stopping at the
     * first null cursor. Tiles fully outside the canvas are skipped.
     */
    private void drawFallbackTiles(Canvas canvas) {
        // Get our tiles
        TileCursor[] cursorArray = mapView.getMapState().cursors;
        int cursorCount = mapView.getMapState().cursorCount;

        Rect viewport = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        Rect tileRect = new Rect();
        Rect f = new Rect(0,0,256, 256);
        
        int i;
        for (i = 0; i < cursorCount; ++i) {
            if (cursorArray[i] == null) {
                break;
            }

            TileMapSource.Tile tile = tileSource.getTile(1, cursorArray[i].x, cursorArray[i].y, mapView.getMapState().zoom);
            Point p = new Point();
            // Tile offset from the center tile, in tiles, times the tile size, relative to the
            // screen center and the sub-tile offset. With centerX 180, a cursor three tiles right
            // of tileX, a tile size of 256 and offsetX 100, the left edge is 848.
            p.x = mapView.getMapState().centerX
                    + (cursorArray[i].x - mapView.getMapState().tileX)
                    * MapState.tileSize - mapView.getMapState().offsetX;
            p.y = mapView.getMapState().centerY
                    + (cursorArray[i].y - mapView.getMapState().tileY)
                    * MapState.tileSize - mapView.getMapState().offsetY;
            tileRect.left = p.x;
            tileRect.right = p.x + MapState.tileSize;
            tileRect.top = p.y;
            tileRect.bottom = p.y + MapState.tileSize;
            
            if(!Rect.intersects(tileRect, viewport)) {
                continue;
            }
            
            // Only tiles in state 2 that this cursor has not drawn yet are painted, because the
            // back buffer keeps tiles drawn by earlier frames; the fixed 256x256 source rect is
            // stretched to the tile size.
            if ((tile != null) && (tile.state == 2)) {
                if ((!cursorArray[i].visited) == true) {
                    CachedTile cache = loadTile(tile.path);
                    if (cache != null && cache.bitmap != null) {
                    	if (p != cache.lastPosition) {
	                        canvas.drawBitmap(cache.bitmap, f, tileRect, paint);
	                        cache.lastPosition = p;
	                        cursorArray[i].visited = true;
                    	}
                    }
                }
            }
        }
    }
	
    /**
     * At zoom 11 and above, the native engine refreshes and draws the map, with the traffic
     * overlay drawn before it and the engine's overlay after it when the base map is shown. Below
     * 11, cached tiles or a flat background fill are drawn, then the traffic overlay. WMS tiles
     * are added last at every zoom.
     */
    private void drawMap(Canvas canvas) {
        int z = mapView.getMapState().getZoom();
        
        if (z >= 11){
            
        	if (mapEngine != null){
                mapEngine.refreshMap();

		    	if (animating) {
	    			drawOverlay(canvas);
	    		}
        		
            	mapEngine.drawMap(canvas);
        	}       	
        	
        	if(mapEngine != null && showBaseMap){
        		mapEngine.drawOverlay(canvas);
          	}
        }else{ // below the engine zoom levels, draw the cached tiles
        	if (showBaseMap) {
            	drawFallbackTiles(canvas);		
        	}else{
        		Rect viewport = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());

		        Paint paint = new Paint();
		
		        paint.setARGB(255, backgroundRgb[0], backgroundRgb[1], backgroundRgb[2]);
		        paint.setStyle(Paint.Style.FILL);
		        
		        canvas.drawRect(viewport, paint);	
        	}
        	
	    	if (animating) {
    			drawOverlay(canvas);
    		}
        }

        drawExtraTiles(canvas);
    }
    
    /**
     * Turns off the native base map through the static JNI switch, so it affects every engine
     * user. It needs mapEngine to exist.
     */
    private void drawMapOnly(Canvas canvas) {
    	AndroidJni.SetShowMap(false);
    	if (animating) {
			drawOverlay(canvas);
		}
    	mapEngine.drawMap(canvas);
    }
    
    /**
     * Draws only while both the overlay cache and the engine exist.
     */
    void drawOverlay(Canvas canvas) {
    	if (overlayPainter != null && mapEngine != null) {
    		overlayPainter.draw(canvas, tileGrid, paint);
    	}
    }

    /**
     * Changing the flag clears each cursor's visited flag so drawFallbackTiles repaints every
     * tile; the first cursorCount cursors must be non-null.
     */
    public void setPrimaryLayerEnabled(boolean enable) {
        if (enable != primaryLayerEnabled) {
            primaryLayerEnabled = enable;
            int i;
            TileCursor[] cursorArray = tileGrid.cursors;
            int cursorCount = tileGrid.cursorCount;
            for (i = 0; i < cursorCount; ++i) {
                cursorArray[i].visited = false;
            }
            invalidateMap();
        }
    }

    /**
     * Clears the loaded flags that drawTile checks, so tiles of the other layer are drawn again.
     */
    public void setSecondaryLayerEnabled(boolean enable) {
        if (enable != secondaryLayerEnabled) {
            secondaryLayerEnabled = enable;
            int i;
            TileCursor[] cursorArray = tileGrid.cursors;
            int cursorCount = tileGrid.cursorCount;
            for (i = 0; i < cursorCount; ++i) {
                cursorArray[i].loaded = false;
            }
            invalidateMap();
        }
    }
	
    /**
     * Draws a tile of the given type at its unscaled grid position once per cursor: a drawn tile
     * marks the cursor loaded and not dirty until the flags are reset.
     */
    private void drawTile(Canvas canvas, TileCursor tileCursor, int type) {
        TileMapSource.Tile tile = tileSource.getTile(type, tileCursor.x, tileCursor.y, tileGrid.zoom);
        if (tile != null) {
            if (tile.state == 2) {
                Point p = new Point();
                p.x = tileGrid.centerX
                        + (tileCursor.x - tileGrid.tileX)
                        * MapState.tileSize - tileGrid.offsetX;
                p.y = tileGrid.centerY
                        + (tileCursor.y - tileGrid.tileY)
                        * MapState.tileSize - tileGrid.offsetY;
                
                if (!tileCursor.loaded) {
                    CachedTile cache = loadTile(tile.path);
                    if (cache != null && cache.bitmap != null) {
                    	if (p != cache.lastPosition) {
	                        canvas.drawBitmap(cache.bitmap, p.x, p.y, paint);
	                        cache.lastPosition = p;
	                        tileCursor.loaded = true;
	                        tileCursor.dirty = false;
                    	}
                    }
                }
            }
        }
    }

    /**
     * Returns a cached or newly decoded tile, looked up by file name only, so "a/b/7.png" has the
     * key "7.png". A hit moves the entry to slot 0. A miss decodes the file, evicts the entry in
     * slot 9 and recycles its bitmap.
     */
    private CachedTile loadTile(String path) {
        int i;
        String key = path;
        CachedTile cachedTile = null;

        key = key.substring(key.lastIndexOf('/') + 1);

        for (i = 0; i < 10; ++i) {
            if (tileCache[i] != null) {
                if (tileCache[i].key != null && key != null) {
                    if (tileCache[i].key.equals(key)) {
                        if (i != 0) {
                            moveCacheEntryToFront(i);
                        }
                        return tileCache[0];
                    }
                }
            }
        }
        
        try {
            Bitmap b = BitmapFactory.decodeFile(path);
            if (b != null) {
                // Rotates the least recently used slot to the front so its old bitmap can be
                // recycled and the slot reused for the new tile.
                moveCacheEntryToFront(9);
                if (tileCache[0] != null) {
                    if (tileCache[0].bitmap != null) {
                        tileCache[0].bitmap.recycle();
                        tileCache[0].bitmap = null;
                    }
                }
                tileCache[0] = new CachedTile();
                tileCache[0].bitmap = b;
                tileCache[0].key = key;
                return tileCache[0];
            }
        } catch (Exception ex) { ex.printStackTrace(); }
        
		// When decoding fails, a file whose text holds "no resource" gets a one-off entry wrapping
		// the shared noDataTile, which is not cached. Any other undecodable file is deleted and
		// null is returned.
		if(isNoResourceFile(path)){
        		if(noDataTile != null){
        		cachedTile = new CachedTile();
        		cachedTile.bitmap = this.noDataTile;
        		cachedTile.key = key;
        		Log.v("e511map","loadfalse="+path);
        	}
        }else{
        	// Remove the tile file that could not be decoded
        	File f = new File(path);
     	    if(f.exists()){
     	    	f.delete();
     	    }
        	
	    }

        return cachedTile;
    }
    
    /**
     * Reads up to 64 chars with readChar, stopping at end of file, and reports whether the text
     * contains "no resource". A missing file or an I/O error gives false.
     */
    private boolean isNoResourceFile(String path){
    	boolean ret=false;
    	File f = new File(path);
 	    if(f.exists()){
 		    // read up to 64 chars
 		    try {
 		        RandomAccessFile raf = new  RandomAccessFile(path, "r");
 		        char []tmp = new char[64];
 		        for (int i = 0; i < tmp.length; i++) {
 		            try {
 		            	tmp[i] = raf.readChar();
 		            } catch (EOFException e){
 		                tmp[i] = (char)0x00;
 		                break;
 		            }
 		        }
 		  
 		        raf.close();
 		        
 		        String s = String.copyValueOf(tmp);
 			    if(s.contains("no resource")){
 					ret=true;
 				}
 		    } catch (FileNotFoundException e) {
 		        e.printStackTrace();
 		    } catch (IOException e) {
 		        e.printStackTrace();
 		    }
 	    }
    	return ret;
    }
  
    /**
     * Moves entry n to slot 0 and shifts slots 0..n-1 down by one. For n = 3, [A, B, C, D, ...]
     * becomes [D, A, B, C, ...]; later slots are untouched.
     */
    private void moveCacheEntryToFront(int n) {
        CachedTile temp = tileCache[n];
        for (int i = n; i > 0; --i) {
            tileCache[i] = tileCache[i - 1];
        }
        tileCache[0] = temp;
    }
	
    /**
     * Location overlays are drawn first in every mode, each with a shadow pass and then a normal
     * pass. Other overlays are skipped while a zoom animation scales the buffer, unless there is
     * no buffer or drawOverlaysAlways is set.
     */
    private void drawOverlays(Canvas canvas) {
        int size = overlays.size();
        for (int i = 0; i < size; ++i) {
            Overlay overlay = overlays.get(i);	    
            /*
             * The location overlays are drawn first, in every mode.
             */
            if (overlay instanceof MyLocationOverlay) {
        	    long when = System.nanoTime();
        	    // Nanoseconds become milliseconds: 5,000,000,000 ns gives 5000.
        	    when = when * 1000 / 1000000000;
                overlay.draw(canvas, mapView, true, when);
                overlay.draw(canvas, mapView, false, when);
            }
        }
        for (int i = 0; i < size; ++i) {
             Overlay overlay = overlays.get(i);
             if ( (overlay instanceof MyLocationOverlay))
                 continue;
             
             if ( 
            	 (MODE_ZOOM_PINCH != mode && MODE_ZOOM_CENTER != mode || 
            		 backBitmap == null)
            	 || drawOverlaysAlways) {
                 overlay.draw(canvas, mapView, true);
                 overlay.draw(canvas, mapView, false);
             }
        }
    }
    
    /**
     * Returns the live list, so changes made by callers change what is drawn and who gets input.
     */
    public final List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * Overlays see the event first, topmost first; if one consumes it, neither the pan and zoom
     * logic nor the gesture detector sees it. Otherwise the event is always reported as handled.
     */
    public boolean handleTouch(MotionEvent event) {
        /*
         * Process events from topmost overlay to bottom layered.
         */
        for (int i = overlays.size() - 1; i >= 0; --i) {
            Overlay overlay = overlays.get(i);
            if (overlay.onTouchEvent(event, mapView)) {
                return true;
            }
        }

                // Switches on the full action value, so only plain DOWN, UP and MOVE are matched.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:        
                    pointerCount = getPointerCount(event);
					if (pointerCount > 1) {
						// Second finger down. Initiate a pinch zoom gesture
		                focusOnTouch = false;
		                touchPoints[0].x = getTouchX(0, event);
		                touchPoints[0].y = getTouchY(0, event);
		                touchPoints[1].x = getTouchX(1, event);
		                touchPoints[1].y = getTouchY(1, event);
					} else {
						// First finger down
						/* Initialize variables for two-dimensional touch events */
						pinchStartDistance = 0.0f;
						// With a buffer, a press starts drag tracking in density-independent
						// pixels. Without one, the grid center is moved by the raw touch position.
						if( backBitmap != null ){
							// Initiate a panning motion
							panOffsetX = 0;
							panOffsetY = 0;
							dragStartX = (int)(event.getX()/density);
							dragStartY = (int)(event.getY()/density);
						}else{
							int locX = (int)event.getX();
							int locY = (int)event.getY();
							Log.v("e511map","x="+ locX + "y=" + locY);
							tileGrid.moveCenterBy(locX, locY);
							invalidateMap();
						}
						touchActive = false;
					}
					break;
                case MotionEvent.ACTION_UP:                    
					// Clearing the baseline means the next two-finger move starts a new pinch.
					pinchStartDistance = 0.0;
					// A finished drag commits the offset. From zoom 10 up, the engine pans and the
					// grid follows its new center. Below 10, the grid pans first and the engine
					// pans only if the grid accepted the move. On success, the buffer is redrawn
					// shifted so the screen holds the new position until the next full render.
					if (mode == MODE_DRAG) {
						mode = MODE_IDLE;
						panOffsetX = (int)(event.getX()/density - dragStartX);
						panOffsetY = (int)(event.getY()/density - dragStartY);

 						if (getZoom() >= 10) {
 							// The x offset is negated and the y offset is not before being handed
 							// to the engine.
 							mapEngine.panMap( -panOffsetX, panOffsetY);
 							PointF pt = mapEngine.getCenter();
 							if (setCenter(pt.x, pt.y )) {
 								if (backBitmap != null) {
 									// paint the map basic
 									backCanvas = new Canvas(backBitmap);
 									drawTiledBackground(backCanvas, 0, 0);
 									backCanvas.drawBitmap(backBitmap, panOffsetX, panOffsetY, paint);
 								}

 								resetAllFlags();
 							}
 						} else if (tileGrid.pan(-panOffsetX, panOffsetY)) {
 							mapEngine.panMap( -panOffsetX, panOffsetY);
 							if (backBitmap != null) {
 								// paint the map basic
 								backCanvas = new Canvas(backBitmap);
 								drawTiledBackground(backCanvas, 0, 0);
 								backCanvas.drawBitmap(backBitmap, panOffsetX, panOffsetY, paint);
 							}
 							resetAllFlags();
						}
						
						panOffsetX = 0;
						panOffsetY = 0;
						invalidateMap();
						touchActive = false;
					}else if(mode == MODE_ZOOM_PINCH){
						mode = MODE_IDLE;
				        pinchStartDistance = 0.0f;
					
				        int tileZoom = tileGrid.zoom;
				        int lx = 0;

				        if (zoomScale != 1.0f) {
					    if (zoomScale > 1.0f) {
						// Levels gained are (1 + scale) / 2 truncated: scale 3 gives 2 levels and
						// scale 1.5 gives 1.
						lx = (int)((1.0f + zoomScale)/2.0f);
						if (18 < tileZoom + lx ) {
						    tileZoom = 18;
						}else{
							tileZoom += lx;
						}
					    } else {
						// Levels lost use the inverse scale: 0.5 gives (1 + 2) / 2 = 1 level and
						// 0.25 gives 2.
						lx = (int)((1.0f + 1.0f/zoomScale)/2.0f);
						if (MapState.minZoom > tileZoom - lx ) {
						    tileZoom = 1;
						}else{
							tileZoom -= lx;
						}
					    }
					    if(lx == 0){
					    	//no zoom event, do nothing
		                }else{
		                	 drawTiledBackground(backCanvas, 0, 0);
		                	    
		                	// A refused zoom clears only the tile flags; an accepted one also
		                	// marks the overlay cache clean.
		                	boolean ret = setZoom(tileZoom);
				            if(ret == false){
				            	clearTileFlags();
				            }else{
				            	resetAllFlags();
				            }
		                }
					    zoomScale = 1.0f;
					    
						if (mapListener != null) {
			                mapListener.onMapRefresh();
			            }
						
					    invalidateMap();
					}

				} break;
                // Two or more pointers drive the pinch; a single pointer drives the drag.
                case MotionEvent.ACTION_MOVE: {
                    int newPointerCount = getPointerCount(event);

                    // Detect a switch from one to two touches, or a change in the
                    // distance between the two touches
                    if (newPointerCount > 1) {
                        focusOnTouch = false;
                        touchPoints[0].x = getTouchX(0, event);
                        touchPoints[0].y = getTouchY(0, event);
                        touchPoints[1].x = getTouchX(1, event);
                        touchPoints[1].y = getTouchY(1, event);

                        // Euclidean distance between the first two pointers, squared here and
                        // rooted below.
                        double newDistance = Math.pow(touchPoints[0].x - touchPoints[1].x, 2)
                                        + Math.pow(touchPoints[0].y - touchPoints[1].y, 2);
                                    
                        Log.v("e511map",""+newDistance);

                        newDistance = Math.pow((double) newDistance, 0.5f);
 
                        int tileZoom = tileGrid.zoom;
                        // The first two-finger move records the baseline distance and resets the
                        // scale; later moves scale against it.
                        if (pinchStartDistance == 0.0f) {
                            /*
                             * Capture the baseline distance when a
                             * two-finger pinch begins.
                             */
							zoomScale = 1.0f;
				            pinchStartDistance = newDistance;
						}else{
							float scale = (float)(newDistance/pinchStartDistance);
							int lx = 0;
								
							if (scale > 1.0f) {
								lx = (int)((1.0f + scale)/2.0f);
								// The scale is accepted only if the implied level stays within 18
								// and minZoom. At zoom 17, a scale of 3 implies 19, so zoomScale
								// keeps its last accepted value.
								if ( 18 >= tileZoom + lx) {
									zoomScale = (float)(newDistance/pinchStartDistance); 
					            	mode = MODE_ZOOM_PINCH;
					            	pointerCount = newPointerCount;
					            	invalidateMap();
								}
							} else {
								lx = (int)((1.0f + 1.0f/scale)/2.0f);
								if (MapState.minZoom <= tileZoom - lx) {
									zoomScale = (float) (newDistance / pinchStartDistance); 
					            	mode = MODE_ZOOM_PINCH;
					            	pointerCount = newPointerCount;
					            	invalidateMap();
								}
							}
						}
					}else {
						// Dragging can begin only from idle or continue a drag. A move under 5
						// units on both axes, such as (3, -4), stays idle so taps are not treated
						// as drags.
						if (mode == MODE_DRAG || mode == MODE_IDLE) {
							panOffsetX = (int)(event.getX()/density - dragStartX);
							panOffsetY = (int)(event.getY()/density - dragStartY);
							mode = MODE_DRAG;

							if (Math.abs(panOffsetX) < 5 && Math.abs(panOffsetY) < 5) {
								mode = MODE_IDLE;
							}
						}

						invalidateMap();
						
						touchActive = false;
					}
                } break;
            }
        // Fed only events that no overlay consumed, so double and single taps are detected from
        // those alone.
        gestureDetector.onTouchEvent(event);
        return true;
    }
    
    /**
     * Draws the bitmap scaled by zoomScale times density, keeping the pivot fixed on screen. For a
     * 360-wide buffer at density 3, centered, dx is 540. At scale 2, left is -540 and right is
     * 1620, so the buffer center stays at screen x 540.
     */
    protected void drawCenteredBitmap(Canvas canvas, Bitmap bitmap) {

        int altHeight = bitmap.getHeight();
        int altWidth = bitmap.getWidth();

        Rect source = new Rect(0, 0, altWidth, altHeight);
        RectF rect = new RectF();
        
        int dx = 0;
        int dy = 0;
        
        if ( focusOnTouch ){
	    dx = (int)(touchX * density);
            dy = (int)(touchY * density);
        }else{
	    dx = (int)(altWidth/2 * density);
            dy = (int)(altHeight/2 * density);
        }
        rect.left = dx - dx * zoomScale;
        rect.top = dy - dy * zoomScale;
        rect.right = rect.left + altWidth * zoomScale * density;
        rect.bottom = rect.top + altHeight * zoomScale * density;

        canvas.drawBitmap(bitmap, source, rect, paint); 
    }
    
    /**
     * Ends any pan by jumping to its target, cancels an older zoom task and builds a new one. The
     * caller must schedule it on zoomTimer. The task only posts tick messages while zoomStep is at
     * most MAX_ZOOM_STEPS.
     */
    private boolean scheduleZoomTask() {
        if (panTask != null) {
            panTask.cancel();
            panTask = null;
            panStep = 0;
            finishPan(true);
        }
        if (zoomTask != null) {
            zoomTask.cancel();
        }
        zoomTask = new TimerTask() {
            public void run() {
                if (zoomStep <= MAX_ZOOM_STEPS) {
                	Message msg = handler.obtainMessage();
                	msg.arg1 = MSG_ZOOM_ANIMATE;
                	handler.sendMessage(msg);
                }
            }
        };
        return true;
    }

    /**
     * Commits a running zoom at once by one level, stops any pan where it is, then starts a new
     * pan from animationStartE6. That array must already be set. Returns false without starting
     * when geoToScreen gives null for the start point.
     */
    public boolean animateToTarget() {
        if (zoomTask != null) {
            zoomTask.cancel();
            zoomTask = null;
            int z = tileGrid.getZoom();
            if (zoomIn) {
                z++;
                setZoom(z);
            } else {
                z--;
                setZoom(z);
            }
        }

        if (panTask != null) {
            finishPan(false);
            panStep = 0;
        }

        panStep = 0;
        Point p;
            p = tileGrid.geoToScreen(animationStartE6[0] / 1E6, animationStartE6[1] / 1E6);
        if (p != null) {
            // The start point's screen position becomes the reference that applyFrame measures
            // each frame against.
            touchX = p.x;
            touchY = p.y;
            panTask = new TimerTask() {
                @Override
                public void run() {
                    // The mode is set on the timer thread so onDraw uses the drag branch for each
                    // frame.
                    mode = MODE_DRAG;
                    
                    Message msg = handler.obtainMessage();	
                    msg.arg1 = MSG_PAN_ANIMATE;
                    handler.sendMessage(msg);
                }
            };
            panTimer.schedule(panTask, 0, PAN_TIMER_PERIOD_MS);
            return true;
        } else {
            return false;
        }
    }

    /*
     * Starts the animated zoom-in, around the touch point or the center.
     */
    public boolean zoomInAt(boolean zoomToScreenCoords) {
        // Zoom in is allowed from levels 0 to 17, each time toward exactly one level higher. The
        // first tick runs at once and later ticks every 50 ms.
        focusOnTouch = zoomToScreenCoords;
        boolean zoomed = false;
        int z = tileGrid.getZoom();
        zoomIn = true;
        if (z >= 0 && z < 18) {
            if (focusOnTouch == true) {
                mode = MODE_ZOOM_CENTER;
            } else {
                mode = MODE_ZOOM_PINCH;
            }
            zoomStep = 0;
            zoomScale = 1.0f;
            scheduleZoomTask();
            zoomTimer.schedule(zoomTask, 0, ZOOM_TIMER_PERIOD_MS);
            invalidateMap();
            zoomed = true;
            targetZoom = z + 1;
        }
        return zoomed;
    }

    /**
     * Zoom out is allowed from levels 1 to 18, toward exactly one level lower, using the same
     * timer steps as zoomInAt.
     */
    public boolean zoomOutAt(boolean zoomToScreenCoords) {
        focusOnTouch = zoomToScreenCoords;
        boolean zoomed = false;
        int z = tileGrid.getZoom();
        zoomIn = false;        
        if (z > 0 && z <= 18) {
            if (focusOnTouch == true) {
                mode = MODE_ZOOM_CENTER;
            } else {
                mode = MODE_ZOOM_PINCH;
            }
            zoomStep = 0;
            zoomScale = 1.0f;
            scheduleZoomTask();
            zoomTimer.schedule(zoomTask, 0, ZOOM_TIMER_PERIOD_MS);
            invalidateMap();
            zoomed = true;
            targetZoom = z - 1;
        }
        return zoomed;
    }

    /**
     * Takes longitude then latitude, moves the grid at the current zoom and tells the listener.
     * Returns the engine's result, or true when no engine exists yet.
     */
    protected boolean setCenter(double longitude, double latitude ) {
        boolean bRequestTiles = true;
        int z = tileGrid.getZoom();
        
        tileGrid.setPosition(longitude, latitude, z);
        if (mapListener != null) {
            mapListener.onMapMoved(1);
        }
        
        if (mapEngine != null){
        	bRequestTiles = mapEngine.setCenter((float)longitude, (float)latitude);
        }
        return bRequestTiles;
    }

    /**
     * The grid decides whether the level is valid; the engine and the overlay level follow only on
     * success. Listeners hear onMapMoved(2) only when the level really changed.
     */
    boolean setZoom(int z) {
        int currentZoom = tileGrid.getZoom();
    	boolean result = tileGrid.setZoomChecked(z);
    	if(result && mapEngine != null){
    		mapEngine.setZoom(z);
    	}
        
        // reload the overlay cache 

        if (result && animating) {
    		overlayPainter.loadLevel(tileGrid.getZoom());
    	}
    	
        if (currentZoom != z && result) {
	        // Notify listeners that the zoom has changed
	        if (mapListener != null) {
	            mapListener.onMapMoved(2);
	        }
       	}
        return result;
    }

    public int getZoom() {
        return tileGrid.getZoom();
    }
    
    /**
     * Keeps the caller's array itself, so later changes to it affect a running pan.
     */
    public void setAnimationStart(int[] startPoint, int targetLatE6, int targetLonE6) {
        animationStartE6 = startPoint;
        this.targetLatE6 = targetLatE6;
        this.targetLonE6 = targetLonE6;
    }

    /**
     * Interpolates linearly in integer degrees times 1e6 and then converts to degrees. With a
     * start of 0, a target of 1,000,000 and step 3 of 10, the result is 300,000, or 0.3. The last
     * step returns the target exactly. Slot 0 comes from index 0 and the lat target, slot 1 from
     * index 1 and the lon target.
     */
    public void computeFrameCoords(double[] pt, int step) {
        if (step == MAX_PAN_STEPS) {
            pt[0] = (double)targetLatE6 / 1E6;
            pt[1] = (double)targetLonE6 / 1E6;

        } else {
            pt[0] = animationStartE6[0]
                    + (targetLatE6 - animationStartE6[0]) * step
                    / MAX_PAN_STEPS;

            pt[0] = pt[0] / 1E6;

            pt[1] = animationStartE6[1]
                    + (targetLonE6 - animationStartE6[1]) * step
                    / MAX_PAN_STEPS;

            pt[1] = pt[1] / 1E6;
        }
    }

    /**
     * Projects the interpolated point and sets the drag offset relative to the start point's
     * screen position. Start (100, 200) and frame point (130, 180) give an offset of (-30, 20).
     */
    public void applyFrame(int frame) {
        int latE6 = 0;
        int lonE6 = 0;

        latE6 = animationStartE6[0] + (targetLatE6 - animationStartE6[0]) * frame / MAX_PAN_STEPS;
        lonE6 = animationStartE6[1] + (targetLonE6 - animationStartE6[1]) * frame / MAX_PAN_STEPS;

        Point p;
        p = tileGrid.geoToScreen(latE6 / 1E6, lonE6 / 1E6);
        if (p != null) {
            panOffsetX = touchX - p.x;
            panOffsetY = touchY - p.y;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Pushes the grid zoom and the parent's center into the engine; does nothing before the engine
     * exists.
     */
    public void refreshCenter() {
        if (mapEngine != null) {
            mapEngine.setZoom(tileGrid.getZoom());

            GeoPoint c = mapView.getMapCenter();
            mapEngine.setCenter((float)c.getLongitudeE6()/1E6f, (float)c.getLatitudeE6()/1E6f);
        }
    }

    /**
     * Uses postInvalidate so it can be called off the UI thread; while animating it also marks the
     * overlay cache clean.
     */
    public void invalidateMap(){
    	postInvalidate();
    	
    	if (animating && overlayPainter != null) {
            overlayPainter.dirty = false;
        }
    }

    private int getPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }

    private float getTouchX(int index, MotionEvent event) {
	    return event.getX(index);
    }

    private float getTouchY(int index, MotionEvent event) {
        return event.getY(index);
    }

    /**
     * Key events are offered to overlays topmost first; unconsumed keys return false without
     * calling the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        /*
         * Process events from topmost overlay to bottom layered
         */
        for (int i = overlays.size() - 1; i >= 0; --i) {
            Overlay overlay = overlays.get(i);
            if (overlay.onKeyUp(keyCode, event, mapView)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /*
         * Process events from topmost overlay to bottom layered
         */
        for (int i = overlays.size() - 1; i >= 0; --i) {
            Overlay overlay = overlays.get(i);
            if (overlay.onKeyDown(keyCode, event, mapView)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unconsumed trackball events fall back to the default View handling.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        /*
         * Process events from topmost overlay to bottom layered
         */
        for (int i = overlays.size() - 1; i >= 0; --i) {
            Overlay overlay = overlays.get(i);
            if (overlay.onTrackballEvent(event, mapView)) {
                return true;
            }
        }
        return super.onTrackballEvent(event);
    }

    /**
     * Stops the zoom ticks without committing a level or resetting the mode.
     */
    public void stopZoomTask() {
        if (zoomTask != null) {
            zoomTask.cancel();
            zoomTask = null;
        }
    }

    /**
     * Cancels the pan task. If a start point is set, centers on the current frame's coordinates,
     * or on the target when nowtarget is true. Then it returns to idle and redraws. Without a
     * start point only the task is cancelled.
     */
    public void finishPan(boolean nowtarget) {
        double latitude = 0;
        double longitude = 0;
        if (panTask != null) {
            panTask.cancel();
            panTask = null;
        }
        // finish panning
        double[] pt = new double[2];
        if (animationStartE6 != null) {
            computeFrameCoords(pt, panStep);
            longitude = pt[0];
            latitude = pt[1];
            
            if (nowtarget) {
                /*
                 * Jump straight to the target
                 */
                longitude = (double)targetLatE6 / 1E6;
                latitude = (double)targetLonE6 / 1E6;
            }
            
            drawTiledBackground(backCanvas, 0, 0);
            mode = MODE_IDLE;
            setCenter(longitude, latitude);
            invalidateMap();
        }
    }
  
    /**
     * True if any overlay in the list is a MyLocationOverlay.
     */
    public boolean hasLocationOverlay() {
        for (int i = overlays.size() - 1; i >= 0; --i) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof MyLocationOverlay) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears both draw flags on each visible cursor so every tile is drawn again; the first
     * cursorCount cursors must be non-null.
     */
    protected void resetAllFlags() {
        TileCursor[] cursorArray;
        cursorArray = tileGrid.cursors;
        int cursorCount = tileGrid.cursorCount;
         
         for (int i = 0; i < cursorCount; ++i) {                
                 cursorArray[i].visited = false;
                 cursorArray[i].loaded = false;
         }
        
        if (overlayPainter != null) {
            overlayPainter.dirty = false;
        }
    }
    
    /**
     * Static, shared by every view; while null, drawExtraTiles draws nothing.
     */
    static WmsServerInfo wmsServerInfo = null;
    
    /* 	
     draw the visible WMS layer tiles over the map
    */
    void drawExtraTiles(Canvas canvas) {
         // The visible-layer mask is passed to the tile source as the tile type. Cursors are
         // scanned over the whole array until the first null, rather than up to cursorCount.
         // Matching tiles in state 2 are drawn on every call regardless of the loaded flags, and
         // their cursors are marked dirty.
         if (wmsServerInfo != null) {
         	int layer = wmsServerInfo.visibleLayerMask();
         	
             if (layer != 0 ) {
		   		     int i;
				       TileCursor[] cursorArray = tileGrid.cursors;
				       int cursorCount = cursorArray.length;
				
				       Rect viewport = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
				       Rect tileRect = new Rect();

					   for (i = 0; i < cursorCount; ++i) {
					        if (cursorArray[i] == null) {
					            break;
					        }
					
					        TileMapSource.Tile tile = tileSource.getTile(layer, cursorArray[i].x, cursorArray[i].y, tileGrid.zoom);
					        Point p = new Point();
					        p.x = tileGrid.centerX
					                + (cursorArray[i].x - tileGrid.tileX)
					                * MapState.tileSize - tileGrid.offsetX;
					        p.y = tileGrid.centerY
					                + (cursorArray[i].y - tileGrid.tileY)
					                * MapState.tileSize - tileGrid.offsetY;
					        tileRect.left = p.x;
					        tileRect.right = p.x + MapState.tileSize;
					        tileRect.top = p.y;
					        tileRect.bottom = p.y + MapState.tileSize;
					        
					        if(!Rect.intersects(tileRect, viewport))
					        {
					                continue;
					        }
					        
					        if ((tile != null) && (tile.state == 2)) {
					                CachedTile cache = loadTile(tile.path);
					                if (cache != null && cache.bitmap != null) {
					                	canvas.drawBitmap(cache.bitmap, p.x, p.y, paint);
					                	cache.lastPosition = p;
					                    cursorArray[i].dirty = true;
					                }
							}
				 	  }//for
             }//layer != 0
         }//wmsServerInfo!=null
    }
    
    /**
     * Delegates to the tile source.
     */
    public void clearProviderCache() {
    	tileSource.clearWmsCache();
    }
}
