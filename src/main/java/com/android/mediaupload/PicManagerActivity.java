/*
 * Abstract tab activity that shows two tabs, the local media grid (PicSkimView) and the upload
 * task list (MediaUpLoadView). Subclasses supply the FTP path, the settings action, the service
 * class, thumbnails and the menu icon ids. onCreate sets up the FtpClient singleton before it
 * builds the views, then adds both tabs, whose content factory returns those views. The tab
 * listener records the shown view in mCurrentView, activates it and deactivates the other;
 * lifecycle callbacks toggle only mCurrentView, and onDestroy disposes both views and then the
 * FtpClient.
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

public abstract class PicManagerActivity extends TabActivity {
	protected PicSkimView picManagerView;
	protected MediaUpLoadView mediaUpLoadView;
	protected AMediaBaseView mCurrentView;
	private TabHost tabhost;

	protected abstract String getLocalPath();

	protected abstract String getFtpPath();

	protected abstract void doFtpSetting();

	protected abstract Class getFtpServiceClass();

	protected abstract int[] getThumbs();
	protected abstract int[] getMediaSkimMenuResId();
	protected abstract int[] getMediaUploadMenuResId();
	/**
	 * Tab tags shared by addTab, TabFactory and the tab change listener; all three must use the
	 * same strings.
	 */
	private static String MANAGER_VIEW = "MANAGER_VIEW";
	private static String UPLOAD_VIEW = "UPLOAD_VIEW";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up first with the subclass's service class; the views built below and their buttons
		// reach the client through FtpClient.getInstance().
		FtpClient.getInstance(this, getFtpServiceClass());

		UCTUtils.unlockScreen(PicManagerActivity.this);

		picManagerView = new PicSkimView(this,getThumbs()) {

			@Override
			protected String getFtpPath() {
				return PicManagerActivity.this.getFtpPath();
			}
			
			protected void doFtpSetting(){
				PicManagerActivity.this.doFtpSetting();
			}

			@Override
			public void setUpLoadView() {
				// Tab index 1 is the upload tab, the second one added; switching to it also makes
				// the tab listener activate the upload view.
				PicManagerActivity.this.mCurrentView = mediaUpLoadView;
				tabhost.setCurrentTab(1);
			}

		};
		
		// the skim view reads six resource ids (background plus five icons)
		int[] mediaSkimViewResId=getMediaSkimMenuResId();
		if(mediaSkimViewResId != null && mediaSkimViewResId.length >= 6){
			picManagerView.setMenuIconResId(mediaSkimViewResId);
		}
		
		mediaUpLoadView = new MediaUpLoadView(this);
		int[] mediaUploadResIds=getMediaUploadMenuResId();
		// setMenuIconResId reads indexes 0 to 3, so shorter or null arrays are skipped and the
		// buttons keep their defaults.
		if(mediaUploadResIds!=null && mediaUploadResIds.length>=4){
			mediaUpLoadView.setMenuIconResId(mediaUploadResIds);
		}

		tabhost = getTabHost();		
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		TabHost.TabSpec tabSpec = tabhost.newTabSpec(MANAGER_VIEW);
		tabSpec.setIndicator("本地媒体", null);
		tabSpec.setContent(new TabFactory());
		tabhost.addTab(tabSpec);

		tabSpec = tabhost.newTabSpec(UPLOAD_VIEW);
		tabSpec.setIndicator("任务列表", null);
		tabSpec.setContent(new TabFactory());
		tabhost.addTab(tabSpec);

		// The listener is registered after both tabs are added, so selecting the first tab during
		// addTab does not reach it; mCurrentView stays null until the user changes tabs or
		// setUpLoadView runs.
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabName) {
				if (tabName.equals(UPLOAD_VIEW)) {
					mCurrentView = mediaUpLoadView;
					mediaUpLoadView.setActive(true);
					picManagerView.setActive(false);
				} else if (tabName.equals(MANAGER_VIEW)) {
					mCurrentView = picManagerView;
					mediaUpLoadView.setActive(false);
					picManagerView.setActive(true);
				}
			}

		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The end-call key unlocks the screen and goes back, and the event is still passed to
		// super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENDCALL) {
			UCTUtils.unlockScreen(this);
			onBackPressed();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onStart() {
		if (mCurrentView != null)
			mCurrentView.setActive(true);
		super.onStart();
	}

	@Override
	public void onStop() {
		if (mCurrentView != null)
			mCurrentView.setActive(false);
		super.onStop();
	}

	@Override
	public void onPause() {
		if (mCurrentView != null)
			mCurrentView.setActive(false);
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mCurrentView != null)
			mCurrentView.setActive(true);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Both views are released before the FtpClient they use, and super.onDestroy runs last.
		picManagerView.dispose();
		mediaUpLoadView.dispose();
		FtpClient.dispose();
		super.onDestroy();
	}

	class TabFactory implements TabHost.TabContentFactory {
		public View createTabContent(String tag) {
			if (tag.equals(MANAGER_VIEW)) {
				return picManagerView;
			} else if (tag.equals(UPLOAD_VIEW)) {
				return mediaUpLoadView;
			}
			// Any other tag gets no content.
			return null;
		}
	}
}
