/*
 * Resolves tile requests to cache files named by type, x, y and level under a shared static
 * directory, and fetches missing tiles in the background. getTile tries the in-memory queue, then
 * the disk, then OfflineMap decompression, and only then builds a URL and queues the tile. Three
 * DownloadWorker threads, started with the first queued tile, poll the queue, download with
 * TileDownloader and post MSG_TILE_READY with the tile path to the handler. A queued tile moves
 * from FREE to BUSY to READY and then leaves its slot.
 */
package com.oblerio.android.maps;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

public class TileMapSource {

    class TileBounds
    {
        public double minX;
        public double maxX;
        public double minY;
        public double maxY;
    }
		
	protected Date lastRequestTime;
	protected Date lastCleanTime;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VECTOR = 2;
	public static final int TYPE_IMAGE_ANNO = 3;
	public static final int TYPE_VECTOR_ANNO = 4;
	public static final int MSG_TILE_READY = 51;
	public static final int MAX_CACHED_TILES = 80;
	public static final int TILE_CACHE_SIZE = 30;
	public static final int WORKER_COUNT = 3;
	public static final int CACHE_EXPIRE_MS = 30000;
	
	/**
	 * Static, so all instances and the static helpers share one directory; the constructor fills
	 * it only while it is empty.
	 */
	private static String cacheDir = ""; 
	
	private int serverIndex = 0;
	protected DownloadWorker[] workers;
	protected TileCache memoryCache;
	private Context context = null;
	
	String label = "";
	
	protected Handler handler;
	
	private OfflineMap offlineMap = null;
	
	/**
	 * A tile request; path names its cache file and is the key that findTile matches, and retries
	 * counts download attempts.
	 */
	class Tile	{
		String url;
		String path = "";
		int retries = 0;
		/**
		 * FREE waits for a worker and BUSY is claimed by one. READY means the file was already on
		 * disk or a worker has finished with the tile, whether or not the download succeeded.
		 */
		final static int STATE_NONE = -1;
		final static int STATE_FREE = 0;
		final static int STATE_BUSY = 1;
		final static int STATE_READY = 2;
		int state = STATE_NONE;
		int tileX = -1;
		int tileY = -1;
		
		public Tile() {
		}
	}

	/**
	 * Fixed 30-slot download queue; each method locks the tiles array, so the requesting thread
	 * and the workers can share it.
	 */
	private class TileCache 	{
		protected Tile[] tiles = null;

		public TileCache() {
			tiles = new Tile[TILE_CACHE_SIZE];			
		}
		
		Tile findTile(String path) {
			synchronized(tiles) {
				for(int i=0;i<TILE_CACHE_SIZE;i++) {
					if(tiles[i]!=null && tiles[i].path.equalsIgnoreCase(path)) return tiles[i];
				}
			}
			return null;
		}
		
		/**
		 * Marking the tile BUSY inside the lock keeps two workers from claiming the same tile;
		 * null means nothing is waiting.
		 */
		Tile acquireTile() {
			synchronized(tiles) {
				for(int i=0;i<TILE_CACHE_SIZE;i++) {
					if(tiles[i]!=null) {
						if(tiles[i].state == Tile.STATE_FREE) {
							tiles[i].state = Tile.STATE_BUSY;
							return tiles[i];	
						}
					}
				}
				return null;
			}			
		}

		boolean removeTile(Tile tile) {
			boolean retVal = false;
			synchronized(tiles) {
				for(int i=0;i<TILE_CACHE_SIZE;i++) {
					if(tiles[i] == tile) {
						tiles[i] = null;
						retVal = true;
						break;
					}
				}					
			}
			return retVal;
		}

		/**
		 * When all 30 slots are taken it returns false and the tile is not stored.
		 */
		boolean addTile(Tile tile) {
			boolean retVal = false;
			synchronized(tiles) {	
				for(int i=0;i<TILE_CACHE_SIZE;i++) {
					if(tiles[i]==null) {
						tile.state = Tile.STATE_FREE;				
						tiles[i] = tile;
						retVal = true;
						break;
					}
				}			
			}
			return retVal;
		}
	}




