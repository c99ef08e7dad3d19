/*
 * Builds a full-screen ImageView in code and fills it either once from the "bmp" bytes or from the
 * url/file arrays through show(). show() decodes a local file directly; otherwise it starts a
 * thread whose load() downloads the image, caches it when a path is given, and decodes it. The
 * position field is shared by taps and the background callback. The callback compares it with the
 * position it started for, so a late download never replaces a newer image. All view updates
 * happen on the UI thread.
 */
package welnonor.com.gktapp.w020001_diaoduguanli;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The image viewer of the attachment lists, chats and forms. Extras: parallel arrays "url" and
 * "file" with the start "position" and the "count", or the encoded image "bmp". A file that is
 * not on the phone yet is fetched from its url (saved under the file name when one is given).
 * A tap shows the next image.
 */
public class C001_ViewImages extends Activity implements View.OnClickListener {

	private ImageView imageView;
	private String[] urls;
	private String[] files;
	private int position;
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(this);
		setContentView(imageView);

		byte[] bmp = getIntent().getByteArrayExtra("bmp");
		if (bmp != null) {
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(bmp, 0, bmp.length));
			return;
		}
		urls = getIntent().getStringArrayExtra("url");
		files = getIntent().getStringArrayExtra("file");
		position = getIntent().getIntExtra("position", 0);
		// Without "count" the number of files is used. Positions beyond files.length are skipped
		// by show(), which leaves the previous image on screen.
		count = getIntent().getIntExtra("count", files == null ? 0 : files.length);
		show();
	}

	@Override
	public void onClick(View v) {
		if (count > 1) {
			// Wraps around: with count 3 the taps go 0, 1, 2, 0.
			position = (position + 1) % count;
			show();
		}
	}

	private void show() {
		if (files == null || position >= files.length) {
			return;
		}
		final String file = files[position];
		// A missing or shorter url array gives "", which the branch below treats as nothing to
		// fetch.
		final String url = urls != null && position < urls.length ? urls[position] : "";
		if (file != null && new File(file).isFile()) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(file));
		} else if (url != null && url.length() > 0) {
			// Captured so the UI callback can drop a bitmap that arrives after the user has tapped
			// on to another image.
			final int shown = position;
			new Thread(new Runnable() {
				public void run() {
					final Bitmap bitmap = load(url, file);
					runOnUiThread(new Runnable() {
						public void run() {
							if (shown == position) {
								// bitmap is null when the download or decode failed, which clears
								// the view.
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}).start();
		}
	}

	private static Bitmap load(String url, String file) {
		try {
			// Any network or file error falls through to the outer catch, and the caller gets
			// null.
			InputStream in = new URL(url).openStream();
			try {
				if (file == null || file.length() == 0) {
					return BitmapFactory.decodeStream(in);
				}
				new File(file).getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				// Becomes true only after the whole stream is copied and closed. A broken download
				// therefore deletes its partial file in finally, and the next show() fetches again
				// instead of decoding a truncated cache.
				boolean saved = false;
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
					out.close();
					saved = true;
				} finally {
					if (!saved) {
						try {
							out.close();
						} catch (Exception ignored) {
						}
						new File(file).delete();
					}
				}
				// Decodes the saved copy, so what is shown is exactly what was cached.
				return BitmapFactory.decodeFile(file);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
