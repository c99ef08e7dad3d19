/*
 * A worker slot that uploads queued records over FTP on its own thread, one at a time, until the
 * manager has none pending. For each record, run claims it and connects, reusing the connection
 * when the server matches the previous one. It then creates the remote directories and either
 * resumes from the remote file's size or uploads from scratch. Finally it checks the remote size
 * against the local size. currentFtpUploadInfo, guarded by mgr.lock, is the cancel signal: cancel
 * clears it and disconnects, and the copy loop checks it after each block read. FTP calls are
 * bracketed by ftpTaskGuard.startOp and endOp for this taskId.
 */
package com.android.mediaupload.service;

import android.os.Build;

import com.android.uct.update.FtpUtils;
import com.android.uct.update.FtpUtils.FtpUrlData;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpTask implements Runnable {
	private FtpFileUploadMgr mgr = null;
	private int taskId = 0;

	/**
	 * Record being uploaded; null means idle or canceled. Read and written only under mgr.lock.
	 */
	private FtpUploadInfo currentFtpUploadInfo;

	public FtpTask(FtpFileUploadMgr mgr, int taskId) {
		this.mgr = mgr;
		this.taskId = taskId;
	}

	/**
	 * Non-null while the worker runs. It is cleared at the end of run so tryStart can start this
	 * slot again.
	 */
	private Thread uploadThread = null;

	void tryStart() {
		// Holding mgr.lock makes the check and the start atomic against run clearing uploadThread.
		synchronized (mgr.lock) {
			if (uploadThread == null) {
				uploadThread = new Thread(this);
				uploadThread.start();
			}
		}
	}

	private boolean isCanceled() {
		synchronized (mgr.lock) {
			return currentFtpUploadInfo == null;
		}
	}

	boolean cancel(FtpUploadInfo info) {
		boolean bRet = false;
		synchronized (mgr.lock) {
			// On a match, the worker's record takes the caller's status (1 from pause, 2 from
			// remove) and is dropped, which isCanceled then reports.
			if (info.equals(currentFtpUploadInfo)) {
				currentFtpUploadInfo.status = info.status;
				currentFtpUploadInfo = null;

				bRet = true;
			}
		}

		if (bRet) {
			try {
				// Closing the connection from the caller's thread breaks any transfer blocked on
				// the worker's thread.
				ftpClient.disconnect();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return bRet;
	}

	/**
	 * Stores progress on the current record and reports it. Nothing is reported once the record
	 * was canceled, and at 100 the queue is also saved.
	 */
	private void sendUploadProcessMessage(int process) {
		FtpUploadInfo info = null;
		synchronized (mgr.lock) {
			if (currentFtpUploadInfo != null) {
				currentFtpUploadInfo.process = process;
				info = currentFtpUploadInfo;
			}
		}

		if (process >= 100) {
			mgr.saveToFile();
		}

		if (info != null) {
			mgr.stub.reportUploadProcess(info);
		}
	}

	/**
	 * Overridden so the connect handshake itself is bracketed by the guard for this task.
	 */
	private FTPClient ftpClient = new FTPClient() {
		@Override
		protected void _connectAction_() throws IOException {
			try {
				mgr.ftpTaskGuard.startOp(taskId, null);
				super._connectAction_();

			} finally {
				mgr.ftpTaskGuard.endOp(taskId);
			}
		}

	};

	@Override
	public void run() {
		Thread.currentThread().setName("FtpTask_" + taskId);

		// Defaults before the first connect; connectServer sets new data and default timeouts
		// after each connect.
		ftpClient.setDataTimeout(45000);
		ftpClient.setDefaultTimeout(45000);
		ftpClient.setConnectTimeout(60000);
		ftpClient.setAutodetectUTF8(true);

		mgr.ftpTaskGuard.startGuard(taskId, ftpClient);

		FtpUrlData preUrlData = null;
		try {
			while (true) {
				FtpUploadInfo info = mgr.getPendingUploadInfo();
				if (info == null)
					break;

				synchronized (mgr.lock) {
					currentFtpUploadInfo = info;
				}

				FtpUrlData urlData = FtpUtils.parseFtpUrl(info.ftpPath);
				// An unparsable URL, or a cancel right after claiming, skips the record without
				// changing its status.
				if (urlData == null || isCanceled())
					continue;
				
				if (info.localfile == null) {
					info.status = 3;
					sendUploadProcessMessage(info.process);
					continue;
				}

				File localFile = new File(info.localfile);
				if (!localFile.exists() || !localFile.isFile()) {
					info.status = 3;

					sendUploadProcessMessage(info.process);
					continue;
				}

				// Connect server
				if (!connectServer(urlData, preUrlData, ftpClient)) {
					// For example, the first failure takes failTimes from 0 to 1 and puts the
					// record back to 5, where it can be claimed again. The second failure reaches
					// 2 and sets status 3.
					info.failTimes++;

					if (info.failTimes >= FtpFileUploadMgr.MAX_FAIL_TIMES) {
						info.status = 3;
						sendUploadProcessMessage(info.process);
					} else {
						info.status = 5;
					}

					continue;
				}

				// Remembered so the next record on the same server reuses this connection.
				preUrlData = urlData;

				// Upload
				try {
					if (!upload(ftpClient, info.localfile.toString(),
							urlData.path)) {
						info.failTimes++;

						if (info.failTimes >= FtpFileUploadMgr.MAX_FAIL_TIMES) {
							info.status = 3;
							sendUploadProcessMessage(info.process);
						} else if (info.status != 1) {
							info.status = 5;
						}
					} else {
						info.status = 6;
						sendUploadProcessMessage(info.process);
					}
				} catch (Throwable e) {
					info.failTimes++;
					if (info.failTimes >= FtpFileUploadMgr.MAX_FAIL_TIMES) {
						info.status = 3;
						sendUploadProcessMessage(info.process);
					} else if (info.status != 1) {
						info.status = 5;
					}

					try {
						// Drops a connection in an unknown state, so isConnected is false and the
						// next record reconnects.
						ftpClient.disconnect();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

		} finally {
			try {
				// Logs out only while connected, then always disconnects. The guard is stopped and
				// uploadThread cleared last.
				if (ftpClient.isConnected()) {
					logoutFtp();
				}

				ftpClient.disconnect();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			mgr.ftpTaskGuard.stop(taskId);

			synchronized (mgr.lock) {
				uploadThread = null;
			}
		}
	}

	private void logoutFtp() {
		try {
			mgr.ftpTaskGuard.startOp(taskId, null);
			ftpClient.abort();
			ftpClient.logout();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mgr.ftpTaskGuard.endOp(taskId);
		}
	}

	/**
	 * Returns true once logged in and in passive mode. An open connection to the same server, by
	 * isSameServer, is reused as it is; an open connection to another server is closed first.
	 */
	private boolean connectServer(FtpUrlData urlData, FtpUrlData preUrlData,
			FTPClient ftpClient) {
		try {
			if (ftpClient.isConnected()) {
				if (preUrlData != null && preUrlData.isSameServer(urlData)) {
					return true;
				}

				ftpClient.disconnect();
			}

			ftpClient.connect(urlData.ip, urlData.port);
			ftpClient.setDataTimeout(30000);
			ftpClient.setDefaultTimeout(1000 * 60);
			ftpClient.setSoTimeout(30000);
			ftpClient.setKeepAlive(true);

			// connect does not throw on a negative greeting, so the reply code is checked before
			// logging in.
			if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
				mgr.ftpTaskGuard.startOp(taskId, null);
				if (ftpClient.login(urlData.user, urlData.pwd)) {
					mgr.ftpTaskGuard.startOp(taskId, null);
					
					// Set to Passive mode
					ftpClient.enterLocalPassiveMode();
					return true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			mgr.ftpTaskGuard.endOp(taskId);
		}

		return false;
	}

	/**
	 * Makes the directory part of remote exist and leaves it as the working directory. For
	 * example, with "/a/b/f.txt" the directory is "/a/b/". If changing straight there fails, it
	 * goes to "/", then enters or creates "a" (substring 1 to 2) and then "b" (3 to 4).
	 */
	private boolean CreateDirecroty(FTPClient ftpClient, String remote)
			throws IOException {
		try {
			String directory = remote.substring(0, remote.lastIndexOf("/") + 1);
			mgr.ftpTaskGuard.startOp(taskId, null);
			if ((directory.equalsIgnoreCase("/") && ftpClient
					.changeWorkingDirectory("/"))
					|| ftpClient
							.changeWorkingDirectory(toFtpServerStr(directory,
									ftpClient))) {
				// already exist
				return true;
			}

			int start = 0;
			int end = 0;
			if (directory.startsWith("/")) {
				start = 1;
				mgr.ftpTaskGuard.startOp(taskId, null);
				if (!ftpClient.changeWorkingDirectory("/")) {
					return false;
				}
			}

			end = directory.indexOf("/", start);
			while (true) {
				String subDirectory = toFtpServerStr(
						remote.substring(start, end), ftpClient);

				mgr.ftpTaskGuard.startOp(taskId, null);
				if (!ftpClient.changeWorkingDirectory(subDirectory)) {
					mgr.ftpTaskGuard.startOp(taskId, null);
					if (ftpClient.makeDirectory(subDirectory)) {
						mgr.ftpTaskGuard.startOp(taskId, null);
						ftpClient.changeWorkingDirectory(subDirectory);
					} else if (!ftpClient.changeWorkingDirectory(subDirectory)) { // not made by another task meanwhile
						return false;
					}
				}

				start = end + 1;
				end = directory.indexOf("/", start);

				// Check for the last one
				if (end <= start) {
					break;
				}
			}
		} finally {
			mgr.ftpTaskGuard.endOp(taskId);
		}

		return true;
	}

	/**
	 * Appends the local bytes from remoteSize onward and reports whole-percent progress. For
	 * example, a 1000-byte file with remoteSize 400 starts reading at byte 400 with progress 40.
	 * Returns false if canceled, if the server does not confirm the transfer, or if the final
	 * sizes differ.
	 */
	private boolean uploadFile(FTPClient ftpClient, String remoteFile,
			File localFile, long remoteSize) throws IOException {
		try {
			// percent = bytes * 100 / size; an empty file would otherwise divide by zero
			long size = Math.max(localFile.length(), 1);
			long process = 0;
			long localreadbytes = 0L;
			RandomAccessFile raf = new RandomAccessFile(localFile, "r");

			// 进行断点续传，并记录状态
			mgr.ftpTaskGuard.startOp(taskId, null);
			OutputStream out = ftpClient.appendFileStream(toFtpServerStr(
					remoteFile, ftpClient));

			if (remoteSize > 0) {
				mgr.ftpTaskGuard.startOp(taskId, null);
				ftpClient.setRestartOffset(remoteSize);
				process = remoteSize * 100 / size;
				raf.seek(remoteSize);

				localreadbytes = remoteSize;
			}

			byte[] bytes = new byte[2048];
			boolean isNeedSleep = false;
			// On two device models, short sleeps are added between writes and before completion.
			if ("PTM208".equalsIgnoreCase(Build.MODEL) || "PTM208-P".equals(Build.MODEL)) {
				isNeedSleep = true;
			}

			int c;
			while ((c = raf.read(bytes)) != -1) {
				// Checked after each block of up to 2048 bytes is read.
				if (isCanceled()) {
					return false;
				}

				mgr.ftpTaskGuard.startOp(taskId, out);
				out.write(bytes, 0, c);
				out.flush();
				if (isNeedSleep) {
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				localreadbytes += c;
				// Reports only when the integer percent changes, so a file gives at most about 100
				// reports.
				if (localreadbytes * 100 / size != process) {
					process = localreadbytes * 100 / size;
					sendUploadProcessMessage((int) process);
				}
			}

			mgr.ftpTaskGuard.startOp(taskId, out);
			out.flush();
			
			if (isNeedSleep) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			raf.close();
			out.close();

			mgr.ftpTaskGuard.startOp(taskId, out);
			// Reads the transfer's final reply, which commons-net requires after closing a stream
			// from appendFileStream.
			boolean result = ftpClient.completePendingCommand();
			if (result) {
				sendUploadProcessMessage(100);
			} else if (100 == process) {
				sendUploadProcessMessage(99);
			}

			if (!isUploadSuccess(localFile, remoteFile)) {
				result = false;
			}

			return result;

		} finally {
			mgr.ftpTaskGuard.endOp(taskId);
		}

	}

	/**
	 * Tries MLST first. If that gives null, LIST must return exactly one entry, or null is
	 * returned.
	 */
	private FTPFile getFile(FTPClient ftpClient, String remoteFileName)
			throws UnsupportedEncodingException, IOException {
		// First try to use MLST command to get file info
		FTPFile file = ftpClient.mlistFile(toFtpServerStr(remoteFileName,
				ftpClient));

		// else use list to get file info
		if (file == null) {
			FTPFile files[] = ftpClient.listFiles(toFtpServerStr(
					remoteFileName, ftpClient));

			if (files.length == 1) {
				file = files[0];
			} else {
				file = null;
			}
		}

		return file;
	}

	/**
	 * On a size mismatch the remote file is deleted, so the next attempt starts from zero. An IO
	 * error also returns false.
	 */
	private boolean isUploadSuccess(File local, String remotefile) {
		long remoteSize = 0L;
		try {
			FTPFile files = getFile(ftpClient, remotefile);
			remoteSize = (null == files ? 0 : files.getSize());

			if (remoteSize == local.length()) {
				return true;
			}

			ftpClient.deleteFile(toFtpServerStr(remotefile, ftpClient));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Sets passive binary mode and creates the directories. It then compares with any existing
	 * remote file: the same size counts as done, and anything else is passed to uploadFile from
	 * remoteSize. A failed attempt deletes the remote file and retries once from 0.
	 */
	private boolean upload(FTPClient ftpClient, String local, String remote)
			throws IOException {
		try {
			// 设置以passive模式传输文件
			mgr.ftpTaskGuard.startOp(taskId, null);
			ftpClient.enterLocalPassiveMode();

			mgr.ftpTaskGuard.startOp(taskId, null);
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

			String remoteFileName = remote;
			// 从服务器上找到对应的文件
			if (remote.contains("/")) {
				remoteFileName = remote.substring(remote.lastIndexOf("/") + 1);
				// remoteFileName is relative from here on, so it relies on CreateDirecroty leaving
				// the target directory as the working directory.
				if (!CreateDirecroty(ftpClient, remote)) {
					return false;
				}
			}

			mgr.ftpTaskGuard.startOp(taskId, null);
			FTPFile files = getFile(ftpClient, remoteFileName);
			// On two device models an existing remote file is always deleted, so no resume happens
			// there. If the delete fails, the upload fails.
			if (("PTM208".equalsIgnoreCase(Build.MODEL) || "PTM208-P"
					.equals(Build.MODEL)) && files != null) {
				if (ftpClient.deleteFile(toFtpServerStr(remoteFileName,
						ftpClient))) {
					files = null;
				} else {
					return false;
				}
			}

			if (files != null) {
				long remoteSize = files.getSize();
				File f = new File(local);
				long localSize = f.length();

				if (remoteSize == localSize) // 文件存在
				{
					// already uploaded
					sendUploadProcessMessage(100);
					return true;
				}

				// 斷點不正常，刪除文件
				if (remoteSize <= 0 || remoteSize >= localSize) {
					mgr.ftpTaskGuard.startOp(taskId, null);
					ftpClient.deleteFile(toFtpServerStr(remoteFileName,
							ftpClient));
				}

				// 尝试移动文件内读取指针,实现断点续传
				boolean uploadFile = uploadFile(ftpClient, remoteFileName,
						f, remoteSize);
				if (!uploadFile) {
					mgr.ftpTaskGuard.startOp(taskId, null);
					if (!ftpClient.deleteFile(toFtpServerStr(
							remoteFileName, ftpClient))) {
						return false;
					}

					uploadFile = uploadFile(ftpClient, remoteFileName, f, 0);
				}

				return uploadFile;
			}

			// 上传新文件
			else {
				mgr.ftpTaskGuard.startOp(taskId, null);
				return uploadFile(ftpClient, remoteFileName, new File(local), 0);
			}
		} finally {
			mgr.ftpTaskGuard.endOp(taskId);
		}
	}

	/**
	 * When the control encoding is not UTF-8, the name's GBK bytes are carried in an ISO-8859-1
	 * string, one char per byte.
	 */
	private String toFtpServerStr(String str, FTPClient ftpClient)
			throws UnsupportedEncodingException {
		String encoding = ftpClient.getControlEncoding();
		if (!"UTF-8".equals(encoding)) {
			str = new String(str.getBytes("GBK"), "iso-8859-1");
		}
		return str;
	}
}
