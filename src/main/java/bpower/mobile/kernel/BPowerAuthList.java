/*
 * A list of BPowerAuthItem in which each call takes the list's lock on its own. A size() followed
 * by a get() is therefore two separate steps, and a clear() can run between them.
 */
package bpower.mobile.kernel;

import java.util.ArrayList;

/**
 * The functions the logged-in user may run, in the order of the login reply.
 */
public class BPowerAuthList
{
	private final ArrayList<BPowerAuthItem> m_cItems = new ArrayList<BPowerAuthItem>();

	public synchronized int size()
	{
		return m_cItems.size();
	}

	public synchronized BPowerAuthItem get(int nIndex)
	{
		// An index out of range throws IndexOutOfBoundsException from ArrayList.
		return m_cItems.get(nIndex);
	}

	public synchronized void add(BPowerAuthItem cItem)
	{
		m_cItems.add(cItem);
	}

	public synchronized void clear()
	{
		m_cItems.clear();
	}

	/** Item numbers are matched ignoring case; null when absent. */
	public synchronized BPowerAuthItem findItemByNum(String sNum)
	{
		// The first match wins, and a null sNum matches nothing.
		for (BPowerAuthItem cItem : m_cItems)
			if (cItem.getItemNum() != null && cItem.getItemNum().equalsIgnoreCase(sNum))
				return cItem;
		return null;
	}
}
