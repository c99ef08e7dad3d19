/*
 * Keeps the saved queue of upload records and hands pending ones to a fixed pool of FtpTask
 * workers. The list is loaded from app storage when the manager is built, and records left
 * interrupted or out of retries are set back to pending. The list is written back after each
 * change. The list, each record's status, and each worker's current record are all changed only
 * under lock, which FtpTask also takes. Workers take work through getPendingUploadInfo, while add,
 * pause, restore and remove change status, start or cancel workers, and report through the stub.
 */
package com.android.mediaupload.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.uct.util.UCTUtils;

import java.util.ArrayList;
import java.util.List;

public class FtpFileUploadMgr {
	/**
	 * Replaced in the constructor by the loaded list. It is shared by binder calls and worker
	 * threads, so it is touched only under lock.
	 */
	private ArrayList<FtpUploadInfo> ftpInfoList = new ArrayList<FtpUploadInfo>();
	private String saveFile = null;

	Object lock = new Object();

	FtpServiceStub stub;
	private FtpTask[] ftpTask;

	final static int MAX_FAIL_TIMES = 2;
	/**
	 * Static, and lowered to 1 by the constructor on two device models before anything is sized
	 * from it.
	 */
	static int THEAD_COUNT = 2;

	FtpTaskGuard ftpTaskGuard = null;
	FtpFileUploadMgr(Context context, FtpServiceStub stub) {
		// Must come before the guard and the task array are created, because both are sized from
		// THEAD_COUNT.
		if ("PTM208".equalsIgnoreCase(Build.MODEL)
				|| "PTM208-P".equalsIgnoreCase(Build.MODEL)) {
			THEAD_COUNT = 1;
		}
		this.stub = stub;

		ftpTaskGuard = new FtpTaskGuard(stub, THEAD_COUNT);
		
		ftpTask = new FtpTask[THEAD_COUNT];
		for (int i = 0; i < THEAD_COUNT; i++) {
			ftpTask[i] = new FtpTask(this, i);
		}

		saveFile = context.getFileStreamPath("FtpTaskList.data").toString();
		ftpInfoList = (ArrayList<FtpUploadInfo>) UCTUtils
				.loadSerializable(saveFile);
		// A null result, such as when nothing has been saved yet, falls back to an empty list.
		if (ftpInfoList == null) {
			ftpInfoList = new ArrayList<FtpUploadInfo>();
		}
		
		// Requeue failed and interrupted uploads (4 = running, 5 = pending)
		for (FtpUploadInfo info : ftpInfoList) {
			// Gives an exhausted record one more try: with failTimes at 1, a single further
			// failure reaches MAX_FAIL_TIMES (2) again.
			if (info.failTimes >= MAX_FAIL_TIMES) {
				info.failTimes = 1;
				info.status = 5;
			}

			if (info.status == 4) {
				info.status = 5;
			}
		}

		startTask();
	}

	private void startTask() {
		int count = getPendingCount();
		// Starts at most one worker per pending record. For example, 1 pending record with 2 slots
		// starts only slot 0. tryStart ignores a slot that already has a thread.
		for (int i = 0; i < Math.min(count, THEAD_COUNT); i++) {
			ftpTask[i].tryStart();
		}
	}

	/**
	 * Serializes a snapshot, so lock is not held during the file write. Errors are only logged.
	 */
	void saveToFile() {
		try {
			ArrayList<FtpUploadInfo> list = getFtpUploadList();
			UCTUtils.saveSerializable(list, saveFile);
		} catch (Exception e) {
			Log.d("FtpFileUploadMgr", e.toString());
			e.printStackTrace();
		}
	}

	public ArrayList<FtpUploadInfo> getFtpUploadList() {
		synchronized (lock) {
			// ArrayList.clone is shallow: the list is new, but the FtpUploadInfo objects are the
			// live ones that workers change.
			return (ArrayList<FtpUploadInfo>) ftpInfoList.clone();
		}
	}

