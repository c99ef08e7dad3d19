/*
 * Runs one background thread that sleeps m_nWaitSec at a time. At the first wake a minute or more
 * after the last check, it hands each registered object its idle limit through watchDogMinuteCheck
 * and logs through the kernel when an object reports a reset. Limits come from per-identifier
 * minutes set with addIdleIdent or from each object's default.
 */
package bpower.mobile.kernel;

import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerWatchDog;
import bpower.mobile.common.BPowerWatchable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wakes every few seconds and, once a minute, calls watchDogMinuteCheck of each object added, with
 * the object's maximum idle count, so that a stuck object can reset itself.
 */
public class BPWatchDog extends BPowerObject implements BPowerWatchDog, Runnable
{
	private static final int DEF_MAX_IDLE = 5;

	private final BPowerKernel m_cKernel;
	/**
	 * m_cObjects and m_cMaxIdles are parallel lists: index i in one matches index i in the other,
	 * so they change together under the lock.
	 */
	private final ArrayList<BPowerWatchable> m_cObjects = new ArrayList<BPowerWatchable>();
	private final ArrayList<Integer> m_cMaxIdles = new ArrayList<Integer>();
	/**
	 * Survives clear(), so objects added later still get their identifier's limit.
	 */
	private final HashMap<String, Integer> m_cIdleIdents = new HashMap<String, Integer>();
	private volatile int m_nWaitSec;
	private volatile Thread m_cThrd;

	public BPWatchDog(int nWaitSec, BPowerKernel cKernel)
	{
		m_nWaitSec = nWaitSec;
		m_cKernel = cKernel;
	}

	public synchronized int addObject(BPowerWatchable cObject)
	{
		// Duplicates are found by equals. Null and duplicates give -1; otherwise the new count is
		// returned.
		if (cObject == null || m_cObjects.contains(cObject))
			return -1;
		Integer nIdle = m_cIdleIdents.get(cObject.watchIdentifier());
		int nMaxIdle = nIdle != null ? nIdle : cObject.getDefaultMaxIdle(DEF_MAX_IDLE);
		cObject.setMaxIdle(nMaxIdle);
		m_cObjects.add(cObject);
		m_cMaxIdles.add(nMaxIdle);
		// Called while holding the lock. Because the lock is reentrant, the object may call
		// addObject again to add its parts.
		cObject.onWatchDogAddObject(this);
		return m_cObjects.size();
	}

	/**
	 * Objects with this identifier count as stuck after nSecond without activity.
	 */
	public synchronized int addIdleIdent(String sIdent, int nSecond)
	{
		// Rounds up to whole minutes with a minimum of 1: 90 s gives (90+59)/60 = 2, and 0 s gives
		// 1.
		int nMaxIdle = Math.max(1, (nSecond + 59) / 60);
		m_cIdleIdents.put(sIdent, nMaxIdle);
		for (int i = 0; i < m_cObjects.size(); i++)
		{
			if (m_cObjects.get(i).watchIdentifier().equals(sIdent))
			{
				m_cMaxIdles.set(i, nMaxIdle);
				m_cObjects.get(i).setMaxIdle(nMaxIdle);
			}
		}
		return m_cIdleIdents.size();
	}

	public void setWaitSecond(int nSecond)
	{
		if (nSecond > 0)
			m_nWaitSec = nSecond;
	}

	public synchronized void clear()
	{
		m_cObjects.clear();
		m_cMaxIdles.clear();
	}

	public synchronized void start()
	{
		if (m_cThrd == null)
		{
			m_cThrd = new Thread(this, "BPWatchDog");
			m_cThrd.start();
		}
	}

	public synchronized void stop()
	{
		Thread cThrd = m_cThrd;
		// Clearing m_cThrd ends the loop at its next test, even if the interrupt lands outside the
		// sleep.
		m_cThrd = null;
		if (cThrd != null)
			cThrd.interrupt();
	}

	public boolean isAlive()
	{
		Thread cThrd = m_cThrd;
		return cThrd != null && cThrd.isAlive();
	}

	private void minuteCheck()
	{
		BPowerWatchable[] aObjects;
		Integer[] aMaxIdles;
		// The lists are copied under the lock so the checks run unlocked and objects can call back
		// into this watchdog. An exception from one object is logged and the remaining objects are
		// still checked.
		synchronized (this)
		{
			aObjects = m_cObjects.toArray(new BPowerWatchable[m_cObjects.size()]);
			aMaxIdles = m_cMaxIdles.toArray(new Integer[m_cMaxIdles.size()]);
		}
		for (int i = 0; i < aObjects.length; i++)
		{
			try
			{
				if (aObjects[i].watchDogMinuteCheck(aMaxIdles[i]) != 0)
					m_cKernel.log(aObjects[i].watchIdentifier() + " reset by watchdog");
			}
			catch (Exception e)
			{
				logException(e);
			}
		}
	}

	public void run()
	{
		long nNextCheck = System.currentTimeMillis() + 60 * 1000;
		try
		{
			while (m_cThrd == Thread.currentThread())
			{
				// A new setWaitSecond value takes effect from the next sleep. With 5 s waits,
				// checks fall 60 to 65 s apart.
				Thread.sleep(m_nWaitSec * 1000L);
				if (System.currentTimeMillis() >= nNextCheck)
				{
					nNextCheck = System.currentTimeMillis() + 60 * 1000;
					minuteCheck();
				}
			}
		}
		catch (InterruptedException e) {}
	}
}
