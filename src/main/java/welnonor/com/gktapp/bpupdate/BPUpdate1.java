/*
 * Shows the progress of an update run by the bound BPUpdateService and turns each status snapshot
 * it receives into log text, button captions, visibility and progress bars. The activity binds in
 * onCreate and onResume. When connected, it hands m_ClientHandler to the service, and the service
 * posts to that handler. Code 1 is rendered by updateView, code 2 unbinds and finishes, and code 3
 * scrolls the log. Every button acts on the service's integer state, so these state numbers and
 * the ones in updateView must stay in step with the service. When launched without the
 * "fromservice" extra, the activity also starts the update flow itself.
 */
package welnonor.com.gktapp.bpupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import bpower.mobile.lib.BPUpdateInterface;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.main.ClientLoginActivity;

public class BPUpdate1 extends Activity
{
	// custom variables
	private static final boolean DEBUG = true;

	// common
	private static final int DIALOG_ASK_RESET = 1;
	/**
	 * Message code posted after each log append so the scroll runs in a later handler pass rather
	 * than inline. It shares m_ClientHandler with codes 1 (status) and 2 (finish), so its value
	 * must not equal either.
	 */
	private static final int BPUPDATE_MSG_SCROLL = 3;

	// UI objects
	private ScrollView m_ScrollViewStatus;
	private TextView m_TextViewStatus;
	private TextView m_TextViewFile;
	private TextView m_TextViewTotal;
	private ProgressBar m_ProgressBarWorking;
	private ProgressBar m_ProgressBarFile;
	private ProgressBar m_ProgressBarTotal;
	private Button m_ButtonOk;
	private Button m_ButtonReset;
	private Button m_ButtonCancel;

	// update service/connection
	private boolean m_bIsBound;
	/**
	 * Set in onServiceConnected and cleared on disconnect or unbind. updateView, initView,
	 * initTitle, the Cancel button and onBackPressed check it for null before using it.
	 */
	private BPUpdateService m_UpdateService;
	/**
	 * Built in onCreate before doBindService is called, so it already exists when
	 * onServiceConnected registers it with the service.
	 */
	private Handler m_ClientHandler;
	/**
	 * On connect, the service object is fetched through its LocalBinder, the handler is
	 * registered, and then the title and view are redrawn from the service's current status.
	 */
	private ServiceConnection m_ServiceConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			m_UpdateService = ((BPUpdateService.LocalBinder)service).getService();

			// The handler is registered before initView, so statuses the service sends after this
			// point reach updateView.
			m_UpdateService.setClientHandler(m_ClientHandler);

			if(DEBUG)
				Log.d("bpupdate", "BPUpdate.onServiceConnected");