	/**
	 * Returns true only if at least one new record was queued. Entries with a null localfile or
	 * ftpPath are skipped, and entries that are equal to an existing record are ignored.
	 */
	public boolean addUpload(List<FtpUploadInfo> uploadInfoList) {
		boolean bRet = false;

		synchronized (lock) {
			for (FtpUploadInfo uploadInfo : uploadInfoList) {
				if (uploadInfo.localfile == null || uploadInfo.ftpPath == null) {
					continue;
				}

				try {
					boolean isExist = false;

					for (FtpUploadInfo info : ftpInfoList) {
						if (info.equals(uploadInfo)) {
							isExist = true;
							break;
						}
					}

					if (!isExist) {
						bRet = true;
						ftpInfoList.add(uploadInfo);

						// Remove record: a finished one if any, else the oldest
						if (ftpInfoList.size() > 200) {
							boolean bRemove = false;

							int n = ftpInfoList.size();
							for (int i = 0; i < n; i++) {
								if (ftpInfoList.get(i).status == 6) {
									ftpInfoList.remove(i);
									bRemove = true;
									break;
								}
							}
							if (!bRemove) {
								ftpInfoList.remove(0);
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			startTask();

			if (bRet) {
				stub.reportUploadListChanged();
				saveToFile();
			}

			return bRet;
		}
	}

	private FtpUploadInfo findInfo(FtpUploadInfo info) {
		synchronized (lock) {
			// Matches by equals, so a caller's copy finds the live record. The lock is reentrant,
			// so callers already holding it can use this.
			int index = ftpInfoList.indexOf(info);
			return index < 0 ? null : ftpInfoList.get(index);
		}
	}

	public boolean removeUpload(List<FtpUploadInfo> uploadInfoList) {
		boolean b = false;

		synchronized (lock) {
			for (FtpUploadInfo uploadInfo : uploadInfoList) {
				FtpUploadInfo info = findInfo(uploadInfo);
				if (info != null) {
					b = true;
					// Set before cancel, because FtpTask.cancel copies this status onto the record
					// it is running.
					info.status = 2;

					ftpInfoList.remove(info);

					for (int i = 0; i < THEAD_COUNT; i++) {
						ftpTask[i].cancel(info);
					}
				}
			}
		}

		// Reported and saved after lock is released.
		if (b) {
			stub.reportUploadListChanged();
			saveToFile();
		}

		return b;
	}

	public boolean pauseUpload(List<FtpUploadInfo> uploadInfoList) {
		boolean b = false;

		synchronized (lock) {
			for (FtpUploadInfo uploadInfo : uploadInfoList) {
				FtpUploadInfo info = findInfo(uploadInfo);
				if (info != null) {
					b = true;
					// Both the live record and the caller's object get status 1.
					info.status = 1;
					uploadInfo.status = 1;

					for (int i = 0; i < THEAD_COUNT; i++) {
						ftpTask[i].cancel(info);
					}
				}
			}
		}

		if (b) {
			saveToFile();
		}

		// Returns true whether or not a record matched, so the stub reports 0 either way.
		return true;
	}

	public boolean restoreUpload(List<FtpUploadInfo> uploadInfoList) {
		boolean b = false;

		synchronized (lock) {
			for (FtpUploadInfo uploadInfo : uploadInfoList) {
				FtpUploadInfo info = findInfo(uploadInfo);
				if (info != null) {
					b = true;
					// Makes the record claimable again; failTimes is left as it was.
					info.status = 5;
					uploadInfo.status = 5;
				}
			}
		}

		if (b) {
			startTask();
			saveToFile();
		}
		return true;
	}

	int getPendingCount() {
		synchronized (lock) {
			int count = 0;
			for (FtpUploadInfo info : ftpInfoList) {
				// Counts running records as well. A worker that finds nothing at status 5 just
				// exits.
				if (info.status == 5
						|| info.status == 4) {
					count++;
				}
			}

			return count;
		}
	}

	/**
	 * Claims the first pending record in list order by setting it to 4 under lock, so two workers
	 * cannot get the same record. Returns null when nothing is pending, which ends the worker's
	 * loop.
	 */
	FtpUploadInfo getPendingUploadInfo() {
		FtpUploadInfo retinfo = null;

		synchronized (lock) {
			for (FtpUploadInfo info : ftpInfoList) {
				if (info.status == 5) {
					info.status = 4;

					retinfo = info;
					break;
				}
			}
		}

		if (retinfo != null) {
			stub.reportUploadProcess(retinfo);
		}
		return retinfo;
	}

}
