/*
 * Media browser panel: a MediaGridView fills the top, and a bottom row of image buttons drives
 * upload, refresh, delete and preview. The grid's FTP path comes from the abstract getFtpPath,
 * which the hosting activity implements. Clicks are routed through one onClick by view id.
 * Uploading switches the activity to the task tab and, when no FTP path is set, opens FTP settings
 * instead.
 */
package com.android.mediaupload;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class VedioSkimView extends AMediaBaseView implements
		View.OnClickListener {

	private Context mContext;

	private MediaGridView mVideoManagerView;
	
	private String path = "/mnt/sdcard/dcim/Camera/";

	/**
	 * Final fields set from literals are compile-time constants, so onClick can use them as switch
	 * case labels.
	 */
	private final int mIdUpload = 0x10000;
	private final int mIdRefresh = 0x10001;
	private final int mIdDelete = 0x10002;
	private final int mIdSetting = 0x10003;
	private final int mIdShow = 0x10004;

	private ImageButton mIbUpload, mIbRefresh, mIbDelete, mIbSetting, mIbShow;
	
	protected abstract String getFtpPath();
	
	public abstract void setUpLoadView();
	
	protected abstract void doFtpSetting();

	public VedioSkimView(Context context, int[] thumbs) {
		super(context);
		this.mContext = context;
		this.thumbs = thumbs;
		mVideoManagerView = new MediaGridView(mContext, thumbs) {
			@Override
			protected String getFtpPath() {
				return VedioSkimView.this.getFtpPath();
			}
		};
		initView(context);
		// The first load of grid content is posted 100 ms later, so it runs after the constructor
		// and initView have returned.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mVideoManagerView.setPic_VedioStore(true, false);
			}
		}, 100);
	}
	
	/**
	 * resId[0] is the shared background for all five buttons, and resId[1] to resId[5] are the
	 * images in the order upload, refresh, delete, setting, show, so the array needs at least six
	 * entries.
	 */
	void setMenuIconResId(int[] resId) {
		mIbUpload.setBackgroundResource(resId[0]);
		mIbRefresh.setBackgroundResource(resId[0]);
		mIbDelete.setBackgroundResource(resId[0]);
		mIbSetting.setBackgroundResource(resId[0]);
		mIbShow.setBackgroundResource(resId[0]);
		
		mIbUpload.setImageResource(resId[1]);
		mIbRefresh.setImageResource(resId[2]);
		mIbDelete.setImageResource(resId[3]);
		mIbSetting.setImageResource(resId[4]);
		mIbShow.setImageResource(resId[5]);
	}

	private void initView(Context context) {

		mIbUpload = new ImageButton(context);
		mIbRefresh = new ImageButton(context);
		mIbDelete = new ImageButton(context);
		mIbSetting = new ImageButton(context);
		mIbShow = new ImageButton(context);

		mIbUpload.setId(mIdUpload);
		mIbUpload.setOnClickListener(this);
		mIbUpload.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		mIbRefresh.setId(mIdRefresh);
		mIbRefresh.setOnClickListener(this);
		mIbRefresh.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		mIbDelete.setId(mIdDelete);
		mIbDelete.setOnClickListener(this);
		mIbDelete.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		mIbSetting.setId(mIdSetting);
		mIbSetting.setOnClickListener(this);
		mIbSetting.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		mIbShow.setId(mIdShow);
		mIbShow.setOnClickListener(this);
		mIbShow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// A width of 0 with weight 1 makes the weighted buttons split the row width equally.
		LinearLayout.LayoutParams lpUpload = new LinearLayout.LayoutParams(0,
				LayoutParams.FILL_PARENT);
		lpUpload.weight = 1;
		mIbUpload.setLayoutParams(lpUpload);

		LinearLayout.LayoutParams lpRefresh = new LinearLayout.LayoutParams(0,
				LayoutParams.FILL_PARENT);
		lpRefresh.weight = 1;
		mIbRefresh.setLayoutParams(lpRefresh);

		LinearLayout.LayoutParams lpDelete = new LinearLayout.LayoutParams(0,
				LayoutParams.FILL_PARENT);
		lpDelete.weight = 1;
		mIbDelete.setLayoutParams(lpDelete);

		LinearLayout.LayoutParams lpSetting = new LinearLayout.LayoutParams(0,
				LayoutParams.FILL_PARENT);
		lpSetting.weight = 1;
		mIbSetting.setLayoutParams(lpSetting);

		LinearLayout layout_menu = new LinearLayout(context);
		layout_menu.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout_menu.addView(mIbUpload, 0);
		layout_menu.addView(mIbRefresh, 1);
		layout_menu.addView(mIbDelete, 2);
		layout_menu.addView(mIbShow, 3);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		LinearLayout layout_main = new LinearLayout(context);
		layout_main.setLayoutParams(lp1);
		layout_main.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 gives the grid all the vertical space left after the fixed-height
		// menu row.
		LinearLayout.LayoutParams lhList = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0);
		lhList.weight = 1;
		layout_main.addView(mVideoManagerView, lhList);
		
		DisplayMetrics metrics = new DisplayMetrics();
	    ((VedioManagerActivity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The menu row height is a seventh of the screen height, clamped to 50..100 px; for
		// example, 800 gives 114 and then 100, 480 gives 68, and 320 gives 45 and then 50.
		int height = Math.min(metrics.heightPixels/7, 100);
		height = Math.max(height, 50);
		lhList = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, height);
		layout_main.addView(layout_menu,lhList);
		addView(layout_main);
	}

	@Override
	public void dispose() {
		mVideoManagerView.disposed();
	}

	@Override
	public void setActive(boolean is) {

	}

	@Override
	public ArrayList<AMenuAction> getActions() {
		return null;
	}

	public ArrayList<AFileManagerAdapter.FileInfo> getFileInfos() {
		return mVideoManagerView.getFileInfos();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The view switches to the task tab before checking the path, so with an empty FTP path
		// the user sees that tab while the settings open.
		case mIdUpload:
			this.setUpLoadView();
			String ftppath = getFtpPath();
			if(TextUtils.isEmpty(ftppath)){
				doFtpSetting();
			}else{
				mVideoManagerView.upLoad();
			}
			break;
		case mIdRefresh:
			mVideoManagerView.setPic_VedioStore(true, false);
			break;
		case mIdDelete:
			mVideoManagerView.delete();
			break;
		case mIdSetting:
			doFtpSetting();
			break;
		case mIdShow:
			// The dialog is built from the grid's current file infos, and it is shown only when at
			// least one item is selected; otherwise a toast asks the user to select pictures.
			ImageViewDialog imageViewDialog = new ImageViewDialog(this.mContext,
					getFileInfos(), thumbs);
			if (imageViewDialog.getSelectNum() == 0) {
				Toast.makeText(mContext, "您还没选中图片，请选中图片预览", Toast.LENGTH_SHORT).show();
			} else {
				imageViewDialog.show();
			}
			break;
		}
	}
}
