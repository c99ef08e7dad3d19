/*
 * Abstract local media view: a MediaGridView of pictures above a menu bar with upload, refresh,
 * delete and preview buttons. The subclass supplies the FTP path, the settings action and the
 * switch to the upload view; the grid asks this view for its FTP path. The grid first loads its
 * pictures 100 ms after construction, and again on each refresh. Upload first switches to the
 * upload view, then opens the FTP settings when no path is set, or else starts the grid's upload.
 * Preview builds a dialog from the grid's file infos and shows it only when at least one picture
 * is selected, otherwise it shows a toast.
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

public abstract class PicSkimView extends AMediaBaseView implements
		View.OnClickListener {
	private MediaGridView mVideoManagerView;
	private ImageButton mIbUpload;
	private ImageButton mIbRefresh;
	private ImageButton mIbDelete;
	private ImageButton mIbSetting;
	private ImageButton mIbShow;
	
	private Context mContext;
	/**
	 * Button ids for onClick; they must stay distinct from each other and from the upload view's
	 * ids.
	 */
	private final int mIdUpload = 0x00010000;
	private final int mIdRefresh = 0x00010001;
	private final int mIdDelete = 0x00010002;
	private final int mIdSetting = 0x00010003;
	private final int mIdShow = 0x00010004;
	
	public PicSkimView(Context context,int[] thumbs) {
		super(context);
		mContext = context;
		this.thumbs=thumbs;
		// The anonymous grid sends getFtpPath back to this view, whose own abstract getFtpPath is
		// supplied by the activity.
		mVideoManagerView = new MediaGridView(mContext,thumbs) {

			@Override
			protected String getFtpPath() {
				return PicSkimView.this.getFtpPath();
			}
		};
		
		initView(context);
		// load the local pictures shortly after the view is set up
		postDelayed(new Runnable(){
			public void run() {
				mVideoManagerView.setPic_VedioStore(false, true);	
			}}, 100);
		
	}
	
	public ArrayList<AFileManagerAdapter.FileInfo> getFileInfos(){
		return mVideoManagerView.getFileInfos();
	}
	
	/**
	 * Needs at least six ids: index 0 is the background shared by all five buttons, and 1 to 5 are
	 * the upload, refresh, delete, setting and show icons; the activity checks the length first.
	 */
	void setMenuIconResId(int[] resIds){
		mIbUpload.setBackgroundResource(resIds[0]);
		mIbRefresh.setBackgroundResource(resIds[0]);
		mIbDelete.setBackgroundResource(resIds[0]);
		mIbSetting.setBackgroundResource(resIds[0]);
		mIbShow.setBackgroundResource(resIds[0]);
		
		mIbUpload.setImageResource(resIds[1]);
		mIbRefresh.setImageResource(resIds[2]);
		mIbDelete.setImageResource(resIds[3]);
		mIbSetting.setImageResource(resIds[4]);
		mIbShow.setImageResource(resIds[5]);
	}
	
	private void initView(Context context){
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
		
		// A width of 0 with weight 1 on each button makes the buttons split the bar's width
		// equally.
		LinearLayout.LayoutParams  mLayoutUpload
			=  new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		mLayoutUpload.weight=1.0f;
		mIbUpload.setLayoutParams(mLayoutUpload);
		
		LinearLayout.LayoutParams  mLayoutRefresh
			=  new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		mLayoutRefresh.weight=1.0f;
		mIbRefresh.setLayoutParams(mLayoutRefresh);
		
		LinearLayout.LayoutParams  mLayoutDelete
		=  new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
	    mLayoutDelete.weight=1.0f;
	    mIbDelete.setLayoutParams(mLayoutDelete);
										         
	    LinearLayout.LayoutParams  mLayoutSetting
	    =  new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
	    mLayoutSetting.weight=1.0f;
	    mIbSetting.setLayoutParams(mLayoutSetting);
	    
	    LinearLayout.LayoutParams  mLayoutShow
	    =  new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
	    mLayoutShow.weight=1.0f;
	    mIbShow.setLayoutParams(mLayoutShow);
	    
	    
	    // the setting button is not placed in the menu bar
	    LinearLayout layout_menu = new LinearLayout(context);
		layout_menu.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		
		layout_menu.addView(mIbUpload,0);
		layout_menu.addView(mIbRefresh,1);
		layout_menu.addView(mIbDelete,2);
		// The show button takes index 3 because the setting button is left out of the bar.
		layout_menu.addView(mIbShow,3);

	    
	    LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
	    
	    LinearLayout layout_main=new LinearLayout(context);
	    
	    layout_main.setLayoutParams(mLp);
	    layout_main.setOrientation(LinearLayout.VERTICAL);
	    // A height of 0 with weight 1 gives the grid all the height left over after the fixed menu
	    // bar.
	    LinearLayout.LayoutParams  mLpListView
	    =  new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,0);
		mLpListView.weight=1.f;
		layout_main.addView(mVideoManagerView,mLpListView);
		
		// menu bar height: one seventh of the screen, clamped to 50..100 px
		DisplayMetrics dm = new DisplayMetrics();
		((PicManagerActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Examples: 800 px tall gives 114, capped to 100; 320 px gives 45, raised to 50. The cast
		// above requires this view to be created by a PicManagerActivity.
		int iconheight=Math.max(Math.min(dm.heightPixels/7, 100), 50);
		LinearLayout.LayoutParams  mLpMenuView
	    =  new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,iconheight);
		layout_main.addView(layout_menu,mLpMenuView);
		

		addView(layout_main);
		
	}
	
	public void dispose() {
		mVideoManagerView.disposed();
	}

	/**
	 * Left empty, so the activity's activate and deactivate calls have no effect on this view.
	 */
	public void setActive(boolean active) {

	}

	@Override
	public ArrayList<AMenuAction> getActions() {
		return null;
	}


	public void onClick(View c) {
		switch(c.getId())
		{
		case mIdUpload:
			// The switch to the upload view happens before the path check, so it occurs even when
			// the settings are opened instead of starting an upload.
			setUpLoadView();
			String ftpPath = getFtpPath();
			if (TextUtils.isEmpty(ftpPath)) {
				doFtpSetting();
			} else {
				mVideoManagerView.upLoad();
			}
			
			break;
		case mIdRefresh:
			mVideoManagerView.setPic_VedioStore(false, true);
			break;
		case mIdDelete:
			mVideoManagerView.delete();
			break;
		case mIdSetting:
			doFtpSetting();
			break;
		case mIdShow:
			ImageViewDialog dialog = new ImageViewDialog(mContext,getFileInfos(),thumbs);
			// With nothing selected only the toast appears; the break skips dialog.show().
			if(dialog.getSelectNum()==0){
				Toast.makeText(mContext, "您还没选中图片，请选中图片预览", Toast.LENGTH_SHORT).show();
				break;
			}
			dialog.show();
			break;
		}
		
	}

	public abstract void setUpLoadView();
	protected abstract String getFtpPath();
	protected abstract void doFtpSetting();
}
