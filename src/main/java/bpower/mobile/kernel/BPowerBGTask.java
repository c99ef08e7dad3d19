/*
 * Holds one background task's metadata and packets, and keeps them either on disk or in memory.
 * BPowerBGTaskOp creates tasks through addTask or load and then drives them: addDataPacket stores
 * packets under the op's lock, loadPacket reads packet SentCount back for sending, and
 * packetResult advances SentCount and calls setState. Every setState writes task.properties
 * through save and, when the state really changes, tells the op's notify object. Packet files are
 * named by their index, so the indexes run from 0 to PacketCount-1.
 */
package bpower.mobile.kernel;

import bpower.mobile.common.BPowerObject;
import bpower.mobile.packet.BPowerPacket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;

/**
 * A background task: packets that BPowerRPC sends one after the other while no foreground
 * request waits, until the server has taken them all. With a directory (the user's task folder)
 * the task is kept on disk as task.properties and one file per packet (N.pkt), so it survives a
 * restart; without one it lives in memory only.
 */
public class BPowerBGTask extends BPowerObject
{
	/**
	 * Task states are stored as numbers under the State key in task.properties, so these values
	 * must keep their meaning across restarts.
	 */
	public static final int STATE_NEW = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_SENDING = 2;
	public static final int STATE_FAILED = 4;
	public static final int STATE_DONE = 5;

	private static final String TASK_FILE = "task.properties";

	/**
	 * This is the owner whose lock guards packet appends and whose notify object hears about state
	 * changes.
	 */
	private final BPowerBGTaskOp m_cOp;
	private final File m_cDir;
	/**
	 * Holds the packets of a memory-only task, indexed like the N.pkt files; it stays empty when
	 * m_cDir is set.
	 */
	private final ArrayList<BPowerPacket> m_cPackets = new ArrayList<BPowerPacket>();
	/**
	 * These package fields are filled and read directly by BPowerBGTaskOp, and save writes every
	 * one of them to task.properties.
	 */
	String ID, CustomID, Title, OpenWith;
	/**
	 * PacketCount is the number of packets stored and SentCount the number the server has taken,
	 * so packet SentCount is the next one to send.
	 */
	int Priority, Flags, PacketCount, SentCount;
	/**
	 * Times are in epoch milliseconds; every setState resets StateTime, and deleteStateSince
	 * compares against it.
	 */
	long CreateTime, StateTime;
	private int m_nState;
	private String m_sError;

	/**
	 * Returns random UUID text, which addTask also uses as the name of the task's folder.
	 */
	public static String generateUniqueID()
	{
		return UUID.randomUUID().toString();
	}

	BPowerBGTask(BPowerBGTaskOp cOp, File cDir)
	{
		m_cOp = cOp;
		m_cDir = cDir;
	}

	public int getState()
	{
		return m_nState;
	}

	/**
	 * Appends a packet; bReady makes the task ready to send.
	 */
	public boolean addDataPacket(BPowerPacket cPkt, boolean bReady)
	{
		m_cOp.lock();
		try
		{
			// The file name uses PacketCount before the increment, so the first packet goes to
			// 0.pkt and the next to 1.pkt.
			if (m_cDir != null)
				cPkt.saveToFile(new File(m_cDir, PacketCount + ".pkt").getPath());
			else
				m_cPackets.add(cPkt);
			// The count grows only after the packet was stored; if an IOException occurs, the
			// count stays as it was and false is returned.
			PacketCount++;
			// Both branches write task.properties, so the new PacketCount is kept on disk either
			// way.
			if (bReady)
				setState(STATE_READY, null);
			else
				save();
			return true;
		}
		catch (IOException e)
		{
			logException(e);
			return false;
		}
		finally
		{
			m_cOp.unlock();
		}
	}

	public void setReady(boolean bReady)
	{
		// Only NEW and READY switch here; a task that is sending, failed or done keeps its state.
		if (m_nState == STATE_NEW || m_nState == STATE_READY)
			setState(bReady ? STATE_READY : STATE_NEW, null);
	}

	/** Has packets ready that the server has not taken yet. */
	boolean isSendable()
	{
		// For example, PacketCount 3 with SentCount 3 is not sendable, even in READY.
		return (m_nState == STATE_READY || m_nState == STATE_SENDING) && SentCount < PacketCount;
	}

