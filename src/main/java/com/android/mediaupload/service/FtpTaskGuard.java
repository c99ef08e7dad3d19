/*
 * Keeps, for each upload thread index, its FTP client, the stream of its current transfer and the
 * time that transfer began, all guarded by this object's lock. A daemon thread polls once a second
 * and aborts transfers that have run too long. That thread ends when no client remains, and the
 * next startGuard starts a new one.
 */
package com.android.mediaupload.service;

import org.apache.commons.net.ftp.FTPClient;

import java.io.OutputStream;

/**
 * Watchdog of the upload threads. Each thread marks the start and end of every FTP operation; one
 * that runs longer than TIMEOUT is aborted by closing its stream and disconnecting its client.
 * When every thread has stopped, the stub is told.
 */
class FtpTaskGuard implements Runnable {
	/**
	 * 90 seconds, in milliseconds.
	 */
	static final long TIMEOUT = 90 * 1000;

	private final FtpServiceStub stub;
	private final FTPClient[] clients;
	private final OutputStream[] outs;
	/**
	 * 0 means no operation is running on that thread.
	 */
	private final long[] opStart;
	private Thread thread;

	FtpTaskGuard(FtpServiceStub stub, int threads) {
		this.stub = stub;
		clients = new FTPClient[threads];
		outs = new OutputStream[threads];
		opStart = new long[threads];
	}

	synchronized void startGuard(int id, FTPClient client) {
		clients[id] = client;
		opStart[id] = 0;
		if (thread == null) {
			thread = new Thread(this, "FtpTaskGuard");
			thread.setDaemon(true);
			thread.start();
		}
	}

	synchronized void startOp(int id, OutputStream out) {
		outs[id] = out;
		opStart[id] = System.currentTimeMillis();
	}

	synchronized void endOp(int id) {
		outs[id] = null;
		opStart[id] = 0;
	}

	/**
	 * Called once by each thread as it finishes. The stub is told only by the call that leaves
	 * every client slot empty, and it is told after leaving the lock.
	 */
	void stop(int id) {
		synchronized (this) {
			endOp(id);
			clients[id] = null;
			for (FTPClient client : clients) {
				if (client != null) {
					return;
				}
			}
		}
		stub.onUploadThreadExit();
	}

	@Override
	public void run() {
		while (true) {
			synchronized (this) {
				boolean any = false;
				long now = System.currentTimeMillis();
				for (int i = 0; i < clients.length; i++) {
					if (clients[i] == null) {
						continue;
					}
					any = true;
					// An operation started at t=0 is aborted on the first poll past t=90 s.
					// Zeroing opStart first keeps it from being aborted again on every later poll.
					if (opStart[i] != 0 && now - opStart[i] > TIMEOUT) {
						opStart[i] = 0;
						abort(outs[i], clients[i]);
					}
				}
				// Clearing thread while still holding the lock lets the next startGuard start a
				// fresh watchdog.
				if (!any) {
					thread = null;
					return;
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static void abort(OutputStream out, FTPClient client) {
		try {
			if (out != null) {
				out.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			client.disconnect();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
