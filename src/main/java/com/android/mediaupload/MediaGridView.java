/*
 * Abstract three-column grid that shows files from an AFileManagerAdapter as thumbnail tiles, lets
 * the user toggle each tile's selection, and sends the selected files to the FTP upload queue.
 * VideoManagerAdapter binds GridViewItem tiles. Document types get a fixed icon from the thumbs
 * array, and other files get a thumbnail from AsyncImageListLoader, whose result is routed back to
 * the matching tile through the view tag. Selection lives in each FileInfo's isSelsected flag,
 * which onItemClick flips and upLoad and delete read. Subclasses supply the remote folder through
 * getFtpPath.
 */
package com.android.mediaupload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.mediaupload.AFileManagerAdapter.FileInfo;
import com.android.mediaupload.AsyncImageListLoader.BmpCallbackInfo;
import com.android.mediaupload.AsyncImageListLoader.ImageCallback;
import com.android.mediaupload.client.FtpClient;
import com.android.mediaupload.service.FtpUploadInfo;
import com.android.uct.util.UCTUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public abstract class MediaGridView extends GridView implements
		OnItemClickListener, ImageCallback {
	protected AFileManagerAdapter mAdapter;
	/**
	 * Created with this grid as its callback target, so finished loads arrive through
	 * onImageChanged.
	 */
	private AsyncImageListLoader mAsyncImageLoader = new AsyncImageListLoader(this);

	private int m_item_w = 0;
	private int m_item_h = 0;
	private Context mContext;

	private AlertDialog alertSysDialog = null;

	/**
	 * thumbs must hold at least four resource ids, which binView reads at indices 0 to 3 for txt,
	 * doc, ppt and xls tiles.
	 */
	public MediaGridView(Context context, int[] thumbs) {
		super(context);
		this.mContext = context;
		mAdapter = new VideoManagerAdapter(getContext(), thumbs);
		setAdapter(mAdapter);
		setNumColumns(3);
		setOnItemClickListener(this);
		Log.i("UctMediaMgr", "----new MediaGridView------ ");
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Tile image size follows the grid width: for w = 1080, width is 1080/3 - 10 = 350 and
		// height is 350*3/4 = 262 in integer math.
		m_item_w = w / 3 - 10;
		m_item_h = (m_item_w * 3) / 4;
	}

	public ArrayList<FileInfo> getFileInfos() {
		return mAdapter.getFileInfos();
	}
	
	/**
	 * The last file set and extension filter handed to the adapter; the media-store setters reset
	 * both to empty arrays.
	 */
	File[] mPathFiles;
	String[] mExtNames;

	public void setFiles(File[] files, String[] extName) {
		mAdapter.setFiles(files,extName);
		mPathFiles=files;
		mExtNames=extName;
	}
	
	public void setMediaStore(boolean video,boolean music){
		mAdapter.setMediaStore(video, music);
		mPathFiles=new File[0];
		mExtNames=new String[0];
	}
	
	public void setPic_VedioStore( boolean video, boolean music){
		mAdapter.setPic_VedioStore(video, music);
		mPathFiles=new File[0];
		mExtNames=new String[0];
	}

	/**
	 * Builds one FtpUploadInfo per selected item, then queues the batch directly or, on a
	 * non-Wi-Fi connection with 200 MB or more, only after the user confirms.
	 */
	public void upLoad() {
		long totalFbytes = 0;
		String ftpFolder = getFtpPath();
		// An empty remote folder cancels the whole upload; otherwise a trailing slash is ensured
		// so the file name can be appended.
		if (TextUtils.isEmpty(ftpFolder)){
			return;
		}
			if (!ftpFolder.endsWith("/")) {
				ftpFolder += "/";
			}
		final ArrayList<FtpUploadInfo> list_upload = new ArrayList<FtpUploadInfo>();
		for (int i = 0, count = mAdapter.getCount(); i < count; i++) {
			FileInfo info = (FileInfo) mAdapter.getItem(i);
			if (info.isSelsected) {
				FtpUploadInfo upload = new FtpUploadInfo();
				upload.localfile = info.file.getAbsolutePath();
				// The remote path is the folder plus the last path segment: "/sdcard/DCIM/a.jpg"
				// with folder "media" becomes "media/a.jpg".
				int iPos = upload.localfile.lastIndexOf("/");
				String sFilename;
				if (iPos == -1) {
					sFilename = upload.localfile;
				} else {
					sFilename = upload.localfile.substring(iPos + 1);
				}
				upload.process = 0;
				upload.ftpPath = ftpFolder + sFilename;
				list_upload.add(upload);
				try {
					totalFbytes += getFileSize(new File(upload.localfile));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Truncated whole megabytes: 209,715,200 bytes gives 200 and reaches the threshold, while
		// 209,715,199 gives 199.
		int size = (int) (1.0 * totalFbytes / 1024 / 1024);
		if (!UCTUtils.isWifiConnected(mContext) && size>=200) {
			// 弹出对话框
			alertSysDialog = new AlertDialog.Builder(this.mContext)
					.setTitle("提示")
					.setMessage("文件大小超过200M,是否在数据流量下继续在上传？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// list_upload is final so this listener can queue the same batch
							// later; choosing the negative button drops it without uploading.
							FtpClient.getInstance().addUpload(list_upload);
							dialog.dismiss();
							alertSysDialog = null;
						}
					})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							alertSysDialog = null;
						}
					}).create();
			alertSysDialog.show();
		} else {
			FtpClient.getInstance().addUpload(list_upload);
		}
	}

	protected abstract String getFtpPath();

	/**
	 * Takes the byte count from available() on a freshly opened stream. For a missing path it
	 * creates an empty file there, logs, and returns 0.
	 */
	private static long getFileSize(File f) throws Exception {
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			size = fis.available();
			fis.close();
		} else {
			f.createNewFile();
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	public void delete() {
		// Walks from the last index down, so if removeFileInfo shrinks the adapter the positions
		// still to visit stay valid. Only selected entries whose file still exists are passed on.
		for (int i = mAdapter.getCount() - 1; i >= 0; i--) {
			FileInfo info = (FileInfo) mAdapter.getItem(i);
			if (info.isSelsected) {
				if (info.file.exists()) {
					mAdapter.removeFileInfo(info);
				}
			}
		}
	}

	public void disposed() {
		if (mAsyncImageLoader != null) {
			mAsyncImageLoader.dispose();
			mAsyncImageLoader = null;
		}
		mAdapter.dispose();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FileInfo info = (FileInfo) mAdapter.getItem(position);
		// The flag lives on the FileInfo, so the choice survives view recycling, and binView
		// restores the checkbox from it.
		info.isSelsected = !info.isSelsected;
		setSelectedStatus(view, info.isSelsected);
	}

	private void setSelectedStatus(View view, boolean selected) {
		GridViewItem item = (GridViewItem) view;
		CheckBox checkBox = item.checkBtn;
		// The checkbox is always checked, so showing or hiding it is the whole selection
		// indicator.
		checkBox.setVisibility(selected ? VISIBLE : INVISIBLE);
	}

	@Override
	public boolean onImageChanged(final BmpCallbackInfo loadinfo) {
		// Tiles carry their BmpCallbackInfo as tag from setImageInfo. A tile rebound to another
		// file has a new tag, so a late result for the old file finds no view and false is
		// returned.
		View view = findViewWithTag(loadinfo);
		boolean bHandled = false;
		if (view != null) {
			GridViewItem item = (GridViewItem) view;
			item.imageLoaded(loadinfo);
			bHandled = true;
		}
		return bHandled;
	}

	class GridViewItem extends LinearLayout {
		public ImageView imageView;
		public TextView textView;
		public CheckBox checkBtn;
		private String thumbFile;

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
		}

		public GridViewItem(Context context) {
			super(context);
			this.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout relativeLayout = new RelativeLayout(context);
			// Drops a null or recycled bitmap before drawing, because drawing a recycled bitmap
			// throws; any Throwable during draw is printed and that frame is skipped.
			imageView = new ImageView(context) {
				public void draw(Canvas canvas) {
					try {
						Drawable d = imageView.getDrawable();
						if (d != null && (d instanceof BitmapDrawable)) {
							BitmapDrawable bd = (BitmapDrawable) d;
							if (bd.getBitmap() == null
									|| bd.getBitmap().isRecycled()) {
								Log.i("MediaGridView",
										"Drawable bitmap is recycled ");
								imageView.setImageDrawable(null);
							}
						}
						super.draw(canvas);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				};
			};
			RelativeLayout.LayoutParams imagePara = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imagePara.alignWithParent = true;
			relativeLayout.addView(imageView, imagePara);
			checkBtn = new CheckBox(context);
			RelativeLayout.LayoutParams checkBtnPara = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			checkBtnPara.alignWithParent = true;
			checkBtnPara.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			checkBtnPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relativeLayout.addView(checkBtn, checkBtnPara);
			checkBtn.setChecked(true);
			// Not clickable or focusable, so taps reach the grid's onItemClick instead of being
			// taken by the checkbox.
			checkBtn.setClickable(false);
			checkBtn.setFocusable(false);
			checkBtn.setVisibility(INVISIBLE);
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			para.bottomMargin = 5;
			para.rightMargin = 5;
			para.leftMargin = 5;
			para.topMargin = 5;
			addView(relativeLayout, para);

			textView = new TextView(context);
			textView.setMaxLines(2);
			textView.setTextSize(8);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			para1.bottomMargin = 5;
			para1.rightMargin = 5;
			para1.leftMargin = 5;
			addView(textView, para1);
		}

		public void setBgImage(int defshow) {
			Bitmap bitMap = BitmapFactory
					.decodeResource(getResources(), defshow);
			imageView.setImageBitmap(bitMap);
		}

		@Override
		public String toString() {
			return textView.getText().toString();
		}

		public void imageLoaded(BmpCallbackInfo loadinfo) {
			clearImageDrawable();
			Bitmap bitMap = loadinfo.getBitMap();
			if (bitMap == null || bitMap.isRecycled()) {
				Log.i("UctMediaMgr", "set bitMap null for " + toString());
			} else {
				Log.i("UctMediaMgr", "set bitMap for " + toString());
				imageView.setImageBitmap(bitMap);
				imageView.invalidate();
			}
		}

		/**
		 * Detaching the callback first keeps the old drawable from invalidating this view after it
		 * is replaced.
		 */
		private void clearImageDrawable() {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			imageView.setImageDrawable(null);
		}

		private void setImageInfo(BmpCallbackInfo loadinfo) {
			setTag(loadinfo);
			clearImageDrawable();
			// tryLoad may return a bitmap at once; if it does not, the image arrives later through
			// onImageChanged, matched by the tag set just before.
			Bitmap bitMap = loadinfo.tryLoad();
			if (bitMap == null || bitMap.isRecycled()) {
				Log.i("UctMediaMgr", "set bitMap 0 null for " + toString());
			} else {
				Log.i("UctMediaMgr", "set bitMap 0 for " + toString());
				imageView.setImageBitmap(bitMap);
				imageView.invalidate();
			}
		}

		public void clearImageInfo() {
			clearImageDrawable();
			setTag(null);
		}
	}

	class VideoManagerAdapter extends AFileManagerAdapter {
		private int[] mThumbs;

		public VideoManagerAdapter(Context context, int[] thumbs) {
			super(context);
			mThumbs = thumbs;
		}

		@Override
		protected View newView(Context context) {
			return new GridViewItem(context);
		}

		@Override
		protected void binView(View view, ViewGroup parent, FileInfo fileInfo) {
			int w = m_item_w;
			int h = m_item_h;
			GridViewItem item = (GridViewItem) view;
			// Clears the previous tag and image first, because the adapter may hand back a tile
			// that showed another file.
			item.clearImageInfo();
			RelativeLayout.LayoutParams imageViewParas = (RelativeLayout.LayoutParams) item.imageView
					.getLayoutParams();
			imageViewParas.width = w;
			imageViewParas.height = h;
			String extNmae = fileInfo.getFile().getName().toLowerCase();
			if (extNmae.endsWith(".txt")) {
				setSelectedStatus(view, fileInfo.isSelsected);
				item.textView.setText(fileInfo.file.getName());
				item.setBgImage(mThumbs[0]);
			} else if (extNmae.endsWith(".doc") || extNmae.endsWith(".docx")) {
				setSelectedStatus(view, fileInfo.isSelsected);
				item.textView.setText(fileInfo.file.getName());
				item.setBgImage(mThumbs[1]);
			} else if (extNmae.endsWith(".ppt") || extNmae.endsWith(".pptx")) {
				setSelectedStatus(view, fileInfo.isSelsected);
				item.textView.setText(fileInfo.file.getName());
				item.setBgImage(mThumbs[2]);
			} else if (extNmae.endsWith(".xls") || extNmae.endsWith(".xlsx")) {
				setSelectedStatus(view, fileInfo.isSelsected);
				item.textView.setText(fileInfo.file.getName());
				item.setBgImage(mThumbs[3]);
			} else {
				// Prefers an existing thumbnail file and falls back to the media file itself as
				// the image source.
				if (null != fileInfo.thumbFile && fileInfo.thumbFile.exists())
					item.thumbFile = fileInfo.thumbFile.getAbsolutePath();
				else
					item.thumbFile = fileInfo.file.getAbsolutePath();
				setSelectedStatus(view, fileInfo.isSelsected);
				item.textView.setText(fileInfo.file.getName());

				BmpCallbackInfo loadinfo = mAsyncImageLoader.loadDrawable(
						item.thumbFile);
				item.setImageInfo(loadinfo);
			}
		}
	}
}
