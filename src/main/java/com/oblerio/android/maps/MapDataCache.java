/*
 * Loads traffic road geometry for one zoom level and draws it coloured by congestion. loadLevel
 * picks the source. With the new format it reads one asset file per level into a single block.
 * Otherwise levels 9 to 14 read a whole extracted file, and levels 15 to 18 open an indexed file
 * whose blocks drawRegion fetches by grid key as the view moves. applyStats keeps the latest
 * traffic array in mapInfo and recolours loaded blocks, and blocks loaded later get the same
 * colours. currentFile, dataFile, blocks and indexEntries are state that each loader replaces and
 * close clears.
 */
package com.oblerio.android.maps;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;

import com.oblerio.android.maps.MapOverlay.OverlayItem2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

public class MapDataCache {
	
	/**
	 * Geographic bounds of the last drawn view, shared by all instances; drawRegion compares new
	 * bounds against it to decide whether to fetch blocks again.
	 */
	public static RectF viewBounds;

	RandomAccessFile dataFile;

	String dataDir;
	/**
	 * Name of the loaded source; loaders return early when it matches, and close empties it so the
	 * next loadLevel reads again.
	 */
	String currentFile = "";
	/**
	 * Length of the open indexed file; loadBlock uses it to reject entries that would read past
	 * the end.
	 */
	int fileLength = 0;          //当前文件长度。
	private boolean useNewFormat = true;  //是否使用新格式。
	
	private Context context;
	
	/**
	 * Latest traffic array, looked up by a feature's index; setUseNewFormat sets it back to null
	 * when the format changes.
	 */
	TrafficUpdater.TrafficLink[] mapInfo;

	/**
	 * Static, so setLineWidth changes the stroke for every cache and every block.
	 */
	private static int lineWidth = 6;

	public static void setLineWidth(int lineWidth) {
		MapDataCache.lineWidth = lineWidth;
	}
	
	/**
	 * Within this class it is only ever cleared, by each load and by applyStats.
	 */
	public boolean dirty;

	/**
	 * One 12-byte index record: the block's grid key and the byte offset and length of its data in
	 * the indexed file.
	 */
	public static class IndexEntry {
		public int key; 
		public int offset;
		public int length;

		
		/**
		 * Reads three big-endian ints and returns the bytes consumed, measured as the drop in
		 * available().
		 */
		int readFrom(DataInputStream stream) {
			int avail = 0;
			try {
				avail = stream.available();
				key = stream.readInt();
				offset = stream.readInt();
				length = stream.readInt();
				avail -= stream.available();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return avail;
		}
	} 
	
	/**
	 * Filled by loadIndexFile and searched linearly by getBlock.
	 */
	IndexEntry[] indexEntries;

	/**
	 * Features of one grid cell, or of a whole file, plus the key that getBlock matches.
	 */
	public static class DataBlock {
		public int key;                   //这个DataBlock对应块的key值。
		
		public OverlayItem2[] features;
		
