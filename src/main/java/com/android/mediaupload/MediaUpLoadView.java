/*
 * Builds the upload task screen: a list of FtpUploadInfo rows above a fixed-height bar of three
 * equal-width buttons for delete, pause and restore. Tapping a row flips that item's bChecked flag
 * and its check box. Each button collects the checked items from the adapter and hands them to the
 * FtpClient singleton; the list is redrawn after a pause or restore that reports success.
 * setActive passes activation changes on to the adapter, and dispose deactivates before releasing
 * the adapter. initView casts the context to Activity to read the display size, so this view must
 * be built with an Activity.
 */
package com.android.mediaupload;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mediaupload.client.FtpClient;
import com.android.mediaupload.service.FtpUploadInfo;

import java.util.ArrayList;

public class MediaUpLoadView extends AMediaBaseView implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	ListView mListView;
	AFileUpLoadAdapter mUpLoadAdapter;
	/**
	 * Last state passed to setActive, so the adapter's activate and deactivate callbacks run once
	 * per real change, not on every lifecycle call.
	 */
	private boolean m_IsActived = false;
	Context mContext;
	private ImageButton mIbDelete;
	private ImageButton mIbPause;
	private ImageButton mIbReload;
	/**
	 * View ids for the three menu buttons; onClick switches on them, so they must stay distinct
	 * from each other and from the skim view's ids.
	 */
	private final int mIdDelete = 0x00020000;
	private final int mIdPause = 0x00020001;
	private final int mIdReload = 0x00020002;
	
	public MediaUpLoadView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	/**
	 * Needs at least four ids: index 0 is the background shared by all three buttons, and 1, 2 and
	 * 3 are the delete, pause and reload icons. A shorter array throws
	 * ArrayIndexOutOfBoundsException, which is why the activity checks the length first.
	 */
	void setMenuIconResId(int[] resIds) {
		mIbDelete.setBackgroundResource(resIds[0]);
		mIbPause.setBackgroundResource(resIds[0]);
		mIbReload.setBackgroundResource(resIds[0]);
		mIbDelete.setImageResource(resIds[1]);
		mIbPause.setImageResource(resIds[2]);
		mIbReload.setImageResource(resIds[3]);
	}

	private void initView(Context context) {
		// Built from mContext, which the constructor assigns before calling initView.
		mListView = new ListView(mContext);
		mUpLoadAdapter = new FileUpLoadAdapter(mListView);

		mListView.setAdapter(mUpLoadAdapter);

		mListView.setOnItemClickListener(this);

		mIbDelete = new ImageButton(context);
		mIbPause = new ImageButton(context);
		mIbReload = new ImageButton(context);

		mIbDelete.setId(mIdDelete);
		mIbDelete.setOnClickListener(this);
		mIbDelete.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mIbPause.setId(mIdPause);
		mIbPause.setOnClickListener(this);
		mIbPause.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mIbReload.setId(mIdReload);
		mIbReload.setOnClickListener(this);
		mIbReload.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// A width of 0 with weight 1 on each button makes the three buttons split the bar's width
		// equally.
		LinearLayout.LayoutParams mLayoutDelete = new LinearLayout.LayoutParams(
				0, LayoutParams.FILL_PARENT);
		mLayoutDelete.weight = 1.0f;
		mIbDelete.setLayoutParams(mLayoutDelete);

		LinearLayout.LayoutParams mLayoutPause = new LinearLayout.LayoutParams(
				0, LayoutParams.FILL_PARENT);
		mLayoutPause.weight = 1.0f;
		mIbPause.setLayoutParams(mLayoutPause);

		LinearLayout.LayoutParams mLayoutReload = new LinearLayout.LayoutParams(
				0, LayoutParams.FILL_PARENT);
		mLayoutReload.weight = 1.0f;
		mIbReload.setLayoutParams(mLayoutReload);

		LinearLayout layout_menu = new LinearLayout(context);
		layout_menu.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		layout_menu.addView(mIbDelete, 0);
		layout_menu.addView(mIbPause, 1);
		layout_menu.addView(mIbReload, 2);

		LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		LinearLayout layout_main = new LinearLayout(context);

		layout_main.setLayoutParams(mLp);
		layout_main.setOrientation(LinearLayout.VERTICAL);
		// A height of 0 with weight 1 gives the list all the vertical space left over after the
		// fixed-height menu bar added below it.
		LinearLayout.LayoutParams mLpListView = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0);
		mLpListView.weight = 1.f;
		layout_main.addView(mListView, mLpListView);

		// menu bar height: one seventh of the screen, clamped to 50..100 px
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Examples: 800 px tall gives 800/7 = 114, capped to 100; 320 px gives 45, raised to 50;
		// 480 px gives 68, used as is.
		int iconheight = Math.max(Math.min(dm.heightPixels / 7, 100), 50);
		LinearLayout.LayoutParams mLpMenuView = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, iconheight);
		layout_main.addView(layout_menu, mLpMenuView);

		addView(layout_main);

	}

	/**
	 * The flag is toggled on the shared item object, so bindView shows the same state when the row
	 * is redrawn and getSelectedObjs picks it up.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FtpUploadInfo item = (FtpUploadInfo) mUpLoadAdapter.getItem(position);

		item.bChecked = !item.bChecked;
		setSelectedStatus(view, item.bChecked);
	}

	private void setSelectedStatus(View view, boolean selected) {
		// The cast holds only because every row comes from FileUpLoadAdapter.newView.
		ListItemView lv = (ListItemView) view;
		lv.checkBtn.setChecked(selected);
	}

	/**
	 * Repeated calls with the same value do nothing, so onStart and onResume can both activate
	 * without the adapter seeing it twice.
	 */
	public void setActive(boolean active) {
		if (m_IsActived != active) {
			m_IsActived = active;
			if (active)
				mUpLoadAdapter.UctActived();
			else
				mUpLoadAdapter.UctDeActived();
		}
	}

	/**
	 * Deactivating first means the adapter gets UctDeActived before dispose whenever it was
	 * active.
	 */
	public void dispose() {
		setActive(false);
		mUpLoadAdapter.dispose();
	}

	private void do_delete() {
		ArrayList<FtpUploadInfo> fileinfos = getSelectedObjs();
		// The list may be empty when nothing is checked; it is passed on as is.
		FtpClient.getInstance().removeUpload(fileinfos);
	}

	private ArrayList<FtpUploadInfo> getSelectedObjs() {
		ArrayList<FtpUploadInfo> fileinfos = new ArrayList<FtpUploadInfo>();
		// Walks from the last item to the first, so the result holds the checked items in reverse
		// list order; it is empty when nothing is checked.
		for (int i = mUpLoadAdapter.getCount() - 1; i >= 0; i--) {
			FtpUploadInfo fi = (FtpUploadInfo) mUpLoadAdapter.getItem(i);
			if (fi.bChecked)
				fileinfos.add(fi);
		}
		return fileinfos;
	}

	private void do_pause() {
		ArrayList<FtpUploadInfo> fileinfos = getSelectedObjs();
		// The list is redrawn only when pauseUpload returns true.
		if (FtpClient.getInstance().pauseUpload(fileinfos)) {
			mUpLoadAdapter.notifyDataSetChanged();
		}
	}

	private void do_restore() {
		ArrayList<FtpUploadInfo> fileinfos = getSelectedObjs();
		if (FtpClient.getInstance().restoreUpload(fileinfos)) {
			mUpLoadAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public ArrayList<AMenuAction> getActions() {
		return null;
	}

	/**
	 * Views whose id matches no case are ignored.
	 */
	public void onClick(View c) {
		switch (c.getId()) {
		case mIdDelete:
			do_delete();
			break;
		case mIdPause:
			do_pause();
			break;
		case mIdReload:
			do_restore();
			break;
		}
	}

	/**
	 * Supplies ListItemView rows and fills each one from an FtpUploadInfo.
	 */
	class FileUpLoadAdapter extends AFileUpLoadAdapter {

		public FileUpLoadAdapter(ListView context) {
			super(context);
		}

		@Override
		protected void bindView(View view, ViewGroup parent, FtpUploadInfo data) {
			ListItemView listItemView = (ListItemView) view;
			// The shown name is the text after the last slash: "/a/b/c.jpg" gives "c.jpg". With no
			// slash lastIndex is -1 and the whole path is shown; a path that ends in a slash gives
			// an empty name.
			int lastIndex = data.ftpPath.lastIndexOf("/");
			String fileName = data.ftpPath.substring(lastIndex + 1);
			if (lastIndex == -1)
				fileName = data.ftpPath;
			listItemView.fileName.setText(fileName);
			listItemView.progress.setText(data.getStatusShow());
			// Recycled rows take their check state from the item, so a reused view never keeps a
			// previous row's tick.
			listItemView.checkBtn.setChecked(data.bChecked);
		}

		@Override
		protected View newView(Context cxt) {
			return new ListItemView(cxt);
		}

	}

	/**
	 * Row layout: a check box, then the file name stretched over the free width with weight 1,
	 * then the status text at the right.
	 */
	private class ListItemView extends LinearLayout {
		public TextView fileName;
		public TextView progress;
		public CheckBox checkBtn;

		public ListItemView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setOrientation(HORIZONTAL);

			// AbsListView.LayoutParams are used because the row is placed directly inside a
			// ListView.
			AbsListView.LayoutParams myLayoutParas = new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			setLayoutParams(myLayoutParas);

			fileName = new TextView(context);
			fileName.setTextSize(12);
			progress = new TextView(context);
			progress.setTextSize(12);

			// the row handles clicks, so the check box only shows state
			checkBtn = new CheckBox(context);
			checkBtn.setGravity(Gravity.CENTER);
			checkBtn.setClickable(false);
			// A focusable child inside a list row stops the ListView from delivering item clicks,
			// so onItemClick would not fire.
			checkBtn.setFocusable(false);

			fileName.setGravity(Gravity.CENTER_VERTICAL);
			progress.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams averageLayout;
			averageLayout = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			averageLayout.gravity = Gravity.CENTER_VERTICAL;
			addView(checkBtn, averageLayout);

			averageLayout = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			averageLayout.weight = 1;
			addView(fileName, averageLayout);

			averageLayout = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(progress, averageLayout);

		}

	}

}
