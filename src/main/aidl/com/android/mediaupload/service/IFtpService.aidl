package com.android.mediaupload.service;

import com.android.mediaupload.client.IFtpClient;
import com.android.mediaupload.service.FtpUploadInfo;

/** Upload service interface; every call returns 0 on success. */
interface IFtpService {
	int do_FtpStart(IFtpClient client);
	int do_FtpEnd();
	int do_getUploadList(out List<FtpUploadInfo> uploadList);
	int addUpload(in List<FtpUploadInfo> uploadInfo);
	int removeUpload(in List<FtpUploadInfo> uploadInfo);
	int pauseUpload(in List<FtpUploadInfo> uploadInfo);
	int restoreUpload(in List<FtpUploadInfo> uploadInfo);
}
