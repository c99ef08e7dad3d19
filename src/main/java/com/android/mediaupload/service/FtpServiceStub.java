/*
 * Binder endpoint of the upload service: it creates FtpFileUploadMgr, passes the client's list
 * operations to it, and turns each boolean result into 0 or -1. It holds one IFtpClient callback,
 * set by do_FtpStart and cleared by do_FtpEnd, and uses it to push progress and list-change
 * events. Its synchronized methods keep that reference consistent while workers report.
 */
package com.android.mediaupload.service;

import android.os.RemoteException;

import com.android.mediaupload.client.IFtpClient;

import java.util.ArrayList;
import java.util.List;

public class FtpServiceStub extends IFtpService.Stub {
	private FtpService service = null;
	private IFtpClient client;
	private FtpFileUploadMgr uploadMgr = null;

	FtpServiceStub(FtpService service) {
		this.service = service;
		// Building the manager loads the queue and may start workers at once, so events can come
		// before any client is set. Such events are dropped while client is null.
		uploadMgr = new FtpFileUploadMgr(service, this);
	}

	@Override
	public synchronized int do_FtpEnd() throws RemoteException {
		client = null;
		return 0;
	}

	@Override
	public synchronized int do_FtpStart(IFtpClient client)
			throws RemoteException {
		this.client = client;
		return 0;
	}

	@Override
	public int do_getUploadList(List<FtpUploadInfo> uploadList)
			throws RemoteException {
		ArrayList<FtpUploadInfo> list = uploadMgr.getFtpUploadList();
		// Appends to the caller's list rather than replacing it.
		uploadList.addAll(list);

		return 0;
	}

	@Override
	public int addUpload(List<FtpUploadInfo> uploadInfo) throws RemoteException {
		return uploadMgr.addUpload(uploadInfo) ? 0 : -1;
	}

	@Override
	public int removeUpload(List<FtpUploadInfo> uploadInfo)
			throws RemoteException {
		return uploadMgr.removeUpload(uploadInfo) ? 0 : -1;
	}

	@Override
	public int pauseUpload(List<FtpUploadInfo> uploadInfo)
			throws RemoteException {
		return uploadMgr.pauseUpload(uploadInfo) ? 0 : -1;
	}

	@Override
	public int restoreUpload(List<FtpUploadInfo> uploadInfo)
			throws RemoteException {
		return uploadMgr.restoreUpload(uploadInfo) ? 0 : -1;
	}

	/**
	 * Exceptions from the callback are printed and swallowed, so they do not propagate into the
	 * worker thread.
	 */
	synchronized void reportUploadProcess(FtpUploadInfo info) {
		try {
			if (client != null) {
				client.reportUploadProcess(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	synchronized void reportUploadListChanged() {
		try {
			if (client != null) {
				client.reportUploadListChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the service only when no client is registered.
	 */
	synchronized void onUploadThreadExit() {
		if (client == null) {
			service.stopSelf();
		}
	}
}
