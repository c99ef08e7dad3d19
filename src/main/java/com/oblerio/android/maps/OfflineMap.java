/*
 * Keeps a list of tile-pack zip files found by SearchMapFiles. DecompressTile searches the packs
 * in that order for an entry named from the level and the destination's file name, and copies the
 * first match to the destination path. SearchMapFiles must run first: until then the list is empty
 * and every lookup misses.
 */
package com.oblerio.android.maps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Offline tile packs: zip files whose entries are named like the tile cache, "{z}/" plus the file
 * name that TileMapSource.tilePath gives. A tile missing from the cache is taken from the first
 * pack that holds it.
 */
public class OfflineMap {
	private final List<File> packs = new ArrayList<File>();

	public OfflineMap() {
	}

	/**
	 * Finds the *.zip packs in dir; null means the "offline" folder beside the tile cache.
	 * Returns the number found.
	 */
	public int SearchMapFiles(String dir) {
		// Clearing first makes a new search replace the packs of an earlier one rather than add to
		// them.
		packs.clear();
		if (dir == null)
			dir = new File(TileMapSource.getCacheDir()).getParent() + "/offline";
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().toLowerCase().endsWith(".zip"))
					packs.add(f);
			}
		}
		return packs.size();
	}

	/**
	 * Writes the tile to destPath when a pack holds it, and says whether it did.
	 */
	public boolean DecompressTile(String destPath, int level, int x, int y, int type) {
		// Example: level 12 with a destPath ending in tile.png looks for the entry 12/tile.png in
		// each pack.
		String name = level + "/" + new File(destPath).getName();
		for (File pack : packs) {
			try {
				ZipFile zip = new ZipFile(pack);
				try {
					ZipEntry entry = zip.getEntry(name);
					if (entry != null) {
						InputStream in = zip.getInputStream(entry);
						OutputStream out = new FileOutputStream(destPath);
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) > 0)
							out.write(buffer, 0, n);
						out.close();
						in.close();
						return true;
					}
				} finally {
					zip.close();
				}
			} catch (IOException e) {
				// A pack that cannot be opened or read is skipped and the next one is tried, so
				// one bad file does not block the rest.
				e.printStackTrace();
			}
		}
		return false;
	}
}
