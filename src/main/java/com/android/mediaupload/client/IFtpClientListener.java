/*
 * Callbacks FtpClient delivers on the main thread for service connection, disconnection, upload
 * list changes and upload progress.
 */
package com.android.mediaupload.client;

import com.android.mediaupload.service.FtpUploadInfo;

public interface IFtpClientListener 
{
	//服务连接上的回调函数
	public void onFtpServiceConnected();
	//服务 断开连接 的回调函数 ，不要在这里 调用uct_unregisterListener 之类的要调用服务的函数
	public void onFtpServiceDisconnected();
	
	public void reportUploadListChanged();
	
	public void reportUploadProcess(FtpUploadInfo uploadInfo);
}
