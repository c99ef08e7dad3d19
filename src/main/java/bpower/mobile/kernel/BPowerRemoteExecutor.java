/*
 * Holds shared state for a remote job: the kernel, a callback, an id, title, message, progress
 * flag, wait limit, cancel flag and error result. The onRE* methods and sendUserMessage pass
 * events to the callback when one is set, with this executor as the source. onREBegin and onREWait
 * then report whether the job may go on, which is false once doCancel has run.
 */
package bpower.mobile.kernel;

import bpower.mobile.common.BPowerObject;
import bpower.mobile.packet.BPowerPacket;

abstract public class BPowerRemoteExecutor extends BPowerObject {
	
	/**
	 * Read only in the constructor, so a change affects only executors built afterwards.
	 */
	public static boolean DefaultShowProgress = false;
	
	protected BPowerKernel m_cKernel;
	protected BPowerKernelWaitCallback m_iProc;
	protected int m_nID;
	protected String m_sTitle;
	protected String m_sMessage;
	protected boolean m_bShowProgress;
	protected int m_nMaxWaitSec;
	protected boolean m_bCancel;
	protected int m_nErrorCode;
	protected String m_sError;
	protected Object m_cObj;
	
	/**
	 * After this, the onRE* methods send nothing and sendUserMessage returns false.
	 */
	public void clear() {
		this.m_cKernel = null;
		this.m_iProc = null;
	}
	
	public BPowerKernelWaitCallback getOnCallback() {
		return this.m_iProc;
	}
	
	public void setOnCallback(BPowerKernelWaitCallback iProc) {
		this.m_iProc = iProc;
	}
	
	public int getID() {
		return this.m_nID;
	}

	public void setID(int nID) {
		this.m_nID = nID;
	}

	public void setIDTitle(int nID, String sTitle, String sMsg) {
		this.setID(nID);
		this.setTitle(sTitle);
		this.setMessage(sMsg);
	}
	
	public String getTitle() {
		return this.m_sTitle;
	}
	
	public boolean getShowProgress() {
		return this.m_bShowProgress;
	}
	
	public String getMessage() {
		return this.m_sMessage;
	}
	
	private void setMessage(String sMsg) {
		this.m_sMessage = sMsg;
	}
	
	public void setTitle(String sTitle) {
		this.m_sTitle = sTitle;
	}
	
	public void setShowProgress(boolean bValue) {
		this.m_bShowProgress = bValue;
	}
	
	public int getMaxWaitSecond() {
		return this.m_nMaxWaitSec;
	}
	
	public void setMaxWaitSecond(int nMaxWaitSec) {
		this.m_nMaxWaitSec = nMaxWaitSec;
	}

	public boolean isCanceled() {
		return this.m_bCancel;
	}
	
	public void clearCancel() {
		this.m_bCancel = false;
	}
	
	public int getErrorCode() {
		return this.m_nErrorCode;
	}

	public String getErrorMessage() {
		return this.m_sError;
	}
	
	public void setErrorCode(int nCode) {
		this.m_nErrorCode = nCode;
	}

	public Object getCustomObject() {
		return this.m_cObj;
	}
	
	public void setCustomObject(Object cObj) {
		this.m_cObj = cObj;
	}
	
	public BPowerRemoteExecutor(BPowerKernel cKernel, BPowerKernelWaitCallback iProc) {
		this.m_cKernel = cKernel;
		this.m_iProc = iProc;
		this.m_bShowProgress = DefaultShowProgress;
	}

	public void doCancel() {
		this.m_bCancel = true;
	}
	
	/**
	 * Resets the cancel flag so that an executor can be reused after an earlier cancel.
	 */
	public void beforeExecute() {
		this.m_bCancel = false;
	}
	
	/**
	 * Returns false after a cancel, including one the callback itself makes during this call.
	 */
	public boolean onREBegin(int nID) {
		if (this.m_iProc != null)
			this.m_iProc.onREBegin(this, nID);
		return !this.m_bCancel;
	}
	
	public boolean onREWait(int nID, int nFlags) {
		if (this.m_iProc != null)
			this.m_iProc.onREWait(this, nID, nFlags);
		return !this.m_bCancel;
	}
	
	public void onREDone(int nID, BPowerPacket cResult) {
		if (this.m_iProc != null)
			this.m_iProc.onREDone(this, nID, cResult);
	}
	
	public void onREError(int nID, int nCode, String sError) {
		if (this.m_iProc != null)
			this.m_iProc.onREError(this, nID, nCode, sError);
	}
	
	public void onREProg(int nID, int nAction, int nProgress) {
		if (this.m_iProc != null)
			this.m_iProc.onREProgress(this, nID, nAction, nProgress);
	}

	/**
	 * Returns whether a callback was there to receive the message.
	 */
	public boolean sendUserMessage(int nWhat, Object cObj, int nArg1, int nArg2) {
		boolean Result;
		if (this.m_iProc != null) {
			this.m_iProc.onREUser(this, nWhat, cObj, nArg1, nArg2);
			Result = true;
		} else
			Result = false;
		return Result;
	}
}
