/*
 * Keeps the list of background tasks and makes all work on them take turns through one
 * ReentrantLock. setBasePath loads a user's saved tasks and addTask creates new ones. The sender
 * asks nextSendTask for a task, loadSendPacket for its next packet, and packetResult to record the
 * server's answer, which advances the task's count and state. deleteStateSince removes old tasks
 * in a given state along with their files, and state changes go to the single object set by
 * setNotifyObject.
 */
package bpower.mobile.kernel;

import bpower.mobile.common.BPowerObject;
import bpower.mobile.packet.BPowerPacket;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The background tasks of the logged-in user, kept in the user's task folder. The task sent next
 * is the sendable one with the highest priority, the oldest first among equals.
 */
public class BPowerBGTaskOp extends BPowerObject
{
	/**
	 * The lock is reentrant because addTask holds it while BPowerBGTask.addDataPacket takes it
	 * again.
	 */
	private final ReentrantLock m_cLock = new ReentrantLock();
	private final ArrayList<BPowerBGTask> m_cTasks = new ArrayList<BPowerBGTask>();
	private File m_cDir;
	private BPowerBGTaskNotify m_iNotify;

	/**
	 * It is public so callers can hold the lock across several calls; every lock must be paired
	 * with an unlock.
	 */
	public void lock()
	{
		m_cLock.lock();
	}

	public void unlock()
	{
		m_cLock.unlock();
	}

	public void setNotifyObject(BPowerBGTaskNotify iNotify)
	{
		m_iNotify = iNotify;
	}

	void notifyStateChanged(BPowerBGTask cTask, int nOldState)
	{
		// The field is read once into a local, so a concurrent setNotifyObject cannot null it
		// between the test and the call.
		BPowerBGTaskNotify iNotify = m_iNotify;
		if (iNotify != null)
			iNotify.onTaskStateChanged(cTask, nOldState);
	}

	/**
	 * sUser null or empty: no user, the tasks are dropped. Else the tasks kept in sDir are loaded.
	 */
	public void setBasePath(String sUser, String sDir)
	{
		lock();
		try
		{
			// The previous user's tasks are dropped even when the new user or path is not usable.
			m_cTasks.clear();
			m_cDir = null;
			if (sUser != null && sUser.length() > 0 && sDir != null)
			{
				m_cDir = new File(sDir);
				// The mkdirs result is not checked; if the folder is missing, listFiles returns
				// null and no tasks load.
				m_cDir.mkdirs();
				File[] aDirs = m_cDir.listFiles();
				if (aDirs != null)
				{
					for (File cDir : aDirs)
					{
						BPowerBGTask cTask = cDir.isDirectory() ? BPowerBGTask.load(this, cDir) : null;
						if (cTask != null)
							m_cTasks.add(cTask);
					}
				}
				// Sorting puts the oldest first, which lets nextSendTask prefer the oldest among
				// tasks of equal priority.
				java.util.Collections.sort(m_cTasks, new java.util.Comparator<BPowerBGTask>()
				{
					public int compare(BPowerBGTask a, BPowerBGTask b)
					{
						return Long.compare(a.CreateTime, b.CreateTime);
					}
				});
			}
		}
		finally
		{
			unlock();
		}
	}

	private static String noNull(String s)
	{
		return s == null ? "" : s;
	}

	public BPowerBGTask addTask(String sID, String sCustomID, String sTitle, String sOpenWith, int nPriority, ArrayList<BPowerPacket> cPktList, boolean bReady, int nFlags)
	{
		lock();
		try
		{
			// cDir stays null when there is no base path or the folder cannot be made, and the
			// task then lives in memory only.
			File cDir = null;
			if (m_cDir != null)
			{
				cDir = new File(m_cDir, sID);
				// mkdirs also returns false for a folder that already exists, so isDirectory
				// decides whether the folder is usable.
				if (!cDir.mkdirs() && !cDir.isDirectory())
					cDir = null;
			}
			BPowerBGTask cTask = new BPowerBGTask(this, cDir);
			cTask.ID = sID;
			cTask.CustomID = noNull(sCustomID);
			cTask.Title = noNull(sTitle);
			cTask.OpenWith = noNull(sOpenWith);
			cTask.Priority = nPriority;
			cTask.Flags = nFlags;
			cTask.CreateTime = cTask.StateTime = System.currentTimeMillis();
			boolean bSaved = true;
			if (cPktList != null)
				for (BPowerPacket cPkt : cPktList)
					bSaved &= cTask.addDataPacket(cPkt, false);
			// The task is appended after older tasks, which keeps the list in creation order.
			m_cTasks.add(cTask);
			// A new task starts in NEW (0), so only READY or FAILED produce a notification here,
			// while NEW is just saved.
			if (!bSaved)
				cTask.setState(BPowerBGTask.STATE_FAILED, "Cannot write data packet");
			else
				cTask.setState(bReady ? BPowerBGTask.STATE_READY : BPowerBGTask.STATE_NEW, null);
			return cTask;
		}
		finally
		{
			unlock();
		}
	}

