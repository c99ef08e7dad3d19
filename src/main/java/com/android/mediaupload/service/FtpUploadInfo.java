/*
 * Record passed between the upload service and its screens, and saved with the task list. The
 * status code chooses the label from getStatusShow, and equality ignores every field except the
 * two paths.
 */
package com.android.mediaupload.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One upload record: a local file and the ftp:// URL it goes to. Parcelable for the service
 * interface, Serializable for the saved task list. Status: 1 paused, 2 removed, 3 failed,
 * 4 running, 5 pending, 6 done; a new record is pending.
 */
public class FtpUploadInfo implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	public String localfile;
	public String ftpPath;
	public int status = 5;
	public int failTimes;
	/**
	 * Percent of the file sent; it appears in the label only while status is 4.
	 */
	public int process;
	/**
	 * Selection mark, carried in the parcel along with the rest of the record.
	 */
	public boolean bChecked;

	public FtpUploadInfo() {
	}

	public String getStatusShow() {
		// Code 5 and any unknown code fall through to the default pending label.
		switch (status) {
		case 1:
			return "暂停";
		case 2:
			return "已删除";
		case 3:
			return "失败";
		case 4:
			return process + "%";
		case 6:
			return "完成";
		default:
			return "等待";
		}
	}

	// Records are matched by value, since the service and its client hold separate copies.
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtpUploadInfo)) {
			return false;
		}
		FtpUploadInfo other = (FtpUploadInfo) o;
		return same(localfile, other.localfile) && same(ftpPath, other.ftpPath);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Built from the same two fields as equals. A record whose status, progress or fail count has
	 * changed still finds its entry in a hash set or map.
	 */
	@Override
	public int hashCode() {
		return (localfile == null ? 0 : localfile.hashCode()) * 31
				+ (ftpPath == null ? 0 : ftpPath.hashCode());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match createFromParcel exactly. bChecked travels as an int, 1
		// or 0.
		dest.writeString(localfile);
		dest.writeString(ftpPath);
		dest.writeInt(status);
		dest.writeInt(failTimes);
		dest.writeInt(process);
		dest.writeInt(bChecked ? 1 : 0);
	}

	public static final Parcelable.Creator<FtpUploadInfo> CREATOR = new Parcelable.Creator<FtpUploadInfo>() {
		@Override
		public FtpUploadInfo createFromParcel(Parcel in) {
			FtpUploadInfo info = new FtpUploadInfo();
			info.localfile = in.readString();
			info.ftpPath = in.readString();
			info.status = in.readInt();
			info.failTimes = in.readInt();
			info.process = in.readInt();
			info.bChecked = in.readInt() != 0;
			return info;
		}

		@Override
		public FtpUploadInfo[] newArray(int size) {
			return new FtpUploadInfo[size];
		}
	};
}
