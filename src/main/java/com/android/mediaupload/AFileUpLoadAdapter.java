package com.android.mediaupload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.mediaupload.client.FtpClient;
import com.android.mediaupload.client.IFtpClientListener;
import com.android.mediaupload.service.FtpUploadInfo;

import java.util.ArrayList;

/**
 * Adapter over the upload task list of FtpClient. While active it listens to the client, reloads
 * the list when it changes and takes each reported status and progress into its row.
 */
public abstract class AFileUpLoadAdapter extends BaseAdapter implements IFtpClientListener {
	protected ListView mListView;
	private ArrayList<FtpUploadInfo> mList = new ArrayList<FtpUploadInfo>();

	public AFileUpLoadAdapter(ListView listView) {
		mListView = listView;
	}

	protected abstract void bindView(View view, ViewGroup parent, FtpUploadInfo data);

	protected abstract View newView(Context context);

	public void UctActived() {
		FtpClient client = FtpClient.getInstance();
		if (client != null) {
			client.addListener(this);
			reportUploadListChanged();
		}
	}

	public void UctDeActived() {
		FtpClient client = FtpClient.getInstance();
		if (client != null) {
			client.removeListener(this);
		}
	}

	public void dispose() {
		UctDeActived();
		mList = new ArrayList<FtpUploadInfo>();
		notifyDataSetChanged();
	}

	@Override
	public void onFtpServiceConnected() {
		reportUploadListChanged();
	}

	@Override
	public void onFtpServiceDisconnected() {
	}

	@Override
	public void reportUploadListChanged() {
		FtpClient client = FtpClient.getInstance();
		if (client != null) {
			mList = client.getUploadList();
			notifyDataSetChanged();
		}
	}

	@Override
	public void reportUploadProcess(FtpUploadInfo uploadInfo) {
		int index = mList.indexOf(uploadInfo);
		if (index >= 0) {
			FtpUploadInfo row = mList.get(index);
			row.status = uploadInfo.status;
			row.process = uploadInfo.process;
			row.failTimes = uploadInfo.failTimes;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : newView(mListView.getContext());
		bindView(view, parent, mList.get(position));
		return view;
	}
}
