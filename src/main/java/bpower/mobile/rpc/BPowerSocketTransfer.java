package bpower.mobile.rpc;

import bpower.mobile.common.BPowerSystemParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP link with the socket options of the system parameters.
 */
public class BPowerSocketTransfer implements BPowerTransfer
{
	private final BPowerSystemParameters m_cParams;
	private Socket m_cSocket;

	public BPowerSocketTransfer(BPowerSystemParameters cParams)
	{
		m_cParams = cParams;
	}

	public void initTransfer() throws IOException
	{
		if (m_cSocket != null && !m_cSocket.isClosed())
			m_cSocket.close();
		m_cSocket = new Socket();
		m_cSocket.setSoTimeout(m_cParams.getSoTimeout());
		m_cSocket.setSendBufferSize(m_cParams.getSendBufferSize());
		m_cSocket.setReceiveBufferSize(m_cParams.getReceiveBufferSize());
		m_cSocket.setKeepAlive(m_cParams.getKeepAlive());
		m_cSocket.setTcpNoDelay(true);
	}

	public boolean isConnected()
	{
		Socket cSocket = m_cSocket;
		return cSocket != null && cSocket.isConnected() && !cSocket.isClosed();
	}

	public boolean isClosed()
	{
		Socket cSocket = m_cSocket;
		return cSocket == null || cSocket.isClosed();
	}

	public void connect(String sHost, int nPort, int nTimeoutMS) throws IOException
	{
		// A socket connects once: one whose connect failed is not closed, yet cannot connect again.
		if (!isConnected())
			initTransfer();
		m_cSocket.connect(new InetSocketAddress(sHost, nPort), nTimeoutMS);
	}

	public void disconnect(int nLevel) throws IOException
	{
		if (m_cSocket != null)
			m_cSocket.close();
	}

	public InputStream getInputStream() throws IOException
	{
		if (m_cSocket == null)
			throw new IOException("Not connected");
		return m_cSocket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException
	{
		if (m_cSocket == null)
			throw new IOException("Not connected");
		return m_cSocket.getOutputStream();
	}
}
