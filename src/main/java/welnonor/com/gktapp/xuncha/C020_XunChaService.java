/*
 * Runs during a patrol plan, sampling GPS and cell data on a timer, adding up the distance walked
 * and queuing position records as XML, then uploading that queue with plan details whenever the
 * service is started with a usable plan id. prc_task runs on the timer thread and appends to
 * mSentMessage; rpc_xunchashangbao runs from onStart, copies the queue and then trims it, and both
 * hold the instance lock while doing so. A configured end time makes the timer warn in the last
 * minutes and then bring the patrol activity forward. While running, the service cancels the
 * repeating alarm for SavePositionService, and onDestroy sets that alarm again.
 */
package welnonor.com.gktapp.xuncha;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.bpgmsg.SavePositionService;
import welnonor.com.gktapp.lib.DistCnvter;
import welnonor.com.gktapp.lib.MobileManager;
import welnonor.com.gktapp.lib.PublicTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class C020_XunChaService
		extends
			Service {
	/**
	 * Static, so this plan id from the latest start extras is shared by every instance of the
	 * service.
	 */
	private static String splanid;
	private static String splanidcur;
	private Bundle bundle;
	private String m_sjieshushijian;
	private Date m_jieshushijian;
	/**
	 * Set in onCreate and cleared by the first onStart that carries extras, so the distance is
	 * seeded from the extras only once.
	 */
	private boolean bfirst = false;

	public C020_XunChaService() {

	}

	/**
	 * Plan id used for uploads; an empty value or "000" means no upload, and stopService and
	 * onDestroy reset it to empty.
	 */
	private String m_splanid = "";
	private Timer timer;
	/**
	 * Last accepted coordinates; zero means none yet, which prc_task detects with a check for
	 * values below 1.
	 */
	double m_dLat = 0;
	double m_dLng = 0;
	/**
	 * Accumulated distance in metres, as returned by Location.distanceBetween.
	 */
	double m_dxunchajuli = 0;
	private final String PREFERENCE_NAME = "xuncha";
	/**
	 * Pending Pos fragments, guarded by this.
	 */
	private String mSentMessage = "";
	private AlarmManager manager = null;
	private Intent savePosIntent = null;

	private void startTimer(int time, int period) {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					prc_task();
				}
			};
		}
		if (timer != null && timerTask != null) {
			timer.schedule(timerTask, time, period);
		}
	}

	/**
	 * Both are nulled because a cancelled Timer cannot be scheduled again, so a later startTimer
	 * must build new ones.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	private void prc_task() {
		if (ClientKernel.getKernel() != null) {
			System.out.println("prc_task");
			PublicTools.logDebug("巡查", "正在获取gps坐标...");
			BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
			PublicTools.getGPSInfo(cGPSInfo);
			BPowerCellItem cCell = new BPowerCellItem();
			ClientKernel.getMobile().getCurrentCell(cCell);
			double dLat = cGPSInfo.Latitude;
			double dLng = cGPSInfo.Longitude;
			PublicTools.logDebug(
					"巡查",
					String.format("%f,%f,%f", dLng, dLat,
							m_dxunchajuli));
			// Fixes outside this fixed box are dropped, including a (0,0) fix.
			if (dLat > 22.44
					&& dLat < 22.9
					&& dLng > 113.63
					&& dLng < 114.63) {
				// The first valid fix becomes the reference, so its own increment is zero.
				if (m_dLat < 1 || m_dLng < 1) {
					m_dLat = dLat;
					m_dLng = dLng;
				}
				float[] results = new float[1];
				Location.distanceBetween(m_dLat, m_dLng, dLat, dLng, results);
				double dis = results[0];
				// Defaults of 1 and 3000 metres apply when the properties are missing or fail to
				// parse; if only the second one fails, the first keeps its parsed value.
				int ivaliddis = 1;
				int ivaliddismax = 3000;
				try {
					ivaliddis = Integer.valueOf(ClientKernel
							.getKernel().getUserPropertyStr("全局参数.有效距离"));
					ivaliddismax = Integer.valueOf(ClientKernel
							.getKernel().getUserPropertyStr(
									"全局参数.最大有效距离"));
				} catch (Exception e) {

				}
				PublicTools.logDebug(
						"巡查",
						String.format("增量距离%f,有效距离%d", dis,
								ivaliddis));
				// For example, with limits 1 and 3000, a fix 50 m from the reference moves the
				// reference and adds 50. A 4000 m jump or 0.5 m of jitter is ignored, and the
				// reference stays where it was.
				if (dis > ivaliddis && dis < ivaliddismax) {
					m_dLng = dLng;
					m_dLat = dLat;
					m_dxunchajuli += dis;
				}
				SimpleDateFormat sDF = new SimpleDateFormat(
						ClientKernel.getSysParams()
								.getDisplayDateTimeFormat());
				synchronized (this) {
				// One record is added on every tick, even when the move was rejected, and it
				// carries the last accepted coordinates.
				mSentMessage += "<Pos><Lng>" + m_dLng + "</Lng><Lat>"
						+ m_dLat + "</Lat><MNC>" + cCell.Mnc + "</MNC><LAC>"
						+ cCell.Lac + "</LAC><CID>" + cCell.Cid
						+ "</CID><UserStatus>" + 2 + "</UserStatus>"
						+ "<GPSStatus>" + 1 + "</GPSStatus>" + "<XunChaJuLi>" + m_dxunchajuli
						+ "</XunChaJuLi>" + "<ReportTime>"
						+ sDF.format(PublicTools.getServerTime_Date())
						+ "</ReportTime></Pos>";
				}
			}
			// Null unless onCreate parsed an end time.
			if (m_jieshushijian != null) {
				Date curservertime = PublicTools.getServerTime_Date();
				// Example: end 18:00 and server time 17:57:30 gives 150000/60000 = 2, so a warning
				// is sent. At 17:59:30, integer division gives 0, so the end action fires. Either
				// message repeats on every tick.
				long mins = 5;
				try {
					// minutes left until the configured end time
					mins = (m_jieshushijian.getTime() - curservertime
							.getTime()) / (60 * 1000);
				} catch (Exception ex) {
				}

				if (mins <= 0) {
					Message message = new Message();
					message.what = 1;
					handler_endxuncha.sendMessage(message);
				} else if (mins < 5) {
					Message message = new Message();
					message.what = 2;
					handler_endxuncha.sendMessage(message);
				}
			}
		}
	}

	/**
	 * Created with the service, so it runs on the main looper; the toast and startActivity calls
	 * therefore stay off the timer thread.
	 */
	private Handler handler_endxuncha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1 :

					String cur = PublicTools.getCurRunClassName();
					// Launched only when it is not already the current class.
					// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
					// context.
					if (!"C020_XunChaActivity".equals(cur)) {
						Intent intent = new Intent(
								"welnonor.com.gktapp.xuncha.C020_XunChaActivity");
						intent.putExtra("PlanId", m_splanid);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(intent);
						} catch (Exception ex) {

						}
					}
					break;
				case 2 :
					PublicTools.displayToast(
							C020_XunChaService.this,
							String.format("巡查离结束时间：%s还有5分钟，请尽快结束，否则将自动结束巡查",
									m_sjieshushijian));
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void rpc_xunchashangbao(String splanid,
			double fxunchajuli) {
		if (ClientKernel.getKernel() != null) {
			PublicTools.logDebug("巡查", "正在获取gps坐标...");
			BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
			PublicTools.getGPSInfo(cGPSInfo);
			BPowerCellItem cCell = new BPowerCellItem();
			ClientKernel.getMobile().getCurrentCell(cCell);
			// Static reference fix, shared across calls, with its time stored through
			// setXunCha_Date.
			if (PublicTools.xunChaGPS == null) {
				PublicTools.xunChaGPS = cGPSInfo;
				PublicTools.setXunCha_Date(new Date());
			}
			double distance = DistCnvter.getDistance(
					PublicTools.xunChaGPS.Longitude,
					PublicTools.xunChaGPS.Latitude,
					cGPSInfo.Longitude, cGPSInfo.Latitude);
			Date pDate = PublicTools.getXunCha_Date();
			Date nDate = new Date();
			// Whole seconds. v is (distance/1000)/(seconds/3600); with metres this is km/h, for
			// example 500 over 30 s gives 60.
			double time = (nDate.getTime() - pDate.getTime()) / 1000;
			int v = (int) ((distance / 1000) / (time / 3600));
			// Below 120 the new fix becomes the reference. Otherwise it counts as a jump, and the
			// older reference fix stands in for it, so that fix's GPS time is the one reported.
			if (v < 120) {
				PublicTools.xunChaGPS = cGPSInfo;
				PublicTools.setXunCha_Date(nDate);
			} else {
				cGPSInfo = PublicTools.xunChaGPS;
			}
			PublicTools.logDebug("巡查", "正在保存gps数据...");
			String sSentPos;
			// A copy is taken so that records the timer appends during the upload are kept.
			synchronized (this) {
				sSentPos = mSentMessage;
			}
			StringBuffer sErrMsg = new StringBuffer();
			StringBuffer sParams = new StringBuffer();
			SimpleDateFormat sDF = new SimpleDateFormat(
					ClientKernel.getSysParams()
							.getDisplayDateTimeFormat());
			sParams.append("<Param><PosList>")
					.append(sSentPos)
					.append("</PosList>")
					.append("<datas>")
					.append("<data name=\"计划编号\">")
					.append(splanid)
					.append("</data>")
					.append("<data name=\"天气\">")
					.append(PublicTools.getKeyValue(this,
							PREFERENCE_NAME, "天气"))
					.append("</data>")
					.append("<data name=\"上报时间\">")
					.append(cGPSInfo != null
							&& cGPSInfo.GPSTimeStr != null
									? cGPSInfo.GPSTimeStr
									: sDF.format(PublicTools
											.getServerTime_Date()))
					.append("</data>")
					.append("<data name=\"巡查距离\">")
					.append(fxunchajuli)
					.append("</data>")
					.append("</datas>").append("</Param>");
			PublicTools.logDebug(
					"巡查",
					String.format("传入服务器距离%f",
							fxunchajuli));
			// Zero is treated as success.
			if (MobileManager.reportGpsList(sParams.toString(),
					"巡查", splanid, sErrMsg) == 0) {
				if (BPowerObject._DEBUG) {
					ClientConst.logMsg(String.format("%s%s%s",
							"C020_XunChaService:", splanid,
							",reportGps 后台上报完成"));
				}
				synchronized (this) {
					// Only the uploaded prefix is removed; after a failure the whole queue stays
					// and is sent again with the next upload.
					mSentMessage = mSentMessage.substring(sSentPos.length());
				}
				PublicTools.logDebug("巡查", "gps数据已成功提交至服务器!");
			} else {
				if (BPowerObject._DEBUG) {
					ClientConst.logMsg(String.format("%s%s%s%s",
							"C020_XunChaService:", splanid,
							",reportGps 后台上报完成", sErrMsg));
				}
				PublicTools.logDebug("巡查", "保存gps数据失败");
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		PublicTools.logDebug("C020_XunChaService", "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		PublicTools.logDebug("C020_XunChaService",
				"onCreate");
		bfirst = true;
		// Period in seconds, default 10, used for both the first delay and the repeat interval.
		int n = 10;
		if (ClientKernel.getKernel() != null) {
			try {
				n = Integer.valueOf(ClientKernel.getKernel()
						.getUserPropertyStr("全局参数.计算周期"));
			} catch (Exception ex) {

			}
			// The configured end time is a time of day joined to today's server date, so "17:30"
			// becomes "yyyy-MM-dd 17:30". If parsing fails, the end check stays off.
			SimpleDateFormat sDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat sDD = new SimpleDateFormat("yyyy-MM-dd");
			m_sjieshushijian = ClientKernel.getKernel()
					.getUserPropertyStr("全局参数.巡查结束时间");
			if (m_sjieshushijian == null
					|| "".equals(m_sjieshushijian) == true) {

			} else {
				try {
					String s = String.format(
							"%s %s",
							sDD.format(PublicTools.getServerTime_Date()),
							m_sjieshushijian);
					m_jieshushijian = sDF.parse(s);
				} catch (Exception ex) {

				}
			}

		}
		startTimer(n * 1000, n * 1000);
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		SharedPreferences spf = this.getSharedPreferences("config",
				MODE_PRIVATE);
		boolean isXCServiceForever = spf.getBoolean("isXCServiceForever",
				false);
		// The flag is read from the "config" preferences, and the broadcast tells a receiver of
		// that action that this service is ending.
		if (isXCServiceForever == true) {
			Intent SHIntent = new Intent();
			SHIntent.setAction("bpower.mobile.client.SHServiceFromXC");
			sendBroadcast(SHIntent);
		}
		unregisterReceiver(shBroadcast);

		if (BPowerObject._DEBUG) {
			ClientConst.logMsg(String.format("%s%s%s",
					"C020_XunChaService:", m_splanid,
					",C020_XunChaService onDestroy"));
		}
		stopTimer();
		m_splanid = "";
		System.out.println("xunchaservice is destroy");

		// manager is only set once onStart has cancelled the alarm. The alarm is restored here
		// with the GPS send interval, default 300 s, and its first trigger is now. The
		// PendingIntent must match the one cancelled in onStart.
		if (manager != null) {
			int m_ijihuazhouqi;
			String svalue = "";
			if (ClientKernel.getKernel() != null)
				svalue = ClientKernel.getKernel().getUserPropertyStr("全局参数.GPS数据发送间隔");
			if (svalue == null) {
				m_ijihuazhouqi = 5 * 60;
			} else {
				m_ijihuazhouqi = 5 * 60;
				try {
					m_ijihuazhouqi = Integer.valueOf(svalue);

				} catch (Exception ex) {

				}
			}
			long triggerAtTime = SystemClock.elapsedRealtime();
			PendingIntent pendingIntent = PendingIntent.getService(
					this.getApplicationContext(), 0, savePosIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					triggerAtTime, m_ijihuazhouqi * 1000, pendingIntent);
		}
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		PublicTools.logDebug("C020_XunChaService", "onRebind");
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The receiver is registered once per instance and unregistered in onDestroy.
		if (shBroadcast == null) {
			shBroadcast = new SHBroadcast();
			IntentFilter filter = new IntentFilter("bpower.mobile.client.SHServiceFromSH");
			registerReceiver(shBroadcast, filter);
		}
		PublicTools.logDebug("C020_XunChaService",
				"onStart");
		// On the first start, the SavePositionService alarm and service are stopped. This runs
		// before the extras are read because the stopService override clears m_splanid.
		if (manager == null) {
			manager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
			savePosIntent = new Intent(this.getApplicationContext(),
					SavePositionService.class);
			savePosIntent
					.setAction("welnonor.com.gktapp.bpgmsg.SavePositionService");
			PendingIntent pendingIntent = PendingIntent.getService(
					this.getApplicationContext(), 0, savePosIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			manager.cancel(pendingIntent);
			stopService(savePosIntent);
		}
		// A null intent ends the call after setup, with no upload.
		if (intent == null) {
			return;
		} else {
			bundle = intent.getExtras();
		}
		if (bundle != null) {
			splanid = bundle.getString("计划编号");
			splanidcur = PublicTools.getKeyValue(this, PREFERENCE_NAME,
					"计划编号");
			// For example, stored "P2" and extra "P1" use P2. A stored "" or "000", or a stored id
			// equal to the extra, uses the extra.
			if (splanidcur.equalsIgnoreCase(splanid) == false
					&& "".equals(splanidcur) == false
					&& "000".equals(splanidcur) == false) {
				m_splanid = splanidcur;
			} else {
				m_splanid = splanid;
			}
			if (bfirst == true) {
				m_dxunchajuli = bundle.getDouble("巡查距离");
				bfirst = false;
			}
			if (BPowerObject._DEBUG) {
				ClientConst.logMsg(String.format("%s%s%s",
						"C020_XunChaService:", m_splanid,
						",C020_XunChaService onStart"));
			}
		}
		// Each qualifying start uploads once, so upload frequency follows how often the service is
		// started.
		if ("".equals(m_splanid) == false
				&& "000".equals(m_splanid) == false) {
			if (BPowerObject._DEBUG) {
				ClientConst.logMsg(String.format("%s%s%s",
						"C020_XunChaService:", m_splanid,
						",reportGps 后台上报开始"));
			}
			PublicTools.logDebug("巡查", String.format("传入距离%f",
					m_dxunchajuli));
			rpc_xunchashangbao(m_splanid, m_dxunchajuli);
		}
		super.onStart(intent, startId);

	}
	private SHBroadcast shBroadcast;
	/**
	 * Passes the SHServiceFromSH broadcast on by starting SHService, restricted to this app's
	 * package.
	 */
	public class SHBroadcast
			extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent intent_temp = new Intent();
			intent_temp.setAction("welnonor.com.gktapp.SHService");
			intent_temp.setPackage(context.getPackageName());
			context.startService(intent_temp);
		}
	}
	@Override
	public boolean stopService(Intent name) {
		m_splanid = "";
		return super.stopService(name);

	}

	@Override
	public boolean onUnbind(Intent intent) {
		PublicTools.logDebug("C020_XunChaService", "onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * Built here, so startTimer only creates a new task after stopTimer has cleared this one.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			prc_task();
		}

	};
}
