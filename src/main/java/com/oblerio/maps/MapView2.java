/*
 * Shows a map image rendered by the native engine through AndroidJni, with the label bitmap of a
 * LabelRenderer drawn on top. initMap must run before any drawing or navigation. It creates the
 * message handler, the bitmap and the renderer, resolves storage folders, copies density-specific
 * style assets, registers the callback, initialises the engine and loads offline map files. The
 * handler invalidates the parent view (or this view) on refresh messages and on finished
 * downloads, passing downloaded bytes to the engine first. Zoom values exposed here are the engine
 * scale plus one.
 */
package com.oblerio.maps;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapView2 extends View implements View.OnTouchListener {

	public static final int MSG_OVERLAY_UPDATE = 100;
	public static final int MSG_REFRESH = 101;
	
	static final int MODE_A = 3;
	static final int MODE_B = 4;
	static final int MODE_C = 5;

	/**
	 * RGB_565 bitmap shared with the native engine; it stays null until initMap, and onDraw and
	 * refreshMap return early until then.
	 */
	public Bitmap mapBitmap;
	private Handler handler = null;
	/**
	 * Static, so it is replaced by each initMap call and shared by every instance.
	 */
	public static LabelRenderer renderer;
	String dataPath = "";
	OfflineMapList offlineMaps;
	String basePath;
	String staticMapPath;
	private View parentView;
	
	public MapView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView2(Context context, View parentView) {
		super(context);
		this.parentView = parentView;
	}

	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paths of five characters or fewer are ignored and leave the old value. One trailing slash is
	 * stripped, so "/a/b/c/" becomes "/a/b/c". The renderer is updated too when it already exists,
	 * so this works before or after initMap.
	 */
	public void setDataPath(String path) {
		if (path != null && path.length() > 5) {
			if (path.charAt(path.length() - 1) == '/')
				dataPath = path.substring(0, path.length() - 1);
			else
				dataPath = path;
			if (renderer != null)
				renderer.serverUrl = dataPath;
		}
	}

	public void initMap(Context context, int width, int height) {
		setClickable(true);
		setOnTouchListener(this);

		// Must precede the renderer's creation, because the renderer receives this handler.
		createHandler();
		//创建地图显示位图，绑定到mapBitmap
		mapBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565); 
		
		//新建标注渲染器
		renderer = new LabelRenderer(width,height, handler, context);
		renderer.serverUrl = dataPath;
		
		basePath = "/sdcard/Resource/";
		
		// Uses external storage when it is mounted; otherwise uses the app's files folder under
		// the data directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			basePath = Environment.getExternalStorageDirectory().toString();// SD卡目录
		}
		else 
		{
			basePath = Environment.getDataDirectory().toString();
			basePath = basePath + "/data/";
			basePath = basePath + context.getPackageName();
			basePath = basePath + "/files";
		}
		
		String rasterMapPath = basePath + "/e511map/Map";//地图数据路径
		staticMapPath = basePath + "/e511map/staticMap";//离线地图路径
		// The trailing slash is added only after the two derived paths are built, so later code
		// appends "Map", "MapStyle/" and similar names directly.
		basePath = basePath + "/e511map/";//地图根目录
		
		File tmp = new File(basePath + "Map");
		if(!tmp.exists()){
			// A failure here is only logged, and initialisation continues.
			if(!tmp.mkdirs())
				Log.v("SDK", "make map dir false");
		}
		
		// Runs after basePath is final, because the styles are written under basePath +
		// "MapStyle/".
		this.copyMapStyles(context);
		
		//初始化jni端回调函数,必须先初始化，确保renderer中实现的回调函数能够正确响应native函数回调
		AndroidJni.initcallback(renderer, mapBitmap);
		
		//初始化地图引擎
		AndroidJni.InitMapEngine(basePath, rasterMapPath, staticMapPath,width, height);

		DisplayMetrics dm = new DisplayMetrics();
		// The cast requires the context to be an Activity, or a ClassCastException is thrown.
		Activity activity = (Activity)context; 
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		AndroidJni.SetScreenScale(dm.density);
		AndroidJni.SetPoiIconSize(renderer.iconSize);
		// Must follow InitMapEngine, because it hands offline file names to the engine.
		loadOfflineMaps();
		
		isShowLabels();
		setShowLabels(true);
		AndroidJni.SetShowMap(true);
		AndroidJni.DrawMap();//刷新地图并显示
	}
	
	/**
	 * Lists ".map" files in staticMapPath, creating the folder when it is missing. With no such
	 * files, offlineMaps stays null and the engine is not told about any offline maps. Only the
	 * bare file names are passed on.
	 */
	private void loadOfflineMaps(){
		File tmp = new File(staticMapPath);
		if(!tmp.exists()){
			if(!tmp.mkdirs()){
				Log.v("SDK", "make map dir false");
				return;
			}
		}
		String[] files = tmp.list(new ExtensionFilter("map"));
		if(files==null||files.length==0)return;
		
		offlineMaps = new OfflineMapList(basePath+"Map/");//离线地图载入
		offlineMaps.loadMapFiles(files);
		AndroidJni.SetOfflineMap(files);
	}
	
	/**
	 * When the file exists and overWrite is false, nothing is copied and true is returned.
	 * Otherwise the asset is read into one buffer sized by available() and written out. An
	 * IOException returns false.
	 */
	private boolean copyAsset(AssetManager assetMgr,String assets, String localFile,boolean overWrite){
		boolean bRet = true;
		File tmp = new File(localFile);
		if(tmp.exists()){
			if(!overWrite)
				return true;
			tmp.delete();
		}
				
        try {
        	InputStream is = assetMgr.open(assets);

	        if (is == null) {  
	            bRet = false;  
	        }  
	        else{
		        byte[] buffer = new byte[is.available()];  
		        is.read(buffer);  
		        is.close();  
		        tmp.createNewFile();		        
		        FileOutputStream fos = new FileOutputStream(tmp);  
		        fos.write(buffer);  
		        fos.close();  
	        }
        } catch (IOException e) {
			e.printStackTrace();
			bRet = false;
		}     
		return bRet;
}
	
	/**
	 * A marker file decides whether vector.map is rewritten: it is rewritten when the marker is
	 * missing or its text is not "ver1.4". The marker is rewritten only after an overwrite copy
	 * succeeded.
	 */
	private void copyVectorMap(Context context){
		String vectorMapPath = basePath + "Map/";
		File tmp = new File(vectorMapPath);
		if(!tmp.exists()){
			tmp.mkdirs();
		}
		
		boolean overWrite = false;
		tmp = new File(vectorMapPath+"Map.ver");
		if(tmp.exists()){
			String ver = "";
			try {
				FileInputStream vin = new FileInputStream(tmp);
				
		        byte[] buffer = new byte[vin.available()];  
		        vin.read(buffer);  
		        vin.close();  
		        ver = new String(buffer);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	        // If reading the marker failed, ver is still empty and therefore also forces an
	        // overwrite.
	        if (ver.compareTo("ver1.4") != 0){
	        	overWrite = true;
	        }
		}
		else
			overWrite = true; 		

		boolean bCopied = true;
		// Byte-for-byte copy under a new name; nothing is unpacked.
		bCopied = copyAsset(context.getAssets(), "vector.rar", vectorMapPath+"vector.map", overWrite);
		if(overWrite && bCopied){
			tmp = new File(vectorMapPath + "Map.ver");
			if(tmp.exists())
				tmp.delete();
			
			try {
				tmp.createNewFile();
				FileOutputStream fos = new FileOutputStream(tmp);
				String ver = new String("ver1.4");
		        fos.write(ver.getBytes());  
		        fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void copyMapStyles(Context context){
		String styleDir = "Stylel";
		DisplayMetrics dm = new DisplayMetrics();
		Activity activity = (Activity)context; 
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Picks the asset folder by density: 3 or more gives Stylehh, 2 or more Styleh, 1.5 or
		// more Stylem, and anything lower Stylel; for example, 2.625 gives Styleh.
		if(dm.density >= 3)
			styleDir = "Stylehh";
		else if(dm.density >= 2)
			styleDir = "Styleh";
		else if(dm.density >= 1.5)
			styleDir = "Stylem";
		
        AssetManager assetMgr = context.getAssets();
        try {
			String[] files  = assetMgr.list(styleDir);
			boolean bCopy = false;
			String path = this.basePath + "MapStyle/";
			
			File tmp = new File(path);
			if(!tmp.exists())
				tmp.mkdirs();
			
			// list() takes the bare folder name, while open() below needs it as a path prefix,
			// hence the slash added only now.
			styleDir = styleDir + "/";
			tmp = new File(path + "style.ver");
			if(tmp.exists()){
				FileInputStream vin = new FileInputStream(tmp);

		        byte[] buffer = new byte[vin.available()];  
		        vin.read(buffer);  
		        vin.close();  
		        String strVer  = new String(buffer);
		        if(strVer.compareTo("ver1.8") != 0)
		        	bCopy = true;
		        
			}
			else
				bCopy = true;
			
			// Missing style files are always copied. Existing ones are replaced only when bCopy is
			// set, which happens when style.ver is absent or is not "ver1.8".
			for(int i = 0; i < files.length; i++){
				tmp = new File(path + files[i]);
				if(!tmp.exists()){
					InputStream is = assetMgr.open(styleDir+files[i]);
					
					 if (is != null) {  
				        byte[] buffer = new byte[is.available()];  
				        is.read(buffer);  
				        is.close();  
				        tmp.createNewFile();		        
				        FileOutputStream fos = new FileOutputStream(tmp);  
				        fos.write(buffer);  
				        fos.close();  
				     }  
				}
				else if(bCopy)
				{
					File tofile = new File(path + files[i]);
					tofile.delete();
					InputStream is = assetMgr.open(styleDir+files[i]);
					if (is != null) {  
				        byte[] buffer = new byte[is.available()];  
				        is.read(buffer);  
				        is.close();  
				        tofile.createNewFile();		        
				        FileOutputStream fos = new FileOutputStream(tofile);  
				        fos.write(buffer);
				        fos.close(); 
				     }
				}
			}
			// The marker is written last, so an IOException earlier leaves it unchanged and the
			// next run copies again.
			if(bCopy){
				tmp = new File(path + "style.ver");
				if(tmp.exists())
					tmp.delete();
				
				tmp.createNewFile();
				FileOutputStream fos = new FileOutputStream(tmp);
				String ver = new String("ver1.8");
		        fos.write(ver.getBytes());  
		        fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void refreshMap(){
		if (mapBitmap == null)
			return;
		AndroidJni.DrawMap();
	}

	public void drawMap(Canvas canvas) {
		AndroidJni.GetMapBmp(mapBitmap);
		canvas.drawBitmap(mapBitmap, 0, 0, null);
	}
	
	public void drawOverlay(Canvas canvas) {
		if (mapBitmap == null)
			return;
		canvas.drawBitmap(renderer.labelBitmap, 0, 0, null);
	}
	
	/**
	 * The labels are drawn after the map so that they appear on top of it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (mapBitmap == null)
			return;
		canvas.drawBitmap(mapBitmap, 0, 0, null);
		canvas.drawBitmap(renderer.labelBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		long index = (y << 16) | x;
		switch (event.getAction()) {
		// Only ACTION_DOWN acts: the touched point goes to MoveMap and the map is redrawn.
		// Returning true for every action consumes the event.
		case MotionEvent.ACTION_DOWN:
			AndroidJni.MoveMap(x, y);
			AndroidJni.DrawMap();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Public zoom equals engine scale + 1, so setZoom(10) sends 9. Values of 4 or less are
	 * rejected with false.
	 */
	public boolean setZoom(int scale) {
		if (scale <= 4)
			return false;
		AndroidJni.SetMapScale(scale-1);
		AndroidJni.DrawMap();
		return true;
	}

	public boolean setCenter(float lon, float lat) {
		AndroidJni.SetMapCenter(lon, lat);
		AndroidJni.DrawMap();
		return true;
	}

	public PointF getCenter() {
		float lat[] = new float[2];
		// The engine fills index 0 with x and index 1 with y.
		AndroidJni.GetMapCenter(lat);
		return new PointF(lat[0], lat[1]);
	}

	public int getZoom() {
		return AndroidJni.GetMapScale() + 1;
	}

	/**
	 * Offsets the bitmap centre by dx and by -dy, so a positive dy moves up. On a 480x800 bitmap,
	 * dx 100 and dy 50 give (340, 350). Requires initMap first, because mapBitmap must exist.
	 */
	public int panMap(float dx, float dy) {
		int x=(int)(mapBitmap.getWidth()/2+dx);
		int y=(int)(mapBitmap.getHeight()/2-dy);
		AndroidJni.MoveMap(x, y);
		AndroidJni.DrawMap();
		return 1;
	}

	public void setMapRotation(float azimuth) {
		// No redraw is requested here.
		AndroidJni.SetMapRotate(azimuth);
	}

	public int getMapRotation() {
		return AndroidJni.GetMapRotate();
	}

	public void setShowLabels(boolean showLabels) {
		AndroidJni.SetShowLable(showLabels);
	}

	public boolean isShowLabels() {
		return AndroidJni.GetShowLable();
	}

	public Point geoToScreen(double lon, double lat) {
		Point result = new Point();
		float[] latLon = new float[2];
		int[] xy = new int[2];
		latLon[0] = (float) lon;
		// Narrowed from double to float before reaching the engine.
		latLon[1] = (float) lat;
		AndroidJni.MapToScreen(latLon, xy);
		result.x = xy[0];
		result.y = xy[1];
		return result;
	}
	
	public void mapToScreen(float[] mapXy, int[] screenXy){
		AndroidJni.MapToScreen(mapXy, screenXy);
	}
	
	/**
	 * latlng needs at least two slots: index 0 receives longitude and index 1 latitude. The result
	 * is always true.
	 */
	public boolean screenToMap(Point screenPoint, double[] latlng) {
		float[] latLon = new float[2];
		int[] screenXy = new int[2];
		screenXy[0] = screenPoint.x;
		screenXy[1] = screenPoint.y;
		AndroidJni.ScreenToMap(screenXy, latLon);
		latlng[0] = latLon[0];// longitude
		latlng[1] = latLon[1];// latitude
		return true;
	}

	public void setMapColor(int R, int G, int B) {
		AndroidJni.SetMapColor(R, G, B);
	}
	
	/**
	 * This overload is not View's onSizeChanged override and must be called explicitly after
	 * initMap. The old bitmap is recycled, the renderer resized and a new bitmap of the new size
	 * handed to the engine.
	 */
	public void onSizeChanged(int w, int h) {
		if (mapBitmap != null)
			mapBitmap.recycle();
		renderer.OnSizeChanged(w, h);
		mapBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		AndroidJni.OnSizeChange(w, h, mapBitmap);
	}

	private void createHandler(){
		// Bound to the looper of the thread running initMap, so download results sent from the
		// worker thread are handled there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_REFRESH:
					// Invalidates parentView when one was given. When the view is built from XML,
					// parentView is null and this view is invalidated instead.
					if(MapView2.this.parentView!=null)
						MapView2.this.parentView.invalidate();
					else
						MapView2.this.invalidate();
					break;	
				case DownloadManager.MSG_DOWNLOAD_DONE:
					DownloadManager.DownloadTask task = (DownloadManager.DownloadTask)msg.obj;
					// A task without data is ignored and no repaint is requested.
					if(task.data!=null) {
						AndroidJni.CombineDownloadData(task.requestId,task.data);
						if(MapView2.this.parentView!=null)
							MapView2.this.parentView.invalidate();
						else
							MapView2.this.invalidate();
					}
					break;
				default:
					break;
				}
			}
		};
	}
}
