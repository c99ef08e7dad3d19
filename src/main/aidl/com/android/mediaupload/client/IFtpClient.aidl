package com.android.mediaupload.client;

import com.android.mediaupload.service.FtpUploadInfo;

/** Callbacks from the upload service to its client. */
oneway interface IFtpClient {
	void reportUploadListChanged();
	void reportUploadProcess(in FtpUploadInfo info);
}
