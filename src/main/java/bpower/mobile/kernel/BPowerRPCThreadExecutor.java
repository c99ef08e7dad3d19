/*
 * Runs a background job on its own thread and lets that job make blocking remote calls over the
 * kernel's shared RPC channel. start() creates a thread whose run() calls the internalRun hook and
 * then onDone or onError. allDone then records the error code, releases the done semaphore that
 * isDone polls, and marks the quit state as stopped. Inside the job, remoteCall and the query
 * helpers go through rpcWait. rpcWait queues an asynchronous request and waits on a return
 * semaphore, which onResultArrival releases when the reply with the awaited id arrives. stop and
 * doCancel release the same semaphore, so a waiting call wakes at once.
 */
package bpower.mobile.kernel;

import bpower.common.delphi.Delphi;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.rpc.BPowerAsyncRPCRequest;
import bpower.mobile.rpc.BPowerRPC;
import bpower.mobile.rpc.BPowerRPCProgress;
import bpower.mobile.rpc.BPowerRPCRequest;
import bpower.mobile.rpc.BPowerRPCResultNotify;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class BPowerRPCThreadExecutor extends BPowerRemoteExecutor implements Runnable, BPowerRPCResultNotify, BPowerRPCProgress {
	private boolean m_bRunning;
	private final ReentrantLock m_cLock;
	/**
	 * Quit state: 0 while running, 1 once asked to stop, 2 once allDone has finished the run;
	 * isStopped and start's poll test for 2.
	 */
	private int m_nQuit;
	private BPowerRPC m_cRPC;
	/**
	 * Id of the request rpcWait is waiting on, or -1 when there is none; onResultArrival and
	 * onRPCProgress only act on this id.
	 */
	private int m_nWaitRID;
	private Thread m_cThrd;
	/**
	 * Gets one permit per finished run; start drains old permits so they are not counted twice.
	 */
	private Semaphore m_cDoneSema;
	protected BPowerPacket m_cRetPkt;
	/**
	 * Wakes rpcWait and makeSureConnected early; it is released by a matching reply, by stop and
	 * by doCancel.
	 */
	private Semaphore m_cRetSema;
	/**
	 * Read here only through the getTotalResult getters; nothing in this class assigns these
	 * three.
	 */
	protected BPowerPacket m_cTotalResult;
	protected int m_nTotalResult;
	protected String m_sTotalResult;
	
	public BPowerRPCThreadExecutor(BPowerKernel cKernel, BPowerKernelWaitCallback iProc) {
		super(cKernel, iProc);
		this.m_cLock = new ReentrantLock();
		this.m_cRPC = this.m_cKernel.m_cRPC;
		this.m_cDoneSema = new Semaphore(0);
		this.m_cRetSema = new Semaphore(0);
	}
	
	/**
	 * Waits up to nMS ms for the done permit: 1 if taken, 0 on timeout, -1 if the wait throws.
	 * Taking the permit uses it up, so a second call after a 1 returns 0 until another run ends.
	 */
	public final int isDone(long nMS) {
		int Result;
		try {
			Result = this.m_cDoneSema.tryAcquire(nMS, TimeUnit.MILLISECONDS) ? 1 : 0;
		} catch (Exception e) {
			super.logError(e.getMessage());
			Result = -1;
		}
		return Result;
	}
	
	public final BPowerPacket getTotalResultPacket() {
		return this.m_cTotalResult;
	}
	
	public final String getTotalResultString() {
		return this.m_sTotalResult;
	}
	
	public final int getTotalResultInt() {
		return this.m_nTotalResult;
	}
	
	public boolean isRunning() {
		return this.m_bRunning;
	}
	
	public void start() {
		// A thread is still set, so it is asked to stop; start then polls isStopped every 50 ms,
		// at most 100 times (about 5 s), before creating a new thread.
		if (this.m_cThrd != null) {
			this.stop();
			int i;
			try {
				i = 0;
				while (i < 100) {
					if (this.isStopped())
						break;
					TimeUnit.MILLISECONDS.sleep(50);
					++i;
				}
			} catch (Exception e) {
				;
			}
		}
		Thread cThrd;
		synchronized (this) {
			// Drains leftover done permits so that isDone reports only the new run.
			while (this.m_cDoneSema.tryAcquire())
				;
			this.m_nQuit = 0;
			this.m_bCancel = false;
			cThrd = new Thread(this);
			this.m_cThrd = cThrd;
		}
		cThrd.start();
		this.m_bRunning = true;
	}
	
	public void stop() {
		if (this.m_cThrd != null) {
			this.m_bRunning = false;
			this.m_nQuit = 1;
			// With the reference cleared, the old thread's allDone still runs and sets the state
			// to 2, which start waits for. Once start has set a newer thread, the old thread's
			// allDone is ignored.
			this.m_cThrd = null;
			this.m_cRetSema.release();
		}
	}
	
	/**
	 * onWait now returns false, and the release wakes rpcWait within one loop pass, so the call
	 * ends with code 3.
	 */
	public void doCancel() {
		this.m_bCancel = true;
		this.m_cRetSema.release();
	}
	
	public boolean isStopped() {
		return 2 == this.m_nQuit;
	}
	
	public int getQuitFlag() {
		return this.m_nQuit;
	}
	
	/**
	 * Unlike stop, this leaves the thread reference and semaphores alone and never changes a state
	 * that is already 1 or 2.
	 */
	public void terminate() {
		if (this.m_nQuit == 0)
			this.m_nQuit = 1;
	}
	
	/**
	 * Only the reply to the request now being awaited is kept; others return 49163 and are left to
	 * other handlers. A reply that comes before addRequest has returned waits for its id.
	 */
	public final synchronized int onResultArrival(int nRpcID, BPowerPacket cPkt, int nFlags) {
		int Result;
		if (nRpcID == this.m_nWaitRID) {
			this.m_cRetPkt = cPkt;
			this.m_cRetSema.release();
			Result = 2;
		} else
			Result = 49163;
		return Result;
	}
	
	/**
	 * Forwards progress for the awaited request only. A negative nCurrent passes nTotal through
	 * unchanged. Otherwise the value is a percentage: 30 of 120 gives 25. When nTotal is 0 nothing
	 * is sent. The long cast keeps nCurrent*100 from overflowing int.
	 */
	public final int onRPCProgress(int nRpcID, int nAction, int nTotal, int nCurrent) {
		if (nRpcID == this.m_nWaitRID) {
			if (nCurrent < 0)
				this.onREProg(this.m_nID, nAction, nTotal);
			else if (nTotal > 0)
				this.onREProg(this.m_nID, nAction, (int) ((long) nCurrent * 100 / nTotal));
		}
		return 0;
	}
	
	/**
	 * Returns true at once if connected. Otherwise it asks the RPC to connect and polls about
	 * every 100 ms until connected, the RPC quits, onWait fails, this executor is told to quit, a
	 * connect error appears, or nMaxWaitSec passes. The result is the final connection state.
	 */
	protected final boolean makeSureConnected(int nMaxWaitSec) {
		boolean Result;
		if (this.m_cRPC.isConnected() > 0)
			Result = true;
		else {
			this.m_cRPC.notifyConnect();
			long nTimeout = System.currentTimeMillis() + nMaxWaitSec * 1000;
			try {
				while (this.m_cRPC.isConnected() <= 0) {
					if (this.m_cRPC.getQuitFlag() > 0)
						break;
					if (!this.onWait(this.m_nID))
						break;
					if (this.m_nQuit != 0)
						break;
					// Sleeps on the return semaphore so stop or doCancel can cut the wait short; a
					// permit taken here is simply dropped.
					m_cRetSema.tryAcquire(100, TimeUnit.MILLISECONDS);
					if (this.m_cRPC.isConnectError())
						break;
					if (System.currentTimeMillis() > nTimeout)
						break;
				}
			} catch (Exception e) {
				;
			}
			Result = this.m_cRPC.isConnected() > 0;
		}
		return Result;
	}
	
	/**
	 * Sends cReq.Packet and blocks for its reply, returning the code also stored in
	 * cReq.ErrorCode. It returns 0 with cReq.Result set on success, 3 on quit or cancel, 49161 on
	 * timeout and 59450 on a connect error. It returns 57345 if addRequest gave no positive id,
	 * 57613 if not connected and 57346 on an exception. A limit of 0 or less means 300 s. m_cLock
	 * lets only one call wait at a time.
	 */
	public final int rpcWait(BPowerRPCRequest cReq, boolean bHead, int nMaxWaitSec) {
		int Result;
		if (nMaxWaitSec <= 0)
			nMaxWaitSec = 300;
		cReq.ErrorCode = 49153;
		while (this.m_cRetSema.tryAcquire());
		this.m_cLock.lock();
		try {
			if (this.makeSureConnected(nMaxWaitSec) && this.m_cRPC.getQuitFlag() <= 0) {
				while (this.m_cRetSema.tryAcquire());
				BPowerAsyncRPCRequest cAReq = new BPowerAsyncRPCRequest();
				cAReq.Packet = cReq.Packet;
				cAReq.NotifyWhat = this;
				cAReq.OnProgress = this;
				// Cleared before queuing so that no reply from an earlier request can match.
				this.m_nWaitRID = -1;
				this.m_cRetPkt = null;
				long nFromTick = System.currentTimeMillis();
				long nTimeout = nFromTick + nMaxWaitSec * 1000;
				synchronized (this) {
					this.m_nWaitRID = this.m_cRPC.addRequest(cAReq, bHead);
				}
				if (this.m_nWaitRID > 0) {
					int nRID = this.m_nWaitRID;
					while (this.m_cRetPkt == null) {
						if (this.m_nQuit != 0) {
							cReq.ErrorCode = 3;
							break;
						}
						long nCurrentTick = System.currentTimeMillis();
						if (nCurrentTick >= nTimeout) {
							cReq.ErrorCode = 49161;
							break;
						}
						// A permit with no packet, as from stop or doCancel, falls through to the
						// flag checks below.
						if (this.m_cRetSema.tryAcquire(50, TimeUnit.MILLISECONDS) && this.m_cRetPkt != null)
							break;
						if (!this.onWait(this.m_nID)) {
							cReq.ErrorCode = 3;
							break;
						}
						if (this.m_cRPC.getQuitFlag() > 0) {
							cReq.ErrorCode = 3;
							break;
						}
						if (this.m_cRPC.isConnectError()) {
							cReq.ErrorCode = 59450;
							break;
						}
					}
					// From here, late replies for nRID get 49163 from onResultArrival.
					this.m_nWaitRID = -1;
					// With no reply, the queued request is cancelled on the RPC.
					if (this.m_cRetPkt != null) {
						cReq.Result = this.m_cRetPkt;
						this.m_cRetPkt = null;
						cReq.ErrorCode = 0;
					} else
						this.m_cRPC.cancelRequest(nRID);
				} else
					cReq.ErrorCode = 57345;
			} else
				cReq.ErrorCode = 57613;
		} catch (Exception e) {
			cReq.ErrorCode = 57346;
		}
		this.m_cLock.unlock();
		Result = cReq.ErrorCode;
		return Result;
	}
	
	protected boolean onBegin(int nID) {
		return true;
	}
	
	protected boolean onWait(int nID) {
		return !this.m_bCancel;
	}
	
	protected void onDone(int nID) {
		;
	}
	
	protected void onError(int nID) {
		;
	}
	
	protected void allDone(int nErrorCode) {
		synchronized (this) {
			// A thread from an earlier run must not touch the state of a newer one.
			if (this.m_cThrd != null && this.m_cThrd != Thread.currentThread())
				return;
			this.m_nErrorCode = nErrorCode;
			this.m_cDoneSema.release();
			this.m_cThrd = null;
			// This is the stopped state that isStopped and start's poll look for.
			this.m_nQuit = 2;
		}
	}
	
	/**
	 * Builds the parameter request in the kernel and sends it; returns null if the request cannot
	 * be built or the call does not succeed.
	 */
	public final BPowerPacket getRemoteParam(String sType, String sName, int nMaxWaitSec) {
		BPowerPacket Result;
		BPowerPacket cReqPkt = this.m_cKernel.prepareGetRemoteParam(sType, sName);
		if (cReqPkt == null)
			Result = null;
		else {
			BPowerPacket cRetPkt = this.remoteCall(cReqPkt, false, nMaxWaitSec);
			Result = cRetPkt;
		}
		return Result;
	}
	
	public final String getRemoteParamStr(String sType, String sName, int nMaxWaitSec) {
		String Result;
		BPowerPacket cPkt = this.getRemoteParam(sType, sName, nMaxWaitSec);
		if (cPkt != null)
			Result = cPkt.getBPParamValue();
		else
			Result = null;
		return Result;
	}
	
	public final BPowerPacket getRemoteFile(String sDomain, String sVolume, String sOwner, String sFileName, boolean bCheckOnly, int nMaxWaitSec) {
		BPowerPacket Result;
		BPowerPacket cReqPkt = this.m_cKernel.prepareGetRemoteFile(sDomain, sVolume, sOwner, sFileName, bCheckOnly);
		if (cReqPkt == null)
			Result = null;
		else {
			BPowerPacket cRetPkt = this.remoteCall(cReqPkt, false, nMaxWaitSec);
			Result = cRetPkt;
		}
		return Result;
	}
	
	/**
	 * Writes the file data of the reply into cOut; it succeeds when getBPFileData returns a size
	 * of 0 or more.
	 */
	public final boolean getRemoteFile(String sDomain, String sVolume, String sOwner, String sFileName, OutputStream cOut, int nMaxWaitSec) throws IOException {
		boolean Result = false;
		BPowerPacket cPkt = this.getRemoteFile(sDomain, sVolume, sOwner, sFileName, false, nMaxWaitSec);
		if (cPkt != null) {
			int nPktFileSize = cPkt.getBPFileData(cOut);
			Result = nPktFileSize >= 0;
		}
		return Result;
	}
	
	/**
	 * A MaxRows of 0 becomes the system default. Returns -1 with ErrMsg set if the request cannot
	 * be prepared, -2 with ErrMsg set if no reply comes, and otherwise the kernel's parse result.
	 */
	public final int remoteQuery(BPowerQueryParam cQryParam, int nMaxWaitSec) {
		int Result;
		if (cQryParam.MaxRows == 0)
			cQryParam.MaxRows = BPowerSystemParameters.MaxQueryRows;
		BPowerPacket cReqPkt = this.m_cKernel.prepareRemoteQuery(cQryParam);
		if (cReqPkt == null) {
			cQryParam.ErrMsg = "准备查询请求错误";
			Result = -1;
		} else {
			BPowerPacket cRetPkt = this.remoteCall(cReqPkt, false, nMaxWaitSec);
			if (cRetPkt != null)
				Result = this.m_cKernel.getRemoteQueryResult(cQryParam, cRetPkt);
			else {
				cQryParam.ErrMsg = "无查询结果返回, 可能为网络问题";
				Result = -2;
			}
		}
		return Result;
	}
	
	/**
	 * Uses the same -1 and -2 codes as remoteQuery but leaves no error message.
	 */
	public final int mobileQuery(BPowerMobileQueryParam cQryParam, int nMaxWaitSec) {
		int Result;
		BPowerPacket cReqPkt = this.m_cKernel.prepareMobileQuery(cQryParam);
		if (cReqPkt == null)
			Result = -1;
		else {
			BPowerPacket cRetPkt = this.remoteCall(cReqPkt, false, nMaxWaitSec);
			if (cRetPkt != null)
				Result = this.m_cKernel.getMobileQueryResult(cQryParam, cRetPkt);
			else
				Result = -2;
		}
		return Result;
	}
	
	/**
	 * Wraps the packet in a new request and returns the reply only when rpcWait returns 0;
	 * otherwise it returns null and the error code is lost.
	 */
	public final BPowerPacket remoteCall(BPowerPacket cReqPkt, boolean bAddHead, int nMaxWaitSec) {
		BPowerPacket Result = null;
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cReqPkt;
		int nCode = this.rpcWait(cReq, bAddHead, nMaxWaitSec);
		if (nCode == 0 && cReq.Result != null)
			Result = cReq.Result;
		cReq.Result = null;
		return Result;
	}
	
	/**
	 * The caller keeps cReq and can read ErrorCode after a null result.
	 */
	public final BPowerPacket remoteCall(BPowerRPCRequest cReq, boolean bAddHead, int nMaxWaitSec) {
		BPowerPacket Result = null;
		int nCode = this.rpcWait(cReq, bAddHead, nMaxWaitSec);
		if (nCode == 0 && cReq.Result != null)
			Result = cReq.Result;
		return Result;
	}
	
	/**
	 * Hook for subclasses; its return value becomes the run's error code, where 0 routes to
	 * onDone.
	 */
	protected int internalRun() {
		return 0;
	}
	
	public void run() {
		this.m_nErrorCode = 0;
		this.onBegin(this.m_nID);
		try {
			this.m_nErrorCode = this.internalRun();
		} catch (Exception e) {
			// Uses the localized message, or toString when that is empty, and stores code 57346
			// for the exception.
			this.m_sError = e.getLocalizedMessage();
			if (Delphi.Length(this.m_sError) <= 0)
				this.m_sError = e.toString();
			this.m_nErrorCode = 57346;
		}
		if (this.m_nErrorCode == 0)
			this.onDone(this.m_nID);
		else
			this.onError(this.m_nID);
		this.allDone(this.m_nErrorCode);
		this.m_bRunning = false;
	}
}
