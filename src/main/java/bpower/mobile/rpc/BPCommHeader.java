package bpower.mobile.rpc;

import java.nio.ByteBuffer;

/**
 * The 28-byte frame header that goes before every body on the link. All fields are 32-bit
 * integers, low byte first:
 * <pre>
 *  bytes  0- 3  command (CMD_* of BPowerRPC; also the reply code of a 4-byte ACK)
 *  bytes  4- 7  size of the body that follows (host/message length of a 12-byte connect reply)
 *  bytes  8-11  param (plain body size when the body is deflated; COMM_FLAGS on connect)
 *  bytes 12-15  flags (bit 0 body deflated, 0x1000 reply must not be compressed)
 *  bytes 16-19  packet id (RID; a reply carries the id of its request)
 *  bytes 20-27  reserved, 0
 * </pre>
 * A connect reply is the first 12 bytes only, an ACK reply the first 4.
 */
public class BPCommHeader
{
	public static final int SIZE = 28;

	private static final int OFS_CMD = 0;
	private static final int OFS_SIZE = 4;
	private static final int OFS_PARAM = 8;
	private static final int OFS_FLAGS = 12;
	private static final int OFS_ID = 16;

	private final byte[] m_yBuf = new byte[SIZE];
	private final ByteBuffer m_cBuf = ByteBuffer.wrap(m_yBuf).order(java.nio.ByteOrder.LITTLE_ENDIAN);

	public void clear()
	{
		java.util.Arrays.fill(m_yBuf, (byte) 0);
	}

	public byte[] getBuffer()
	{
		return m_yBuf;
	}

	public int getCmdCode()
	{
		return m_cBuf.getInt(OFS_CMD);
	}

	public void setCmdCode(int nCmd)
	{
		m_cBuf.putInt(OFS_CMD, nCmd);
	}

	public int getSize()
	{
		return m_cBuf.getInt(OFS_SIZE);
	}

	public void setSize(int nSize)
	{
		m_cBuf.putInt(OFS_SIZE, nSize);
	}

	public int getParam()
	{
		return m_cBuf.getInt(OFS_PARAM);
	}

	public void setParam(int nParam)
	{
		m_cBuf.putInt(OFS_PARAM, nParam);
	}

	public int getFlags()
	{
		return m_cBuf.getInt(OFS_FLAGS);
	}

	public void setFlags(int nFlags)
	{
		m_cBuf.putInt(OFS_FLAGS, nFlags);
	}

	public int getPacketID()
	{
		return m_cBuf.getInt(OFS_ID);
	}

	public void setPacketID(int nID)
	{
		m_cBuf.putInt(OFS_ID, nID);
	}

	public void setCmdCodeSizeID(int nCmd, int nSize, int nID)
	{
		setCmdCode(nCmd);
		setSize(nSize);
		setPacketID(nID);
	}

	/** Reply code of a 4-byte ACK or 12-byte connect reply. */
	public int getAckCmd()
	{
		return getCmdCode();
	}

	/** Length of the host ("host,port") or message text after a 12-byte connect reply. */
	public int getHostLen()
	{
		return getSize();
	}

	/** A packet header carries one of the packet commands and a size that is not negative. */
	public boolean isValidHead()
	{
		switch (getCmdCode())
		{
			case BPowerRPC.CMD_ERROR:
			case BPowerRPC.CMD_CALL_FUNC:
			case BPowerRPC.CMD_CALL_RESULT:
			case BPowerRPC.CMD_CALL_ERR:
			case BPowerRPC.CMD_PUSH:
				return getSize() >= 0;
			default:
				return false;
		}
	}
}
