/*
 * Hosts two tabs, a local media browser and an upload task list, and ties them to the FTP upload
 * client. onCreate sets up the FtpClient singleton with the subclass's service class, builds both
 * views, registers them as tab content through TabFactory and tracks the visible one in
 * mCurrentView. The lifecycle callbacks turn that view's active state on or off, and onDestroy
 * disposes both views and the FTP client. Subclasses supply the FTP path, menu icons, thumbnails
 * and the settings action.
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

public abstract class MediaManagerActivity extends TabActivity {

	private TabHost tabhost;
	private static String MANAGER_VIEW = "MANAGER_VIEW";
	private static String UPLOAD_VIEW = "UPLOAD_VIEW";

	protected MediaSkimView mediaManagerView;
	protected MediaUpLoadView mediaUpLoadView;

	/**
	 * This is the view whose active state follows the activity lifecycle. It stays null until the
	 * first tab change or upload click, because the change listener is registered only after both
	 * tabs are added.
	 */
	protected AMediaBaseView mCurrentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FtpClient.getInstance(this, getFtpServiceClass());

		UCTUtils.unlockScreen(this);

		// This anonymous subclass forwards FTP path and settings requests to this activity. Its
		// upload button jumps to tab index 1, which is the upload tab added second below.
		mediaManagerView = new MediaSkimView(this, getThumbs()) {
			@Override
			protected String getFtpPath() {
				return MediaManagerActivity.this.getFtpPath();
			}

			@Override
			protected void doFtpSetting() {
				MediaManagerActivity.this.doFtpSetting();
			}

			@Override
			public void setUpLoadView() {
				mCurrentView = mediaUpLoadView;
				tabhost.setCurrentTab(1);
			}
		};

		int[] mediaSkimViewResId = getMediaSkimMenuResId();
		// The skim view reads indices 0 to 4 and the upload view needs at least 4 entries, so
		// shorter or null arrays are skipped.
		if (mediaSkimViewResId != null && mediaSkimViewResId.length >= 5) {
			mediaManagerView.setMenuIconResId(mediaSkimViewResId);
		}

		mediaUpLoadView = new MediaUpLoadView(this);

		int[] mediaUploadResIds = getMediaUploadMenuResId();
		if (mediaUploadResIds != null && mediaUploadResIds.length >= 4) {
			mediaUpLoadView.setMenuIconResId(mediaUploadResIds);
		}

		tabhost = getTabHost();

		FrameLayout frameLayout = new FrameLayout(this);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(param);

		TabHost.TabSpec managerSpec = tabhost.newTabSpec(MANAGER_VIEW);
		managerSpec.setIndicator("本地媒体", null);
		// Each tab gets its own TabFactory, which returns the view built above for the tab's tag,
		// so the tag strings must match MANAGER_VIEW and UPLOAD_VIEW.
		managerSpec.setContent(new TabFactory());
		tabhost.addTab(managerSpec);

		TabHost.TabSpec uploadSpec = tabhost.newTabSpec(UPLOAD_VIEW);
		uploadSpec.setIndicator("任务列表", null);
		uploadSpec.setContent(new TabFactory());
		tabhost.addTab(uploadSpec);

		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals(UPLOAD_VIEW)) {
					mCurrentView = mediaUpLoadView;
					mediaUpLoadView.setActive(true);
					mediaManagerView.setActive(false);
				} else if (tabId.equals(MANAGER_VIEW)) {
					mCurrentView = mediaManagerView;
					mediaUpLoadView.setActive(false);
					mediaManagerView.setActive(true);
				}
			}
		});
	}

	abstract protected String getFtpPath();

	abstract protected int[] getMediaSkimMenuResId();

	abstract protected int[] getMediaUploadMenuResId();

	abstract protected Class getFtpServiceClass();

	abstract protected void doFtpSetting();

	abstract protected int[] getThumbs();

	abstract protected String getLocalPath();

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The end-call key unlocks the screen and acts as back, but the event still reaches the
		// default dispatch afterwards.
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
		mediaManagerView.dispose();
		mediaUpLoadView.dispose();
		FtpClient.dispose();
		super.onDestroy();
	}

	class TabFactory implements TabHost.TabContentFactory {

		@Override
		public View createTabContent(String tag) {
			if (tag.equals(MANAGER_VIEW)) {
				return mediaManagerView;
			} else if (tag.equals(UPLOAD_VIEW)) {
				return mediaUpLoadView;
			} else {
				return null;
			}
		}
	}

}
