/*
 * Queues download tasks and fetches them on one background thread created and started by the
 * constructor. The task list is shared between callers and the worker and is guarded by
 * synchronizing on it. The worker polls for a pending task every 100 ms and tries each URL for up
 * to five attempts. On success it stores the bytes and sends MSG_DOWNLOAD_DONE with the task to
 * the given Handler; after five failures it drops the task silently.
 */
package com.oblerio.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

/**
 * 下载管理类
 */
public class DownloadManager {

	static public class DownloadTask {
		/**
		 * Counts failed attempts; it is reset to 0 on success.
		 */
		public int retryCount;
		public int requestId; ///<JNI中请求ID
		public int state;///<0-等待，1-下载中，2-下载完成
		public String url;///<下载地址		
		public byte[] data;///<下载得到的地图数据
	}
	DownloadWorker[] workers;
	static final int MAX_SIZE = 30;
	Context context;
	public static final int MSG_DOWNLOAD_DONE =4;///<瓦片下载完成消息
	public DownloadManager(Context context,Handler handler){
		this.context = context;
		workers = new DownloadWorker[1];
		workers[0] = new DownloadWorker(handler);
		workers[0].start();
	}

	///<下载线程
	protected class DownloadWorker extends Thread{
		protected DownloadTask currentTask;
		protected Handler handler;
		public DownloadWorker(Handler handler){
			this.handler = handler;
		}
		@Override
		public void run()
		{
			ByteFetcher byteFetcher = new ByteFetcher();
			DownloadTask task;
			// The loop never exits, so the thread runs for the life of the process; an interrupted
			// sleep simply polls again.
			do{
				task = nextPendingTask();
				if(task!=null)
				{
					currentTask = task;
					task.state = 1;
					// Counting starts from the task's existing retryCount. A null result or an
					// exception each counts as one failed attempt.
					while(task.retryCount<5){
						try {
							String url = task.url;
							byte[] bytes = byteFetcher.fetchBytes(context, url);
							if(bytes!=null){
								Message msg = handler.obtainMessage();
								msg.what = DownloadManager.MSG_DOWNLOAD_DONE;
								msg.obj = task;
								task.state = 2;
								task.retryCount = 0;
								task.data = bytes;
								removeTask(task);
								// Clearing currentTask here means the removal below runs only when
								// every attempt failed.
								currentTask = null;
								handler.sendMessage(msg);
								break;
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						task.retryCount++;
					}
					if(currentTask!=null){
						removeTask(currentTask);
						currentTask = null;
					}
				}
				else{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						continue;
					}
				}
			}while(true);
		}
	}
	///<下载任务列表
	protected ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
	
	///<查找下载任务
	DownloadTask findTask(DownloadTask task){
		synchronized (tasks) {
			for (int i = 0; i < tasks.size(); i++) {
				// Matching is by URL string equality, so task.url must not be null.
				if (tasks.get(i) != null && task.url.compareTo(tasks.get(i).url) == 0) {
					return tasks.get(i);
				}
			}
		}
		return null;
	}
	
	///<取出待下载任务
	public DownloadTask nextPendingTask(){
		synchronized (tasks) {
			for (int i = 0; i < tasks.size(); i++) {
				// Only the head of the list is examined: it is returned when its state is 0,
				// otherwise null is returned.
				if (tasks.get(0) != null && tasks.get(0).state == 0)//0-pending,1-processing,2-done
				{
					return tasks.get(0);
				}
			}
		}
		return null;
	}
	
	///<下载任务移出队列
	public void removeTask(DownloadTask task){
		synchronized (tasks) {
			tasks.remove(task);
		}
	}
	
	///<增加下载任务到队列最前端
	public boolean addTask(DownloadTask task){
		synchronized (tasks) {
			// Inserting at index 0 means the most recently added task is the one nextPendingTask
			// offers.
			tasks.add(0,task);
			return true;
		}
	}
}
