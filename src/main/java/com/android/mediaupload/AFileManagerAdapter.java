package com.android.mediaupload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter over local files: either the given files or those the media store lists. Subclasses
 * make and bind the item views.
 */
public abstract class AFileManagerAdapter extends BaseAdapter {

	public static class FileInfo {
		public File file;
		public File thumbFile;
		public boolean isSelsected;

		public FileInfo(File file) {
			this.file = file;
		}

		public File getFile() {
			return file;
		}
	}

	protected Context mContext;
	private ArrayList<FileInfo> mFileInfos = new ArrayList<FileInfo>();

	public AFileManagerAdapter(Context context) {
		mContext = context;
	}

	protected abstract View newView(Context context);

	protected abstract void binView(View view, ViewGroup parent, FileInfo fileInfo);

	public ArrayList<FileInfo> getFileInfos() {
		return mFileInfos;
	}

	/** Shows the files whose extension is one of extNames. */
	public void setFiles(File[] files, String[] extNames) {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		FileManager.ExtNameFileter filter = new FileManager.ExtNameFileter(extNames);
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && filter.accept(f.getParentFile(), f.getName())) {
					list.add(new FileInfo(f));
				}
			}
		}
		setFileInfos(list);
	}

	/** Shows the pictures in the media store, with the videos and the music if asked. */
	public void setMediaStore(boolean video, boolean music) {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		query(list, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (video) {
			query(list, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		}
		if (music) {
			query(list, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		}
		setFileInfos(list);
	}

	/** Shows the videos and/or the pictures in the media store. */
	public void setPic_VedioStore(boolean video, boolean pic) {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		if (pic) {
			query(list, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		if (video) {
			query(list, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		}
		setFileInfos(list);
	}

	private void query(ArrayList<FileInfo> list, Uri uri) {
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
			while (c != null && c.moveToNext()) {
				String path = c.getString(0);
				if (path != null && new File(path).isFile()) {
					list.add(new FileInfo(new File(path)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void setFileInfos(ArrayList<FileInfo> list) {
		mFileInfos = list;
		notifyDataSetChanged();
	}

	/** Deletes the file and its row. */
	public void removeFileInfo(FileInfo info) {
		FileManager.deleteFile(info.file.getAbsolutePath());
		mFileInfos.remove(info);
		notifyDataSetChanged();
	}

	public void dispose() {
		mFileInfos = new ArrayList<FileInfo>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFileInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mFileInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : newView(mContext);
		binView(view, parent, mFileInfos.get(position));
		return view;
	}
}