			initTitle();
			initView();
		}
		public void onServiceDisconnected(ComponentName className)
		{
			// The handler is unregistered so the service stops posting here, and m_bIsBound is
			// cleared so the next doBindService binds again.
			if(m_UpdateService != null)
			{
				m_UpdateService.setClientHandler(null);
				m_UpdateService = null;
			}
			m_bIsBound = false;

			if(DEBUG)
				Log.d("bpupdate", "BPUpdate.onServiceDisconnected");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if(DEBUG)
			Log.d("bpupdate", "BPUpdate.onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bpupdate_main);

		m_ScrollViewStatus = (ScrollView)findViewById(R.id.scrollview_status);
		m_TextViewStatus = (TextView)findViewById(R.id.textview_status);
		m_TextViewFile = (TextView)findViewById(R.id.textview_file);
		m_TextViewTotal = (TextView)findViewById(R.id.textview_total);
		m_ProgressBarWorking = (ProgressBar)findViewById(R.id.progressbar_working);
		m_ProgressBarFile = (ProgressBar)findViewById(R.id.progressbar_file);
		m_ProgressBarTotal = (ProgressBar)findViewById(R.id.progressbar_total);
		m_ButtonOk = (Button)findViewById(R.id.button_ok);
		m_ButtonReset = (Button)findViewById(R.id.button_reset);
		m_ButtonCancel = (Button)findViewById(R.id.button_cancel);

		m_ProgressBarWorking.setIndeterminate(false);

		// All three buttons start hidden; the first updateView call decides which ones appear for
		// the current state.
		m_ButtonOk.setVisibility(View.GONE);
		m_ButtonReset.setVisibility(View.GONE);
		m_ButtonCancel.setVisibility(View.GONE);

		m_ButtonOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The meaning of OK depends on the state. State 1 reissues the confirm start; 6
				// starts downloading; 10 installs; 4 and 8 retry the download at once; 12 retries
				// the install; 15 and 16 shut the service down and close. Any other state ignores
				// the click.
				switch(m_UpdateService.getState())
				{
				case 1:
					try
					{
						BPUpdateInterface.startBPUpdate(BPUpdate1.this, "", "confirm", "", "", "", "", false);
					}
					catch(Exception xe)
					{
						Log.e("bpupdate", "ButtonOkClick: ", xe);
					}
					break;
				case 6:
					setProgressText(R.string.act_start_download);
					m_TextViewFile.setText("");
					m_TextViewTotal.setText("");
					m_UpdateService.startDownload();
					break;
				case 10:
					setProgressText(R.string.act_start_install);
					m_TextViewFile.setText("");
					m_TextViewTotal.setText("");
					m_UpdateService.startInstall();
					break;
				case 8:
				case 4:
					m_UpdateService.restartDownload();
					break;
				case 12:
					setProgressText(R.string.act_start_reinstall);
					m_TextViewFile.setText("");
					m_TextViewTotal.setText("");
					m_UpdateService.restartInstall();
					break;
				case 15:
				case 16:
					setProgressText(R.string.act_start_exit);
					m_TextViewFile.setText("");
					m_TextViewTotal.setText("");
					m_UpdateService.shutdownUpdate();
					finish();
					break;
				}
			}
		});
		m_ButtonCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Ignored while the service reports a mandatory update, which is the same
				// condition getCancelVisibility uses to hide this button.
				if(m_UpdateService == null || m_UpdateService.getMustUpdate())
					return;

				appendProgressText(R.string.act_start_cancel);
				m_TextViewFile.setText("");
				m_TextViewTotal.setText("");
				m_ButtonOk.setVisibility(View.GONE);
				m_ButtonReset.setVisibility(View.GONE);
				m_ProgressBarFile.setVisibility(View.GONE);
				m_ProgressBarTotal.setVisibility(View.GONE);
				m_ProgressBarWorking.setVisibility(View.GONE);

				// In these states updateView shows downloading, installing, checking or a retry
				// countdown, so the work is aborted and the screen stays open for the next status.
				// In every other state the update is shut down and the activity finishes.
				int nState = m_UpdateService.getState();
				switch(nState)
				{
				case 3:
				case 4:
				case 7:
				case 8:
				case 9:
				case 11:
				case 12:
				case 14:
					// update in progress: abort it
					m_UpdateService.abortUpdate();
					break;
				default:
					// otherwise shut the update down and close
					m_UpdateService.shutdownUpdate();
					finish();
					break;
				}
			}
		});
		m_ButtonReset.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// With Cancel showing, a reset needs confirmation through DIALOG_ASK_RESET, which
				// leads to doReset. Otherwise the two ini files are deleted, the login screen is
				// started, and onBackPressed runs its own state checks before leaving.
				if(m_ButtonCancel.getVisibility() == View.VISIBLE)
				{
					showDialog(DIALOG_ASK_RESET);
				}
				else
				{
					PublicTools.delFile(PublicTools.PATH_BPOWER + "bpupdate.ini");
					PublicTools.delFile(PublicTools.PATH_BPOWER + "autoupdate.ini");

					// go back to the login screen
					Intent intent = new Intent(BPUpdate1.this, ClientLoginActivity.class);
					startActivity(intent);

					onBackPressed();
				}
			}

		});

		// Runs on the main thread, so the service's status posts can update views directly.
		m_ClientHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case 1: // status update from service
					updateView((BPUpdateStatus)msg.obj, msg.arg2);
					break;
				case 2: // update finished
					doUnbindService();
					finish();
					break;
				case BPUPDATE_MSG_SCROLL:
					onBPUpdateScroll();
					break;
				}
				super.handleMessage(msg);
			}
		};

		doBindService();

		Intent caller = getIntent();
		// Without the "fromservice" extra, this activity starts the flow itself with the "confirm"
		// command. With the extra, nothing is started here, and the view waits for the status that
		// arrives after binding.
		if(caller == null || !caller.hasExtra("fromservice"))
		{
			BPUpdateStatus us = new BPUpdateStatus();
			us.m_nState = 1;
			updateView(us, 1);

			try
			{
				BPUpdateInterface.startBPUpdate(BPUpdate1.this, "", "confirm", "", "", "", "", false);
			}
			catch(Exception xe)
			{
				Log.e("bpupdate", "onCreate: ", xe);
			}
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters the handler and unbinds. The m_bIsBound guard makes this a no-op if the
		// finish message already unbound.
		doUnbindService();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		if(DEBUG)
			Log.d("bpupdate", "BPUpdate.onResume");

		// rebind service
		doBindService();
		initView();

		super.onResume();
	}
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch(id)
		{
		case DIALOG_ASK_RESET:
			// The title is read from the service when the dialog is first built. Managed dialogs
			// are cached per id, so later showings keep that same title.
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.client)
				.setTitle(m_UpdateService.getTitle())
				.setMessage(R.string.dlg_ask_reset_msg)
				.setPositiveButton(R.string.dlg_ask_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						doReset();
					}
				})
				.setNegativeButton(R.string.dlg_ask_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				})
				.create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	@Override
	public void onBackPressed()
	{
		// BACKGROUND DOWNLOAD & INSTALL
		if(m_UpdateService != null)
		switch(m_UpdateService.getState())
		{
		// States 6 and 10 wait for the user to press OK. Leaving here starts the service's delayed
		// notification, and a later doBindService cancels it.
		case 6:
		case 10:
			m_UpdateService.startDelayNotify();
			break;
		case 16:
		case 15:
			// In the final states 15 and 16, Back acts as the visible OK button, which shuts down
			// and finishes. It returns early so super.onBackPressed is not called a second time.
			if(m_ButtonOk.getVisibility() == View.VISIBLE)
			{
				m_ButtonOk.performClick();
				return;
			}
			break;
		}
		super.onBackPressed();
	}

	private void doBindService()
	{
		// The flag is set as soon as bindService is called, before the connection callback, so
		// repeated onResume calls never bind twice.
		if(!m_bIsBound)
		{
			Intent intent = new Intent(this, BPUpdateService.class);
			bindService(intent, m_ServiceConnection, BIND_AUTO_CREATE);
			m_bIsBound = true;
		}
		else if(m_UpdateService != null)
		{
			// cancel delay notify countdown
			m_UpdateService.abortDelayNotify();
		}
	}
	private void doUnbindService()
	{
		// The handler is cleared before unbinding so the service no longer posts to this activity
		// once it is gone.
		if(m_bIsBound)
		{
			// unregister callback
			if(m_UpdateService != null)
			{
				m_UpdateService.setClientHandler(null);
			}
			// unbind connected
			unbindService(m_ServiceConnection);
			m_UpdateService = null;
			m_bIsBound = false;
		}
	}
	private void onBPUpdateScroll()
	{
		// Scrolling to the full height of the status text brings the newest appended line into
		// view.
		m_ScrollViewStatus.scrollTo(m_ScrollViewStatus.getScrollX(), m_TextViewStatus.getHeight());
	}
	private void setProgressText(CharSequence text)
	{
		// The set variants replace the whole log and do not scroll. The append variants add one
		// line and queue a scroll message.
		m_TextViewStatus.setText(text + "\n");
	}
	private void setProgressText(int resid)
	{
		m_TextViewStatus.setText(getText(resid) + "\n");
	}
	private void appendProgressText(CharSequence text)
	{
		m_TextViewStatus.append(text + "\n");
		m_ClientHandler.sendEmptyMessage(BPUPDATE_MSG_SCROLL);
	}
	private void appendProgressText(int resid)
	{
		m_TextViewStatus.append(getText(resid) + "\n");
		m_ClientHandler.sendEmptyMessage(BPUPDATE_MSG_SCROLL);
	}
	private void doReset()
	{
		// Only state 6 (waiting to download), state 10 (waiting to install) and state 16 (error)
		// can be reset. A confirmation arriving in any other state does nothing.
		int nState = m_UpdateService.getState();
		switch(nState)
		{
		case 6:
		case 10:
		case 16:
			// reset & show hint text
			m_UpdateService.resetProducts();
			appendProgressText(R.string.act_start_reset);
			m_TextViewFile.setText("");
			m_TextViewTotal.setText("");
			m_ButtonOk.setVisibility(View.GONE);
			m_ButtonReset.setVisibility(View.GONE);
			m_ProgressBarFile.setVisibility(View.GONE);
			m_ProgressBarTotal.setVisibility(View.GONE);
			m_ProgressBarWorking.setVisibility(View.GONE);
			break;
		}
	}
	private int getCancelVisibility()
	{
		int nVisibility = View.GONE;
		// Cancel shows unless the service marks the update as mandatory.
		if(!m_UpdateService.getMustUpdate())
			nVisibility = View.VISIBLE;
		return nVisibility;
	}
	private int getResetVisibility(BPUpdateStatus us)
	{
		int nVisibility = View.GONE;

		// Reset is offered only while the status says products have not already been reset.
		if(!us.m_bIsReset)
			nVisibility = View.VISIBLE;
		return nVisibility;
	}
	private void initTitle()
	{
		if(m_bIsBound && m_UpdateService != null)
		{
			String sTitle = m_UpdateService.getTitle();

			// The title is left unchanged while the service title is empty. Otherwise it becomes
			// the service title, directly followed by the version, then " - " and the suffix
			// resource.
			if(sTitle.length() > 0)
			{
				sTitle = sTitle + m_UpdateService.getVersion() + " - " + getString(R.string.sys_name_suffix);
				setTitle(sTitle);
			}
		}
	}
	private void initView()
	{
		if(m_bIsBound && m_UpdateService != null)
		{
			// If a status message is already queued, it will draw the newer snapshot, so drawing
			// the current one here would only be repeated work.
			if(!m_ClientHandler.hasMessages(1))
			{
				BPUpdateStatus us = m_UpdateService.getStatus();
				updateView(us, 1);
			}
		}
	}
	/**
	 * nFlag picks how the state line is written: 1 replaces the log, 2 appends to it, and 3 leaves
	 * the log alone and shows a checksum hint beside the file size instead. Transfer states use 1
	 * and 2 this way, and state 18 appends for any flag other than 1.
	 */
	private void updateView(BPUpdateStatus us, int nFlag)
	{
		if(m_UpdateService == null || us == null)
			return;

		String sName = us.getShortFileName();
		String sState;
		String sHint = "";
		String sPrefix = "";
		String sSuffix = "";
		//
		int nTotal = us.m_nTotalFileCount;
		int nIndex = us.m_nProcessedFileCount;
		// This turns the processed count into the 1-based number of the file in progress, capped
		// at the total. For example, a total of 5 with 2 processed shows 3 of 5, and 5 processed
		// stays at 5.
		if(nIndex < nTotal) nIndex++;
		//
		long nDownSize = us.m_nCurrentFileDownloadedSize;
		long nFileSize = us.m_nCurrentFileSize;
		int nWaitRetrySeconds = us.m_nWaitRetrySeconds;

		// The first switch sets text and visibility for each state. The second switch reveals the
		// file and total bars for transfer states, and the last block fills in bar values.
		switch(us.m_nState)
		{
		// State 2 writes the init text and then deliberately falls through to state 1's reset of
		// every control.
		case 2:
			setProgressText(R.string.state_init);
		case 1:
			m_TextViewFile.setText("");
			m_TextViewTotal.setText("");
			m_ButtonOk.setVisibility(View.GONE);
			m_ButtonReset.setVisibility(View.GONE);
			m_ButtonCancel.setVisibility(View.GONE);
			m_ProgressBarFile.setVisibility(View.GONE);
			m_ProgressBarTotal.setVisibility(View.GONE);
			m_ProgressBarWorking.setVisibility(View.GONE);
			break;
		case 3:
			setProgressText(R.string.state_download_verlist);
			m_TextViewFile.setText("");
			m_TextViewTotal.setText("");
			m_ButtonOk.setVisibility(View.GONE);
			m_ButtonReset.setVisibility(View.GONE);
			m_ButtonCancel.setVisibility(getCancelVisibility());
			m_ProgressBarFile.setVisibility(View.GONE);
			m_ProgressBarTotal.setVisibility(View.GONE);
			m_ProgressBarWorking.setVisibility(View.VISIBLE);
			break;
		case 4:
			setProgressText(R.string.state_download_verlist);
			m_TextViewFile.setText(getString(R.string.fmt_hint_wait_retry, nWaitRetrySeconds));
			m_TextViewTotal.setText("");
			m_ButtonOk.setText(R.string.btn_ok_wait_retry);
			m_ButtonOk.setVisibility(View.VISIBLE);
			m_ButtonReset.setVisibility(View.GONE);
			m_ButtonCancel.setVisibility(getCancelVisibility());
			m_ProgressBarFile.setVisibility(View.GONE);
			m_ProgressBarTotal.setVisibility(View.GONE);
			m_ProgressBarWorking.setVisibility(View.VISIBLE);
			break;
		case 5:
			// Called again here because initTitle sets nothing until the service title is
			// non-empty.
			initTitle();
			sState = getString(R.string.fmt_state_parse_verlist, sName);
			if(nFlag == 1)
				setProgressText(sState);
			else if(nFlag == 2)
				appendProgressText(sState);
			m_TextViewFile.setText("");
			m_ButtonOk.setVisibility(View.GONE);
			m_ButtonReset.setVisibility(View.GONE);
			m_ButtonCancel.setVisibility(getCancelVisibility());
			m_ProgressBarFile.setVisibility(View.GONE);
			m_ProgressBarTotal.setVisibility(View.GONE);
			m_ProgressBarWorking.setVisibility(View.GONE);
			break;
		case 6:
			String sMatch = "";
			if(m_UpdateService != null)
				sMatch = m_UpdateService.getMatchInfo();
			// When the service supplies version-match information, it is shown under the
			// waiting-to-download text.
			if(sMatch.length() > 0)
				setProgressText(getString(R.string.state_wait_download) + "\n\n版本匹配信息：\n" + sMatch + "\n");
			else
				setProgressText(R.string.state_wait_download);

			m_TextViewFile.setText("");
			m_TextViewTotal.setText("");
			m_ButtonOk.setText(R.string.btn_ok_wait_download);
			m_ButtonOk.setVisibility(View.VISIBLE);
			m_ButtonReset.setVisibility(getResetVisibility(us));
			m_ButtonCancel.setVisibility(getCancelVisibility());
			m_ProgressBarFile.setVisibility(View.GONE);
			m_ProgressBarTotal.setVisibility(View.GONE);
			m_ProgressBarWorking.setVisibility(View.GONE);
			break;
		// The retry prefix is set and then falls through to the normal download rendering. This
		// gives something like the prefix followed by "1.2 MB / 3.4 MB".
		case 9:
			sPrefix = getString(R.string.fmt_hint_redownload_prefix, us.m_nCurrentFileRetry);
		case 7:
			sState = getString(R.string.fmt_state_download, nIndex, sName);
			if(nFlag == 1)
				setProgressText(sState);
			else if(nFlag == 2)
				appendProgressText(sState);
			else if(nFlag == 3) // hint checksum
				sSuffix = " " + getString(R.string.hint_checksum);

			m_TextViewFile.setText(sPrefix + Formatter.formatShortFileSize(this, nDownSize) + " / " + Formatter.formatShortFileSize(this, nFileSize) + sSuffix);
			m_ButtonOk.setVisibility(View.GONE);
			m_ButtonReset.setVisibility(View.GONE);
			m_ButtonCancel.setVisibility(getCancelVisibility());
			break;
		case 8:
			// A log line is written only when appending. A named file gets its download line, and
			// an empty name replaces the log with the waiting-to-redownload text.
			if(nFlag == 2)
			{
				if(sName.length() > 0)
					appendProgressText(getString(R.string.fmt_state_download, nIndex, sName));
				else
					setProgressText(R.string.state_wait_redownload);
			}
			m_TextViewFile.setText(getString(R.string.fmt_hint_wait_retry, nWaitRetrySeconds));
			m_ButtonOk.setText(R.string.btn_ok_wait_retry);
			m_ButtonOk.setVisibility(View.VISIBLE);
			m_ButtonReset.setVisibility(View.GONE);
			m_ButtonCancel.setVisibility(getCancelVisibility());
			m_ProgressBarWorking.setVisibility(View.GONE);
			break;
		case 10:
			setProgressText(R.string.state_wait_install);
			m_TextViewFile.setText("");
			m_TextViewTotal.setText("");
			m_ButtonOk.setText(R.string.btn_ok_wait_install);
			m_ButtonOk.setVisibility(View.VISIBLE);
			m_ButtonReset.setVisibility(getResetVisibility(us));
			m_ButtonCancel.setVisibility(getCancelVisibility());
			m_ProgressBarFile.setVisibility(View.GONE);
			m_ProgressBarTotal.setVisibility(View.GONE);
			m_ProgressBarWorking.setVisibility(View.GONE);
			break;
		case 11:
			sState = getString(R.string.fmt_state_install, nIndex, sName);
			if(nFlag == 1)
				setProgressText(sState);
			else if(nFlag == 2)
				appendProgressText(sState);
			else if(nFlag == 3) // hint checksum
				sHint = Formatter.formatShortFileSize(this, nFileSize) + " " + getString(R.string.hint_checksum);
			m_TextViewFile.setText(sHint);
			m_ButtonOk.setVisibility(View.GONE);
			m_ButtonReset.setVisibility(View.GONE);
			m_ButtonCancel.setVisibility(getCancelVisibility());
			m_ProgressBarFile.setVisibility(View.GONE);
			break;
		case 12:
			// The reinstall wording depends on whether the user may cancel.
			if(getCancelVisibility() == View.VISIBLE)
				setProgressText(R.string.state_wait_reinstall1);
			else
				setProgressText(R.string.state_wait_reinstall2);
			m_TextViewFile.setText(getString(R.string.fmt_hint_wait_retry, nWaitRetrySeconds));
			m_TextViewTotal.setText("");
			m_ButtonOk.setText(R.string.btn_ok_wait_retry);
			m_ButtonOk.setVisibility(View.VISIBLE);
			m_ButtonReset.setVisibility(View.GONE);
			m_ButtonCancel.setVisibility(getCancelVisibility());
			m_ProgressBarFile.setVisibility(View.GONE);
			m_ProgressBarTotal.setVisibility(View.GONE);
			m_ProgressBarWorking.setVisibility(View.GONE);
			break;
		case 13:
			// update finished: close this screen
			m_ClientHandler.sendEmptyMessage(2);
			return;
		case 14:
			sState = getString(R.string.fmt_state_check_install, nIndex, sName);
			if(nFlag == 1)
				setProgressText(sState);
			else if(nFlag == 2)
				appendProgressText(sState);
			else if(nFlag == 3) // hint checksum
				sHint = Formatter.formatShortFileSize(this, nFileSize) + " " + getString(R.string.hint_checksum);
			m_TextViewFile.setText(sHint);
			m_ButtonOk.setVisibility(View.GONE);
			m_ButtonReset.setVisibility(View.GONE);
			m_ButtonCancel.setVisibility(getCancelVisibility());
			m_ProgressBarFile.setVisibility(View.GONE);
			break;
		case 15:
			String sFinalState;
			int nInstalled = us.m_nInstalledCount;
			int nInstallFail = us.m_nInstallFailCount;
			int nDownloaded = us.m_nDownloadedCount;

			// The summary is chosen by precedence: nothing needed updating, then at least one
			// install succeeded (which also sets the service's static finish flag), then install
			// failures, then downloads only, and otherwise all done.
			if(us.m_nNeedUpdateCount == 0)
			{
				sFinalState = getString(R.string.state_finish_is_latest_version);
				setProgressText(sFinalState);
			}
			else if(nInstalled > 0)
			{
				sFinalState = getString(R.string.fmt_state_finish_install_done, nInstalled);
				setProgressText(sFinalState);
				// mark the update as finished
				BPUpdateService.bUpdatefinish = true;
			}
			else if(nInstallFail > 0)
			{
				sFinalState = getString(R.string.fmt_state_finish_install_fail, nInstallFail);
				setProgressText(sFinalState);
			}
			else if(nDownloaded > 0)
			{
				sFinalState = getString(R.string.fmt_state_finish_download_done, nDownloaded);
				setProgressText(sFinalState);
			}
			else
			{
				sFinalState = getString(R.string.state_finish_all_done);
				setProgressText(sFinalState);
			}
			m_TextViewFile.setText("");
			m_TextViewTotal.setText("");
			m_ButtonOk.setText(R.string.btn_ok_default);
			m_ButtonOk.setVisibility(View.VISIBLE);
			m_ButtonReset.setVisibility(View.GONE);
			m_ButtonCancel.setVisibility(View.GONE);
			m_ProgressBarFile.setVisibility(View.GONE);
			m_ProgressBarTotal.setVisibility(View.GONE);
			m_ProgressBarWorking.setVisibility(View.GONE);
			break;
		case 16:
			appendProgressText(R.string.state_error);
			m_TextViewFile.setText("");
			m_TextViewTotal.setText("");
			m_ButtonOk.setText(R.string.btn_ok_default);
			m_ButtonOk.setVisibility(View.VISIBLE);
			m_ButtonReset.setVisibility(getResetVisibility(us));
			m_ButtonCancel.setVisibility(View.GONE);
			m_ProgressBarFile.setVisibility(View.GONE);
			m_ProgressBarTotal.setVisibility(View.GONE);
			m_ProgressBarWorking.setVisibility(View.GONE);
			break;
		case 18:
			sState = getString(R.string.fmt_state_delete_file, nIndex, sName);
			if(nFlag == 1)
				setProgressText(sState);
			else
				appendProgressText(sState);
			m_TextViewFile.setText("");
			m_TextViewTotal.setText("");
			m_ButtonOk.setVisibility(View.GONE);
			m_ButtonReset.setVisibility(View.GONE);
			// Unlike other states, Cancel is shown here even when the update is mandatory.
			m_ButtonCancel.setVisibility(View.VISIBLE);
			m_ProgressBarFile.setVisibility(View.GONE);
			m_ProgressBarTotal.setVisibility(View.GONE);
			m_ProgressBarWorking.setVisibility(View.GONE);
			break;
		}
		// The last error is appended each time a status carrying it is drawn, so repeated statuses
		// add repeated lines.
		if(us.m_sLastErrorText.length() > 0)
			appendProgressText("* " + us.m_sLastErrorText);
		switch(us.m_nState)
		{
		case 7:
		case 8:
		case 9:
			// States 7 to 9 show the file bar and fall through to share the total-bar handling
			// with states 5, 11 and 14. State 8 keeps the working bar hidden while it waits to
			// retry.
			if(m_ProgressBarFile.getVisibility() != View.VISIBLE)
				m_ProgressBarFile.setVisibility(View.VISIBLE);
			// fall through...
		case 5:
		case 11:
		case 14:
			if(m_ProgressBarTotal.getVisibility() != View.VISIBLE)
				m_ProgressBarTotal.setVisibility(View.VISIBLE);
			if(us.m_nState != 8 && m_ProgressBarWorking.getVisibility() != View.VISIBLE)
				m_ProgressBarWorking.setVisibility(View.VISIBLE);
			m_TextViewTotal.setText(getString(R.string.fmt_hint_total_progress, nIndex, nTotal));
			break;
		}
		// update working/file/total progress
		if(m_ProgressBarWorking.getVisibility() == View.VISIBLE)
		{
			// Bar values are set only while the working bar is visible. Sizes are narrowed to int,
			// so they are only meaningful for files below 2 GiB.
			m_ProgressBarFile.setMax((int)nFileSize);
			m_ProgressBarFile.setProgress((int)nDownSize);
			m_ProgressBarTotal.setMax(nTotal);
			m_ProgressBarTotal.setProgress(nIndex);
		}
	}
}