		/**
		 * Reads an int count followed by that many features; unlike IndexEntry.readFrom, the
		 * return value is available() before reading.
		 */
		public int readFrom(DataInputStream stream) {
			int l = 0;
			try {
				l = stream.available();
				int size = stream.readInt();
				features = new OverlayItem2[size];
				for (int x = 0; x < size; x++) {
					features[x] = new OverlayItem2();
					features[x].readFrom(stream);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return l;
		}

		/**
		 * Looks up mapStats at the feature's own index with no offset, unlike
		 * MapOverlay.applyStats, which subtracts one; always returns true.
		 */
		public boolean applyStats(TrafficUpdater.TrafficLink[] mapStats) {
			for (int j = 0; j < features.length; j++) {
				OverlayItem2 feature = features[j];
				int index = feature.index;
				// Indices from mapStats.length upward, or with no entry, get no traffic colour.
				if (index >= mapStats.length || mapStats[index] == null)
					feature.colorIndex = -1;
				else
					feature.colorIndex = mapStats[index].congestion;
			}
			return true;
		}

		/**
		 * Applies the shared stroke width once, then draws each non-null feature unselected, so
		 * each takes its traffic colour.
		 */
		public void draw(Canvas canvas, MapState mapState, Paint paint) {
			paint.setStrokeWidth(lineWidth);
			for (int f = 0; f < features.length; f++) {
				OverlayItem2 feature = features[f];
				if (feature != null) {
						feature.draw(canvas, mapState, paint, false);
				}
			}
		}

		/**
		 * Clears each feature's geometry and text, then drops the array so the block holds
		 * nothing.
		 */
		public void clear() {
			if (features != null) {
				for (int j = 0; j < features.length; j++) {
					features[j].clear();
					features[j] = null;
				}
				features = null;
			}
		}
	}

	/**
	 * Blocks being drawn: one whole-file block for full loads, or one entry per grid key of the
	 * view for indexed loads.
	 */
	DataBlock[] blocks;

	/**
	 * Builds dataDir as <data directory>/data/<package>/files/ and creates it if absent;
	 * extractAssets writes there and the legacy and indexed loaders read there.
	 */
	public MapDataCache(Context context) {
		this.context = context;
		dataDir = Environment.getDataDirectory().toString();
		dataDir += "/data/";
		dataDir += context.getPackageName();
		dataDir += "/files/";
		File fdir = new File(dataDir);
		if (!fdir.exists())
			fdir.mkdirs();
	}
	
	//将assets中的数据复制到应用的私有目录。
	public boolean extractAssets(Context context) {
		// Copies assets 0.dat to 5.dat into dataDir. If data.ver holds exactly ver1.6, existing
		// files are kept and only missing ones are copied. Otherwise every file is replaced and
		// data.ver is rewritten afterwards.
		AssetManager assets = this.context.getAssets();
		boolean copyData = true;
		File authFile = new File(dataDir + "data.ver");
		if (authFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(authFile);
				byte[] data = new byte[fis.available()];
				fis.read(data);
				fis.close();
				String ts = new String(data);
				// Any other content, or a read error, forces a full recopy.
				int r = ts.compareTo("ver1.6");
				if (r == 0)
					copyData = false;
				else
					copyData = true;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				copyData = true;
			} catch (IOException e1) {
				e1.printStackTrace();
				copyData = true;
			}
		}
		byte[] buffer = new byte[1024 * 4];
		// Six files; the legacy loader uses 1 to 3 and the indexed loader uses 4 and 5.
		for (int i = 0; i < 6; i++) {
			String fn = String.format("%d.dat", i);
			String path = dataDir + fn;
			File f = new File(path);
			if (f.exists()) {
				if (copyData)
					f.delete();
				else
					continue;
			}
			try {
				InputStream is = assets.open(fn);
				if (f.createNewFile()) {
					FileOutputStream fos = new FileOutputStream(f);
					int cnt = 0;
					// Copies in 4 KB chunks until read returns no more data.
					while ((cnt = is.read(buffer)) > 0) {
						fos.write(buffer, 0, cnt);
					}
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The marker is written only after the copy loop, so a run stopped part way leaves no
		// ver1.6 marker and the next call copies everything again.
		if (copyData) {
			authFile = new File(dataDir + "data.ver");
			if (authFile.exists())
				authFile.delete();
			try {
				authFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(authFile);
				fos.write("ver1.6".getBytes());
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	//关闭文件句柄，清除filename。
	public void close() {
		// Emptying currentFile makes the next loadLevel reload even the same level.
		currentFile = "";
		if (dataFile != null) {
			try {
				dataFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			dataFile = null;
		}
		if (blocks != null) {
			for (int i = 0; i < blocks.length; i++) {
				if (blocks[i] != null) {
					blocks[i].clear();
					blocks[i] = null;
				}
			}
			blocks = null;
		}
	}
	
	//获取高速路况图。
	private boolean loadGaosuData(int zoomLevel){
		
		boolean result = false;
		if (zoomLevel < 9||zoomLevel > 18){
			return false;
		}
		//11级以下使用11级路况图；11到17级使用高一级的路况图；18级使用18级路况图。
		if (zoomLevel < 11){
			zoomLevel = 11;
		}
		else if (zoomLevel < 18 && zoomLevel >= 11){
			zoomLevel += 1;
		}
		// For example, zoom 10 reads gaosulukuang/11.dat, zoom 14 reads 15.dat and zoom 18 reads
		// 18.dat; a name equal to currentFile means the block is already loaded.
		String fileName = String.format(Locale.getDefault(), 
				"gaosulukuang/%d.dat", zoomLevel);
		if (currentFile.compareTo(fileName) == 0)
			return true;
		// Any open indexed file is closed, since this load replaces it with one block held in
		// memory.
		if (dataFile != null) {
			try {
				dataFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			dataFile = null;
		}
		
		currentFile = fileName;
		dirty = false;
		try {
			AssetManager assets = context.getAssets();
			if (assets == null)
				return false;
			InputStream stream = assets.open(fileName);

			blocks = new DataBlock[1];
			blocks[0] = new DataBlock();
			// The whole asset is buffered, with available() as its size, and then parsed from
			// memory as one block.
			byte[] data = new byte[stream.available()];
			stream.read(data);
			stream.close();
			ByteArrayInputStream dis = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(dis);
			blocks[0].readFrom(dataStream);
			// Stats received before the load are applied, so the new block is coloured at once.
			if (mapInfo != null)
				applyStats(mapInfo);
			
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private boolean loadLegacyFile(int zoomLevel){
		String fileName = "";
		// Level pairs 9–10, 11–12 and 13–14 map to 1.dat, 2.dat and 3.dat; the whole file is read
		// into one block, as in loadGaosuData but from dataDir.
		switch(zoomLevel){
		case 9:
		case 10:
			fileName = "1.dat";
			break;
		case 11:
		case 12:
			fileName = "2.dat";
			break;
		case 13:
		case 14:
			fileName = "3.dat";
			break;
		default:
			break;
		}
		if (currentFile.compareTo(fileName) == 0)
			return true;
		if (dataFile != null) {
			try {
				dataFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			dataFile = null;
		}
		
		currentFile = fileName;
		dirty = false;
		// Reads from dataDir, so extractAssets must have run first.
		String path = dataDir + fileName;
		File f = new File(path);
		if (!f.exists())
			return false;
		boolean result = false;
		try {
			FileInputStream stream = new FileInputStream(f);

			blocks = new DataBlock[1];
			blocks[0] = new DataBlock();
			byte[] data = new byte[stream.available()];
			stream.read(data);
			stream.close();
			ByteArrayInputStream dis = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(dis);
			blocks[0].readFrom(dataStream);
			if (mapInfo != null)
				applyStats(mapInfo);
			
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//从文件中读取数据，将相关zoomLevel的索引读进内存。
	private boolean loadIndexFile(int zoomLevel) {
		String fileName = "";
		// Only 15–16 (4.dat) and 17–18 (5.dat) use the indexed file; any other level returns
		// false.
		switch (zoomLevel) {
		case 15:
		case 16:
			fileName = "4.dat";
			break;
		case 17:
		case 18:
			fileName = "5.dat";
			break;
		default:
			return false;
		}
		if (fileName.compareTo(currentFile) == 0)
			return true;
		if (dataFile != null) {
			try {
				dataFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			dataFile = null;
		}

		currentFile = fileName;
		dirty = false;

		String path = dataDir + fileName;
		File f = new File(path);
		if (!f.exists()) {
			return false;
		}
		try {
			dataFile = new RandomAccessFile(f, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// File layout: an int block count, then that many 12-byte entries (key, offset,
			// length), then block data at those offsets.
			fileLength = (int) dataFile.length(); //以这个值来判断载入的数据是否合法。

			byte[] data = new byte[4];
			dataFile.read(data);   //读取前4字节的值，即，整个文件的块数。
			ByteArrayInputStream dis = new ByteArrayInputStream(data);
			DataInputStream stream = new DataInputStream(dis);
			int blockCount = stream.readInt();   //首先读取总体数目。
			if (blockCount > 0) {
				// For example, 40 blocks give 480 index bytes, read right after the 4-byte count.
				data = new byte[blockCount * 12];   //3个Int值。
				dataFile.read(data);
				dis = new ByteArrayInputStream(data);
				stream = new DataInputStream(dis);
				indexEntries = new IndexEntry[blockCount];
				// Old blocks are dropped; drawRegion fills blocks again from this index.
				blocks = null;
				for (int b = 0; b < blockCount; b++) {
					indexEntries[b] = new IndexEntry();
					indexEntries[b].readFrom(stream);  //读入索引数据。
				}
				return true;
			}
			// A count of zero or less closes the file and reports failure.
			dataFile.close();
			dataFile = null;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return false;	
	}
	
	//将索引结构转为Block。
	DataBlock loadBlock(IndexEntry entry) {
		DataBlock block = null;
		// Returns null when no indexed file is open, when the entry is empty, or when offset plus
		// length runs past fileLength; otherwise it seeks, reads length bytes and parses them as
		// one block keyed by entry.key.
		if (dataFile == null || entry.length == 0) {
			return null;
		}
		if (entry.offset + entry.length > fileLength)
			//定位位置错误。
			return null;
		try {		
			dataFile.seek(entry.offset);    //定位。
			byte[] data = new byte[entry.length];
			dataFile.read(data);
			ByteArrayInputStream dis = new ByteArrayInputStream(data);
			DataInputStream stream = new DataInputStream(dis);                 
			block = new DataBlock();      //实体化一个Block。                                                
			block.key = entry.key;        //DataBlock的key。
			block.readFrom(stream);       //将流中的数据放入DataBlock结构中。
			// Colours come from the latest stats, so a fresh block matches those already drawn.
			if (mapInfo != null) {
				block.applyStats(mapInfo);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return block;
	}

	DataBlock getBlock(long key) {
		// Reuses a loaded block with the same key; otherwise it scans the index and reads the
		// block from disk. A key found in neither gives null. Blocks read here are not stored;
		// drawRegion keeps them.
		if (blocks != null) {
			for (int i = 0; i < blocks.length; i++) {
				if (blocks[i] == null)
					continue;
				if (blocks[i].key == key) {
					return blocks[i];
				}
			}
		}
		
		for (int x = 0; x < indexEntries.length; x++) {
			if (indexEntries[x].key == key) {
				return loadBlock(indexEntries[x]);
			}
		}
		return null;
	}
	
	//9到14级返回false（整文件读取），其余返回true（按索引分块读取）。
	boolean isNonCachedZoom(int zoomLevel){
		// Levels below 9 also return true, but loadIndexFile then rejects them.
		boolean result = true;
		switch(zoomLevel){
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			result = false;
		}
		return result;
	}
	
	//设置是否使用新的最新格式。
	public void setUseNewFormat(boolean useNewFormat){
		// Only a real change drops mapInfo, so blocks loaded afterwards stay uncoloured until
		// applyStats supplies stats again.
		if (this.useNewFormat != useNewFormat){
			this.useNewFormat = useNewFormat;
			mapInfo = null;
		}
	}
	
	//返回是否使用新的格式。
	public boolean isUseNewFormat(){
		return this.useNewFormat;
	}
	
	//根据zoomLevel读取数据。
	public boolean loadLevel(int zoomLevel){
		// The new format always reads the per-level asset; the old format uses indexed loading for
		// 15–18 and whole-file loading otherwise.
		if (useNewFormat){
			return loadGaosuData(zoomLevel);
		}
		else{
			if (isNonCachedZoom(zoomLevel))
				return loadIndexFile(zoomLevel);
			else
				return loadLegacyFile(zoomLevel);
		}
	}
	
	public boolean applyStats(TrafficUpdater.TrafficLink[] stats) {
		// A null array is ignored and the previous stats stay; otherwise the array is kept for
		// later loads and applied to every loaded block.
		if (stats != null) {
			mapInfo = stats;
			dirty = false;
			if (blocks != null) {
				for (int b = 0; b < blocks.length; b++) {
					if (blocks[b] == null)
						continue;
					blocks[b].applyStats(stats);
				}
			}
		}
		return true;
	}
	
	//查找当前游标位置所在的块Key。
	static int[] toGridIndex(PointF pt) {
		// Cells are 1/8 degree of longitude by 1/12 degree of latitude, counted from -180 and -90.
		// For example, (120.5, 30.25) gives x = 300.5*8 = 2404 and y = 120.25*12 = 1443.
		int[] r = new int[2];
		r[1] = (int) ((pt.y + 90.0f) * 12);
		r[0] = (int) ((pt.x + 180.0f) * 8);
		
		return r; 
	}
	//子块区域(keys)
	static long[] toGridKeys(RectF rect) {
		PointF pt = new PointF();
		pt.x = rect.left;
		pt.y = rect.top;
		int[] r = toGridIndex(pt);
		float r2 = r[0] / 8;
		float r3 = r[1] / 12;
		float a2 = r2 - 180;
		float a3 = r3 - 90;
		float nx3 = (pt.x - a2) * 8;
		float ny3 = (pt.y - a3) * 8;
		float rightX3 = nx3 + rect.width() * 8;
		float bottomY3 = ny3 + rect.height() * 12;
		// w columns and h rows are taken from the cell holding (left, top); the +1 keeps a partly
		// covered last cell.
		int w = (int) (rightX3 + 1);
		int h = (int) (bottomY3 + 1);
		long[] keys = new long[w * h];
		int rx = r[0];
		int ry = r[1];
		for (int x = 0; x < w; x++) {
			int ix = rx + x;
			for (int y = 0; y < h; y++) {
				// Keys are x*10000 + y, stored column by column; for example, cell (2404, 1443)
				// gives 24041443, which getBlock matches against IndexEntry.key.
				keys[x * h + y] = ix * 10000 + (ry + y);
			}
		}
		
		return keys;
	}

	void drawAll(Canvas canvas, MapState mapState, Paint paint) {   //全图。
		// Records the view bounds from the geographic points at screen corners (width, height) and
		// (0, 0), then draws every loaded block with no culling.
		if (blocks != null) {
			double[] mrect = new double[2];
			Point pt = new Point(canvas.getWidth(), canvas.getHeight());
			mapState.screenToGeo(pt, mrect);
			if (viewBounds == null)
				viewBounds = new RectF();
			viewBounds.top = (float) mrect[1];
			viewBounds.right = (float) mrect[0];
			pt.x = 0;
			pt.y = 0;
			mapState.screenToGeo(pt, mrect);
			viewBounds.left = (float) mrect[0];
			viewBounds.bottom = (float) mrect[1];
			for (int x = 0; x < blocks.length; x++) {
				if (blocks[x] != null)
					blocks[x].draw(canvas, mapState, paint);
			}
		}
	}
	
	boolean sameRect(RectF rect1, RectF rect2) {
		// Exact float comparison, so any pan, however small, counts as a change.
		return rect1.left == rect2.left && rect1.right == rect2.right && 
			rect1.bottom == rect2.bottom && rect1.top == rect2.top;
	}

	//局部图。
	void drawRegion(Canvas canvas, MapState mapState, Paint paint) {
		// Works only after loadIndexFile has filled indexEntries.
		if (indexEntries != null) {
			//需要调用两次screenToGeo，因为需要宽度。
			Point sp = new Point(canvas.getWidth(), canvas.getHeight());
			double[] mrect = new double[2];
			mapState.screenToGeo(sp, mrect);
			RectF rect = new RectF();
			/*  
			 * 在屏幕的rect上下各加0.05，避免块被截断显示。
			 *  */
			rect.top = (float) mrect[1] - 0.05f;   
			rect.right = (float) mrect[0];
			sp.x = 0;
			sp.y = 0;
			mapState.screenToGeo(sp, mrect);
			rect.left = (float) mrect[0];
			rect.bottom = (float) mrect[1] + 0.05f;
			// Blocks are fetched again only when the padded bounds differ from the last view.
			// getBlock reuses old blocks with matching keys, so only newly exposed cells are read
			// from disk.
			if (viewBounds == null || !sameRect(rect, viewBounds)) {
				viewBounds = rect;  //查找需要用屏幕的rect。
				long[] keys = toGridKeys(viewBounds);
				DataBlock[] newBlocks;
				newBlocks = new DataBlock[keys.length];
				for (int key = 0; key < keys.length; key++) {
					newBlocks[key] = getBlock(keys[key]);   //Block是按块计算的。
					Log.v("its", "arrblock" + keys[key] + "data" + newBlocks[key]);
				}
				blocks = newBlocks;
			}

			if (blocks != null) {
				for (int i = 0; i < blocks.length; i++) {
					if (blocks[i] != null)
						blocks[i].draw(canvas, mapState, paint);
				}
			}
		}
	}
	
	public void draw(Canvas canvas, MapState mapState, Paint paint) {
		// Zoom 0 draws nothing. The new format draws the whole block at any zoom. The old format
		// draws nothing below 11, uses the grid for 15–18 and draws the whole block for 11–14.
		if ((mapState.getZoom()) == 0)
			return ;
		if (useNewFormat)
			drawAll(canvas, mapState, paint);
		else if (mapState.getZoom() >= 11) {
			if (isNonCachedZoom(mapState.getZoom())){
				drawRegion(canvas, mapState, paint);
			}
			else { 
				drawAll(canvas, mapState, paint);
			}
		}
	}
}
