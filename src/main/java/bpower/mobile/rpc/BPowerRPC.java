/*
 * Runs the client side of an RPC link over a pluggable transfer. A communication thread (run)
 * connects to one of the configured hosts and performs a header handshake that may redirect. It
 * then loops, sending queued request packets and reading result packets. Each packet has a header
 * (28 bytes on receive) and is deflate-compressed when that saves enough, and results are matched
 * to waiting requests through the pipeline, while results and connection-state changes go as
 * events to a separate notifier thread. Callers on other threads mostly set flags and release
 * semaphores that the comm thread acts on: m_cLock serialises socket I/O and the shared header and
 * stream buffers, and m_cFastLock guards short flag and counter updates.
 */
package bpower.mobile.rpc;

import bpower.common.InputOutputMemoryStream;
import bpower.common.delphi.Delphi;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.common.BPowerWatchDog;
import bpower.mobile.common.BPowerWatchable;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerBGTaskOp;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBase;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Runnable is the communication thread body; the result callback lets background-task results come
 * back through onResultArrival, and the dialer callback lets a deferred reconnect start as soon as
 * the dialer changes state.
 */
public final class BPowerRPC
	extends BPowerObject
	implements Runnable
	,BPowerWatchable
	,BPowerRPCResultNotify
	,BPowerOnDialerStateChanged
{
	static final boolean _LOGSEND = false;
	static final boolean _LOGRECV = false;
	
	// Communication command codes in header
	static final int CMD_ERROR = -1;
	/**
	 * Header command codes; CMD_ACK, CMD_REDIRECT and CMD_SYSMSG are the replies recvRedirect
	 * accepts after the handshake header, and anything else fails the connect.
	 */
	static final int CMD_NOP = 0;
	static final int CMD_ACK = 1;
	static final int CMD_NAK = 2;
	static final int CMD_QUIT = 3;
	static final int CMD_SET_COMPRESS = 4;
	static final int CMD_SET_ENCRYPT = 5;
	static final int CMD_COMM_FLAGS = 6;
	static final int CMD_SET_BLK_SIZE = 7;
	/**
	 * Sent by sendHeartBeat, which requires a CMD_ACK reply within the default read timeout.
	 */
	static final int CMD_TEST = 8;
	static final int CMD_REDIRECT = 9;
	static final int CMD_GET_SYSTIME = 10;
	/**
	 * Every connection starts with this command, with COMM_FLAGS as its param and the ident bytes
	 * from setIdent as its body.
	 */
	static final int CMD_COMM_FLAGS2 = 12;
	static final int CMD_GET_STATUS = 13;
	
	// CommFlags of CMD_COMM_FLAGS
	static final int COMM_FLAGS = 1;
	
	/*
	 * Command codes in packet
	 */
	static final int CMD_CALL_FUNC = 0x00010000; // Call remote function
	/**
	 * CMD_CALL_FUNC is the only packet command sent here; received command codes are copied into
	 * the packet as they arrive, with CMD_ERROR marking a remote error.
	 */
	static final int CMD_CALL_ERR = 0x00040000; // Call remote function error
	static final int CMD_CALL_RESULT = 0x00020000; // Call remote function result
	static final int CMD_PUSH = 0x00080000; // Push packet to client
	/**
	 * Also accepted as a handshake reply in recvRedirect, where its text body becomes a server
	 * message instead of a redirect host.
	 */
	static final int CMD_SYSMSG = 0x54; // Server message

	/**
	 * Chunk size for streaming bodies out, for draining the bodies of canceled results, and the
	 * initial and reset capacity of the memory streams.
	 */
	private final static int BUF_SIZE = 4 * 1024;
	
	// Consecutive connect errors are counted within this time.
	private final static int CONT_CONN_ERROR_GAP = 30000;
	/**
	 * Counted in 100 ms sleeps, so run pauses 30 × 100 ms = 3 s after a failed connect, checking
	 * the quit flag between sleeps.
	 */
	private final static int CONN_RETRY_SLEEP_100 = 30;
	/**
	 * The count starts at the first error and rises only for errors within CONT_CONN_ERROR_GAP of
	 * it; once it exceeds 4 (the fifth error), the next try is pushed out and the dialer is fully
	 * reset.
	 */
	private final static int MAX_CONT_CONN_ERROR = 4;
	// Wait before the next try after too many consecutive connect errors.
	private final static int CONT_CONN_ERROR_RETRY_WAIT = 60000;
	
	/**
	 * Counted in run-loop iterations while connected with no awaited results, not in time; each
	 * foreground request or failed queue add resets it.
	 */
	static final int BG_TASK_WAIT_CNT = 150;
	
	/**
	 * Two-phase connect watchdog thread: phase 1 covers the transport connect, and phase2 switches
	 * to a second wait covering the handshake. If neither stop nor a newer start intervenes before
	 * the waits end, it runs connectTimeOut on its own thread.
	 */
	private class ConnectTimeoutCheck implements Runnable
	{
		private int m_nWaitMSec1;
		private int m_nWaitMSec2;
		/**
		 * 0 while a check runs, 1 after stop was requested, 2 when idle; the constructor and the
		 * end of run set 2, so stop does nothing when no check is running.
		 */
		private int m_nStop;
		private Semaphore m_cWaitEvent1;
		private Semaphore m_cWaitEvent2;
		private Thread m_cThread;
		
		public ConnectTimeoutCheck()
		{
			m_nStop = 2;
			m_cWaitEvent1 = new Semaphore(0);
			m_cWaitEvent2 = new Semaphore(0);
		}
		
		/**
		 * Sets the flag before releasing both waits, so the woken thread sees m_nStop > 0 and
		 * skips connectTimeOut.
		 */
		public void stop()
		{
			if (m_nStop != 2)
			{
				m_nStop = 1;
				m_nWaitMSec1 = 0;
				m_nWaitMSec2 = 0;
				m_cWaitEvent1.release();
				m_cWaitEvent2.release();
			}
		}

		/**
		 * Unlike stop it leaves m_nStop as it is, so a running check wakes with a zero second wait
		 * and goes straight to connectTimeOut; notifyQuit uses this to break off a connect in
		 * progress.
		 */
		public void abort()
		{
			m_nWaitMSec1 = 0;
			m_nWaitMSec2 = 0;
			m_cWaitEvent1.release();
			m_cWaitEvent2.release();
		}
		
		/**
		 * Gives the new thread fresh wait events, so a stale release from an earlier stop or abort
		 * cannot end its first wait early and report a timeout that never happened. An older
		 * thread that is still waking up sees it is no longer current and neither fires nor
		 * changes the state.
		 */
		public void start(int nWaitMSec)
		{
			stop();
			m_cThread = new Thread(this);
			m_nStop = 0;
			m_nWaitMSec1 = nWaitMSec;
			m_nWaitMSec2 = 0;
			m_cWaitEvent1 = new Semaphore(0);
			m_cWaitEvent2 = new Semaphore(0);
			m_cThread.start();
		}
		
		/**
		 * Releasing the first wait ends phase 1 early; run then sees a non-zero m_nWaitMSec2 and
		 * starts the second wait, so the field must be set before the release.
		 */
		public void phase2(int nWaitMSec)
		{
			m_nWaitMSec2 = nWaitMSec;
			m_cWaitEvent1.release();
		}
		
		@Override
		public void run()
		{
			try
			{
				// Returns on timeout or release alike; if phase2 was never called, m_nWaitMSec2 is
				// still 0 and a phase-1 timeout goes straight to the timeout action.
				m_cWaitEvent1.tryAcquire(m_nWaitMSec1, TimeUnit.MILLISECONDS);
				// The thread check keeps a thread replaced by a newer start from waiting again or
				// firing on behalf of the new attempt.
				if (m_nStop <= 0 && m_nWaitMSec2 > 0 && Thread.currentThread() == m_cThread)
					m_cWaitEvent2.tryAcquire(m_nWaitMSec2, TimeUnit.MILLISECONDS);
				if (m_nStop <= 0 && Thread.currentThread() == m_cThread)
				{
					log("Connect timeout");
					connectTimeOut();
				}
			}
			catch (Exception e) {}
			// Only the current thread marks the check idle, so a stale thread finishing late
			// cannot hide a check that is still running.
			if (Thread.currentThread() == m_cThread)
				m_nStop = 2;
		}
	}
	
	/**
	 * Reused across connect attempts; each internalConnect restarts it, and the comm thread and
	 * connectTimeOut share the connection state it touches.
	 */
	private ConnectTimeoutCheck m_cConnectTimeOutCheck;
	
	private BPowerKernel m_cKernel;
	private BPowerSystemParameters m_cParams;
	private BPowerRPCPipeline m_cPipeLine;
	private BPowerDialer m_cDialer;
	private BPowerTransfer m_cTransfer;
	/**
	 * Set by startCommThread and cleared by notifyQuit before joining, so start after stop creates
	 * a new thread.
	 */
	private Thread m_cCommThrd;
	/**
	 * Last request id handed out; getNextRID increments before use, so the first id is 2573.
	 */
	private int m_nRID;
	private int m_nDefTimeOut;
	private int m_nDefConnTimeout;
	/**
	 * Reset by every send, receive and run-loop iteration, and raised once per watchdog minute
	 * check; reaching the maximum forces a reconnect.
	 */
	private int m_nIdle;
	private int m_nMaxIdle;
	private long m_nLastActTick;
	private long m_nLastReceiveTick;
	private long m_nSent;
	private long m_nReceived;
	private int m_nMinCompressSize;
	private int m_nMinCompressProfit;
	private int m_nMinCompressPercent;
	/**
	 * 1 after notifyDisconnect: it makes internalConnect return the cancel code 3 and stops run
	 * from scheduling reconnects; notifyConnect and beforeRun clear it.
	 */
	private int m_nForceDisconnect;
	/**
	 * 0 while running, 1 once notifyQuit asks the comm thread to stop, 2 after run has finished;
	 * isAlive relies on the 2.
	 */
	private int m_nQuit;
	/**
	 * Shared header buffers, used only with m_cLock held or by the comm thread.
	 */
	private BPCommHeader m_cSendHead;
	private BPCommHeader m_cRecvHead;
	private byte[] m_ySendBuf;
	private byte[] m_yRecvBuf;
	private InputOutputMemoryStream m_cSendStream;
	private InputOutputMemoryStream m_cRecvStream;
	private InputOutputMemoryStream m_cZipStream;
	private String m_sReloginUser;
	/**
	 * m_cLock is held across socket I/O and the shared buffers and may be held for a whole
	 * connect; m_cFastLock only guards short updates so status calls do not wait behind network
	 * I/O.
	 */
	private ReentrantLock m_cLock;
	private ReentrantLock m_cFastLock;
	/**
	 * m_cConnectSema wakes the idle comm thread to connect; m_cConnectDoneSema is released once
	 * per finished connect() for isConnectDone.
	 */
	private Semaphore m_cConnectSema;
	private Semaphore m_cConnectDoneSema;
	private BPowerCommNotifier m_cNotifier;
	private Thread m_cNotifyThrd;
	private String m_sRealHost;
	private int m_nRealPort;
	private String m_sHost;
	private int m_nPort;
	/**
	 * 0 disconnected, 1 transport up with the handshake pending, 2 handshake acknowledged; only
	 * connectStatusChanged raises notifications for changes.
	 */
	private int m_nConnected;
	private String m_sConnectError;
	private boolean m_bConnectError;
	/**
	 * Re-entry guards: connect refuses while one runs, and disconnect does nothing while one is
	 * already running.
	 */
	private int m_nConnecting;
	private int m_nDisconnecting;
	private String m_sIdent;
	/**
	 * Pre-encoded ident bytes sent as the body of the handshake header; null sends an empty body.
	 */
	private InputOutputMemoryStream m_cIdentStream;
	/**
	 * Milliseconds of inactivity before run sends CMD_TEST; 0 disables it and connect holds it at
	 * 0 while connecting.
	 */
	private long m_nHeartBeatTick;
	private int m_nMaxSendRecvSize;
	private String m_sSendRecvError;
	/**
	 * Consecutive connect error count, tick of the first error in the run, and earliest tick for
	 * the next deferred attempt.
	 */
	private int m_nContConnError;
	private long m_nFirstConnError;
	private long m_nNextConnectTry;
	private long m_nMaxCancelWait;
	/**
	 * One-shot cancel hint: run drops the next dequeued request only if its id matches, then
	 * clears it either way.
	 */
	private int m_nCancelRID;
	/**
	 * Minute checks left until temp state cleanup; setLoginUser sets -1 so the next check cleans
	 * up at once.
	 */
	private int m_nClearTempCount;
	/**
	 * Tick of the last sleepTooLong call, shared by the watchdog check and the run loop.
	 */
	private long m_nLastSleepCheck;
	
	// Begin Background Task properties
	private int m_nBGTaskCntDown;
	/**
	 * While true, processBackgroundTask neither counts down nor sends.
	 */
	private boolean m_bBGTaskPaused;
	private BPowerBGTaskOp m_cTaskOp;
	private BPowerBGTaskCtrl m_cTaskCtrl;
	// End Background Task properties
	
	private FileOutputStream m_cSendLog;
	private FileOutputStream m_cRecvLog;
	
	/**
	 * Either collaborator may be null, in which case a default dialer or socket transfer is built
	 * from the kernel's system parameters; the comm thread starts now only when bAutoStart is set,
	 * otherwise start() must be called.
	 */
	public BPowerRPC(BPowerKernel cKernel, BPowerDialer cDialer, BPowerTransfer cTrans, boolean bAutoStart)
	{
		super();
		
		m_cLock = new ReentrantLock();
		m_cFastLock = new ReentrantLock();
		m_nIdle = 0;
		m_nMaxIdle = 0;
		m_nLastActTick = 0;
		m_nLastReceiveTick = 0;
		m_cConnectTimeOutCheck = new ConnectTimeoutCheck();
		m_nLastSleepCheck = System.currentTimeMillis();
		
		m_cKernel = cKernel;
		m_cParams = m_cKernel.getSysParams();
		
		m_cPipeLine = new BPowerRPCPipeline();
		m_cDialer = cDialer;
		if (null == m_cDialer)
			m_cDialer = new BPowerDialer(m_cParams);
		
		m_cTransfer = cTrans;
		if (null == m_cTransfer)
			m_cTransfer = new BPowerSocketTransfer(m_cParams);
		
		m_nRID = 2572;
		m_cSendHead = new BPCommHeader();
		m_cRecvHead = new BPCommHeader();
		m_ySendBuf = new byte[BUF_SIZE];
		m_yRecvBuf = new byte[BUF_SIZE];
		m_cSendStream = new InputOutputMemoryStream(BUF_SIZE);
		m_cRecvStream = new InputOutputMemoryStream(BUF_SIZE);
		m_cZipStream = new InputOutputMemoryStream(BUF_SIZE);
		m_cConnectSema = new Semaphore(0);
		m_cConnectDoneSema = new Semaphore(0);
		
		m_cNotifier = new BPowerCommNotifier();
		// The notifier thread is started before anything can queue events, so status and message
		// events are delivered from the start.
		startNotifyThread();
		
		initializeTransfer();
		
		m_cParams.getProperty("sdpath");
		
		m_nBGTaskCntDown = BG_TASK_WAIT_CNT;
		m_cTaskOp = new BPowerBGTaskOp();
		m_cTaskCtrl = new BPowerBGTaskCtrl(m_cTaskOp, BUF_SIZE);
		
		m_cDialer.setOnDialerStateChanged(this);
		// Registers for dialer callbacks before starting the thread, so a state change cannot be
		// missed once run is looping.
		if (bAutoStart)
		{
			startCommThread();
		}
	}
	
	/**
	 * Clears the pipeline and streams and disconnects before stopping the threads; any failure is
	 * only printed.
	 */
	protected void finalize()
	{
		try
		{
			clear();
			notifyQuit();
			super.finalize();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reloads timeouts, compression thresholds, size and cancel limits from the system parameters
	 * and reinitialises the transfer. It is called again whenever the transfer reports closed, so
	 * parameter changes take effect on the next reconnect.
	 */
	private final void initializeTransfer()
	{
		connectStatusChanged(0);
		lock();
		try
		{
			// The params lock is released on both the normal and exception paths; an exception
			// from initTransfer leaves the values read before it in place.
			m_cParams.lock();
			m_nDefTimeOut = m_cParams.getSoTimeout();
			m_nDefConnTimeout = m_cParams.getConnectTimeout();
			m_nMinCompressSize = m_cParams.getMinCompressSize();
			m_nMinCompressProfit = m_cParams.getMinCompressProfit();
			m_nMinCompressPercent = m_cParams.getMinCompressPercent();
			m_nMaxSendRecvSize = m_cParams.getMaxSendRecvSize();
			m_nMaxCancelWait = m_cParams.getMaxCancelWaitTick();
			m_cTransfer.initTransfer();
			m_cParams.unlock();
		}
		catch (Exception e)
		{
			m_cParams.unlock();
			logException(e);
		}
		unlock();
	}
	
	/**
	 * Idempotent under fastLock: a second call while the thread reference is set does nothing;
	 * waitNotifyThread clears the reference so a later beforeRun can start a new one.
	 */
	private final void startNotifyThread()
	{
		fastLock();
		if (null == m_cNotifyThrd)
		{
			m_cNotifyThrd = new Thread(m_cNotifier);
			m_cNotifier.beforeRun();
			m_cNotifyThrd.start();
		}
		fastUnlock();
	}
	
	/**
	 * Polls every 10 ms for the notifier's quit flag to reach 2, giving up after nMaxTick ms, then
	 * interrupts and forgets the thread either way.
	 */
	private final void waitNotifyThread(int nMaxTick)
	{
		try
		{
			if (null != m_cNotifyThrd)
			{
				long nTimeout = System.currentTimeMillis() + nMaxTick;
				while (m_cNotifier.getQuitFlag() != 2)
				{
					Thread.sleep(10);
					if (System.currentTimeMillis() >= nTimeout)
						break;
				}
				m_cNotifyThrd.interrupt();
				m_cNotifyThrd = null;
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * Resets quit, idle and forced-disconnect state before the comm thread starts, so a restart
	 * after stop begins clean.
	 */
	private final void beforeRun()
	{
		fastLock();
		m_nQuit = 0;
		m_nIdle = 0;
		m_nForceDisconnect = 0;
		startNotifyThread();
		fastUnlock();
	}
	
	/**
	 * A false result from the dialer makes connect skip this host without trying it.
	 */
	private final boolean beforeConnect(String sHost, int nPort)
	{
		if (m_nMaxIdle > 2)
			m_nIdle = m_nMaxIdle - 2;
		return m_cDialer.beforeConnection(sHost, nPort);
	}
	
	private final void afterDisconnect(int nLevel)
	{
		m_cDialer.afterDisconnect(nLevel);
	}
	
	/**
	 * Events are queued only on a real change, so repeated calls with the same status, for example
	 * from every failed check in waitRead, notify nobody.
	 */
	private final void connectStatusChanged(int nStatus)
	{
		if (nStatus != m_nConnected)
		{
			m_nConnected = nStatus;
			if (g_nLogLevel <= 0)
				log(String.format("Connect state %d", m_nConnected));
			BPowerNotifyEvent cEvent = new BPowerNotifyEvent();
			cEvent.ConnectLevel = m_nConnected;
			m_cNotifier.addEvent(cEvent);
		}
	}
	
	/**
	 * Levels of 4 and above are logged as errors; every message is also queued to the notifier
	 * whatever its level.
	 */
	public void notifyMessage(int nCode, String sMsg, int nLevel)
	{
		BPowerNotifyEvent cEvent = new BPowerNotifyEvent();
		cEvent.MsgCode = nCode;
		cEvent.Msg = sMsg;
		cEvent.MsgLevel = nLevel;
		if (nLevel >= 4)
			logError(sMsg);
		else
			log(sMsg, nLevel);
		m_cNotifier.addEvent(cEvent);
	}
	
	/**
	 * PacketFlags stays 0 when the pipeline had no waiting request for the id, so listeners can
	 * tell push or orphan packets from answered requests.
	 */
	private final void notifyResult(BPowerPacket cPkt, boolean bProcessed)
	{
		BPowerNotifyEvent cEvent = new BPowerNotifyEvent();
		cEvent.Packet = cPkt;
		if (bProcessed)
			cEvent.PacketFlags = 1;
		else
			log("Orphan/push packet");
		m_cNotifier.addEvent(cEvent);
	}
	
	/**
	 * Any traffic resets the idle counter, keeping the watchdog check from treating a busy link as
	 * stuck.
	 */
	private final void setActTick()
	{
		m_nIdle = 0;
		m_nLastActTick = System.currentTimeMillis();
	}
	
	/**
	 * Splits "host,port" into sb and the returned port: "srv, 8080" gives "srv" and 8080, while
	 * "srv,abc" or plain "srv" gives the default port. sb is appended to, so callers reset it
	 * first.
	 */
	private final int getHostPort(String sHost, StringBuilder sb, int nDefPort)
	{
		int Result;
		int nComma = sHost.indexOf(',');
		if (nComma >= 0)
		{
			sb.append(sHost.substring(0, nComma).trim());
			int nStart = nComma + 1;
			try
			{
				Result = Integer.parseInt(sHost.substring(nStart).trim());
			}
			catch (Exception e)
			{
				Result = nDefPort;
			}
		}
		else
		{
			sb.append(sHost.trim());
			Result = nDefPort;
		}
		return Result;
	}
	
	/**
	 * Connects one host and runs the handshake, following server redirects by recursion. It
	 * returns 0 once the server acknowledges, 3 when canceled by the user or a server message, and
	 * another non-zero code on failure, in which case it disconnects.
	 */
	private final int internalConnect(String sHost, int nPort, int nRedir)
	{
		int Result;
		if (0 != m_nForceDisconnect)
		{
			Result = 3; // User cancel operation.
		}
		else
		{
			// Port 54007 is used whenever the host entry had no usable port.
			if (nPort <= 0)
				nPort = 54007;
			notifyMessage(273, String.format("Connecting %s,%d", sHost, nPort), 0);
			m_cParams.setConnectionName("正在连接");
			// Drops leftover done signals, so a waiter in isConnectDone wakes on the release at
			// the end of this connect rather than an older one.
			while (m_cConnectDoneSema.tryAcquire()) {}
			// Phase 1 allows the configured connect timeout plus 2000 ms for transport connect and
			// handshake send; phase2 below restarts the clock for the reply.
			m_cConnectTimeOutCheck.start(m_cParams.getConnectTimeout() + 2000);
			try
			{
				// A transfer left open by an earlier attempt is closed first, and rebuilt if
				// closing left it unusable.
				if (m_cTransfer.isConnected())
				{
					try
					{
						m_cTransfer.disconnect(0);
					}
					catch (IOException e) {}
					if (m_cTransfer.isClosed())
						initializeTransfer();
				}
				m_cTransfer.connect(sHost, nPort, m_nDefConnTimeout);
			}
			catch (Exception e)
			{
				m_cConnectTimeOutCheck.stop();
				m_cParams.setConnectionName("?");
				m_sConnectError = e.getMessage();
				m_bConnectError = true;
				// Reset dialer ONLY on connect error.
				long nNow = System.currentTimeMillis();
				// Example: errors at 0 s, 10 s, 20 s, 25 s and 28 s give counts 1 to 5; at the
				// fifth, count 5 > 4 delays the next try by 60 s and resets the dialer. An error
				// 40 s after the first leaves the count unchanged.
				if (m_nContConnError <= 0)
				{
					m_nFirstConnError = nNow;
					m_nContConnError = 1;
				}
				else
				{
					if (nNow - m_nFirstConnError <= CONT_CONN_ERROR_GAP)
						m_nContConnError++;
					if (m_nContConnError > MAX_CONT_CONN_ERROR)
					{
						m_nNextConnectTry = nNow + CONT_CONN_ERROR_RETRY_WAIT;
						m_cDialer.totalReset();
					}
				}
				notifyMessage(274, String.format("Connect %s,%d error: %s", sHost, nPort, m_sConnectError), 44);
				return 59450;
			}
			// notifyQuit may have aborted the timeout check during connect; the quit flag turns
			// that into the cancel result instead of an error.
			if (m_nQuit != 0)
			{
				Result = 3; // User cancel operation.
			}
			else
			{
				m_cConnectTimeOutCheck.phase2(m_cParams.getConnectTimeout());
				m_cDialer.getActiveConnection();
				notifyMessage(289, String.format("Authorizing %s", m_cDialer.getConnectionName()), 0);
				// Status 1 must be set before sendData, which refuses to send while m_nConnected
				// is 0.
				connectStatusChanged(1);
				setActTick();
				m_cSendHead.clear();
				m_cSendHead.setCmdCode(CMD_COMM_FLAGS2);
				m_cSendHead.setParam(COMM_FLAGS);
				InputStream cIdent = null;
				if (null != m_cIdentStream)
				{
					m_cIdentStream.setPosition(0);
					cIdent = m_cIdentStream.getInputStream();
					m_cSendHead.setSize(m_cIdentStream.length());
				}
				// The ident stream is rewound first, so the same bytes are sent on each connect
				// and redirect.
				Result = sendData(m_cSendHead, cIdent, null, 0, 0, 0); // Extra stream identity.
				if (m_nQuit == 0)
				{
					if (Result == 0) // Header sent.
					{
						StringBuffer sRedir = new StringBuffer();
						// If the reply is anything other than the three handled codes, Result is
						// still 0 from sendData; the status check below then turns it into the
						// connect error because the status never reached 2.
						switch (recvRedirect(sRedir))
						{
							case 0: // Connected done
							{
								m_nContConnError = 0;
								m_cConnectTimeOutCheck.stop();
								setActTick();
								sendLoginUser();
								notifyMessage(275, "Connect done", 0);
								connectStatusChanged(2);
								m_sRealHost = sHost;
								m_nRealPort = nPort;
								m_cParams.lock();
								m_cParams.setConnectedHost(sHost);
								m_cParams.setConnectedPort(nPort);
								m_cParams.setConnectionName(m_cDialer.getConnectionName());
								m_cParams.unlock();
								Result = 0;
								break;
							}
							case 49162: // Redirect
							{
								m_nContConnError = 0;
								setActTick();
								// nRedir starts at 0 and each hop adds 1, so at most three
								// redirects are followed; a fourth redirect reply fails the
								// connect.
								if (nRedir <= 2 && m_nQuit == 0)
								{
									notifyMessage(276, "Redirecting", 0);
									StringBuilder sNewHost = new StringBuilder();
									// The redirect body uses the same "host,port" form as the
									// configured host list.
									int nNewPort = getHostPort(sRedir.toString(), sNewHost, 54007);
									Result = internalConnect(sNewHost.toString(), nNewPort, nRedir + 1);
								}
								else
								{
									if (m_nQuit == 0)
									{
										m_sConnectError = "重定向过多";
									}
									Result = 59450;
								}
								break;
							}
							case (int)786452: // Server message
							{
								m_nContConnError = 0;
								setActTick();
								m_sConnectError = "服务器信息";
								notifyMessage(5, sRedir.toString(), 3);
								Result = 3; // Connect cancel because of Server error.
								break;
							}
							default:
							{
								break;
							}
						}
					}
				}
				else
				{
					Result = 3;
					m_nContConnError = 0;
				}
				// Make sure, always.
				m_cConnectTimeOutCheck.stop();
				// Status still 1 means the handshake never completed, whatever code was produced;
				// a timeout that fired meanwhile has already dropped the status to 0 and broken
				// the pending read.
				if ((int)1 == m_nConnected) // Connect Error.
				{
					Result = 59450;
				}
				// Any failure leaves m_bConnectError set and the transfer closed, so the next
				// attempt starts from scratch.
				if (Result != 0)
				{
					m_bConnectError = true;
					disconnect(0);
				}
			}
		}
		return Result;
	}

	/**
	 * Tries each ';'-separated host in turn until one connects, holding m_cLock throughout.
	 * Example: "a;b,9000" tries a on port 54007, then b on port 9000 if a failed. It returns 57603
	 * without trying when another connect is running, and 49167 when no host is configured.
	 */
	private final int connect()
	{
		int Result;
		if (m_nConnecting > 0)
		{
			Result = 57603;
		}
		else
		{
			m_nConnecting++;
			// Resets the link and byte counters, so each successful connect starts its statistics
			// at zero.
			disconnect(0);
			m_nReceived = 0;
			m_nSent = 0;
			Result = 57345;
			m_bConnectError = false;
			m_sConnectError = "";
			lock();
			m_sRealHost = "";
			m_nRealPort = 0;
			m_sHost = "";
			m_nPort = 0;
			m_cParams.lock();
			String sAllHost = m_cParams.getConnectHost();
			m_cParams.unlock();
			// Heartbeats stay off while connecting and are reloaded from the parameters after the
			// attempt.
			m_nHeartBeatTick = 0; // Disable HBI.
			if (Delphi.Length(sAllHost) > 0) // Try the hosts in turn until one connects.
			{
				int nServer = 0;
				boolean bHasNext;
				String sHost;
				StringBuilder sb = new StringBuilder();
				do
				{
					int nPos = sAllHost.indexOf(';');
					if (nPos > 0)
					{
						sHost = sAllHost.substring(0, nPos).trim();
						sAllHost = sAllHost.substring(nPos + 1);
						bHasNext = true;
					}
					else
					{
						sHost = sAllHost;
						bHasNext = false;
					}
					sb.setLength(0);
					m_nPort = getHostPort(sHost, sb, 54007);
					m_sHost = sb.toString();
					if (Delphi.Length(m_sHost) > 0)
					{
						nServer++;
						if (this.beforeConnect(m_sHost, m_nPort))
						{
							// The transfer is rebuilt before every host after the first, as a
							// failed attempt may leave it in an unusable state.
							if (m_cTransfer.isClosed() || nServer > 1)
								initializeTransfer();
							Result = 57346;
							try
							{
								Result = internalConnect(m_sHost, m_nPort, 0);
								// A cancel ends the whole attempt instead of moving on to the next
								// host.
								if ((int)3 == Result) // CancelError
									break;
							}
							catch (Exception e) {}
						}
					}
				}
				while (bHasNext && Result != 0);
			}
			else
			{
				Result = 49167;
				m_sConnectError = "连接地址为空";
				notifyMessage(274, m_sConnectError, 44);
			}
			m_bConnectError = (0 != Result);
			m_nConnecting--;
			unlock();
			// Set connect Done flag
			m_cConnectDoneSema.release();
			m_nHeartBeatTick = m_cParams.getHeartBeatTick();
		}
		return Result;
	}
	
	/**
	 * Closes the transfer, notifies the dialer, clears the pipeline and resets the published host,
	 * port and connection name. nLevel above 1 clears the pipeline with level 3, otherwise level
	 * 2.
	 */
	private final void disconnect(int nLevel)
	{
		if (m_nDisconnecting <= 0)
		{
			m_nDisconnecting++;
			connectStatusChanged(0);
			if (m_cTransfer.isConnected())
			{
				try
				{
					m_cTransfer.disconnect(nLevel);
				}
				catch (IOException e) {}
				afterDisconnect(nLevel);
				if (m_cTransfer.isClosed())
					initializeTransfer();
			}
			m_cDialer.notifyDisconnect();
			if (nLevel > 1)
				m_cPipeLine.clear(3);
			else
				m_cPipeLine.clear(2);
			m_cParams.lock();
			m_cParams.setConnectedHost("?");
			m_cParams.setConnectedPort(0);
			m_cParams.setConnectionName("?");
			m_cParams.unlock();
			m_nDisconnecting--;
		}
	}
	
	/**
	 * Connects on demand when no link is up; sendPacket then relies on sendData to report a link
	 * that is still down.
	 */
	private final boolean assumeConnected()
	{
		// assumeConnected will be called only in sendPacket().
		boolean bResult = true;
		if (!m_cTransfer.isConnected())
		{
			connectStatusChanged(0);
		}
		if (m_nConnected <= 0)
		{
			if (connect() < 0)
			{
				bResult = false;
			}
		}
		return bResult;
	}
	
	/**
	 * @param nMaxSec Maximum wait seconds.
	 */
	private final int waitRead(byte []baBuf, int nOfs, int nLen, int nMaxSec, BPowerRPCProgress onProg, int nRpcID, int nTotal, int nReceived)
	{
		int Result;
		if (nLen <= 0)
		{
			Result = 0;
		}
		else
		{
			if (nMaxSec <= 0)
				nMaxSec = m_nDefTimeOut;
			int nEnd = nLen + nOfs;
			try
			{
				// A region running past the end of the buffer is trimmed to fit instead of
				// failing.
				if (nEnd > baBuf.length)
				{
					nLen = baBuf.length - nOfs; // Adjust region length.
				}
				InputStream cIn = m_cTransfer.getInputStream();
				if (null == cIn)
				{
					Result = -1;
				}
				else
				{
					long nNow = System.currentTimeMillis();
					long nMaxTick = nNow + nMaxSec * 1000;
					boolean bReceived = false;
					Result = 0;
					int nLeft = nLen;
					for (;;)
					{
						// Polls available() so the read never blocks beyond the data present,
						// keeping quit and disconnect checks responsive.
						int nAvail = cIn.available();
						if (nAvail > 0) // Waiting arrival.
						{
							if (_DEBUG)
								notifyMessage(325, String.format("Data avail %d/%d", nAvail, nLeft), -1);
							// Never reads past the requested length, so bytes of the next packet
							// stay in the stream.
							if (nAvail > nLeft) // Read no more than requested.
								nAvail = nLeft;
							nAvail = cIn.read(baBuf, nOfs, nAvail);
							m_nReceived += nAvail;
							Result += nAvail;
							setActTick();
							if (null != onProg)
								onProg.onRPCProgress(nRpcID, 1, nTotal, nReceived + Result); // Receiving
							nLeft -= nAvail;
							if (nLeft <= 0)
								break;
							nOfs += nAvail; // for next read.
							bReceived = true;
						}
						else
						{
							TimeUnit.MICROSECONDS.sleep(0);
							// A lost transfer or a status dropped by another thread, such as the
							// timeout check, ends the wait at once with a short count.
							if (!m_cTransfer.isConnected())
							{
								connectStatusChanged(0);
								break;
							}
							if (m_nConnected <= 0)
							{
								break;
							}
							// Check time wait expiration
							long nNow1 = System.currentTimeMillis();
							// Example: with a 30 s limit and data arriving at 10 s, the deadline
							// at 30 s passes because bytes came in, and the limit moves to 45 s;
							// if nothing more arrives by then the read fails.
							if (nNow1 >= nMaxTick) // Receiving timeout?
							{
								if (!bReceived)
								{
									notifyMessage(326, String.format("waitRead() timeout %d/%d", Result, nLen), 4);
									break;
								}
								bReceived = false;
								nMaxTick = nNow1 + 15 * 1000; // Data still arriving: extend by 15 seconds.
							}
						}
						if (m_nQuit != 0)
						{
							break;
						}
					}
				}
			}
			catch (Exception e)
			{
				// Any read error marks the link disconnected, so the run loop schedules a
				// reconnect.
				connectStatusChanged(0);
				Result = -1;
			}
		}
		return Result;
	}

	/**
	 * Reads the 12-byte handshake reply; for a redirect or server message, a body of 1 to 299
	 * bytes is decoded into sRedir. It returns 0 on ack, 49162 for a redirect, 786452 for a server
	 * message, 57353 for a bad or unreadable reply and 59452 for a short header.
	 */
	private final int recvRedirect(StringBuffer sRedir)
	{
		int Result = 0;
		if (waitRead(m_cRecvHead.getBuffer(), 0, 12, 0, null, 0, 0, 0) == 12)
		{
			int nAck = m_cRecvHead.getAckCmd();
			switch (nAck)
			{
				case CMD_ACK:
				{
					Result = 0;
					sRedir.setLength(0);
					break;
				}
				case CMD_SYSMSG:
				case CMD_REDIRECT:
				{
					int nHostLen = m_cRecvHead.getHostLen();
					if (nHostLen > 0 && nHostLen < 300)
					{
						Result = 57353;
						byte yHost[] = new byte[nHostLen];
						if (waitRead(yHost, 0, nHostLen, 0, null, 0, 0, 0) == nHostLen)
						{
							try
							{
								sRedir.append(new String(yHost, BPowerSystemParameters.CommStrCharset));
								// Result is set only after decoding succeeds, so a charset error
								// leaves the bad-reply code.
								Result = CMD_SYSMSG == nAck ? 786452 : 49162;
							}
							catch (Exception e) {}
						}
					}
					break;
				}
				default:
				{
					Result = 57353;
					break;
				}
			}
		}
		else
		{
			Result = 59452;
		}
		return Result;
	}
	
	/**
	 * Sends a header-only command under m_cLock; with bRecvAck it waits for a 4-byte reply and
	 * maps anything other than CMD_ACK to 786450.
	 */
	private final int sendCmd(int nCmd, int nParam, boolean bRecvAck)
	{
		lock();
		m_cSendHead.clear();
		m_cSendHead.setCmdCode(nCmd);
		m_cSendHead.setParam(nParam);
		int Result = sendData(m_cSendHead, null, null, 0, 0, 0);
		if (Result == 0 && bRecvAck)
		{
			Result = 59452;
			if (waitRead(m_cRecvHead.getBuffer(), 0, 4, 0, null, 0, 0, 0) == 4)
			{
				int nAck = m_cRecvHead.getAckCmd();
				switch (nAck)
				{
					case CMD_ACK:
					{
						Result = 0;
						break;
					}
					default:
					{
						Result = 786450;
						break;
					}
				}
			}
		}
		unlock();
		return Result;
	}

	/**
	 * When a relogin user is set, queues nothing but directly sends an XML SetProperty call with
	 * the escaped user name; its send result is not checked.
	 */
	private final boolean sendLoginUser()
	{
		boolean bSent = true;
		if (null != m_sReloginUser && m_sReloginUser.length() > 0)
		{
			String sParams = String.format("<?xml version=\"1.0\" encoding=\"GB2312\"?><parameters>"
				+ "<PropName type=\"string\">username</PropName>"
				+ "<PropValue type=\"string\">%s</PropValue>"
				+ "</parameters>"
				, Delphi.HtmlEscape(m_sReloginUser, false));
			BPowerPacket cPkt = newPacket("<AS>", "RPC");
			cPkt.addParam("RPCTarget", "<AS>.SetProperty");
			cPkt.addParam("RPCParam", sParams);
			// Runs inside connect, which already holds m_cLock; the lock is reentrant, so
			// sendPacket can take it again.
			sendPacket(cPkt, null);
		}
		else
		{
			bSent = false;
		}
		return bSent;
	}

	/**
	 * Writes the header and then streams exactly the header's size of body bytes from cIn in
	 * BUF_SIZE chunks, reporting progress stage 4. It returns 0 on success, 57612 when not
	 * connected, 59440 if cIn ends early and 59451 on a write error.
	 */
	private final int sendData(BPCommHeader cHead, InputStream cIn, BPowerRPCProgress onProg, int nRpcID, int nTotal, int nSent)
	{
		int Result;
		if (m_nConnected <= 0 || !m_cTransfer.isConnected())
		{
			connectStatusChanged(0);
			Result = 57612;
		}
		else
		{
			int nNextSent = nSent;
			int nSentBytes = 0;
			int nSize = cHead.getSize();
			try
			{
				OutputStream cOut = m_cTransfer.getOutputStream();
				cOut.write(cHead.getBuffer());
				// Header bytes are counted as 28 in the sent statistics.
				m_nSent += 28;
				setActTick();
				if (nSize > 0 && null != cIn)
				{
					int nRead;
					do
					{
						nRead = cIn.read(m_ySendBuf, 0, m_ySendBuf.length);
						if (nRead <= 0) // ERROR or EOF.
							break;
						nSize -= nRead;
						nSentBytes += nRead;
						cOut.write(m_ySendBuf, 0, nRead);
						m_nIdle = 0;
						if (null != onProg)
						{
							nNextSent += nRead;
							onProg.onRPCProgress(nRpcID, 4, nTotal, nNextSent); // Sending
						}
					}
					while (nSize > 0);
					// A stream that ends before nSize bytes were sent leaves the peer with a short
					// body; partial bytes are still counted as sent.
					if (nRead < 0) // ERROR
					{
						m_nSent += nSentBytes;
						Result = 59440;
						return Result;
					}
				}
			}
			catch (IOException e)
			{
				m_sSendRecvError = e.getLocalizedMessage();
				m_nSent += nSentBytes;
				Result = 59451;
				return Result;
			}
			m_nSent += nSentBytes;
			Result = 0;
		}
		return Result;
	}
	
	/**
	 * Serialises the packet into m_cSendStream, compresses it when worthwhile and sends it as a
	 * CMD_CALL_FUNC body under m_cLock. A packet without an id gets the next RID first, so the id
	 * used for matching results is always positive.
	 */
	private final int sendPacket(BPowerPacket cPkt, BPowerRPCProgress onProg)
	{
		m_sSendRecvError = "";
		if (!assumeConnected())
		{
			return 57612;
		}
		// The size limit is checked on the uncompressed size before any work, returning 59429 for
		// oversized packets.
		int nLen = cPkt.getOutputSize(true, false);
		if (nLen > m_nMaxSendRecvSize)
		{
			return 59429; // Packet is too large.
		}
		int nFlags = cPkt.getSendFlags();
		lock();
		try
		{
			if (cPkt.getRPCID() <= 0)
			{
				cPkt.setRPCID(getNextRID());
			}
			int nRpcID = cPkt.getRPCID();
			m_cSendHead.clear();
			// The shared send stream is grown and emptied for each packet; this is safe only
			// because m_cLock is held.
			m_cSendStream.assumeCapacity(nLen);
			m_cSendStream.emptyData();
			cPkt.saveToStream(m_cSendStream.getOutputStream(), false);
			m_cSendStream.setPosition(0);
			InputStream cIn = m_cSendStream.getInputStream();
			int nSendSize = m_cSendStream.size();
			// Send flag 1: do not compress.
			if ((nFlags & 1) == 0 && nSendSize > m_nMinCompressSize)
			{
				// Progress stage 3 reports compression with the uncompressed size.
				if (null != onProg)
					onProg.onRPCProgress(nRpcID, 3, nSendSize, -1); // Compressing 
				m_cZipStream.emptyData();
				final int deflatorLevel = Deflater.BEST_SPEED;
				Deflater cDef = new Deflater(deflatorLevel);
				DeflaterOutputStream cZipOut = new DeflaterOutputStream(m_cZipStream.getOutputStream(), cDef);
				cZipOut.write(m_cSendStream.buffer(), 0, nSendSize);
				cZipOut.close();
				int nZippedSize = m_cZipStream.size();
				// Send compressed data only when it pays off; the original size goes in the header param.
				if (nSendSize - nZippedSize > m_nMinCompressProfit || nZippedSize <= nSendSize * 100 / m_nMinCompressPercent)
				{
					// Compressed output is used when it saves more than the minimum profit or
					// stays within the percentage bound; example: 10000 bytes zipped to 6000 with
					// a 2000-byte profit threshold is sent compressed, and the header param
					// carries 10000 for the receiver.
					cIn = m_cZipStream.getInputStream();
					m_cZipStream.setPosition(0);
					m_cSendHead.setFlags(1);
					m_cSendHead.setParam(nSendSize);
					nSendSize = nZippedSize;
				}
			}
			// Send flag 2 is passed on to the server as header flag 0x1000.
			if ((nFlags & 2) != 0)
			{
				m_cSendHead.setFlags(m_cSendHead.getFlags() | 0x1000);
			}
			m_cSendHead.setCmdCodeSizeID(CMD_CALL_FUNC, nSendSize, nRpcID);
			return sendData(m_cSendHead, cIn, onProg, nRpcID, nSendSize, 0);
		}
		catch (IOException e)
		{
			return 57346;
		}
		finally
		{
			unlock();
		}
	}

	/**
	 * Reads one header and body under m_cLock and fills cPkt with the decompressed packet, its
	 * command and its id. It returns 0 on success, 786451 when the body belonged to a canceled
	 * request and was discarded, and other codes for a short read, a bad or oversized header, or a
	 * decoding error.
	 */
	private final int receivePacket(BPowerPacket cPkt)
	{
		m_sSendRecvError = "";
		if (isConnected() <= 0)
		{
			return 57612;
		}
		int Result = 0; // Assume ERROR_SUCCESS
		lock();
		try
		{
			if (waitRead(m_cRecvHead.getBuffer(), 0, 28, 0, null, 0, 0, 0) == 28)
			{
				// Records when data last arrived; cancelRequest compares it with the cancel wait
				// limit.
				m_nLastReceiveTick = m_nLastActTick;
				if (!m_cRecvHead.isValidHead())
				{
					Result = 57353;
				}
				else
				{
					int nSize = m_cRecvHead.getSize();
					if (nSize > m_nMaxSendRecvSize)
					{
						Result = 59429; // Packet is too large.
						// This early return must unlock explicitly, as the method does not use
						// finally.
						unlock();
						return Result;
					}
					int nLeft = nSize;
					int nRID = m_cRecvHead.getPacketID();
					// Results of canceled requests are read and dropped.
					RPCWait cWait = m_cPipeLine.waitCanceled(nRID);
					// A canceled request's body is read off the stream in BUF_SIZE chunks, so the
					// next header starts in the right place.
					if (null != cWait && cWait.Canceled)
					{
						notifyMessage(328, String.format("Ignore %d(%d)", nRID, nSize), -1);
						while (nLeft > 0)
						{
							int nTemp = nLeft;
							if (nTemp > BUF_SIZE)
								nTemp = BUF_SIZE;
							if (waitRead(m_yRecvBuf, 0, nTemp, 0, null, 0, 0, 0) != nTemp)
							{
								break;
							}
							nLeft -= nTemp;
							if (m_nConnected <= 0)
								break;
						}
						// The run loop treats this code as normal and does not disconnect.
						Result = 786451; // Abort because of user cancel request.
					}
					else
					{
						notifyMessage(321, String.format("Receiving %d(%d)", nRID, nSize), -1);
						cPkt.setSizeRemark(nSize);
						m_cRecvStream.setPosition(0);
						// The body is read straight into the receive stream's backing buffer, so
						// capacity must be reserved before buffer() is taken.
						m_cRecvStream.assumeCapacity(nSize);
						BPowerRPCProgress onProg = null;
						if (null != cWait)
						{
							onProg = cWait.OnProg;
							if (null != onProg)
								onProg.onRPCProgress(nRID, 0, nSize, -1);
						}
						if (nSize > 0)
						{
							byte[] yBuf = m_cRecvStream.buffer();
							// Progress stage 1 reports bytes received so far against the body
							// size.
							if (waitRead(yBuf, 0, nSize, 0, onProg, nRID, nSize, 0) == nSize)
							{
								m_cRecvStream.setSize(nSize);
								nLeft = 0;
							}
						}
						else
						{
							m_cRecvStream.setSize(0);
						}
						// nLeft is still non-zero after a short read, so the packet gets only
						// command and id and the result is 59452.
						if (nLeft <= 0)
						{
							m_cRecvStream.setPosition(0);
							InputStream cIn = m_cRecvStream.getInputStream();
							int nTemp = m_cRecvHead.getFlags();
							// Header flag 1: compressed.
							if ((nTemp & 1) != 0)
							{
								// Header flag 1 means the body is deflated; it is expanded into
								// m_cZipStream before the packet is parsed.
								if (_DEBUG) 
									notifyMessage(327, String.format("Decompress %d(%d/%d)", nRID, nSize, m_cRecvHead.getParam()), -1);
								if (null != onProg)
								{
									onProg.onRPCProgress(nRID, 2, nSize, -1); // Decompressing
								}
								InflaterInputStream cZipIn = new InflaterInputStream(cIn);
								m_cZipStream.emptyData();
								m_cZipStream.loadFromStream(cZipIn);
								m_cZipStream.setPosition(0);
								cIn = m_cZipStream.getInputStream();
							}
							cPkt.loadFromStream(cIn, false);
							int nCmd = m_cRecvHead.getCmdCode();
							// A CMD_ERROR reply still carries a parsed packet, marked as a remote
							// error for the caller.
							if (CMD_ERROR == nCmd)
							{
								cPkt.setRemoteError(true);
							}
							cPkt.setCommand(nCmd);
							cPkt.setRPCID(nRID);
						}
						else
						{
							cPkt.setCommand(m_cRecvHead.getCmdCode());
							cPkt.setRPCID(nRID);
							Result = 59452;
						}
					}
				}
			}
			else
			{
				Result = 59452;
			}
		}
		catch (Exception e)
		{
			m_sSendRecvError = e.getLocalizedMessage();
			Result = 57346;
		}
		unlock();
		return Result;
	}
	
	/**
	 * Returns the number of bytes ready without blocking, -1 when the transfer is down (also
	 * dropping the status) and -2 if available() fails.
	 */
	private final int incomingData()
	{
		// Return received data count.
		int Result;
		if (!m_cTransfer.isConnected())
		{
			connectStatusChanged(0);
			Result = -1;
		}
		else
		{
			Result = -2;
			try
			{
				Result = m_cTransfer.getInputStream().available();
			}
			catch (IOException e) {}
		}
		return Result;
	}
	
	private final void fastLock()
	{
		m_cFastLock.lock();
	}
	
	private final void fastUnlock()
	{
		m_cFastLock.unlock();
	}
	
	/**
	 * A missing or wrong ack counts as a dead link and disconnects, so run then schedules a
	 * reconnect.
	 */
	private final void sendHeartBeat()
	{
		if (sendCmd(CMD_TEST, 0, true) != 0)
		{
			disconnect(1);
		}
	}
	
	/**
	 * m_bNeedConnect makes run connect on its next idle pass; m_bNeedConnect2 is a deferred
	 * request promoted later by the watchdog check or a dialer state change.
	 */
	private boolean m_bNeedConnect;
	private boolean m_bNeedConnect2;
	
	/**
	 * After too many consecutive errors, and until the retry tick, reconnects are only deferred so
	 * the server is not hammered.
	 */
	private final void internalSetNeedConnect()
	{
		if (m_nContConnError > MAX_CONT_CONN_ERROR && System.currentTimeMillis() < m_nNextConnectTry)
			m_bNeedConnect2 = true;
		else
			m_bNeedConnect = true;
	}
	
	/**
	 * Only results with the background task's current id are passed on; a processed result of
	 * level 2 or more restarts the countdown before the next task packet.
	 */
	@Override
	public int onResultArrival(int nRpcID, BPowerPacket cPkt, int nFlags)
	{
		if (m_cTaskCtrl.getRID() == nRpcID)
		{
			if (m_cTaskCtrl.processResult(cPkt) >= 2)
			{
				m_nBGTaskCntDown = BG_TASK_WAIT_CNT;
			}
		}
		return 2;
	}

	public boolean getBackgroundTaskPaused()
	{
		return m_bBGTaskPaused;
	}
	
	public void setBackgroundTaskPaused(boolean bValue)
	{
		m_bBGTaskPaused = bValue;
	}
	
	/**
	 * Called once per connected run-loop pass with no awaited results; after BG_TASK_WAIT_CNT such
	 * passes it asks the task controller for the next packet and queues it with this object as
	 * result target.
	 */
	private void processBackgroundTask()
	{
		if (m_bBGTaskPaused)
		{
			// Paused.
		}
		else if (m_nBGTaskCntDown > 0)
		{
			m_nBGTaskCntDown--;
		}
		else
		{
			try
			{
				int nState = m_cTaskCtrl.getPacketDataState();
				if (nState > 0)
				{
					BPowerPacket cPkt = m_cTaskCtrl.getSendPacket();
					if (null != cPkt)
					{
						// The id is stored in the controller so onResultArrival can tell this
						// result from foreground ones.
						int nRID = getNextRID();
						cPkt.setRPCID(nRID);
						m_cTaskCtrl.setRID(nRID);
						BPowerAsyncRPCRequest cReq = new BPowerAsyncRPCRequest();
						cReq.ID = nRID;
						cReq.Packet = cPkt;
						cReq.RpcID = nRID;
						cReq.NotifyWhat = this;
						m_cPipeLine.addToRequestQueue(cReq, false);
					}
				}
				else if (nState < 0)
				{
					// A negative state restarts the full countdown instead of polling the
					// controller on every pass.
					m_nBGTaskCntDown = BG_TASK_WAIT_CNT;
				}
			}
			catch (Exception e) {}
		}		
	}
	
	/**
	 * Reads a packet saved to a file, optionally preceded by a communication header whose flag 1
	 * marks a deflated body. It uses the shared receive and zip streams under m_cLock, and returns
	 * null on any error.
	 */
	public final BPowerPacket loadPacketFromFile(String sFile, boolean bDataHead)
	{
		BPowerPacket Result = null;
		InputStream cFile = null;
		lock();
		try
		{
			cFile = new FileInputStream(sFile);
			int nFlags, nSize;
			// With a header the recorded size is only used to reserve capacity; the whole rest of
			// the file is loaded.
			if (bDataHead)
			{
				BPCommHeader cHead = m_cRecvHead;
				cFile.read(cHead.getBuffer());
				nFlags = cHead.getFlags();
				nSize = cHead.getSize();
			}
			else
			{
				nFlags = 0;
				nSize = cFile.available();				
			}
			m_cRecvStream.setPosition(0);
			m_cRecvStream.assumeCapacity(nSize);
			m_cRecvStream.loadFromStream(cFile);
			m_cRecvStream.setPosition(0);
			InputStream cIn = m_cRecvStream.getInputStream();
			if ((nFlags & 1) != 0)
			{
				InflaterInputStream cZipIn = new InflaterInputStream(cIn);
				m_cZipStream.emptyData();
				m_cZipStream.loadFromStream(cZipIn);
				m_cZipStream.setPosition(0);
				cIn = m_cZipStream.getInputStream();
			}
			Result = newPacket();
			Result.loadFromStream(cIn, false);
		}
		catch (Exception e)
		{
			Result = null;
		}
		finally
		{
			if (null != cFile)
			{
				try
				{
					cFile.close();
				}
				catch (IOException e) {}
			}
		}
		unlock();
		return Result;
	}

	/**
	 * Clears the pipeline with level 255, zeroes the counters, shrinks the shared streams back to
	 * BUF_SIZE and disconnects.
	 */
	public final void clear()
	{
		m_cPipeLine.clear(255);
		lock();
		try
		{
			m_nSent = 0;
			m_nReceived = 0;
			m_cSendStream.clear(BUF_SIZE);
			m_cRecvStream.clear(BUF_SIZE);
			m_cZipStream.clear(BUF_SIZE);
			m_cNotifier.clear(false);
			disconnect(0);
		}
		catch (Exception e) {}
		unlock();
	}

	private final void startCommThread()
	{
		if (null == m_cCommThrd)
		{
			m_cCommThrd = new Thread(this);
			beforeRun();
			m_cCommThrd.start();
		}
	}
	
	public final void start()
	{
		startCommThread();
	}
	
	/**
	 * Stops the thread first, then disconnects with forced-disconnect set, so nothing schedules a
	 * reconnect during cleanup.
	 */
	public final void stop()
	{
		notifyQuit();
		notifyDisconnect(1);
		clear();
	}
	
	/**
	 * Wraps to 1 instead of going negative: at Integer.MAX_VALUE the increment gives a negative
	 * value and the next id is 1.
	 */
	public final int getNextRID()
	{
		int Result;
		fastLock();
		m_nRID++;
		Result = m_nRID;
		if (m_nRID <= 0)
		{
			m_nRID = 1;
			Result = m_nRID;
		}
		fastUnlock();
		return Result;
	}
	
	public final void lock()
	{
		m_cLock.lock();
	}
	
	public final void unlock()
	{
		m_cLock.unlock();
	}
	
	/**
	 * Returns false when the wait times out or is interrupted; the caller must unlock only after a
	 * true result.
	 */
	public final boolean tryLock(long nMS)
	{
		boolean bLocked = false;
		try
		{
			bLocked = m_cLock.tryLock(nMS, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e) {}
		return bLocked;
	}
	
	public final boolean isLocked()
	{
		return m_cLock.isLocked();
	}
	
	public final int getIdle()
	{
		return m_nIdle;
	}

	public final int incIdle()
	{
		int Result;
		fastLock();
		m_nIdle++;
		Result = m_nIdle;
		fastUnlock();
		return Result;
	}
	
	public final long getLastActTick()
	{
		return m_nLastActTick;
	}
	
	/**
	 * Takes a snapshot under fastLock, which does not wait for the I/O lock; BusyFlags bit 1 means
	 * connecting and bit 2 disconnecting.
	 */
	public final boolean getStatus(BPowerCommStatus cStatus)
	{
		boolean bResult = false;
		if (null != cStatus)
		{
			fastLock();
			cStatus.ByteReceived = m_nReceived;
			cStatus.ByteSent = m_nSent;
			cStatus.Connected = m_nConnected;
			cStatus.ConnecteHost = m_sHost;
			cStatus.ConnectePort = m_nPort;
			cStatus.ConnectedHost = m_sRealHost;
			cStatus.ConnectedPort = m_nRealPort;
			cStatus.ConnectionName = m_cDialer.getConnectionName();
			cStatus.IdleCount = m_nIdle;
			cStatus.LastAction = m_nLastActTick;
			cStatus.QuitFlag = m_nQuit;
			cStatus.CurrentRID = m_nRID;
			cStatus.RequestCount = m_cPipeLine.getRequestCount();
			cStatus.WaitCount = m_cPipeLine.getWaitCount();
			cStatus.BusyFlags = 0;
			if (m_nConnecting > 0)
				cStatus.BusyFlags |= 1;
			if (m_nDisconnecting > 0)
				cStatus.BusyFlags |= 2;
			fastUnlock();
			bResult = true;
		}
		return bResult;
	}
	
	public final String getConnectionName()
	{
		return m_cDialer.getConnectionName();
	}
	
	/**
	 * For idle reason.
	 */
	public final void clearIdle()
	{
		fastLock();
		m_nIdle = 0;
		fastUnlock();
	}
	
	/**
	 * Re-login.
	 * 
	 * @param sUser Re-login user.
	 */
	public final void setLoginUser(String sUser)
	{
		// Everything before the first comma is the task base directory; an empty user clears the
		// task state and restarts the background countdown.
		fastLock();
		m_sReloginUser = sUser;
		if (Delphi.Length(m_sReloginUser) > 0)
		{
			int nComma = m_sReloginUser.indexOf(',');
			String sDir;
			if (nComma >= 0)
				sDir = m_sReloginUser.substring(0, nComma).trim();
			else
				sDir = m_sReloginUser.trim();
			// -1 makes the next watchdog minute check clean up old task state at once for the new
			// user.
			m_nClearTempCount = -1;
			m_cTaskCtrl.clear();
			m_cTaskOp.setBasePath(sDir, BPowerSystemParameters.getUserDir() + "t/");
		}
		else
		{
			m_cTaskCtrl.clear();
			m_nBGTaskCntDown = BG_TASK_WAIT_CNT;
			m_cTaskOp.setBasePath(null, null);
		}
		fastUnlock();
	}

	/**
	 * Sets the quit flag, stops the notifier, and aborts a running connect timer so a blocked
	 * handshake read ends quickly. It then waits up to 2 s for the comm thread and interrupts it
	 * regardless.
	 */
	public final void notifyQuit()
	{
		fastLock();
		m_nQuit = 1;
		m_cNotifier.notifyQuit();
		m_cConnectTimeOutCheck.abort();
		fastUnlock();
		if (null != m_cCommThrd)
		{
			Thread cThrd = m_cCommThrd;
			m_cCommThrd = null;
			try
			{
				cThrd.join(2000);
			}
			catch (InterruptedException e) {}
			// Make sure, always.
			cThrd.interrupt();
		}
	}
	
	/**
	 * Drops the status to 0 if either the dialer or the transfer reports no connection, then
	 * returns the current 0, 1 or 2.
	 */
	public final int isConnected()
	{
		if (!m_cDialer.isConnected())
		{
			connectStatusChanged(0);
		}
		if (!m_cTransfer.isConnected())
		{
			connectStatusChanged(0);
		}
		return m_nConnected;
	}
	
	public final boolean isConnectError()
	{
		return m_bConnectError;
	}
	
	public final String getConnectErrorMessage()
	{
		return m_sConnectError;
	}
	
	/**
	 * True until both the notifier and the comm thread have reached quit state 2.
	 */
	public final boolean isAlive()
	{
		fastLock();
		boolean bAlive = m_cNotifier.getQuitFlag() != 2
			|| m_nQuit != 2;
		fastUnlock();
		return bAlive;
	}
	
	public final int getQuitFlag()
	{
		return m_nQuit;
	}
	
	/**
	 * Asks the comm thread to connect and returns at once with 49153; clearing the error counters
	 * bypasses any deferred-retry wait. Flushing the done semaphore makes a following
	 * isConnectDone wait for this attempt.
	 */
	public final int notifyConnect()
	{
		fastLock();
		m_nForceDisconnect = 0;
		m_bConnectError = false;
		m_bNeedConnect2 = false;
		m_bNeedConnect = true;
		m_nContConnError = 0;
		m_nNextConnectTry = 0;
		// Flush connectDoneSema
		while (m_cConnectDoneSema.tryAcquire()) {}
		// Leave operation to commThrd.
		m_cConnectSema.release();
		fastUnlock();
		return 49153;
	}

	/**
	 * Consumes one done signal, so only one waiter sees each finished attempt.
	 */
	public boolean isConnectDone(long nWaitTick)
	{
		boolean bDone = false;
		try
		{
			bDone = m_cConnectDoneSema.tryAcquire(nWaitTick, TimeUnit.MILLISECONDS);
		}
		catch (Exception e) {}
		return bDone;
	}
	
	/**
	 * Runs the disconnect on the caller's thread; the forced flag set first makes a connect in
	 * progress cancel and keeps run from reconnecting.
	 */
	public final int notifyDisconnect(int nLevel)
	{
		fastLock();
		m_nForceDisconnect = 1;
		m_bNeedConnect2 = false;
		m_bNeedConnect = false;
		// Flush connectSema
		while (m_cConnectSema.tryAcquire()) {}
		fastUnlock();
		m_cPipeLine.clear(3);
		disconnect(nLevel);
		return 0; // ERROR_SUCCESS
	}
	
	public final int addRequest(BPowerAsyncRPCRequest cReq, boolean bHead)
	{
		// Adding a request while disconnected triggers a connect, so callers need not connect
		// first.
		if (m_nConnected <= 0)
		{
			notifyConnect();
		}
		int Result;
		if (cReq.Packet == null)
		{
			Result = 59401;
		}
		else
		{
			Result = getNextRID();
			cReq.RpcID = Result;
			cReq.Packet.setRPCID(Result);
			// On failure the request and packet ids are set to -1 and -1 is returned instead of an
			// id.
			if (m_cPipeLine.addToRequestQueue(cReq, bHead) != 0)
			{
				Result = -1;
				cReq.RpcID = Result;
				cReq.Packet.setRPCID(Result);
				// Delay background tasks.
				m_nBGTaskCntDown = BG_TASK_WAIT_CNT;
			}
		}
		return Result;		
	}
	
	public void setBGTaskCountdown(int nValue)
	{
		if (nValue >= 0)
			m_nBGTaskCntDown = nValue;
		else
			m_nBGTaskCntDown = BG_TASK_WAIT_CNT;
	}
	
	/**
	 * Cancel a wait packet's result.
	 */
	public final boolean cancelRequest(int nRID)
	{
		// Returns false for ids of 0 or less; otherwise the result is the pipeline's cancel
		// result.
		boolean bResult;
		if (nRID <= 0)
		{
			bResult = false;
		}
		else
		{
			m_nCancelRID = nRID; // Mainly used for Request queue.
			// With two or more cancels pending, if both the first cancel and the last received
			// data are older than the cancel wait limit, the link is assumed stuck and is reset
			// with a level 2 disconnect and reconnect.
			if (m_cPipeLine.cancelCount() >= 2 && m_nMaxCancelWait > 0)
			{
				long nFirstCancel = m_cPipeLine.firstCancelTime();
				long nNow = System.currentTimeMillis();
				if (nNow - nFirstCancel > m_nMaxCancelWait && nNow - m_nLastReceiveTick > m_nMaxCancelWait)
				{
					logError("Cancel wait too long");
					disconnect(2);
					notifyConnect();
				}
			}
			bResult = m_cPipeLine.cancelRequest(nRID);
		}
		return bResult;
	}
	
	public static BPowerPacket newPacket(String sObjName, String sFuncName)
	{
		return new BPowerPacket(sObjName, sFuncName);		
	}
	
	public static BPowerPacket newPacket()
	{
		return new BPowerPacket();
	}
	
	public BPowerBGTask addTask(String sID, String sCustomID, String sTitle, String sOpenWith, int nPriority, ArrayList<BPowerPacket> cPktList, boolean bReady, int nFlags)
	{
		return m_cTaskOp.addTask(sID, sCustomID, sTitle, sOpenWith, nPriority, cPktList, bReady, nFlags);
	}
	
	public BPowerBGTaskOp getTaskOp()
	{
		return m_cTaskOp;
	}
	
	public final boolean regNotify(BPowerCommNotify iNotify)
	{
		return m_cNotifier.addNotify(iNotify);
	}
	
	public final boolean unregNotify(BPowerCommNotify iNotify)
	{
		return m_cNotifier.removeNotify(iNotify);
	}
	
	public final static String RPC_TAG = "RPC";

	/**
	 * The ident is stored in its encoded packet-string form and sent with every handshake; an
	 * empty ident removes the body.
	 */
	public final void setIdent(String sIdent)
	{
		m_sIdent = sIdent;
		int n = Delphi.Length(m_sIdent);
		if (n > 0)
		{
			m_cIdentStream = new InputOutputMemoryStream(n);
			byte[] baBuf = BPowerPacketItemBase.getStrStoreBytes(m_sIdent);
			m_cIdentStream.write(baBuf, 0, baBuf.length);
		}
		else
		{
			if (null != m_cIdentStream)
				m_cIdentStream.clear();
			m_cIdentStream = null;
		}
	}
	
	public String getTag()
	{
		return RPC_TAG;
	}
	
	public final String watchIdentifier()
	{
		return RPC_TAG;
	}

	/**
	 * Runs on the timeout thread or the watchdog, so it reads the status before disconnecting and
	 * reconnects only if a link or handshake was under way.
	 */
	public void connectTimeOut()
	{
		int nConnected = m_nConnected;
		disconnect(1);
		if (m_nContConnError > MAX_CONT_CONN_ERROR)
			m_cDialer.totalReset();
		if (nConnected > 0)
			internalSetNeedConnect();
	}
	
	/**
	 * True when more than 360 × 500 + 1000 = 181000 ms passed since the previous call from any
	 * caller; every call also resets the reference tick.
	 */
	private boolean sleepTooLong(long nNow)
	{
		boolean bTooLong = nNow - m_nLastSleepCheck > 360 * 500 + 1000; // Allow timing in 1sec.
		m_nLastSleepCheck = nNow;
		return bTooLong;
	}
	
	/**
	 * Returns 1 and forces a reconnect when the idle count reaches nMaxIdle, otherwise 0. Since
	 * run resets m_nIdle on every pass, the count only grows while one pass or I/O call stalls.
	 */
	public final int watchDogMinuteCheck(int nMaxIdle)
	{
		int Result = 1;
		long nNow = System.currentTimeMillis();
		// A deferred reconnect becomes active once its retry tick has passed.
		if (m_bNeedConnect2 && nNow >= m_nNextConnectTry)
		{
			m_bNeedConnect2 = false;
			m_bNeedConnect = true;
			if (_DEBUG)
				log("Need reconnect");
		}
		// A long gap between checks counts as a stall at once.
		if (sleepTooLong(nNow))
			m_nIdle = nMaxIdle;
		if (++m_nIdle >= nMaxIdle)
		{
			log("Busy too long reconnect");
			connectTimeOut();
		}
		else
		{
			// Every 10 checks, task state older than 604800000 ms (7 days) is deleted.
			m_nClearTempCount--;
			if (m_nClearTempCount <= 0)
			{
				m_nClearTempCount = 10; // 10min
				long nWhen = System.currentTimeMillis() - 604800000L; // Exact to 1 week
				m_cTaskOp.deleteStateSince(nWhen, 5);
			}
			Result = 0;
		}
		return Result;
	}
	
	public final int onWatchDogAddObject(BPowerWatchDog iDog)
	{
		iDog.addObject(m_cPipeLine);
		iDog.addObject(m_cDialer);
		return 2;
	}

	/**
	 * Always 5, whatever default is passed.
	 */
	public int getDefaultMaxIdle(int nDefault)
	{
		return 5;
	}
	
	public void setMaxIdle(int nMaxIdle)
	{ }
	
	/**
	 * Comm thread loop. While connected, each pass sends at most one queued request, reads at most
	 * one incoming packet, runs background tasks when no results are awaited, and sends
	 * heartbeats. While disconnected it waits for a connect request and retries after failures. It
	 * sets m_nQuit to 2 when it ends.
	 */
	public final void run()
	{
		long nSendTick = 0;
		long nNow;
		long nLastAct = System.currentTimeMillis();
		try
		{
			for (;;) // 主循环
			{
				if (m_nQuit != 0)
				{
					break;
				}
				if (m_nConnected > 0)
				{
					nNow = System.currentTimeMillis();
					// Getting the next request may wait up to 100 ms, which also paces this loop.
					BPowerAsyncRPCRequest cReq = m_cPipeLine.getNextRequest(100);
					if (null != cReq)
					{
						// After a long gap the link is assumed dead; the request is put back
						// before disconnecting so it is retried after reconnecting.
						if (sleepTooLong(nNow))
						{
							m_cPipeLine.putBackToRequestQueue(cReq);
							cReq = null;
							disconnect(1); // TRLE_EXCEPTION
						}
						if (null != cReq)
						{
							if (null != cReq.Packet)
							{
								boolean bCancel = false;
								// The cancel id applies only to this dequeued request and is
								// cleared even when it does not match.
								if (m_nCancelRID > 0)
								{
									if (m_nCancelRID == cReq.Packet.getRPCID())
										bCancel = true;
									m_nCancelRID = 0;
								}
								if (bCancel)
								{
									// 由于请求被取消，数据包发送阶段无法得任何CallResult信息
									cReq = null;
								}
								else
								{
									// ADD TO WAIT LIST before send.
									m_cPipeLine.addToWaitQueue(cReq);
									// Added to the wait queue before sending, so a result arriving
									// right after the send always finds its waiter.
									int nRet = sendPacket(cReq.Packet, cReq.OnProgress);
									if (nRet == 0)
									{
										// Heartbeat timing counts from the last successful send or
										// receive.
										nLastAct = m_nLastActTick;
										nSendTick = nLastAct;
										notifyMessage(308, String.format("Sent %d(%d)", cReq.Packet.getRPCID(), m_cSendHead.getSize()), -1);
									}
									else
									{
										notifyMessage(307, String.format("SP(%d)=0x%x %s", cReq.Packet.getRPCID(), nRet, m_sSendRecvError), 4);
										// Put back to request queue after failed send.
										m_cPipeLine.putBackToRequestQueue(cReq);
										// A failed send puts the request back and disconnects;
										// resetting nLastAct keeps a heartbeat from firing right
										// after the reconnect.
										cReq = null;
										disconnect(1); // TRLE_EXCEPTION
										nLastAct = System.currentTimeMillis();
									}
								}
							}
						}
					}
					if (m_nQuit != 0) // 不能在m_nConnected判断前判断m_nQuit
					{
						break;
					}
					if (m_nConnected > 0)
					{
						if (incomingData() > 0)
						{
							BPowerPacket cPkt = newPacket();
							int nRet = receivePacket(cPkt);
							if (nRet == 0)
							{
								// cReq is cleared only when its own result arrived in the same
								// pass, which keeps it from being requeued below.
								if (null != cReq && null != cReq.Packet && cReq.Packet.getRPCID() == cPkt.getRPCID())
									cReq = null; // Keep only here.
								nLastAct = m_nLastActTick;
								notifyMessage(327, String.format("Received %d(%d)", cPkt.getRPCID(), cPkt.getSizeRemark()), -1);
								// Listeners are notified whether or not a waiting request matched.
								boolean bProcessed = m_cPipeLine.resultArrival(cPkt);
								notifyResult(cPkt, bProcessed);
							}
							else if (nRet != 786451) // User cancel;
							{
								notifyMessage(326, String.format("RP(%d)=0x%x %s", cPkt.getRPCID(), nRet, m_sSendRecvError), 4);
								disconnect(1); // TRLE_EXCEPTION
								nLastAct = System.currentTimeMillis();
							}
						}
						// Process BackgroundTask only when no foreground requires
						if (m_cPipeLine.getWaitCount() <= 0)
						{
							try
							{
								processBackgroundTask();
							}
							catch (Exception e)
							{
								logException(e);
							}
						}
						// Heartbeats go only after m_nHeartBeatTick ms without traffic; a long gap
						// disconnects instead of probing.
						if (m_nHeartBeatTick > 0 && nNow - nLastAct > m_nHeartBeatTick)
						{
							if (sleepTooLong(nNow))
							{
								disconnect(1); // TRLE_EXCEPTION
							}
							else
							{
								notifyMessage(336, "Send HB", -1);
								sendHeartBeat();
							}
							nLastAct = System.currentTimeMillis();
						}
					}
					if (m_nConnected <= 0 || !m_cDialer.isConnected())
					{
						m_nConnected = 0;
						// A request sent within the last 3 s whose result has not arrived is
						// queued again when the link drops.
						if (System.currentTimeMillis() - nSendTick <= 3 * 1000)
							if (null != cReq)
								m_cPipeLine.putBackToRequestQueue(cReq);
						// Only unexpected drops schedule a reconnect; after notifyDisconnect the
						// loop stays idle until notifyConnect.
						if (0 == m_nForceDisconnect)
						{
							m_bConnectError = true;
							m_sConnectError = "连接断开";
							m_bNeedConnect = true; // Reconnect
						}
					}
				}
				else
				{
					// A pending reconnect skips the 1 s wait for notifyConnect.
					if (m_bNeedConnect || m_cConnectSema.tryAcquire(1000, TimeUnit.MILLISECONDS))
					{
						m_bNeedConnect2 = false;
						m_bNeedConnect = false;
						// Extra connect requests that piled up are merged into this one attempt.
						while (m_cConnectSema.tryAcquire()) {}
						if (m_nQuit == 0)
						{
							switch (this.connect())
							{
								case 0:
								case 3:
									break;
								// Failures other than cancel schedule another try and pause 3 s,
								// checking quit every 100 ms.
								default:
								{
									// Retry later after a short pause.
									if (0 == m_nForceDisconnect)
									{
										internalSetNeedConnect();
										for (int nWait = 0; nWait < CONN_RETRY_SLEEP_100; nWait++)
										{
											TimeUnit.MILLISECONDS.sleep(100);
											if (m_nQuit != 0)
												break;
										}
									}
									break;
								}
							}
						}
					}
					else
					{
						// Queued requests while idle trigger a reconnect unless the user
						// disconnected on purpose.
						if (0 == m_nForceDisconnect && m_cPipeLine.getRequestCount() > 0)
							internalSetNeedConnect(); // No wait on acquire.
						TimeUnit.MILLISECONDS.sleep(100);
					}
				}
				// Every completed pass resets the idle count the watchdog check uses to detect
				// stalls.
				m_nIdle = 0;
			}
			waitNotifyThread(1500);
		}
		catch (Exception e)
		{
			// An exception ends the thread; the error is sent to listeners and logged, and the
			// thread still marks itself finished.
			notifyMessage(4, e.getLocalizedMessage(), 44);
			logException(e);
		}
		// Communication thread finished.
		m_nQuit = 2;
	}

	/**
	 * A dialer state change cuts short a deferred reconnect and resets the error count, provided
	 * the link is down and was not disconnected on purpose.
	 */
	@Override
	public void onDialerStateChanged()
	{
		if (m_nConnected <= 0 && m_nForceDisconnect == 0 && m_bNeedConnect2)
		{
			m_bNeedConnect2 = false;
			m_nContConnError = 0;
			m_bNeedConnect = true;
		}
	}
}
