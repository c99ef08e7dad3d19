package bpower.mobile.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The byte link under BPowerRPC. initTransfer makes a fresh link, as a closed one cannot be
 * connected again.
 */
public interface BPowerTransfer
{
	void initTransfer() throws IOException;

	boolean isConnected();

	boolean isClosed();

	void connect(String sHost, int nPort, int nTimeoutMS) throws IOException;

	void disconnect(int nLevel) throws IOException;

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;
}
