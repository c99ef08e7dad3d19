/*
 * Process-wide singleton that binds to an FTP upload service and serves as the service's callback
 * stub. Once connected, it registers itself with do_FtpStart and tells listeners. Service
 * callbacks arrive on binder threads and are re-posted through a main-looper Handler, which fans
 * them out to the listeners under the list lock. The upload operations return false when the
 * service is not connected, when it returns a nonzero code, or when the remote call fails.
 */
package com.android.mediaupload.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.android.mediaupload.service.FtpUploadInfo;
import com.android.mediaupload.service.IFtpService;

import java.util.ArrayList;
import java.util.List;

public class FtpClient extends IFtpClient.Stub  {
	private static final int MSG_ID_reportUploadListChanged = 1;
	private static final int MSG_ID_reportUploadProcess = 2;
	private ArrayList<IFtpClientListener> mListenerList = new ArrayList<IFtpClientListener>();

	private IFtpService svcStub;
	private Context mContext;
	private Class mSvcClass;
	
	private static FtpClient instance = null;

	/**
	 * Only the first call's context and class are used; later calls return the existing instance
	 * until dispose() clears it.
	 */
	public static FtpClient getInstance(Context context, Class svgCls) {
		synchronized (FtpClient.class) {
			if (instance == null) {
				instance = new FtpClient(context, svgCls);
			}
			return instance;
		}
	}
	
	/**
	 * Returns null before the first two-argument call or after dispose().
	 */
	public static FtpClient getInstance(){
		synchronized (FtpClient.class) {
			return instance;
		}
	}

	private FtpClient(Context context, Class svgCls) {
		// The application context is stored so the singleton does not hold on to an activity.
		this.mContext = context.getApplicationContext();
		this.mSvcClass = svgCls;
		bindSvc(svgCls);
	}

	public void addListener(IFtpClientListener listener) {
		synchronized (mListenerList) {
			// Adding a listener that is already registered does nothing.
			if (!mListenerList.contains(listener))
				mListenerList.add(listener);
		}
	}

	public void removeListener(IFtpClientListener listener) {
		synchronized (mListenerList) {
			mListenerList.remove(listener);
		}
	}

	private void onFtpServiceConnected() {
		synchronized (mListenerList) {
			// Walking from the end lets a listener remove itself during its callback (the lock is
			// reentrant on the same thread) without the loop skipping the other listeners.
			for (int i = mListenerList.size() - 1; i >= 0; i--) {
				mListenerList.get(i).onFtpServiceConnected();
			}
		}
	}

	private void onFtpServiceDisconnected() {
		synchronized (mListenerList) {
			for (int i = mListenerList.size() - 1; i >= 0; i--) {
				mListenerList.get(i).onFtpServiceDisconnected();
			}
		}
	}

	private void notifyReportUploadProcess(FtpUploadInfo info) {
		synchronized (mListenerList) {
			for (int i = mListenerList.size() - 1; i >= 0; i--) {
				mListenerList.get(i).reportUploadProcess(info);
			}
		}
	}
	
	private void notifyUploadListChanged() {
		synchronized (mListenerList) {
			for (int i = mListenerList.size() - 1; i >= 0; i--) {
				mListenerList.get(i).reportUploadListChanged();
			}
		}
	}

	@Override
	public void reportUploadListChanged() throws RemoteException {
		// Removing the pending message first collapses a burst of list changes into one
		// main-thread notification.
		handler.removeMessages(MSG_ID_reportUploadListChanged);
		Message msg = handler.obtainMessage(MSG_ID_reportUploadListChanged);
		handler.sendMessage(msg);
	}

	@Override
	public void reportUploadProcess(FtpUploadInfo info) throws RemoteException {
		// A pending progress message is dropped only when it carries this same info object,
		// because the Handler compares the object by reference.
		handler.removeMessages(MSG_ID_reportUploadProcess, info);
		Message msg = handler.obtainMessage(MSG_ID_reportUploadProcess, info);
		handler.sendMessage(msg);
	}

	/**
	 * The Handler runs on the main looper, so listeners always receive upload callbacks on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_reportUploadListChanged:
				notifyUploadListChanged();
				break;
			case MSG_ID_reportUploadProcess:
				notifyReportUploadProcess((FtpUploadInfo) msg.obj);
				break;
			}
		};
	};

	private boolean disBindSvc(int timeout) {
		if(this.mSvcClass != null) {
			// Unbinding does not stop a service that was also started with startService.
			this.mContext.unbindService(conn);
		}
		return true;
	}

	public static void dispose() {
		synchronized (FtpClient.class) {
			if(instance != null) {
				instance.disBindSvc(1000);
				// Clearing the instance lets the next getInstance(context, cls) create a new
				// client and bind again.
				instance = null;
			}
		}
	}

	private void bindSvc(Class ftpServiceCls) {
		mContext.bindService(new Intent(mContext, ftpServiceCls), conn,
				Context.BIND_AUTO_CREATE);
		// Starting the service as well as binding to it keeps the service running after the client
		// unbinds.
		mContext.startService(new Intent(mContext, ftpServiceCls));
	}

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i("FtpClent", "onServiceConnected");
			svcStub = IFtpService.Stub.asInterface(service);
			try {
				// If registration fails, svcStub is reset to null and listeners are never told
				// about the connection.
				svcStub.do_FtpStart(FtpClient.this);
				onFtpServiceConnected();
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e("FtpClent", "failed to call uct_start", e);
				svcStub = null;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			svcStub = null;
			onFtpServiceDisconnected();
		}
	};
	
	public ArrayList<FtpUploadInfo> getUploadList() {
		// The service fills the passed list; if the service is not connected or the call fails, an
		// empty list is returned.
		ArrayList<FtpUploadInfo> ret = new ArrayList<FtpUploadInfo>();
		try {
			if(this.svcStub != null) {
				this.svcStub.do_getUploadList(ret);
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public boolean addUpload(List<FtpUploadInfo> uploadInfoList){
		try {
			if(svcStub == null){
				return false;
			}
			int ret = svcStub.addUpload(uploadInfoList);
			// Zero from the service means success; any other code gives false.
			if(ret != 0){
				return false;
			}
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean removeUpload(List<FtpUploadInfo> uploadInfoList){
		try {
			if(svcStub != null && svcStub.removeUpload(uploadInfoList) == 0){
				return true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean pauseUpload(List<FtpUploadInfo> uploadInfoList){
		try {
			if(svcStub != null && svcStub.pauseUpload(uploadInfoList) == 0){
				for (FtpUploadInfo ftpUploadInfo : uploadInfoList){
					// After the service accepts the pause, each info's status is set locally to 1;
					// restoreUpload sets it to 5 the same way.
					ftpUploadInfo.status = 1;
				}
				return true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean restoreUpload(List<FtpUploadInfo> uploadInfoList){
		try {
			if(svcStub != null && svcStub.restoreUpload(uploadInfoList) == 0){
				for (FtpUploadInfo ftpUploadInfo : uploadInfoList){
					ftpUploadInfo.status = 5;
				}
				return true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
}
