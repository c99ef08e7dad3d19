/*
 * Hosts one FtpServiceStub, created in onCreate and returned from every bind, so all clients of
 * the service share the same upload state.
 */
package com.android.mediaupload.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The upload service: bound and started by FtpClient. Its uploads begin when it is created, and
 * it stops itself once every upload thread has ended with no client attached.
 */
public class FtpService extends Service {
	private FtpServiceStub stub;

	@Override
	public void onCreate() {
		super.onCreate();
		stub = new FtpServiceStub(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return stub;
	}
}
