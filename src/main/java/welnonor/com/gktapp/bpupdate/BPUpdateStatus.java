/*
 * Plain mutable status record that the service fills while it works. The copy constructor takes a
 * snapshot for the screen, so later changes do not reach the copy already handed out. The two wait
 * counters are volatile and changed under the object's lock, so a countdown loop and a reset from
 * another thread do not lose each other's writes.
 */
package welnonor.com.gktapp.bpupdate;

/**
 * 更新状态: what BPUpdateService is doing, copied to the BPUpdate1 screen with each progress
 * message. m_nState holds one of BPUpdateService.BPUPDATE_STATE_*.
 */
public class BPUpdateStatus {
	public int m_nState = 0;
	public String m_sLastErrorText = "";

	public String m_sCurrentFileName = "";
	public long m_nCurrentFileSize = 0;
	public long m_nCurrentFileDownloadedSize = 0;
	public int m_nCurrentFileRetry = 0;

	public int m_nTotalFileCount = 0;
	public int m_nProcessedFileCount = 0;

	public int m_nNeedUpdateCount = 0;
	public int m_nNeedDownloadCount = 0;
	public int m_nDownloadedCount = 0;
	public int m_nDownloadFailCount = 0;
	public int m_nDownloadErrorCount = 0;
	public int m_nInstalledCount = 0;
	public int m_nInstallFailCount = 0;
	public int m_nCopyInstalledCount = 0;

	/**
	 * Volatile so a thread reading the countdown sees the latest value without locking; the
	 * synchronized setters and decrements make the check and the decrement one step.
	 */
	public volatile int m_nWaitNotifySeconds = 0;
	public volatile int m_nWaitRetrySeconds = 0;
	public boolean m_bWaitRetry = false;
	public boolean m_bIsReset = false;

	public BPUpdateStatus() {
	}

	/**
	 * Copies field by field, so any new field must be added here too, or snapshots will show its
	 * default value.
	 */
	public BPUpdateStatus(BPUpdateStatus s) {
		m_nState = s.m_nState;
		m_sLastErrorText = s.m_sLastErrorText;
		m_sCurrentFileName = s.m_sCurrentFileName;
		m_nCurrentFileSize = s.m_nCurrentFileSize;
		m_nCurrentFileDownloadedSize = s.m_nCurrentFileDownloadedSize;
		m_nCurrentFileRetry = s.m_nCurrentFileRetry;
		m_nTotalFileCount = s.m_nTotalFileCount;
		m_nProcessedFileCount = s.m_nProcessedFileCount;
		m_nNeedUpdateCount = s.m_nNeedUpdateCount;
		m_nNeedDownloadCount = s.m_nNeedDownloadCount;
		m_nDownloadedCount = s.m_nDownloadedCount;
		m_nDownloadFailCount = s.m_nDownloadFailCount;
		m_nDownloadErrorCount = s.m_nDownloadErrorCount;
		m_nInstalledCount = s.m_nInstalledCount;
		m_nInstallFailCount = s.m_nInstallFailCount;
		m_nCopyInstalledCount = s.m_nCopyInstalledCount;
		m_nWaitNotifySeconds = s.m_nWaitNotifySeconds;
		m_nWaitRetrySeconds = s.m_nWaitRetrySeconds;
		m_bWaitRetry = s.m_bWaitRetry;
		m_bIsReset = s.m_bIsReset;
	}

	public synchronized void setWaitNotifySeconds(int nSeconds) {
		m_nWaitNotifySeconds = nSeconds;
	}

	public synchronized void decrementWaitNotifySeconds() {
		// Stops at 0, so the counter never goes negative however many ticks arrive.
		if (m_nWaitNotifySeconds > 0)
			m_nWaitNotifySeconds--;
	}

	public synchronized void setWaitRetrySeconds(int nSeconds) {
		m_nWaitRetrySeconds = nSeconds;
	}

	public synchronized void decrementWaitRetrySeconds() {
		if (m_nWaitRetrySeconds > 0)
			m_nWaitRetrySeconds--;
	}

	public void clearLastErrorText() {
		m_sLastErrorText = "";
	}

	/** The current file's name without the server path in front. */
	public String getShortFileName() {
		// A null name is treated as "".
		String s = m_sCurrentFileName == null ? "" : m_sCurrentFileName;
		// Cuts after the last '/' or '\\', whichever comes later: "conf/demo.txt" has '/' at 4, so
		// the result is "demo.txt"; a name with no separator gives -1 + 1 = 0 and comes back
		// whole.
		return s.substring(Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\')) + 1);
	}
}
