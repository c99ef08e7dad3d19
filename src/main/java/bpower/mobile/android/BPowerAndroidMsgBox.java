/*
 * Wraps an Android AlertDialog as a message box whose buttons and icon come from a packed flags
 * value. The constructor builds the dialog and gives each chosen button a listener. That listener
 * records a numeric result and asks the optional callback whether to close. execute shows the
 * dialog and speaks its text. Showing does not block, so getResult gives the last button pressed,
 * or 2 if none was pressed.
 */
package bpower.mobile.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import bpower.mobile.common.BPowerMsgBoxResult;

public class BPowerAndroidMsgBox{

	protected int       m_nResult;
	protected AlertDialog m_cDlg;
	
	/**
	 * Returns the callback's answer, so a callback that returns false keeps the dialog open; with
	 * no callback every press closes it.
	 */
	private boolean setResult(int nResult) {
		m_nResult = nResult;
		return m_iCB != null ? m_iCB.onMsgBoxResult(m_nID, m_nResult) : true;
	}
	
	/**
	 * nBID is one of the DialogInterface button slots: -1 positive, -2 negative, -3 neutral.
	 */
	private void insertOK(int nBID) {
		m_cDlg.setButton(nBID, "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(setResult(1)) {
					dialog.dismiss();
				}
				
 			}});
	}
	
	private void insertCancel(int nBID) {
		m_cDlg.setButton(nBID, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(setResult(2)) {
					dialog.dismiss();
				}
				
 			}});
	}
	
	private void insertYes(int nBID) {
		m_cDlg.setButton(nBID, "是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(setResult(6)) {
					dialog.dismiss();
				}
				
 			}});
	}
	
	private void insertNo(int nBID) {
		m_cDlg.setButton(nBID, "否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(setResult(7)) {
					dialog.dismiss();
				}
				
 			}});
	}
	
	private void insertRetry(int nBID) {
		m_cDlg.setButton(nBID, "重试", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(setResult(4)) {
					dialog.dismiss();
				}
				
 			}});
	}
	
	private void insertAbort(int nBID) {
		m_cDlg.setButton(nBID, "中止", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(setResult(3)) {
					dialog.dismiss();
				}
				
 			}});
	}
	
	private void insertIgnore(int nBID) {
		m_cDlg.setButton(nBID, "忽略", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(setResult(5)) {
					dialog.dismiss();
				}
				
 			}});
	}
	
	private int                   m_nID;
	private BPowerMsgBoxResult    m_iCB;
	private String                m_sText;
	private Context               m_cCtx;
	
	public BPowerAndroidMsgBox(Context cCtx, String sText, String sCap, int nFlags, int nID, BPowerMsgBoxResult iCallBack) {
		// Starts at 2, the cancel value, so closing the dialog without pressing a button reports
		// cancel.
		m_nResult = 2;
		m_nID = nID;
		m_iCB = iCallBack;
		m_cDlg = new AlertDialog.Builder(cCtx).create();
		m_cDlg.setTitle(sCap);
		m_cCtx = cCtx;
		m_sText = sText;
		m_cDlg.setMessage(sText);
		m_cDlg.setInverseBackgroundForced(true);
		// 低4位为按钮组合
		switch(nFlags & 0xf) {
		default:
			insertOK(-1);
			break;
		case 1:
			insertOK(-1); insertCancel(-2);
			break;
		case 2:
			insertAbort(-1); insertRetry(-3); insertIgnore(-2);
			break;
		case 3:
			insertYes(-1); insertNo(-3); insertCancel(-2);
			break;
		case 4:
			insertYes(-1); insertNo(-2);
			break;
		case 5:
			insertRetry(-1); insertCancel(-2);
			break;
		}
		// 第二个4位为图标
		int nIcon = 0;
		// Any value other than the four listed leaves the dialog without an icon.
		switch(nFlags & 0xf0) {
		case 16:
			nIcon = android.R.drawable.star_big_on;
			break;
		case 32:
			nIcon = android.R.drawable.ic_menu_help;
			break;
		case 48:
			nIcon = android.R.drawable.ic_dialog_alert;
			break;
		case 64:
			nIcon = android.R.drawable.ic_dialog_info;
			break;
		}
		if(nIcon != 0) {
			m_cDlg.setIcon(nIcon);
		}
	}
	
	public void execute() {
		m_cDlg.show();
		// Passing TTS_MODE_ENABLED means the text is spoken only when the default TTS mode is
		// above 1.
		BPowerAndroidTTS.speakText(m_cCtx, m_sText, BPowerAndroidTTS.TTS_MODE_ENABLED);
	}
	
	public void show() {
		execute();
	}

	public int getResult() {
		return m_nResult;
	}
}
