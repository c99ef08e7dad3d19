/*
 * Downloads an app update over FTP in two stages and offers to install it. A start command reads
 * the update settings from the "update_info" preferences and picks a download directory. It posts
 * a notification and starts a worker thread that fetches an INI config file. The worker posts its
 * result to updateHandler. On the main thread, the handler reads the version id and expected MD5
 * from that INI, then starts a second worker that downloads the APK, resuming it when allowed.
 * When the APK arrives, the handler checks its hash and signing certificates before showing an
 * install dialog. The two runnable fields, guarded by the service lock, act as busy flags.
 * Subclasses supply the main activity, the icons and the temporary directory.
 */
package com.android.uct.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RemoteViews;

import com.android.uct.util.UCTUtils;
import com.android.uct.util.UctIniFile;
import com.pribebex.uct.ui.sdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTPClient;

public abstract class UpdateService extends Service {
	public static final int NOTIFICATION_ID_UPDATE_TASK = 1001;
	public static final int NOTIFICATION_ID_TIP_TASK = 10002;

	public static final String ACTION_UPDATE_SYSTEM = "android.intent.action.updateSystem";
	public static final String NOTIFI_SHOW_ALERT_FLAG = "NOTIFI_SHOW_ALERT_FLAG";

	public static final String Extra_Update_Type = "updateType";

	public static final String Extra_FTP_PATH = "updateFtpPath";

	public static final String Extra_SoftName = "softName";

	public static final String Extra_Update_desc = "update_desc";

	public static final String Extra_DOWN_FTP_PATH = "downfileftpPath";
	public static final String Extra_Update_size = "update_size";

	/**
	 * Shared by every instance: when it is true during an APK download, the next progress callback
	 * logs out and disconnects the FTP client. Each start command resets it to false.
	 */
	public static boolean mIsStop = false;

	/**
	 * updateDir and updateFile are set on every start command; isSaveOnSdCard decides whether the
	 * workers write through File streams or through openFileOutput.
	 */
	private File updateDir = null;
	private File updateFile = null;
	private boolean isSaveOnSdCard = false;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	private String ftpPath = "";
	private String softName = "软件升级";

	private String desc = "";

	private int updateType = 0;

	private String downFileFtpPath = "";

	/**
	 * The expected APK length from preferences. Together with downFileFtpPath, it lets a finished
	 * earlier download be reused without going back to the network.
	 */
	private long fileSize = 0;

	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private static final int DOWNLOAD_Process_Report = 2;

	private static final int DOWNLOAD_CFG_Process_Report = 29;
	private static final int DOWNLOAD_CFG_COMPLETE = 30;
	private static final int DOWNLOAD_CFG_FAIL = 31;

	/**
	 * fileVersion is the freshly downloaded config and fileVersion_bk the previous one. sSection,
	 * sKey and fileKey select the INI entries for the version id and the MD5.
	 */
	private String fileVersion = "uctcfg.ini";
	private String fileVersion_bk = "uctcfg1.ini";
	private String sSection = "PTT";
	private String sKey = "versionid";
	private String fileKey = "uctmd5";
	/**
	 * The expected APK hash taken from the config. An empty value skips the hash check, though the
	 * signature check still runs.
	 */
	private String fileMd5 = "";
	String version_info = "";

	private String sKeyInfo = "versioninfo";

	/**
	 * True only when the new and the previous config carry the same version id and that id is not
	 * "0". In that case the APK download appends to the partial file already on disk instead of
	 * starting over.
	 */
	private boolean checkFile = false;

	/**
	 * Builds the exit action from the package name, so a package "a.b" yields
	 * "a.b.update.exitapp". It is broadcast after the user accepts the install.
	 */
	public static String getExitAppBrocast(Context context) {
		return new StringBuilder(context.getPackageName()).append(".update.exitapp").toString();
	}

	protected String getSoftName() {
		return softName;
	}

