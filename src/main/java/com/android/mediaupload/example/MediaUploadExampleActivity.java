/*
 * Configures the media upload library for this app. Static helpers supply the FTP target folder,
 * the menu icons, the placeholder thumbnails, the local root and the FTP service class. The media,
 * picture and video screens each return these from their overrides. The FTP folder lives in shared
 * preferences and is edited through a dialog, so all three screens read the same stored value.
 */
package com.android.mediaupload.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import com.android.mediaupload.MediaManagerActivity;
import com.android.mediaupload.PicManagerActivity;
import com.android.mediaupload.VedioManagerActivity;
import com.android.mediaupload.service.FtpService;

import welnonor.com.gktapp.R;

/**
 * Example of the media upload screens, which nothing in the app subclasses: browses the local
 * media and uploads the chosen files to the FTP folder of the setting "ftp_path" (preferences
 * "media_upload"; default: the string media_ftp_path). Pictures and Videos are the library's
 * picture and video screens with the same settings; their bars also preview the chosen files.
 */
public class MediaUploadExampleActivity extends MediaManagerActivity {
	static final String PREFS = "media_upload";
	static final String KEY_FTP_PATH = "ftp_path";
	/** background, upload, refresh, delete, settings, preview (the media screen has no preview) */
	static final int[] SKIM_MENU = { android.R.drawable.btn_default, android.R.drawable.ic_menu_upload,
			android.R.drawable.ic_popup_sync, android.R.drawable.ic_menu_delete,
			android.R.drawable.ic_menu_preferences, android.R.drawable.ic_menu_gallery };
	/**
	 * Upload bar icons, given as platform drawables: a background followed by delete, pause and
	 * play.
	 */
	static final int[] UPLOAD_MENU = { android.R.drawable.btn_default, android.R.drawable.ic_menu_delete,
			android.R.drawable.ic_media_pause, android.R.drawable.ic_media_play };
	/**
	 * Four placeholder drawables handed to every screen through getThumbs.
	 */
	static final int[] THUMBS = { android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_agenda,
			android.R.drawable.ic_menu_slideshow, android.R.drawable.ic_menu_sort_by_size };

	/**
	 * Reads the stored folder on each call, so a value saved by ftpSetting applies to the next
	 * call on any screen. Until one is saved, the media_ftp_path string resource is used.
	 */
	static String ftpPath(Activity a) {
		return a.getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_FTP_PATH,
				a.getString(R.string.media_ftp_path));
	}

	/**
	 * Shows an edit box prefilled with the current folder. OK stores the text exactly as typed,
	 * without checks, and Cancel leaves the setting unchanged.
	 */
	static void ftpSetting(final Activity a) {
		final EditText edit = new EditText(a);
		edit.setText(ftpPath(a));
		new AlertDialog.Builder(a).setTitle("FTP").setView(edit)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// apply writes to disk asynchronously but updates the in-memory
						// preferences at once, so the next ftpPath call already sees the new
						// folder.
						a.getSharedPreferences(PREFS, MODE_PRIVATE).edit()
								.putString(KEY_FTP_PATH, edit.getText().toString()).apply();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Local root handed to every screen through getLocalPath: the primary external storage
	 * directory.
	 */
	static String localPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Every override below just forwards to the shared static helpers, which keeps the three
	 * screens configured alike. Change the helper, not each override.
	 */
	@Override
	protected String getFtpPath() {
		return ftpPath(this);
	}

	@Override
	protected int[] getMediaSkimMenuResId() {
		return SKIM_MENU;
	}

	@Override
	protected int[] getMediaUploadMenuResId() {
		return UPLOAD_MENU;
	}

	/**
	 * The service class the library uses for uploads; the same class is named by all three
	 * screens.
	 */
	@Override
	protected Class getFtpServiceClass() {
		return FtpService.class;
	}

	@Override
	protected void doFtpSetting() {
		ftpSetting(this);
	}

	@Override
	protected int[] getThumbs() {
		return THUMBS;
	}

	@Override
	protected String getLocalPath() {
		return localPath();
	}

	/** The picture screen with the example's settings. */
	public static class Pictures extends PicManagerActivity {
		@Override
		protected String getFtpPath() {
			return ftpPath(this);
		}

		@Override
		protected int[] getMediaSkimMenuResId() {
			return SKIM_MENU;
		}

		@Override
		protected int[] getMediaUploadMenuResId() {
			return UPLOAD_MENU;
		}

		@Override
		protected Class getFtpServiceClass() {
			return FtpService.class;
		}

		@Override
		protected void doFtpSetting() {
			ftpSetting(this);
		}

		@Override
		protected int[] getThumbs() {
			return THUMBS;
		}

		@Override
		protected String getLocalPath() {
			return localPath();
		}
	}

	/** The video screen with the example's settings. */
	public static class Videos extends VedioManagerActivity {
		@Override
		protected String getFtpPath() {
			return ftpPath(this);
		}

		@Override
		protected int[] getMediaSkimMenuResId() {
			return SKIM_MENU;
		}

		@Override
		protected int[] getMediaUploadMenuResId() {
			return UPLOAD_MENU;
		}

		@Override
		protected Class getFtpServiceClass() {
			return FtpService.class;
		}

		@Override
		protected void doFtpSetting() {
			ftpSetting(this);
		}

		@Override
		protected int[] getThumbs() {
			return THUMBS;
		}

		@Override
		protected String getLocalPath() {
			return localPath();
		}
	}
}
