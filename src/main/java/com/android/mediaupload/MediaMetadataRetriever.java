/*
 * Thin wrapper over the platform retriever: set a path, read the frame at time zero, then release,
 * which rethrows any failure as an unchecked exception.
 */
package com.android.mediaupload;

import android.graphics.Bitmap;

/**
 * Reads the first frame of a video, through android.media.MediaMetadataRetriever.
 */
public class MediaMetadataRetriever {
	private final android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();

	public void setDataSource(String path) {
		retriever.setDataSource(path);
	}

	public Bitmap getFirstFrame() {
		return retriever.getFrameAtTime(0);
	}

	public void release() {
		try {
			retriever.release();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
