/*
 * Caches one BmpCallbackInfo per file path and decodes thumbnails on a single background thread. A
 * view calls loadDrawable and then tryLoad, and decode runs on the executor. The result goes to
 * the callback through a main-thread Handler, and a bitmap the callback refuses is discarded.
 */
package com.android.mediaupload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of image and video files on a background thread. loadDrawable gives one
 * BmpCallbackInfo per path; once its bitmap is decoded, the callback hears of it on the main
 * thread, and a bitmap that no view took is dropped until it is asked for again.
 */
public class AsyncImageListLoader {
	/**
	 * Target width for video thumbnails and the divisor that picks the image sample size.
	 */
	static final int THUMB_SIZE = 240;

	public interface ImageCallback {
		/** Returns whether a view took the bitmap. */
		boolean onImageChanged(BmpCallbackInfo loadinfo);
	}

	public class BmpCallbackInfo {
		private final String path;
		private volatile Bitmap bitmap;
		private boolean loading;

		BmpCallbackInfo(String path) {
			this.path = path;
		}

		public Bitmap getBitMap() {
			return bitmap;
		}

		/** Returns the bitmap if it is loaded, else starts loading it and returns null. */
		public synchronized Bitmap tryLoad() {
			// The loading flag is checked under this object's lock, so repeated calls never queue
			// a second decode of the same path. Once dispose has cleared the executor, nothing new
			// is queued.
			if (bitmap == null && !loading && executor != null) {
				loading = true;
				executor.execute(new Runnable() {
					@Override
					public void run() {
						bitmap = decode(path);
						synchronized (BmpCallbackInfo.this) {
							loading = false;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The bitmap is kept when no callback is set or a view took it. A
								// refusal drops it, so the next tryLoad decodes it again.
								if (callback != null && !callback.onImageChanged(BmpCallbackInfo.this)) {
									bitmap = null;
								}
							}
						});
					}
				});
			}
			return bitmap;
		}
	}

	private ImageCallback callback;
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Entries are removed only by dispose, so each distinct path keeps one record for the loader's
	 * life.
	 */
	private final HashMap<String, BmpCallbackInfo> infos = new HashMap<String, BmpCallbackInfo>();

	public AsyncImageListLoader(ImageCallback callback) {
		this.callback = callback;
	}

	/**
	 * The same path always yields the same object, so every view showing that file shares its
	 * loading flag and bitmap.
	 */
	public synchronized BmpCallbackInfo loadDrawable(String path) {
		BmpCallbackInfo info = infos.get(path);
		if (info == null) {
			info = new BmpCallbackInfo(path);
			infos.put(path, info);
		}
		return info;
	}

	public synchronized void dispose() {
		callback = null;
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		infos.clear();
	}

	static Bitmap decode(String path) {
		String name = path.toLowerCase();
		if (name.endsWith(".mp4") || name.endsWith(".3gp")) {
			Bitmap frame = MediaProcess.createVideoThumbnail(path);
			// Asks zoom for THUMB_SIZE width with the aspect kept, so a 1280x720 frame gives
			// 240x135. The max with 1 avoids dividing by zero.
			return frame == null ? null : MediaProcess.zoom(frame, THUMB_SIZE, frame.getHeight() * THUMB_SIZE / Math.max(frame.getWidth(), 1));
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The bounds-only pass above fills outWidth and outHeight. The sample size is the longer
		// side divided by 240, at least 1, so a 4000x3000 photo gives 16 and decodes at about
		// 250x188.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / THUMB_SIZE);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