	/**
	 * nIndex must be below PacketCount, and nBufSize is the buffer size used when reading a packet
	 * file.
	 */
	BPowerPacket loadPacket(int nIndex, int nBufSize) throws IOException
	{
		if (m_cDir == null)
			return m_cPackets.get(nIndex);
		// The stream is closed in finally, which also covers the case where building the packet
		// throws.
		InputStream cIn = new java.io.BufferedInputStream(new FileInputStream(new File(m_cDir, nIndex + ".pkt")), nBufSize);
		try
		{
			return new BPowerPacket(cIn, true);
		}
		finally
		{
			cIn.close();
		}
	}

	void setState(int nState, String sError)
	{
		int nOld = m_nState;
		m_nState = nState;
		m_sError = sError;
		// StateTime is set even when the state does not change, so a repeated FAILED refreshes the
		// age that deleteStateSince sees.
		StateTime = System.currentTimeMillis();
		// The state is saved before anyone is notified, so a listener that reads the folder
		// already finds the new state.
		save();
		// Listeners hear only real changes, and nOld tells them which transition happened.
		if (nOld != nState)
			m_cOp.notifyStateChanged(this, nOld);
	}

	void save()
	{
		// A memory-only task has nothing to write.
		if (m_cDir == null)
			return;
		Properties cProps = new Properties();
		cProps.setProperty("ID", ID);
		cProps.setProperty("CustomID", CustomID);
		cProps.setProperty("Title", Title);
		cProps.setProperty("OpenWith", OpenWith);
		cProps.setProperty("Priority", String.valueOf(Priority));
		cProps.setProperty("Flags", String.valueOf(Flags));
		cProps.setProperty("PacketCount", String.valueOf(PacketCount));
		cProps.setProperty("SentCount", String.valueOf(SentCount));
		cProps.setProperty("CreateTime", String.valueOf(CreateTime));
		cProps.setProperty("StateTime", String.valueOf(StateTime));
		cProps.setProperty("State", String.valueOf(m_nState));
		// Error is written only when set, so after a setState with a null error the reloaded task
		// has no message.
		if (m_sError != null)
			cProps.setProperty("Error", m_sError);
		try
		{
			// The whole file is rewritten on every save.
			OutputStream cOut = new FileOutputStream(new File(m_cDir, TASK_FILE));
			try
			{
				cProps.store(cOut, null);
			}
			finally
			{
				cOut.close();
			}
		}
		catch (IOException e)
		{
			logException(e);
		}
	}

	/** Reads a task kept in cDir; null when it has no task file. */
	static BPowerBGTask load(BPowerBGTaskOp cOp, File cDir)
	{
		File cFile = new File(cDir, TASK_FILE);
		// Folders without task.properties are skipped by setBasePath.
		if (!cFile.isFile())
			return null;
		Properties cProps = new Properties();
		try
		{
			InputStream cIn = new FileInputStream(cFile);
			try
			{
				cProps.load(cIn);
			}
			finally
			{
				cIn.close();
			}
			BPowerBGTask cTask = new BPowerBGTask(cOp, cDir);
			// Missing keys get defaults, and the ID falls back to the folder name, which addTask
			// sets to the ID.
			cTask.ID = cProps.getProperty("ID", cDir.getName());
			cTask.CustomID = cProps.getProperty("CustomID", "");
			cTask.Title = cProps.getProperty("Title", "");
			cTask.OpenWith = cProps.getProperty("OpenWith", "");
			cTask.Priority = Integer.parseInt(cProps.getProperty("Priority", "0"));
			cTask.Flags = Integer.parseInt(cProps.getProperty("Flags", "0"));
			cTask.PacketCount = Integer.parseInt(cProps.getProperty("PacketCount", "0"));
			cTask.SentCount = Integer.parseInt(cProps.getProperty("SentCount", "0"));
			cTask.CreateTime = Long.parseLong(cProps.getProperty("CreateTime", "0"));
			cTask.StateTime = Long.parseLong(cProps.getProperty("StateTime", "0"));
			// The state is read straight into the field rather than through setState, so loading
			// neither saves nor notifies.
			cTask.m_nState = Integer.parseInt(cProps.getProperty("State", "0"));
			cTask.m_sError = cProps.getProperty("Error");
			return cTask;
		}
		catch (Exception e)
		{
			// If the file cannot be read or a number does not parse, the result is null, and
			// setBasePath leaves that task out.
			return null;
		}
	}

	File getDir()
	{
		return m_cDir;
	}
}
