/*
 * Abstract tab activity that shows a local media browser (VedioSkimView) and an upload task list
 * (MediaUpLoadView) as two tabs, with subclasses supplying the FTP service class, thumbnails, FTP
 * path and menu icons. onCreate first creates the shared FtpClient, then builds both views and
 * adds two tabs whose content TabFactory looks up by tag. A tab-change listener keeps mCurrentView
 * and each view's active flag in step, and the lifecycle callbacks pass the active state on to
 * mCurrentView. onDestroy disposes both views and the FtpClient singleton.
 */
package com.android.mediaupload;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.android.mediaupload.client.FtpClient;
import com.android.uct.util.UCTUtils;

public abstract class VedioManagerActivity extends TabActivity {

	protected VedioSkimView vedioManagerView;
	protected MediaUpLoadView mediaUpLoadView;
	private TabHost tabhost;
	/**
	 * Stays null until the tab-change listener or setUpLoadView assigns it, so every lifecycle
	 * method checks for null before using it.
	 */
	protected AMediaBaseView mCurrentView;
	private static String MANAGER_VIEW = "MANAGER_VIEW";
	private static String UPLOAD_VIEW = "UPLOAD_VIEW";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the FtpClient singleton, which binds to and starts the subclass's service; if an
		// instance already exists, it is reused and these arguments are ignored.
		FtpClient.getInstance(this, getFtpServiceClass());
		UCTUtils.unlockScreen(this);
		vedioManagerView = new VedioSkimView(this, getThumbs()) {
			@Override
			protected String getFtpPath() {
				return VedioManagerActivity.this.getFtpPath();
			}

			@Override
			protected void doFtpSetting() {
				VedioManagerActivity.this.doFtpSetting();
			}

			@Override
			public void setUpLoadView() {
				// Tab 1 is the upload tab because it is added second; the tab-change listener then
				// also flips the active flags.
				mCurrentView = mediaUpLoadView;
				tabhost.setCurrentTab(1);
			}
		};
		
		// setMenuIconResId reads indices 0..5
		int[] skimResId = getMediaSkimMenuResId();
		// A null or short array leaves the buttons' default images.
		if(skimResId != null && skimResId.length >= 6) {
			vedioManagerView.setMenuIconResId(skimResId);
		}
		
		mediaUpLoadView = new MediaUpLoadView(this);
		int[] uploadResId = getMediaUploadMenuResId();
		// The upload view needs at least four resource ids.
		if(uploadResId != null && uploadResId.length >= 4) {
			mediaUpLoadView.setMenuIconResId(uploadResId);
		}

		tabhost = getTabHost();
		FrameLayout fl = new FrameLayout(this);
		fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		
		TabHost.TabSpec tab1 = tabhost.newTabSpec(MANAGER_VIEW);
		tab1.setIndicator("本地媒体", null);
		// Each tab gets its own factory, but both return the single view built above, chosen by
		// the tag passed to newTabSpec.
		tab1.setContent(new TabFactory());
		tabhost.addTab(tab1);
		
		TabHost.TabSpec tab2 = tabhost.newTabSpec(UPLOAD_VIEW);
		tab2.setIndicator("任务列表", null);
		tab2.setContent(new TabFactory());
		tabhost.addTab(tab2);
		
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals(UPLOAD_VIEW)) {
					mCurrentView = mediaUpLoadView;
					mediaUpLoadView.setActive(true);
					vedioManagerView.setActive(false);
				} else if (tabId.equals(MANAGER_VIEW)) {
					mCurrentView = vedioManagerView;
					mediaUpLoadView.setActive(false);
					vedioManagerView.setActive(true);
				}
			}
		});
	}
	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The end-call key unlocks the screen and goes back, and the event is still passed on to
		// super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENDCALL) {
			UCTUtils.unlockScreen(this);
			onBackPressed();
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onStart() {
		if (mCurrentView != null) {
			mCurrentView.setActive(true);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		if (mCurrentView != null) {
			mCurrentView.setActive(false);
		}
		super.onStop();
	}

	@Override
	public void onPause() {
		if (mCurrentView != null) {
			mCurrentView.setActive(false);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mCurrentView != null) {
			mCurrentView.setActive(true);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Both views are disposed before FtpClient.dispose() unbinds the service and clears the
		// singleton.
		vedioManagerView.dispose();
		mediaUpLoadView.dispose();
		FtpClient.dispose();
		super.onDestroy();
	}
	
	protected abstract Class getFtpServiceClass();
	
	protected abstract void doFtpSetting();
	
	protected abstract int[] getThumbs();
	
	protected abstract String getFtpPath();
	
	protected abstract String getLocalPath();
	
	protected abstract int[] getMediaSkimMenuResId();//缩略图片菜单资源
	
	protected abstract int[] getMediaUploadMenuResId();//任务列表菜单资源
	
	class TabFactory implements TabHost.TabContentFactory {
		@Override
		public View createTabContent(String tag) {
			if (tag.equals(MANAGER_VIEW)) {
				return vedioManagerView;
			} else if (tag.equals(UPLOAD_VIEW)) {
				return mediaUpLoadView;
			}
			// Tags other than the two used in onCreate get no content.
			return null;
		}
	}
}
