/*
 * Plain data holder for one entry of the user's function list. Every setter stores its value as
 * given, with no checks or conversion, so unset strings read as null and unset ints as 0.
 */
package bpower.mobile.kernel;

/**
 * One function the user may run, from an [AuthN] section of the login reply.
 */
public class BPowerAuthItem
{
	private String m_sItemNum, m_sItemName, m_sType, m_sFileName, m_sParams, m_sFolder;
	private String m_sExecTime, m_sStatus, m_sOwner, m_sIcon, m_sIconFlag;
	private int m_nFlags, m_nLevel;

	/**
	 * BPowerAuthList.findItemByNum matches this value ignoring case; an item whose number is null
	 * is never found.
	 */
	public String getItemNum() { return m_sItemNum; }
	public void setItemNum(String sValue) { m_sItemNum = sValue; }
	public String getItemName() { return m_sItemName; }
	public void setItemName(String sValue) { m_sItemName = sValue; }
	public String getType() { return m_sType; }
	public void setType(String sValue) { m_sType = sValue; }
	public String getFileName() { return m_sFileName; }
	public void setFileName(String sValue) { m_sFileName = sValue; }
	public String getParams() { return m_sParams; }
	public void setParams(String sValue) { m_sParams = sValue; }
	public String getFolder() { return m_sFolder; }
	public void setFolder(String sValue) { m_sFolder = sValue; }
	public String getExecTime() { return m_sExecTime; }
	public void setExecTime(String sValue) { m_sExecTime = sValue; }
	public String getStatus() { return m_sStatus; }
	public void setStatus(String sValue) { m_sStatus = sValue; }
	public String getOwner() { return m_sOwner; }
	public void setOwner(String sValue) { m_sOwner = sValue; }
	public String getIcon() { return m_sIcon; }
	public void setIcon(String sValue) { m_sIcon = sValue; }
	public String getIconFlag() { return m_sIconFlag; }
	public void setIconFlag(String sValue) { m_sIconFlag = sValue; }
	/**
	 * Flags and level are plain ints, and nothing in this class reads or combines their bits.
	 */
	public int getFlags() { return m_nFlags; }
	public void setFlags(int nValue) { m_nFlags = nValue; }
	public int getLevel() { return m_nLevel; }
	public void setLevel(int nValue) { m_nLevel = nValue; }
}