	/**
	 * Compares the signing certificates of the downloaded archive with those of the installed
	 * package. Arrays.equals requires the same count and order. Missing or empty signatures, or
	 * any exception, give false, which blocks the install prompt.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Clears the stop flag before each start. Any throwable from the real start logic is logged
	 * and the default start result is returned.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			mIsStop = false;
			return ___onStartCommand(intent, flags, startId);
		} catch (Throwable e) {
			e.printStackTrace();
			return super.onStartCommand(intent, flags, startId);
		}
	}

	/**
	 * A missing key yields "" or 0, so softName becomes "" when no name was stored. An exception
	 * leaves the values from the previous start in place.
	 */
	private void readUpdateInfo() {
		try {
			SharedPreferences preferences = getSharedPreferences("update_info", Context.MODE_PRIVATE);
			ftpPath = preferences.getString(Extra_FTP_PATH, "");
			softName = preferences.getString(Extra_SoftName, "");
			desc = preferences.getString(Extra_Update_desc, "");
			downFileFtpPath = preferences.getString(Extra_DOWN_FTP_PATH, "");
			updateType = preferences.getInt(Extra_Update_Type, 0);
			fileSize = preferences.getLong(Extra_Update_size, 0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private UpdateRunnable updateRunnable;
	private UpdateCfgRunnable updatecfgRunnable;

	/**
	 * Returns without doing anything while either worker is running. This means a repeated start
	 * command cannot launch a second download that shares the same files and fields.
	 */
	private int ___onStartCommand(Intent intent, int flags, int startId) {
		synchronized (this) {
			if (updateRunnable != null) {
				return super.onStartCommand(intent, flags, startId);
			} else if (updatecfgRunnable != null) {
				return super.onStartCommand(intent, flags, startId);
			}
		}

		readUpdateInfo();

		// 获取包名
		String packageName = this.getPackageName();

		// With external storage mounted, the APK goes to
		// <external>/<getTmpDownDir()>/<package>.apk. Otherwise it goes to the app's files
		// directory, and updateDir becomes that directory. There the INI written by openFileOutput
		// lands at the same updateDir/fileVersion path that the handler reads.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(), getTmpDownDir());
			updateFile = new File(updateDir.getPath(), packageName + ".apk");
			isSaveOnSdCard = true;
		} else {
			updateFile = this.getFileStreamPath(packageName + ".apk");
			updateDir = updateFile.getParentFile();
			isSaveOnSdCard = false;
		}

		updateNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// This one Notification object is reused and reposted by the handler for progress,
		// completion and failure under NOTIFICATION_ID_UPDATE_TASK.
		updateNotification = new Notification();
		// 设置下载过程中，点击通知栏，回到主界面
		updateIntent = new Intent(this, getMainActivityCls());
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		// 设置通知栏显示内容
		updateNotification.icon = getUpdateingIconResId();
		updateNotification.tickerText = getSoftName() + "版本升级";
		updateNotification.setLatestEventInfo(UpdateService.this, getSoftName() + "版本升级", "0%", updatePendingIntent);
		// 发出通知
		updateNotificationManager.notify(NOTIFICATION_ID_UPDATE_TASK, updateNotification);

		// Only the config worker starts here. The APK worker is started by the handler after
		// DOWNLOAD_CFG_COMPLETE, because its resume decision depends on the new config.
		synchronized (this) {
			// 开启一个新的线程下载配置文件
			updatecfgRunnable = new UpdateCfgRunnable();
			new Thread(updatecfgRunnable).start();// 这个线程专门用于下载配置文件
		}

		return super.onStartCommand(intent, flags, startId);
	}

	class UpdateRunnable implements Runnable {
		private int process_value = 0;

		public void run() {
			FileOutputStream fos = null;
			boolean isOk = false;
			try {
				// Shortcut for a finished earlier download: it needs the same FTP path as recorded
				// on the last success and a local length equal to fileSize. For example, if
				// fileSize is 5000 and the file has 5000 bytes, completion is reported at once;
				// with 4000 bytes the download runs.
				if (downFileFtpPath.equals(ftpPath) && updateFile.exists() && fileSize > 0) {
					if (fileSize == updateFile.length()) {
						Message message = updateHandler.obtainMessage();
						message.what = DOWNLOAD_COMPLETE;
						// 发送消息 通知UI线程下载已经完成.
						updateHandler.sendMessage(message);
						return;
					}
				}

				// Clears the recorded path before writing, so a download interrupted from here on
				// is never taken as complete by the shortcut above.
				SharedPreferences preferences = getSharedPreferences("update_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(Extra_DOWN_FTP_PATH, "");
				editor.commit();

				long nLocal = 0L;
				if (isSaveOnSdCard) {
					if (!updateDir.exists()) {
						updateDir.mkdirs();
					}

					// When resuming, the existing length becomes the FTP offset. Otherwise the
					// file is recreated empty and the offset stays 0.
					if (checkFile) {
						if (updateFile.exists()) {
							nLocal = updateFile.length();
						} else {
							updateFile.createNewFile();
						}
					} else {
						if (updateFile.exists())
							updateFile.delete();
						updateFile.createNewFile();
					}
					// Append mode, so resumed bytes follow the ones already on disk.
					fos = new FileOutputStream(updateFile, true);
				} else {
					// The internal-storage branch opens without append and keeps nLocal at 0, so
					// it always downloads the whole file.
					fos = openFileOutput(getPackageName() + ".apk", Context.MODE_WORLD_READABLE);
				}
				isOk = downloadResume(ftpPath, fos, nLocal);
				if (isOk) {
					// The path is recorded only after a successful transfer, which is what allows
					// the shortcut on a later start.
					editor.putString(Extra_DOWN_FTP_PATH, ftpPath);
					editor.commit();

					Message message = updateHandler.obtainMessage();
					message.what = DOWNLOAD_COMPLETE;

					// 发送消息 通知UI线程下载已经完成.
					updateHandler.sendMessage(message);
				} else {
					Message message = updateHandler.obtainMessage();
					message.what = DOWNLOAD_FAIL;
					// 发送消息 通知UI下载失败
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				// 下载过程的异常
				ex.printStackTrace();

				Message message = updateHandler.obtainMessage();
				message.what = DOWNLOAD_FAIL;
				// 发送消息 通知UI下载失败
				updateHandler.sendMessage(message);
			} finally {
				if (isOk) {
					if (null != fos) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					if (!(null == fos)) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Cleared under the service lock in finally, so a later start command can begin
				// again even after an exception.
				synchronized (UpdateService.this) {
					updateRunnable = null;
				}
			}
		}

		boolean download(String ftpPath, OutputStream localFile) {
			process_value = 0;
			FTPClient ftpClient = new FTPClient();

			boolean result = FtpUtils.downFile(ftpClient, ftpPath, localFile, new IFtpTaskMintor() {

				@Override
				public void taskStatus(long total_size, long cur_size) {
					int value = (int) (cur_size * 100 / total_size);
					if (value != process_value) {
						process_value = value;
						Message message = updateHandler.obtainMessage(DOWNLOAD_Process_Report, value, 0);
						updateHandler.sendMessage(message);// 要求重绘
					}
				}
			});

			return result;
		}

		/**
		 * Progress is reported relative to the resume offset, so size is added back before
		 * computing the percentage. For example, with offset 400, callback cur_size 100 and
		 * total_size 1000, the result is 50%.
		 */
		boolean downloadResume(String ftpPath, OutputStream localFile, long size) {
			process_value = 0;
			FTPClient ftpClient = new FTPClient();

			boolean result = FtpUtils.downFileResume(ftpClient, ftpPath, ".apk", true, localFile, size,
					new IFtpTaskMintor() {

						@Override
						public void taskStatus(long total_size, long cur_size) {
							cur_size = cur_size + size;
							int value = (int) (cur_size * 100 / total_size);
							// A message is sent only when the integer percentage changes, which
							// keeps the main thread from being flooded by callbacks.
							if (value != process_value) {
								process_value = value;
								Message message = updateHandler.obtainMessage(DOWNLOAD_Process_Report, value, 0);
								updateHandler.sendMessage(message);// 要求重绘
							}

							// The stop request is handled inside the progress callback. Logging
							// out and disconnecting the client from here ends the transfer on the
							// worker thread.
							if (mIsStop) {
								if (ftpClient.isConnected()) {
									try {
										ftpClient.enterLocalActiveMode();
										ftpClient.logout();
									} catch (IOException e) {
										e.printStackTrace();
									} finally {
										try {
											ftpClient.disconnect();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					});

			return result;
		}
	}

	protected abstract Class getMainActivityCls();

	protected abstract int getUpdateOkIconResId();

	protected abstract int getUpdateingIconResId();

	protected abstract String getTmpDownDir();

	Dialog alertDialog;

	/**
	 * Created as a field initializer, so it is bound to the thread that constructs the service,
	 * the main thread. Workers only post messages, and all dialogs and notifications are handled
	 * here.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// A stored "update" value of "1", set by ticking the install dialog's checkbox,
				// makes a completed download only remove the notification, with no install prompt.
				if (UCTUtils.getDatatoSharedPreferences(UpdateService.this, "update").equals("1")) {
					updateNotificationManager.cancel(NOTIFICATION_ID_UPDATE_TASK);
					break;
				}
				// 安装文件
				String sMd5 = FtpUtils.md5(updateFile);
				Log.d("sMd5", "sMd5" + sMd5 + " fileMd5==" + fileMd5);

				// Evaluates as ((hash given and matching, ignoring case) or no hash given) and
				// signature matches. A hash mismatch or a foreign signature goes to the else
				// branch.
				if ((!fileMd5.isEmpty() && fileMd5.equalsIgnoreCase(sMd5) || fileMd5.isEmpty())
						&& isSignedLikeThisApp(updateFile)) {
					Uri uri = Uri.fromFile(updateFile);
					LayoutInflater inflater = LayoutInflater.from(UpdateService.this);
					View CheckBoxView = inflater.inflate(R.layout.dialoglayout, null);
					CheckBox checkBox = (CheckBox) CheckBoxView.findViewById(R.id.dlg_check);
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								UCTUtils.putDatatoSharedPreferences(UpdateService.this, "update", "1");
							} else {
								UCTUtils.putDatatoSharedPreferences(UpdateService.this, "update", "0");
							}
						}
					});

					// The dialog uses a system-alert window type because a Service has no activity
					// window to attach to. This needs the system alert window permission.
					alertDialog = new AlertDialog.Builder(UpdateService.this).setTitle("提示").setMessage("下载完成文件,是否安装？")
							.setView(CheckBoxView).setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// 安装APK的URI，设置的Content-Type类型，和到达安装界面
									Intent installIntent = new Intent(Intent.ACTION_VIEW);
									installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
									startActivity(installIntent);

									// Accepting launches the package installer, resets the
									// checkbox preference to "0" and broadcasts the exit action
									// for the running app.
									UCTUtils.putDatatoSharedPreferences(UpdateService.this, "update", "0");

									// 通知应用退出
									try {
										Intent intent = new Intent(getExitAppBrocast(UpdateService.this));
										UpdateService.this.sendBroadcast(intent);
									} catch (Throwable e1) {
										e1.printStackTrace();
									}
									stopService(updateIntent);
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									updateNotificationManager.cancel(NOTIFICATION_ID_UPDATE_TASK);
								}
							}).create();

					if (!alertDialog.isShowing()) {
						alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						alertDialog.show();

						// Besides the dialog, the notification switches to a custom layout. Its
						// button broadcasts STATUS_BAR_COVER_CLICK_ACTION, which the receiver
						// registered here handles by cancelling the notification. Tapping the
						// notification body opens the installer for the same URI.
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

						BroadcastReceiver onClickReceiver = new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent intent) {
								if (intent.getAction().equals("STATUS_BAR_COVER_CLICK_ACTION")) {
									updateNotificationManager.cancel(NOTIFICATION_ID_UPDATE_TASK);
									stopService(updateIntent);
								}
							}
						};

						IntentFilter filter = new IntentFilter();
						filter.addAction("STATUS_BAR_COVER_CLICK_ACTION");
						registerReceiver(onClickReceiver, filter);

						Intent buttonIntent = new Intent("STATUS_BAR_COVER_CLICK_ACTION");
						PendingIntent pendButtonIntent = PendingIntent.getBroadcast(UpdateService.this, 0, buttonIntent, 0);

						RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
						contentView.setImageViewResource(R.id.not_dlg_icon, getUpdateOkIconResId());
						contentView.setTextViewText(R.id.not_dlg_text, "下载完成,点击安装");
						contentView.setOnClickPendingIntent(R.id.not_dlg_btn, pendButtonIntent);
						updateNotification.contentView = contentView;

						updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);// 设置下载完成后点击通知栏安装
						updateNotification.defaults = Notification.DEFAULT_SOUND; // 下载完成提示音
						updateNotification.setLatestEventInfo(UpdateService.this, getSoftName(), "下载完成,点击安装。", updatePendingIntent);
						updateNotificationManager.notify(NOTIFICATION_ID_UPDATE_TASK, updateNotification);
					}
				} else {
					// A rejected file is deleted, so the next attempt cannot reuse it. The failure
					// notification's tap restarts this service.
					if (updateFile.exists())
						updateFile.delete();
					// 下载失败
					Intent intent = new Intent(UpdateService.this, UpdateService.this.getClass());
					intent.putExtra(Extra_FTP_PATH, ftpPath);
					intent.putExtra(Extra_SoftName, getSoftName());
					intent.putExtra(Extra_Update_Type, updateType);
					updatePendingIntent = PendingIntent.getService(UpdateService.this, 0, intent, 0);
					updateNotification.icon = getUpdateingIconResId();
					updateNotification.setLatestEventInfo(UpdateService.this, "下载失败", "应用文件错误，请重新下载", updatePendingIntent);
					updateNotificationManager.notify(NOTIFICATION_ID_UPDATE_TASK, updateNotification);
				}
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				Intent intent1 = new Intent(UpdateService.this, UpdateService.this.getClass());
				intent1.putExtra(Extra_FTP_PATH, ftpPath);
				intent1.putExtra(Extra_SoftName, getSoftName());
				intent1.putExtra(Extra_Update_Type, updateType);

				updatePendingIntent = PendingIntent.getService(UpdateService.this, 0, intent1, 0);
				updateNotification.icon = getUpdateingIconResId();
				updateNotification.setLatestEventInfo(UpdateService.this, getSoftName(), "下载失败,点击重新开始更新版本。", updatePendingIntent);
				updateNotificationManager.notify(NOTIFICATION_ID_UPDATE_TASK, updateNotification);
				break;
			case DOWNLOAD_Process_Report:
				// During the APK download, tapping the notification sends the ACTION_UPDATE_SYSTEM
				// broadcast carrying NOTIFICATION_ID_TIP_TASK.
				Intent intentService = new Intent(ACTION_UPDATE_SYSTEM);
				intentService.putExtra(NOTIFI_SHOW_ALERT_FLAG, NOTIFICATION_ID_TIP_TASK);
				updatePendingIntent = PendingIntent.getBroadcast(UpdateService.this, 0, intentService, 0);// 点击Notification通知栏

				updateNotification.setLatestEventInfo(UpdateService.this, "正在下载更新文件", "   " + msg.arg1 + "%",
						updatePendingIntent);
				updateNotificationManager.notify(NOTIFICATION_ID_UPDATE_TASK, updateNotification);
				break;
			case DOWNLOAD_CFG_COMPLETE:
				// Reads the new INI from updateDir. The version id defaults to "0", and the MD5
				// and release notes default to "". A missing file leaves checkFile false and
				// fileMd5 empty.
				String sDown = String.valueOf(updateDir) + "/" + fileVersion;
				File fDown = new File(sDown);
				String sDownId;
				String sBkId;
				checkFile = false;
				fileMd5 = "";
				if (fDown.exists()) {
					UctIniFile fileDown = new UctIniFile(fDown);
					sDownId = fileDown.get(sSection, sKey, "0").trim();
					fileMd5 = fileDown.get(sSection, fileKey, "").trim();

					if (fileDown.get(sSection, sKeyInfo, "") != null) {
						version_info = fileDown.get(sSection, sKeyInfo, "");
					}

					String sBk = String.valueOf(updateDir) + "/" + fileVersion_bk;
					File fBk = new File(sBk);
					if (fBk.exists()) {
						UctIniFile fileBk = new UctIniFile(fBk);
						sBkId = fileBk.get(sSection, sKey, "0").trim();
						// Resume is allowed only for a matching, nonzero version id. For example,
						// new "12" and backup "12" give true; "12" and "11" give false; "0" and
						// "0" give false.
						checkFile = sDownId.equals(sBkId) && !sDownId.equals("0");
					} else {
						checkFile = false;
					}
				}
				// This changes only the notification object; the text appears at the next notify
				// call.
				updateNotification.setLatestEventInfo(UpdateService.this, "下载配置文件", "下载完成", updatePendingIntent);
				// Starts the APK worker, then shows the release notes from the config in a
				// system-alert dialog while the download runs.
				synchronized (this) {
					updateRunnable = new UpdateRunnable();
					new Thread(updateRunnable).start();// 这个线程专门用于下载软件升级
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdateService.this);
					builder.setMessage(version_info);
					builder.setTitle("更新说明");
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					});
					AlertDialog d = builder.create();
					d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					d.show();
				}
				break;
			// A failed config download posts a retry notification; the APK stage is never started.
			case DOWNLOAD_CFG_FAIL:
				Intent intent2 = new Intent(UpdateService.this, UpdateService.this.getClass());
				intent2.putExtra(Extra_FTP_PATH, ftpPath);
				intent2.putExtra(Extra_SoftName, getSoftName());
				intent2.putExtra(Extra_Update_Type, updateType);

				updatePendingIntent = PendingIntent.getService(UpdateService.this, 0, intent2, 0);
				updateNotification.icon = getUpdateingIconResId();
				updateNotification.setLatestEventInfo(UpdateService.this, "下载失败", "下载配置文件失败", updatePendingIntent);
				updateNotificationManager.notify(NOTIFICATION_ID_UPDATE_TASK, updateNotification);
				break;
			case DOWNLOAD_CFG_Process_Report:
				updateNotification.setLatestEventInfo(UpdateService.this, "正在下载配置文件", "   " + msg.arg1 + "%", updatePendingIntent);
				break;
			// An unknown message code stops the service.
			default:
				UpdateService.this.stopService(updateIntent);
				break;
			}
		}
	};

	/**
	 * Runs on a worker thread and fetches the INI config into updateDir, or into the files
	 * directory when there is no external storage. It reports the outcome to updateHandler and
	 * clears updatecfgRunnable when done.
	 */
	class UpdateCfgRunnable implements Runnable {
		private int process_value = 0;

		public void run() {
			FileOutputStream fos = null;
			boolean isOk;
			try {
				File fFlie = new File(updateDir.getPath(), fileVersion);
				if (isSaveOnSdCard) {
					if (!updateDir.exists()) {
						updateDir.mkdirs();// 自动创建
					}
					// The current INI is renamed to the backup name before the new one is created.
					// The handler compares the two version ids, and reversing this order would
					// lose the previous version.
					if (fFlie.exists()) {
						File fcl = new File(updateDir.getPath(), fileVersion_bk);
						if (fcl.exists()) {
							fcl.delete();
						}
						fFlie.renameTo(fcl);
					}
					if (fFlie.exists()) {
						fFlie.delete();
					}
					fFlie.createNewFile();
					fos = new FileOutputStream(fFlie);
				} else {
					// This branch keeps no backup copy, so it does not rotate the old config.
					fos = openFileOutput(fileVersion, Context.MODE_PRIVATE);
				}

				isOk = download(ftpPath, fos);
				if (isOk) {
					Message message = updateHandler.obtainMessage();
					message.what = DOWNLOAD_CFG_COMPLETE;

					// 发送消息 通知UI线程下载已经完成.
					updateHandler.sendMessage(message);
				} else {
					// A failed transfer deletes the partial INI, so a truncated config is not read
					// as the backup on the next run.
					if (fFlie.exists()) {
						fFlie.delete();
					}

					Message message = updateHandler.obtainMessage();
					message.what = DOWNLOAD_CFG_FAIL;
					// 发送消息 通知UI下载失败
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				// 下载过程的异常
				ex.printStackTrace();

				Message message = updateHandler.obtainMessage();
				message.what = DOWNLOAD_CFG_FAIL;
				updateHandler.sendMessage(message);
			} finally {
				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				synchronized (UpdateService.this) {
					updatecfgRunnable = null;
				}
			}
		}

		/**
		 * Always a full transfer: offset 0 and false are passed, and no stop check is made.
		 * Progress is posted as DOWNLOAD_CFG_Process_Report only when the integer percentage
		 * changes.
		 */
		boolean download(String ftpPath, OutputStream localFile) {
			process_value = 0;
			FTPClient ftpClient = new FTPClient();
			boolean result = FtpUtils.downFileResume(ftpClient, ftpPath, fileVersion, false, localFile, 0,
					new IFtpTaskMintor() {

						@Override
						public void taskStatus(long total_size, long cur_size) {
							int value = (int) (cur_size * 100 / total_size);
							if (value != process_value) {
								process_value = value;
								Message message = updateHandler.obtainMessage(DOWNLOAD_CFG_Process_Report, value, 0);
								updateHandler.sendMessage(message);
							}
						}
					});
			return result;
		}
	}
}