	public TileMapSource(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		if(cacheDir==null || cacheDir.length() == 0) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// SDCARD有卡，数据存放至/sdcard/e511map/map/
				cacheDir = Environment.getExternalStorageDirectory().toString();
				cacheDir += "/";
				cacheDir += "e511map";
			} else {
				// SDCARD无卡，将数据存放至/data/data/e511map/files/map/
				cacheDir = Environment.getDataDirectory().toString();
				cacheDir += "/data/";
				cacheDir += "e511map";
				cacheDir += "/files";
			}		
			cacheDir += "/map/";
		}

		clearCache();
		memoryCache = new TileCache();
		offlineMap = new OfflineMap();
		offlineMap.SearchMapFiles(null);
	}

	/**
	 * The level folder is created as a side effect: tilePath(3, 5, 12, TYPE_IMAGE) gives cacheDir
	 * + "12/ix=3&y=5&z=12.map", and type 101 gets the prefix "wms101".
	 */
	public static String tilePath( int x, int y, int z, int typeCode) {
		String filePath = TileMapSource.cacheDir + z + '/';
		// Make sure that the folders are there.
		File dir = new File( filePath );
		if( !dir.exists() ) {
			dir.mkdirs();
		}
		switch(typeCode) {
		case TYPE_IMAGE:
			filePath += 'i';  /// 'i'mage
			break;
		case TYPE_IMAGE_ANNO:
			filePath += "ia";
			break;				
		case TYPE_VECTOR:
			filePath += 'v';  /// 'v'ector render
			break;
		case TYPE_VECTOR_ANNO:
			filePath += "va";
			break;
		default:	
			filePath += "wms" + typeCode;
			break;
		}

		filePath += "x=" + x + "&y=" + y + "&z=" + z;
		filePath += ".map";
		return filePath;
	}

	private boolean fileExists(String path) {
		boolean retVal = false;
		File f = new File(path);
		if(f!=null && f.exists()) {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * A tile already in the queue is returned in whatever state it has. Otherwise the disk is
	 * checked, then OfflineMap decompression, and the tile is queued only if both miss; a tile
	 * found on disk comes back READY without entering the queue.
	 */
	public final Tile getTile(int typeCode, int tilex, int tiley, int level) 	{		
		Tile tile = null;		
        String path = tilePath(tilex, tiley, level, typeCode);		
		tile = memoryCache.findTile(path);
		if(tile == null) {
			tile = new Tile();
			tile.tileX = tilex;
			tile.tileY = tiley;
			tile.path = path;
			boolean found = fileExists(path);
			if(found==false) {
				offlineMap.DecompressTile(path, level, tilex, tiley, typeCode);		
				found = fileExists(path);
			}
			if(found==false) {
				// The tile has not been fetched, so we'll fetch it now.
				tile.state = Tile.STATE_FREE;
				// Starting at 1 allows four download attempts before a worker stops at 5.
				tile.retries = 1;
				// When the task completes, will will notify event so the map will update.
				loadTile(typeCode, level, tile);
			} else {
				tile.state = Tile.STATE_READY;
			}
		}
		return tile;
	}

	boolean fillBounds(Tile tile, int level, TileBounds bounds) {
	    double[] left = new double[1];
	    double[] top = new double[1];
	    double[] right = new double[1];
	    double[] bottom = new double[1];
	    TileMath.tileToBounds(tile.tileX, tile.tileY, level, left, top, right, bottom);
	    bounds.minX = left[0];
	    bounds.maxX = right[0];
	    bounds.minY = top[0];
	    bounds.maxY = bottom[0];	    
	    return true;
	}


	/**
	 * An empty result, returned when no layer is visible in the box, is rejected by loadTile's
	 * length check; loadTile passes minX, minY, maxX, maxY as left, top, right, bottom.
	 */
	protected String buildWmsUrl(int layer, double left, double top, double right, double bottom) {
        
        String legend = TileMapView.wmsServerInfo.visibleLayerNames(left, right, top, bottom);
        if (legend == null || legend.length() <= 0)
            return "";
        
        return String.format("%s?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&FORMAT=image/png&TILED=true&TRANSPARENT=true&STYLES=&TILESORIGIN=-20037508.34,-20037508.34&SRS=EPSG:900913&BBOX=%f,%f,%f,%f&WIDTH=256&HEIGHT=256&LAYERS=%s", TileMapView.wmsServerInfo.GetWMSServerIp(), left, top, right, bottom, legend);
      
	}


	private boolean loadTile(int maptype, int zoom, Tile tile) {
		String url = "";	
		// Types above 100 are WMS layers. Of the rest, only IMAGE, VECTOR and IMAGE_ANNO have
		// builders, so any other type leaves the URL empty and the tile is not queued.
		if (maptype > 100) {
			TileBounds tileBounds = new TileBounds();
			fillBounds(tile, zoom, tileBounds);
            url = buildWmsUrl(maptype, tileBounds.minX, tileBounds.minY, tileBounds.maxX, tileBounds.maxY);
		}
		else {
			switch(maptype) {
			case TYPE_IMAGE:
				url = buildWmtsUrl(tile.tileX, tile.tileY, zoom); break;
			case TYPE_VECTOR:
				url = buildArcGisUrl(tile.tileX, tile.tileY, zoom); break;
			case TYPE_IMAGE_ANNO:
				url = buildTiandituUrl(tile.tileX, tile.tileY, zoom); break;
			}
		}
		if(url.length() <  10) return false;
		Date now = Calendar.getInstance().getTime();
		// Before any check has run, the elapsed time is taken as CACHE_EXPIRE_MS + 1, which is
		// positive, so no trim runs.
		if((lastCleanTime != null ? now.getTime() - lastCleanTime.getTime() : CACHE_EXPIRE_MS + 1L) < 0L) {
			// Trim this level's cache folder if the clock went back since the last check
			int idx = tile.path.lastIndexOf('/');
			String folder = tile.path.substring(0, idx);

			File dirf = new File(folder);
			File[] files = dirf.listFiles();
			if(files!=null) {
				int maxFileCount = cacheLimitForLevel(zoom);					
				if(maxFileCount < files.length) {
					deleteOldFiles(files, maxFileCount);
				}			
			}

			lastCleanTime = now;
		}
		// The URL must be set before addTile, because a worker may claim the tile as soon as it is
		// queued.
		tile.url = url;
		// The three workers start with the first queued tile and poll until stopWorkers.
		if(workers == null) {
			// Start the background download. 
			workers = new DownloadWorker[WORKER_COUNT];
			for(int i=0; i< WORKER_COUNT;i++) {
				workers[i] = new DownloadWorker(this.handler);
				workers[i].start();
			}
			lastCleanTime = now;
		}
		
		memoryCache.addTile(tile);
		return true;
	}

	protected String buildArcGisUrl(int tilex, int tiley, int level)
	{
		String serverUrl = "http://203.0.113.10:62077/arcgis/rest/services/GDHK_MAP/MapServer/tile/";
        
		String url = serverUrl + level + "/"  + tiley + "/" + tilex;
		return url; 
	}


	private String buildWmtsUrl(int tilex, int tiley, int level) {
		if(serverIndex >=7) serverIndex = 0;
		// The host is a setting (system property e511map.tilehost), so that a run can point it at
		// this machine.
		String host = System.getProperty("e511map.tilehost", "wmts.example");
                String url = String.format("http://%s/wmstiles/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=gist:ChinaMap&STYLE=default&TILEMATRIXSET=EPSG:900913&TILEMATRIX=EPSG:900913:%d&TILEROW=%d&TILECOL=%d&FORMAT=image/png", host, level, tiley, tilex);
                serverIndex++;
		return url;
	}
	
	/**
	 * serverIndex picks host number 0 to 6 and then advances; the level picks one of three layer
	 * names, one for 1–10, one for 11–14 and one for every other level.
	 */
	private String buildTiandituUrl(int tilex, int tiley, int level) {
		if(serverIndex >=7) serverIndex = 0;
		String typeString = "";
		switch(level) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			typeString = "A0610_ImgAnno";
			break;
		case 11:
		case 12:
		case 13:
		case 14:
			typeString = "B0530_eImgAnno";
			break;
		case 15:
		case 16:
		case 17:
		case 18:
		default:
			typeString = "siweiAnno68";
			break;
		}
		String url = "http://tile" + serverIndex + ".tianditu.com/DataServer?T=";
		url += typeString + "&x=" + tilex + "&y=" + tiley + "&l=" + level;
		
		serverIndex++;
		return url;
		
	}

	/**
	 * Keeps half the limit, deleting files in listFiles order: 25 files with a limit of 10 gives
	 * del = 25 - 5 = 20, leaving 5.
	 */
	private void deleteOldFiles(File[] files, int maxFileCount) {
		int del = files.length - maxFileCount / 2;
		for(int j=0;j< del; j++) { 
			File file = new File(files[j].getAbsolutePath());
			file.delete();
		}
	}

	/**
	 * Levels 1–10 keep 10 files, level 11 keeps 40, and any other level keeps 100.
	 */
	private int cacheLimitForLevel(int level) {
		int maxFileCount = 100;
		switch(level) {
		case 1: 
		case 2: 
		case 3: 
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			maxFileCount = 10; break;
		case 11: 
			maxFileCount = 40; break;
		default: 
			maxFileCount = 100; break;
		}
		return maxFileCount;
	}
	
	/**
	 * Ends the download workers when the map is released; the next queued tile starts new ones.
	 */
	void stopWorkers() {
		if(workers != null) {
			for(int i=0; i< WORKER_COUNT;i++) {
				workers[i].interrupt();
			}
			workers = null;
		}
	}

	private class DownloadWorker extends Thread {
		private Handler handler;
		private Tile currentTile;
		public DownloadWorker(Handler handler) {
			this.handler = handler;
		}
		@Override
		public void run() {
			TileDownloader worker = new TileDownloader();
			// An interrupt during the 100 ms idle sleep ends the thread at once; otherwise the
			// flag is seen at the next loop check.
			while(!isInterrupted()) {
				currentTile = memoryCache.acquireTile();
				if(currentTile == null) {
					try { Thread.sleep(100); } catch (InterruptedException ex) { return; }
					continue;
				}
				String path = currentTile.path;
				// download the tile
				while(currentTile.retries < 5) {
					try {
						// Only a positive result counts as success; -1 (file exists) and -2 (not
						// an image) use up a retry just as an exception does.
						int result = worker.download(context, currentTile.url, path);
						if(result > 0) {
							// notify the caller a new tile is ready
                                                         Message msg = handler.obtainMessage();
                                                         msg.arg1 = MSG_TILE_READY;
                                                         msg.obj = currentTile.path;                                               

							currentTile.state = Tile.STATE_READY;
							currentTile.retries = 0;
							// The tile leaves the queue before the message is sent, so a later
							// getTile for the same path goes to the disk check.
							memoryCache.removeTile(currentTile);
							
							currentTile = null;
							handler.sendMessage(msg);
			
							break;
						} 
					} catch (ClientProtocolException ex) {
						ex.printStackTrace();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					// failed to download the tile, so increase the retries. 
					currentTile.retries++;
				}
				
				// After the retries run out, the tile is still marked READY and removed, but no
				// message is sent.
				if(currentTile != null) {
					currentTile.state = Tile.STATE_READY;	
					memoryCache.removeTile(currentTile);
					currentTile.retries = 0;
					currentTile = null;
				}
			}
		}		

	}
	
	/**
	 * Only the name after the last slash is tested, "ia" before "i" and "va" before "v", because
	 * the longer codes contain the shorter letters. "/wms101x=3&y=5&z=12.map" holds neither i nor
	 * v and gives -1, as does a path with no slash or whose only slash is at index 0.
	 */
	public static int typeFromPath(String path) {
		int lastSlash = path.lastIndexOf("/");
		if(lastSlash > 0) {
			String name = path.substring(lastSlash);
			if(name.contains("ia")) {
				return TYPE_IMAGE_ANNO;
			} else if(name.contains("i")) {
				return TYPE_IMAGE;
			} else if(name.contains("va")) {
				return TYPE_VECTOR_ANNO;
			} else if(name.contains("v")) {
				return TYPE_VECTOR;
			}
			
		}
		return -1;		
	}

	/**
	 * Returns the full path to the cache directory.
	 */
	public static String getCacheDir() {
		return cacheDir;
	}

	/**
	 * Sets the cache directory for the tile map.
	 * @param path -- The path to the directory, i.e. "/mnt/sdcard/map/"
	 * @return -- true if successful
	 */
	public static boolean setCacheDir(String path) {
		// A null or empty path, or one that is neither an existing directory nor creatable,
		// returns false and leaves cacheDir unchanged; on success clearCache runs against the new
		// directory.
		boolean result = false;
		if(path == null || path.length() == 0) return false;
		File f = new File(path);
		if((f.exists() && f.isDirectory()) || f.mkdirs()) {
			cacheDir = new String(path);
			if(!path.endsWith("/") || !path.endsWith("\\"))
				cacheDir += "/";
			clearCache();
			result = true;
		}
		return result;
	}

	
    /// <summary>
    /// Deletes the cached WMS tiles of levels 4 to 9.
    /// </summary>

    public void clearWmsCache()
    {
    	int minLevel = 4;
		int maxLevel = 10;
        FilenameFilter filter = new FilenameFilter()    {
    		@Override
    		public boolean accept(File file, String name) {
    			return name.contains(".map") && name.contains("wms");
			}
		};
		for(int level = minLevel; level < maxLevel; level++) {
            String folder = TileMapSource.cacheDir + level + '/';			
			File f = new File(folder);
        	File[] files = f.listFiles(filter);
        	if(files!=null) {
        		for(int i = 0;i<files.length;i++) {
        			f = new File(files[i].getAbsolutePath());
        			f.delete();
        		}
        	}
		}
    }

	public static void clearCache()
	{
		// Delete the cached tile files of levels 4 to 10
		int minLevel = 4;
		int maxLevel = 11;
		// Every tile type matches, and a missing level folder gives null from listFiles and is
		// skipped.
		FilenameFilter filter = new FilenameFilter()	{
			@Override
			public boolean accept(File file, String name) {
				return name.contains(".map");
			}
		};
		File f = null;
		for(int level = minLevel; level < maxLevel; level++) {
			String folder = TileMapSource.cacheDir + level + '/';
			f = new File(folder);
			File[] files = f.listFiles(filter);
			if(files!=null) {
        		for(int i = 0;i<files.length;i++) {
        			f = new File(files[i].getAbsolutePath());
        			f.delete();
        		}
        	}
            
		}
	}
}