	public int findByID(String sID)
	{
		lock();
		try
		{
			// This is a linear scan that returns -1 when nothing matches; the index stays valid
			// only until the list changes.
			for (int i = 0; i < m_cTasks.size(); i++)
				if (m_cTasks.get(i).ID.equals(sID))
					return i;
			return -1;
		}
		finally
		{
			unlock();
		}
	}

	public int findByCustomID(String sCustomID)
	{
		lock();
		try
		{
			for (int i = 0; i < m_cTasks.size(); i++)
				if (m_cTasks.get(i).CustomID.equals(sCustomID))
					return i;
			return -1;
		}
		finally
		{
			unlock();
		}
	}

	public BPowerBGTask getTask(int nIndex)
	{
		lock();
		try
		{
			// An out-of-range index gives null instead of throwing.
			return nIndex >= 0 && nIndex < m_cTasks.size() ? m_cTasks.get(nIndex) : null;
		}
		finally
		{
			unlock();
		}
	}

	/**
	 * Deletes the tasks in state nState whose state is older than nWhen, with their files.
	 */
	public int deleteStateSince(long nWhen, int nState)
	{
		int nDeleted = 0;
		lock();
		try
		{
			// Walking backwards means that removing element i does not shift the elements still to
			// be visited.
			for (int i = m_cTasks.size() - 1; i >= 0; i--)
			{
				BPowerBGTask cTask = m_cTasks.get(i);
				// For example, nWhen = now - 86400000 with STATE_DONE removes the tasks that
				// finished more than a day ago.
				if (cTask.getState() == nState && cTask.StateTime < nWhen)
				{
					m_cTasks.remove(i);
					File cDir = cTask.getDir();
					if (cDir != null)
					{
						// The files go first because File.delete does not remove a folder that
						// still has contents.
						File[] aFiles = cDir.listFiles();
						if (aFiles != null)
							for (File cFile : aFiles)
								cFile.delete();
						cDir.delete();
					}
					// A task is counted as deleted even if some of its files could not be removed.
					nDeleted++;
				}
			}
		}
		finally
		{
			unlock();
		}
		return nDeleted;
	}

	/** The task to send from next, or null. */
	public BPowerBGTask nextSendTask()
	{
		lock();
		try
		{
			BPowerBGTask cNext = null;
			for (BPowerBGTask cTask : m_cTasks)
				if (cTask.isSendable() && (cNext == null || cTask.Priority > cNext.Priority))
					cNext = cTask;
			return cNext;
		}
		finally
		{
			unlock();
		}
	}

	/** The first packet of cTask that the server has not taken. */
	public BPowerPacket loadSendPacket(BPowerBGTask cTask, int nBufSize) throws IOException
	{
		lock();
		try
		{
			// SentCount is the index of the first packet the server has not taken.
			return cTask.loadPacket(cTask.SentCount, nBufSize);
		}
		finally
		{
			unlock();
		}
	}

	/**
	 * Records the server's answer to the packet last sent: taken (the task moves on, done after
	 * its last packet) or refused with sError (the task fails).
	 */
	public void packetResult(BPowerBGTask cTask, boolean bTaken, String sError)
	{
		lock();
		try
		{
			// A refused packet fails the whole task, and SentCount is not advanced.
			if (!bTaken)
				cTask.setState(BPowerBGTask.STATE_FAILED, sError);
			else if (++cTask.SentCount >= cTask.PacketCount)
				cTask.setState(BPowerBGTask.STATE_DONE, null);
			else
				cTask.setState(BPowerBGTask.STATE_SENDING, null);
		}
		finally
		{
			unlock();
		}
	}
}
