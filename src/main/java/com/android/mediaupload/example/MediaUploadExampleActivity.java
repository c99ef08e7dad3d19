package com.android.mediaupload.example;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import com.android.mediaupload.MediaManagerActivity;
import com.android.mediaupload.service.FtpService;

import welnonor.com.gktapp.R;

/**
 * Example of the media upload screens, which nothing in the app subclasses: browses the local
 * media and uploads the chosen files to the FTP folder of the setting "ftp_path" (preferences
 * "media_upload"; default: the string media_ftp_path).
 */
public class MediaUploadExampleActivity extends MediaManagerActivity {
	static final String PREFS = "media_upload";
	static final String KEY_FTP_PATH = "ftp_path";

	@Override
	protected String getFtpPath() {
		return getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_FTP_PATH,
				getString(R.string.media_ftp_path));
	}

	@Override
	protected int[] getMediaSkimMenuResId() {
		return new int[] { android.R.drawable.btn_default, android.R.drawable.ic_menu_upload,
				android.R.drawable.ic_popup_sync, android.R.drawable.ic_menu_delete,
				android.R.drawable.ic_menu_preferences };
	}

	@Override
	protected int[] getMediaUploadMenuResId() {
		return new int[] { android.R.drawable.btn_default, android.R.drawable.ic_menu_delete,
				android.R.drawable.ic_media_pause, android.R.drawable.ic_media_play };
	}

	@Override
	protected Class getFtpServiceClass() {
		return FtpService.class;
	}

	@Override
	protected void doFtpSetting() {
		final EditText edit = new EditText(this);
		edit.setText(getFtpPath());
		new AlertDialog.Builder(this).setTitle("FTP").setView(edit)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getSharedPreferences(PREFS, MODE_PRIVATE).edit()
								.putString(KEY_FTP_PATH, edit.getText().toString()).apply();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	protected int[] getThumbs() {
		return new int[] { android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_agenda,
				android.R.drawable.ic_menu_slideshow, android.R.drawable.ic_menu_sort_by_size };
	}

	@Override
	protected String getLocalPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
