/*
 * Runs the on-foot patrol screen: it loads the user's recent patrol plans from the server, lets an
 * HTML page drive starting and ending a plan, and tracks distance walked while a plan runs. Server
 * work is done by GetParamOrSubmitExecutor, whose call ids 1 to 8 come back through onREUser as
 * message what values, and handleGui moves the flow forward from each result. A normal run is load
 * plans (1), show the page, load checkpoints and event count (3), submit the start (4), then start
 * the background service, alarm and two timers. Ending is the reverse: query open checkpoints (6),
 * stop the service, submit the end (7), then close. All plan data sits in parallel arrays read
 * through m_positon, and the running state is kept in the "xuncha" preferences so a later launch
 * can resume.
 */
package welnonor.com.gktapp.xuncha;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerCode;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.BaiduLocation;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.lib.Constant;
import welnonor.com.gktapp.lib.MobileManager;
import welnonor.com.gktapp.lib.MobileWorkManager;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.main.ClientMainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C020_XunChaActivity extends BPowerRPCActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener {
	/**
	 * These start from the StaticValue defaults. Call 1 replaces them from kernel user properties
	 * or from the "WxH" resolution setting.
	 */
	private int m_width = StaticValue.getServiceImageWidth();
	private int m_height = StaticValue.getServiceImageHeight();// 照片分辨率
	private static final String FaultParam = PublicTools.PATH_BPOWER
			+ "BPFaultParam.ini";
	private static final String ImagesPath = PublicTools.PATH_BPOWER
			+ "dir_img/";
	/**
	 * Count of process instances linked to the current plan. Call 3 fills it, and onActivityResult
	 * can also fill it from an "iCount" extra; it is pushed into the page with setShijiangeshu.
	 */
	public static int m_shijiancount;
	/**
	 * The plan arrays run in parallel and share one length, the number of server rows plus one.
	 * Index 0 is always the local default plan with id "000", and rows 1..n come from the server
	 * in cursor order.
	 */
	private int[] aryjihuazhuangtai;// 计划状态
	private String[] aryjihuaid;// 计划ID
	private String[] aryjihua;// 计划名称
	private String[] aryjieshushijian;
	private String[] arykaishishijian;
	private String m_sjieshushijian;
	/**
	 * The auto-end moment, made in call 1 from today's server date plus the configured "HH:mm" end
	 * setting. It stays null when the setting is missing or fails to parse, and then both
	 * end-timer methods do nothing.
	 */
	private Date m_jieshushijian;
	/**
	 * Reporting cycle in seconds for each plan. A 0 from the server is replaced by m_ijihuazhouqi,
	 * and startServiceXuncha uses this value as the alarm period.
	 */
	private int[] aryjihuazhouqi;
	/**
	 * Distance in metres for each plan. It starts from the server's 巡查距离 column, grows in
	 * prc_task, and is handed to the service as the 巡查距离 extra.
	 */
	private double[] aryxunchajuli;
	/**
	 * Set only when the launching intent carries a "PlanId" extra. In that case the handling of
	 * call 3 ends the selected open plan instead of starting it.
	 */
	private String m_PlanID;

	/**
	 * The plain statics double as activity request codes. onActivityResult refreshes the event
	 * count for 3, 4 and 5, and reads an "iCount" result for 6.
	 */
	public static int STATUSBaoZhang = 0;
	public static int STATUSWeiFa = 1;
	public static int STATUSYongDu = 2;
	public static int STATUSManXing = 3;
	public static int STATUSShiJian = 4;
	public static int STATUSLUNEI = 5;
	public static int STATUSCOUNT = 6;
	public static String eventid = "";
	private final String PREFERENCE_NAME = "xuncha";

	private String m_qiandaodianbianhao = "";
	private String m_submittype = "1";
	/**
	 * Default plan cycle in seconds (120). Call 1 overrides it from 全局参数.默认计划周期 and falls back to
	 * 120 when that value is missing or not a number.
	 */
	private int m_ijihuazhouqi = 60 * 2;

	/**
	 * The selected plan's index into every plan array. handleGui, refreshGvQianDaoDian and the
	 * executor all read or write it, so it must stay within 0..length-1.
	 */
	private int m_positon;// 记录当前项
	/**
	 * The service intent is built once in onCreate. m_pendingIntent wraps this same intent, so the
	 * repeating alarm keeps starting C020_XunChaService, and the same objects are used later to
	 * cancel it.
	 */
	private Intent m_intentservice;
	private AlarmManager m_alarmManager;
	private PendingIntent m_pendingIntent;

	private Timer timer, timer_endxuncha;
	/**
	 * Anchor of the last counted GPS position. 0.0 means no fix has been taken yet, and prc_task
	 * seeds it from the first valid fix.
	 */
	double m_dLat = 0.0, m_dLng = 0.0;
	private String m_syonghuleixing = "";

	/**
	 * Holds the plan display names under "计划". The page reads them as a string through
	 * webViewSetDetailData.
	 */
	public JSONObject m_JsonObject = new JSONObject();

	/**
	 * Turns true after the first onPageFinished, so setWebView and the weather restore run only
	 * once. onBackPressed also reads it to decide whether the page handles Back.
	 */
	public boolean mIsfinish = false;

	private String m_tianqi = "";

	/**
	 * Counts retry attempts for the event-id submission (call 8). Nothing in this class resets it,
	 * so at most three such calls start for each activity instance.
	 */
	private int updatEventId = 0;

	/**
	 * 
	 * start timer_endxuncha.
	 */
	private void startTimer_endxuncha(int delay, int period) {
		// With no end time there is nothing to watch, so no timer is created. The stop method has
		// the matching guard.
		if (m_jieshushijian == null) {
			// 没有设置结束时间
			return;
		}

		if (timer_endxuncha == null) {
			timer_endxuncha = new Timer();
		}

		// The field initializer supplies the first task. After a stop has nulled it, a new one is
		// built here, because a cancelled TimerTask cannot be scheduled again.
		if (timerTask_endxuncha == null) {
			timerTask_endxuncha = new TimerTask() {
				@Override
				public void run() {
					prc_task_endxuncha();
				}
			};
		}

		if (timer_endxuncha == null || timerTask_endxuncha == null) {
			return;
		}

		try {
			timer_endxuncha.schedule(timerTask_endxuncha, delay, period);
		} catch (Exception es) {
			// Already scheduled: start again on a fresh timer and task.
			stopTimer_endxuncha();
			// stopTimer_endxuncha nulls both objects, so this call builds a fresh Timer and task
			// and the recursion ends after one retry.
			startTimer_endxuncha(delay, period);
		}
	}

	/**
	 * 
	 * stop timer_endxuncha.
	 */
	private void stopTimer_endxuncha() {
		if (m_jieshushijian == null) {
			// 没有设置结束时间
			return;
		}

		if (timer_endxuncha != null) {
			// Cancelling also ends the timer's thread. The nulls let the next start tell that it
			// has to rebuild both objects.
			timer_endxuncha.cancel();
			timer_endxuncha = null;
		}

		if (timerTask_endxuncha != null) {
			timerTask_endxuncha.cancel();
			timerTask_endxuncha = null;
		}

	}

	/**
	 * handle task.
	 */
	private TimerTask timerTask_endxuncha = new TimerTask() {
		@Override
		public void run() {
			prc_task_endxuncha();
		}
	};

	/**
	 * handle gui.
	 */
	private Handler handler_endxuncha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 1 means the end time has passed: stop the timers and start the end sequence
			// (call 6).
			case 1:
				endxuncha();
				break;
			// what 2 is the "about 5 minutes left" reminder. It can show once each minute while 1
			// to 4 whole minutes remain.
			case 2:
				PublicTools.showWebDialog(
						C020_XunChaActivity.this,
						"巡查结束提醒",
						String.format("巡查离结束时间：%s还有5分钟，请尽快结束，否则将自动结束巡查",
								m_sjieshushijian), false, R.drawable.dialog_tip);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Handle timer for remote call.
	 */
	private void prc_task_endxuncha() {
		// No kernel session or no end time means there is nothing to check, and the timer tick is
		// ignored.
		if (ClientKernel.getKernel() == null || m_jieshushijian == null) {
			return;
		}

		// 取得系统当前时间
		Date curservertime = PublicTools.getServerTime_Date();

		// 距结束时间的分钟数
		long mins = 5;
		// Whole minutes left, using integer division that truncates toward zero. With 3 min 30 s
		// left the result is 210000/60000 = 3, so the reminder shows. With 30 s left or 20 s past
		// it is 0, which ends the patrol. If the calculation throws, mins stays 5 and neither
		// branch fires.
		try {
			mins = (m_jieshushijian.getTime() - curservertime.getTime())
					/ (1000 * 60);
		} catch (Exception es) {
		}

		// 0 or less triggers the end (what 1); 1 to 4 triggers the reminder (what 2); 5 or more
		// does nothing this minute.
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

	/**
	 * Starts the distance timer, which calls prc_task every period milliseconds. Call it only
	 * after stopTimer or on first use, because stopTimer is what nulls the objects so fresh ones
	 * are built here.
	 */
	private void startTimer(int delay, int period) {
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

		if (timer == null || timerTask == null) {
			return;
		}

		timer.schedule(timerTask, delay, period);
	}

	/**
	 * handle gui.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * stop timer.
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

	/**
	 * handle task.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			prc_task();
		}
	};

	/**
	 * Handle timer for remote call.
	 */
	private void prc_task() {
		if (ClientKernel.getKernel() != null) // 登陆验证
		{
			PublicTools.logDebug("巡查", "正在获取gps坐标...");
			BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
			PublicTools.getGPSInfo(cGPSInfo);
			double dLat = cGPSInfo.Latitude;// 纬度
			double dLng = cGPSInfo.Longitude;// 经度
			// Accepts a fix only if both coordinates are strictly between 0 and 360, so a zero or
			// missing fix adds no distance.
			if (dLat > 0 && dLat < 360 && dLng > 0 && dLng < 360) {
				// When either anchor coordinate is still below 1, the current fix becomes the
				// anchor, so the first measured distance is 0.
				if (m_dLat < 1 || m_dLng < 1) {
					m_dLat = dLat;
					m_dLng = dLng;
				}
				float[] results = new float[1];
				// Location.distanceBetween writes the distance in metres into results[0].
				Location.distanceBetween(m_dLat, m_dLng, dLat, dLng, results);
				double dis = results[0];
				int ivaliddis = 1;// 有效距离
				// Movement threshold in metres, from 全局参数.有效距离. If the property is missing or not
				// an integer it stays 1.
				try {
					ivaliddis = Integer.valueOf(ClientKernel.getKernel()
							.getUserPropertyStr("全局参数.有效距离"));
				} catch (Exception es) {

				}
				// Moves within the threshold do not move the anchor, so small drift is counted
				// only once it adds up to more than the threshold from the anchor. With a
				// threshold of 10, a 15 m move adds 15 and moves the anchor, while an 8 m move
				// adds nothing.
				if (dis > ivaliddis) {
					m_dLng = dLng;
					m_dLat = dLat;
					aryxunchajuli[m_positon] = aryxunchajuli[m_positon] + dis;
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}

		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		Message msgdata = new Message();
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		handleGui(msgdata);
	}

	/**
	 * Handle gui for remote call.
	 */
	private void handleGui(Message message) {
		switch (message.what) {
		// Only the cancel path sends 100, so what 0 carries a text message shown as a long toast.
		case 0:
			PublicTools.displayLongToast((String) message.obj);
			break;
		case 1:

			switch (message.arg1) {
			case -1:
				PublicTools.showWebDialog(this, "查询出错",
						(String) message.obj, true, R.drawable.dialog_wrong);
				break;
			case 0:
				if (message.obj == null) {
					return;
				}
				// Every array gets one extra slot, so index 0 can hold the default plan ahead of
				// the server rows. With 3 rows the arrays have length 4, and indexes 1 to 3 follow
				// the cursor order.
				if (message.obj instanceof Cursor) {
					Cursor cursor = (Cursor) message.obj;
					int icount = cursor.getCount();
					aryjihua = new String[icount + 1];
					aryjihuaid = new String[icount + 1];
					aryjihuazhouqi = new int[icount + 1];
					arykaishishijian = new String[icount + 1];
					aryjieshushijian = new String[icount + 1];
					aryjihuazhuangtai = new int[icount + 1];
					aryxunchajuli = new double[icount + 1];
					if (icount > 0) {
						if (cursor.moveToFirst()) {
							aryjihuaid[0] = "000";
							aryjihua[0] = "新默认计划";
							aryjihuazhouqi[0] = m_ijihuazhouqi;
							arykaishishijian[0] = "";
							aryjieshushijian[0] = "";
							aryjihuazhuangtai[0] = 0;
							aryxunchajuli[0] = 0.00;
							// Fills slots 1..icount from consecutive rows. It stops early when
							// moveToNext fails, and any slots left over keep their Java defaults.
							for (int i = 1; i < icount + 1; i++) {
								aryjihuaid[i] = cursor.getString(0) == null ? ""
										: cursor.getString(0);
								aryjihua[i] = cursor.getString(1) == null ? ""
										: cursor.getString(1);
								// The display name becomes "id_name", so saved plan numbers and
								// later lookups in aryjihua can match on the id prefix.
								aryjihua[i] = String.format("%s_%s", aryjihuaid[i],
										aryjihua[i]);
								// A 0 cycle (also what a null column reads as) falls back to the
								// default cycle.
								aryjihuazhouqi[i] = cursor.getInt(3) == 0 ? m_ijihuazhouqi
										: cursor.getInt(3);
								arykaishishijian[i] = cursor.getString(4) == null ? ""
										: cursor.getString(4);
								aryjieshushijian[i] = cursor.getString(5) == null ? ""
										: cursor.getString(5);
								aryjihuazhuangtai[i] = cursor.getInt(2);
								aryxunchajuli[i] = cursor.getDouble(6);
								if ("".equals(aryjihua[i])) {
									aryjihua[i] = aryjihuaid[i];
								}
								if (!cursor.moveToNext()) {
									break;
								}
							}
						}
					} else {
						aryjihuaid[0] = "000";
						aryjihua[0] = "新默认计划";
						aryjihuazhouqi[0] = m_ijihuazhouqi;
						arykaishishijian[0] = "";
						aryjieshushijian[0] = "";
						aryjihuazhuangtai[0] = 0;
						aryxunchajuli[0] = 0.00;
					}
					// Restores the plan saved under 计划编号 by back() or startServiceXuncha. A
					// negative lookup result falls back to index 0, the default plan.
					String ipostion = PublicTools.getKeyValue(C020_XunChaActivity.this,
							"xuncha", "计划编号");
					int pos = PublicTools.findArrayStartString(aryjihua,
							ipostion);
					if (pos < 0) {
						pos = 0;
					}
					m_positon = pos;
					// The page is built only after the arrays exist, because setWebView and the
					// JavaScript bridges index into them.
					initView(pos);
				}
				break;
			}
			break;
		// Call 2 (check-in) succeeded, so the checkpoint list for the current plan is reloaded.
		case 2:
			switch (message.arg1) {
			case 0:
				refreshGvQianDaoDian(m_positon);
				break;
			default:
				break;
			}
			break;
		// Call 3 returned the checkpoints, and arg2 carries the event count already stored in
		// m_shijiancount.
		case 3:
			switch (message.arg1) {
			case 0:
				Cursor obj = (Cursor) message.obj;
				m_shijiancount = (Integer) message.arg2;

				webView.loadUrl("javascript:setShijiangeshu('"
						+ m_shijiancount + "')");

				// Acts only for a server plan (index above 0) that is still open (status 0). A
				// launch with a PlanId ends it at once. Otherwise, if the saved service flag says
				// no patrol is running, the plan is started again through call 4 with 计划完成 0.
				if (m_positon > 0 && aryjihuazhuangtai[m_positon] == 0) {
					if (m_PlanID != null && !"".equals(m_PlanID)) {
						endxuncha();
					} else {
						boolean bservering = PublicTools.getState(this,
								PREFERENCE_NAME,
								getString(R.string.c020_fuwuzhuangtai));
						if (!bservering) {
							GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
									this, 0);
							cExecutor
									.setParam("计划编号", aryjihuaid[m_positon]);
							cExecutor.setParam("计划完成", 0);
							cExecutor.setID(4);
							cExecutor.setCallId(4);
							cExecutor.setTaskSubmit(false);
							cExecutor.start();
						}
					}
				}

				break;
			}
			break;

		// Call 4 finished submitting a start. For the default plan the executor has already
		// replaced aryjihuaid[m_positon] with the id returned by the server, so the "000" check
		// passes once a real id exists.
		case 4:
			switch (message.arg1) {
			case 0:
				System.out.println("the jihua id is " + aryjihuaid[m_positon]);
				if ("000".equals(aryjihuaid[m_positon])
						|| "".equals(aryjihuaid[m_positon])) {
					break;
				}
				// Gives the default plan's name the same "id_name" form as the server plans once
				// it has an id.
				if ("新默认计划".equals(aryjihua[m_positon])) {
					aryjihua[m_positon] = aryjihuaid[m_positon] + "_"
							+ aryjihua[m_positon];
				}

				startServiceXuncha();

				// The distance sampling period is 全局参数.计算周期 in seconds, default 10. For example 15
				// makes prc_task run every 15000 ms, starting after 15000 ms.
				int n = 10;
				if (ClientKernel.getKernel() != null) // 登陆验证
				{
					try {
						n = Integer.valueOf(ClientKernel.getKernel()
								.getUserPropertyStr("全局参数.计算周期"));
					} catch (Exception e) {

					}

				}
				startTimer(n * 1000, n * 1000); // 间隔n秒
				// Checks the end time once a minute, starting one minute from now.
				startTimer_endxuncha(60000, 60000);// 间隔一分钟
				return;
			// A failed start shows the reason, and pressing OK closes the screen.
			case -1:
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle("信息")
						.setIcon(R.drawable.information)
						.setMessage((String) message.obj)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										finish();

									}
								}).create();
				dialog.show();
				return;

			}
			break;

		// Call 6 lists the checkpoints of this plan whose status is not 1.
		case 6:
			switch (message.arg1) {
			case -1:
				PublicTools.showWebDialog(this, "查询出错",
						(String) message.obj, true, R.drawable.dialog_wrong);
				break;
			case 0: {
				System.out.println("case:0");
				// 1 when no open checkpoints came back (a null or empty cursor), 2 when at least
				// one is still open. That value is submitted as 计划完成 through call 7.
				int state = 1;

				if (message.obj != null) {
					Cursor cursor = (Cursor) message.obj;
					if (cursor.getCount() > 0) {
						state = 2;
					}
				}

				// The service, alarm and "forever" flag are cleared before the end is submitted,
				// so tracking stops even if the end submission fails.
				stopServiceXuncha();// 停止服务

				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
						this, 0);
				cExecutor.setParam("计划编号", aryjihuaid[m_positon]);
				cExecutor.setParam("计划完成", state);
				cExecutor.setID(7);
				cExecutor.setCallId(7);
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
				break;
			}
			}
			break;
		// Call 7 submitted the end: the saved weather is cleared, the page is told the plan ended
		// and given its end time, and the screen closes.
		case 7:
			switch (message.arg1) {
			case 0:
				PublicTools.setKeyValue(C020_XunChaActivity.this, "xuncha",
						"天气", "");
				webView.loadUrl("javascript:endPlan()");
				webView.loadUrl("javascript:setJieshushijian('"
						+ aryjieshushijian[m_positon] + "')");
				finish();
				break;
			}
			break;

		// A failed event-id submission (call 8) retries through updateEventId, up to the
		// three-attempt limit.
		case 8:
			switch (message.arg1) {
			case -1:
				updateEventId();
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * 启动服务巡查
	 */
	private void startServiceXuncha() {
		// 设置默认永久运行服务
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		// Marks the patrol service as meant to run continuously. stopServiceXuncha writes false to
		// the same key.
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isXCServiceForever", true);
		edit.commit();
		// 启动服务
		Intent intent = new Intent();
		// Restricting the action intent to this package makes it explicit, which startService
		// requires on Android 5.0 and later.
		intent.setAction("bpower.mobile.client.SHService");
		intent.setPackage(getPackageName());
		startService(intent);

		// The tracking service gets the current plan id and its distance so far.
		m_intentservice.putExtra("计划编号", aryjihuaid[m_positon]);
		m_intentservice.putExtra("巡查距离", aryxunchajuli[m_positon]);
		startService(m_intentservice);

		// 设置定时服务
		int miao = aryjihuazhouqi[m_positon];
		// A cycle of 0 or less would give a zero-length alarm period, so the default cycle is used
		// instead.
		if (miao <= 0) {
			miao = m_ijihuazhouqi;
		}
		// Saving the plan number lets a later onCreate put the same plan back in focus.
		PublicTools.setKeyValue(this, PREFERENCE_NAME, "计划编号",
				aryjihuaid[m_positon]);
		// The first alarm fires one cycle after now and then repeats every cycle. With a 120 s
		// cycle it fires at now+120000 ms and then every 120000 ms, waking the device if needed.
		long triggerAtTime = SystemClock.elapsedRealtime();
		m_alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				triggerAtTime + miao * 1000, miao * 1000, m_pendingIntent);

		// The saved running flag is what handleGui case 3 and setWebView check to tell whether a
		// patrol is in progress.
		PublicTools.setState(this, PREFERENCE_NAME,
				getString(R.string.c020_fuwuzhuangtai), true);

		// Moves the page into its running state and fills in the start time, plan name and end
		// time for the current plan.
		webView.loadUrl("javascript:startPlan()");
		webView.loadUrl("javascript:setKaishishijian('"
				+ arykaishishijian[m_positon] + "')");
		webView.loadUrl("javascript:setJiHuaMing('" + aryjihua[m_positon]
				+ "')");
		webView.loadUrl("javascript:setJieshushijian('"
				+ aryjieshushijian[m_positon] + "')");
	}

	/**
	 * 停止服务巡查
	 */
	private void stopServiceXuncha() {
		// 取消永久运行服务
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		// Clears everything startServiceXuncha set. The saved plan number becomes "000", the id
		// used for the default plan.
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isXCServiceForever", false);
		edit.commit();
		PublicTools.setState(this, PREFERENCE_NAME,
				getString(R.string.c020_fuwuzhuangtai), false);
		PublicTools.setKeyValue(this, "xuncha", "计划编号", "000");

		// Cancelling the alarm with the same PendingIntent and then the PendingIntent itself stops
		// further service restarts before the service is stopped.
		m_alarmManager.cancel(m_pendingIntent);
		m_pendingIntent.cancel();
		stopService(m_intentservice);
	}

	/**
	 * Runs once after the page loads. If a patrol is marked as running and a server plan is
	 * selected, it restores the page's running view and reloads checkpoints for that plan. The end
	 * timer is started in either case.
	 */
	public void setWebView(int pos) {
		if (PublicTools.getState(this, "xuncha",
				getString(R.string.c020_fuwuzhuangtai)) && pos > 0) {
			webView.loadUrl("javascript:startPlan()");
			webView.loadUrl("javascript:setKaishishijian('" + arykaishishijian[pos]
					+ "')");
			webView.loadUrl("javascript:ResumeXunChaJiHua('"
					+ aryjihua[m_positon] + "')");
			webView.loadUrl("javascript:setJieshushijian('"
					+ aryjieshushijian[pos] + "')");
			webView.loadUrl("javascript:setJiHuaMing('" + aryjihua[pos] + "')");
			refreshGvQianDaoDian(pos);
		}
		startTimer_endxuncha(60000, 60000);// 间隔一分钟
	}

	public WebView webView;
	public Constant constant;

	/**
	 * Sets up the WebView with JavaScript and DOM storage, adds the two bridges, publishes the
	 * plan names, and then loads the local page. The plan arrays must already be filled.
	 */
	private void initView(final int pos) {
		webView = (WebView) findViewById(R.id.xunchaWebView);
		webView.getSettings().setJavaScriptEnabled(true); // 支持javascript
		// 解决localStorage is not defined
		webView.getSettings().setDomStorageEnabled(true);
		// Constant is exposed to the page as "constant". onBackPressed later asks it whether a
		// page dialog is open.
		constant = new Constant(this, handler);
		// The page reaches XunChaObject as "webViewObject" and calls its annotated methods to
		// start, stop and select plans.
		webView.addJavascriptInterface(constant, "constant");
		// 自定义对象调用， 网页调用对象中的方法
		webView.addJavascriptInterface(new XunChaObject(
				C020_XunChaActivity.this, handler), "webViewObject");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The page sets itself up only on its first load: plan state, then the weather
				// saved in preferences.
				if (!mIsfinish) {
					setWebView(pos);// 开启计时器
					String weather = PublicTools.getKeyValue(
							C020_XunChaActivity.this, PREFERENCE_NAME, "天气");
					if (!"".equalsIgnoreCase(weather) && webView != null) {
						webView.loadUrl("javascript:setWeather('" + weather
								+ "')");// 获取天气
					}
				}
				mIsfinish = true;
			}
		});

		// Returning true consumes long presses, so the WebView shows no selection or context menu.
		webView.setOnLongClickListener(new View.OnLongClickListener() {// 屏蔽长按事件
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});

		// The page reads this array of "id_name" entries (index 0 is the default plan) through
		// webViewSetDetailData.
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < aryjihua.length; i++) {
			jsonArray.put(aryjihua[i]);
		}
		try {
			m_JsonObject.put("计划", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		webView.loadUrl("file://" + PublicTools.INNER_BPOWER
				+ "html/zonghexuncha2.html");
		webView.getSettings().setDefaultTextEncodingName("gbk");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicTools.setActivityLayoutNew(this, R.layout.c020_xunchanew, "");
		PublicTools.setAppContext(this);

		m_intentservice = new Intent(this, C020_XunChaService.class);
		m_alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		m_pendingIntent = PendingIntent.getService(this, 0, m_intentservice,
				0);

		Intent xuncha = getIntent();
		Bundle bundle = xuncha.getExtras();
		if (bundle != null) {
			m_PlanID = bundle.getString("PlanId");
			m_bHideProgressDialog = false;
		} else {
			m_bHideProgressDialog = false;
		}
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				0);
		cExecutor.setID(1);
		cExecutor.setCallId(1);
		cExecutor.start();
	}

	@Override
	protected void onResume() {
		String weather = PublicTools.getKeyValue(C020_XunChaActivity.this,
				PREFERENCE_NAME, "天气");
		if (!"".equalsIgnoreCase(weather) && webView != null) {
			webView.loadUrl("javascript:setWeather('" + weather + "')");// 获取天气
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		if (mIsfinish && constant != null && ("").equals(constant.getIsDialog())) {
			webView.loadUrl("javascript:backBtnEvent()");// webView执行方法backBtnEvent
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void back() {
		System.out.println("xuncha back");
		m_nCloseAction = -1;
		if (aryjihuaid != null && aryjihuaid.length >= 0) {
			PublicTools.setKeyValue(C020_XunChaActivity.this, PREFERENCE_NAME,
					"计划编号", aryjihuaid[m_positon]);
		}

		stopTimer();
		stopTimer_endxuncha();
		super.onBackPressed();
	}

	/**
	 * Ends the current plan. Both timers stop first so no further distance or end checks run. Call
	 * 6 then decides whether the plan ends fully or partly.
	 */
	private void endxuncha() {
		stopTimer();
		stopTimer_endxuncha();
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				0);
		cExecutor.setParam("计划编号", aryjihuaid[m_positon]);
		cExecutor.setID(6);
		cExecutor.setCallId(6);
		cExecutor.start();
	}

	/**
	 * Starts a plan after checking it: an already finished plan (status 1) is refused, and without
	 * GPS the user is sent to the location settings. After confirmation, call 4 submits the start
	 * with 计划完成 0.
	 */
	private void startonclicksub() {
		// 先进行状态验证
		System.out.println("m_positon is " + m_positon);
		if (aryjihuazhuangtai[m_positon] == 1) {
			// 已经完成
			PublicTools.displayLongToast("本次巡查计划已经结束，请重新开始新的计划!");
			return;
		}

		if (!PublicTools.isGpsOpen(this)) {

			PublicTools.showWebDialog(this, "信息",
					"不能自动启用GPS, 按确定后将弹出\"位置设置\"对话框. \n\n请勾选\"使用GPS卫星\"然后按返回按钮,否则无法开始巡查.",
					new PublicTools.DialogAsk() {
						@Override
						public boolean confirm() {
							PublicTools.openGps(C020_XunChaActivity.this);
							return true;
						};

						@Override
						public boolean cancel() {
							return false;
						};
					}, R.drawable.dialog_tip);

			return;
		}
		PublicTools.showWebDialog(this, "询问", "是否开始巡查？", new PublicTools.DialogAsk() {
			@Override
			public boolean confirm() {
				if ("welnonor.com.gktapp.leader".equals("welnonor.com.gktapp")) {
					PublicTools
							.startBaiduLbs((BaiduLocation) getApplication());
				}
				// handleGui case 4 starts the service and timers only after this call succeeds.
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
						C020_XunChaActivity.this, 0);
				cExecutor.setParam("计划编号", aryjihuaid[m_positon]);
				cExecutor.setParam("计划完成", 0);
				cExecutor.setID(4);
				cExecutor.setCallId(4);
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
				return true;
			};

			@Override
			public boolean cancel() {
				return true;
			};
		}, R.drawable.dialog_tip);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 询问是否后台提交签到数据
	 */
	private void askdlg_checkin(final int calltype,
			final String sFullFileImageName) {
		// Asks whether to submit in the background. Both answers run the same call with the
		// current checkpoint id and image path and differ only in the task-submit flag.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.information)
				.setTitle("询问")
				.setMessage("是否进行后台提交？后台提交会比较缓慢，但不影响前台工作")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
										C020_XunChaActivity.this, 0);
								cExecutor.setID(calltype);
								cExecutor.setCallId(calltype);
								cExecutor.setTaskSubmit(true);
								cExecutor.setParam("签到点编号",
										m_qiandaodianbianhao);
								cExecutor.setParam("签到图片", sFullFileImageName);
								cExecutor.start();
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
										C020_XunChaActivity.this, 0);
								cExecutor.setID(calltype);
								cExecutor.setCallId(calltype);
								cExecutor.setTaskSubmit(false);
								cExecutor.setParam("签到点编号",
										m_qiandaodianbianhao);
								cExecutor.setParam("签到图片", sFullFileImageName);
								cExecutor.start();
							}
						}).show();
	}

	/**
	 * One thread per remote step. setCallId chooses the step, and the setters feed it values. Each
	 * result goes back with sendUserMessage(callId + 100, payload, outcome, extra), and the RPC
	 * base class delivers it to onREUser.
	 */
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
		private String m_jihuaid = "";
		private String m_sfilename = "";
		private String m_qiandaodianid = "";
		private String m_sql = "";
		private int m_jihuazhuangtai = 0;
		private boolean bTaskSubmit = false;
		private int callId = 0;
		/**
		 * Used only by call 8. It hides the activity's static eventid, so that value must be
		 * passed in through setEventid.
		 */
		private String eventid = "";

		public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc,
				int nFlags) {
			super(ClientKernel.getKernel(), C020_XunChaActivity.this, iProc,
					nFlags);

		}

		public void setEventid(String value) {
			this.eventid = value;
		}

		/**
		 * Unknown keys are ignored without any error, so a misspelled key leaves the default empty
		 * string.
		 */
		public void setParam(String key, String value) {
			if ("计划编号".equals(key)) {
				m_jihuaid = value;
			} else if ("签到图片".equals(key)) {
				m_sfilename = value;
			} else if ("签到点编号".equals(key)) {
				m_qiandaodianid = value;
			} else if ("SQL".equals(key)) {
				m_sql = value;
			}
		}

		public void setParam(String key, int value) {
			if ("计划完成".equals(key)) {
				m_jihuazhuangtai = value;
			}
		}

		public void setTaskSubmit(boolean value) {
			bTaskSubmit = value;
		}

		public void setCallId(int value) {
			callId = value;
		}

		@Override
		protected int internalRun() {
			try {
				switch (callId) {
				// Loads the photo resolution, submit type, default cycle and end time, then asks
				// for this user's open plans from the last week. The plans come back as a cursor
				// in a what-1 message.
				case 1: {
					
					PublicTools.logDebug("巡查", "正在查询照片分辨率...");
					sendUserMessage(callId + 100, "正在查询照片分辨率...", 1, 0);
					try {
						m_width = Integer.valueOf(ClientKernel.getKernel()
								.getUserPropertyStr(getString(R.string.c001_photox)));
						m_height = Integer.valueOf(ClientKernel.getKernel()
								.getUserPropertyStr(getString(R.string.c001_photoy)));
					} catch (Exception es) {
						m_width = 0;
						m_height = 0;
					}

					// The "WxH" fallback: "640x480" gives k = 3, width 640 and height 480, which
					// are written back to the kernel properties. A null or one-character setting
					// uses the StaticValue defaults.
					if (m_width == 0 || m_height == 0) {
						String sParam = ClientKernel.getKernel()
								.getUserPropertyStr("全局参数.照片分辨率");
						if (sParam != null && sParam.length() > 1) {// 规定分辨率格式为"100x200"
							int k = sParam.indexOf('x');
							if (k > 0) {
								m_width = Integer
										.valueOf((sParam.substring(0, k)));
								m_height = Integer.valueOf((sParam
										.substring(k + 1)));
								ClientKernel.getKernel().setUserPropertyStr(
										getString(R.string.c001_photox),
										String.valueOf(m_width));
								ClientKernel.getKernel().setUserPropertyStr(
										getString(R.string.c001_photoy),
										String.valueOf(m_height));
							}
						} else {
							// 使用默认分辨率
							m_width = StaticValue.getServiceImageWidth();
							m_height = StaticValue.getServiceImageHeight();
						}
					}

					m_submittype = ClientKernel.getKernel()
							.getUserPropertyStr("全局参数.提交方式");
					if (m_submittype == null) {
						m_submittype = "1";
					}

					String svalue = ClientKernel.getKernel().getUserPropertyStr(
							"全局参数.默认计划周期");
					try {
						m_ijihuazhouqi = svalue == null ? 60 * 2 : Integer
								.valueOf(svalue);
					} catch (Exception e) {
						m_ijihuazhouqi = 60 * 2;
					}

					PublicTools.setXunCha_Date(new Date());
					// 取得计划的结束时间
					SimpleDateFormat sDF = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					SimpleDateFormat sDD = new SimpleDateFormat("yyyy-MM-dd");
					// End time setting in "HH:mm" form. For example "17:30" is joined to today's
					// server date and parsed as "yyyy-MM-dd HH:mm".
					m_sjieshushijian = ClientKernel.getKernel()
							.getUserPropertyStr("全局参数.巡查结束时间");
					if (m_sjieshushijian != null
							&& !"".equals(m_sjieshushijian)) {
						try {
							String s2 = String
									.format("%s %s",
											sDD.format(PublicTools.getServerTime_Date()),
											m_sjieshushijian);
							m_jieshushijian = sDF.parse(s2);
						} catch (Exception es) {

						}
					}

					// 取用户类型
					m_syonghuleixing = ClientKernel.getKernel().getUserType();

					if (ClientKernel.getKernel() != null) // 登陆验证
					{
						PublicTools.logDebug("巡查", "正在获取巡查计划...");
						sendUserMessage(callId + 100, "正在获取巡查计划...", 1, 0);
						// The window runs from 00:00:00 seven days ago to 23:59:59 today. Setting
						// DAY_OF_MONTH to day-7 relies on the calendar being lenient: on the 3rd
						// the value -4 resolves to four days before the last day of the previous
						// month.
						Calendar calendar = Calendar.getInstance();// 指定日期
						String sGetCellTime = String.format(
								"%s-%s-%s 23:59:59", calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH) + 1,
								calendar.get(Calendar.DAY_OF_MONTH));
						calendar.set(Calendar.DAY_OF_MONTH,
								calendar.get(Calendar.DAY_OF_MONTH) - 7);
						String sGetCellTimefrom = String.format(
								"%s-%s-%s 00:00:00",
								calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH) + 1,
								calendar.get(Calendar.DAY_OF_MONTH));

						StringBuffer sParam = new StringBuffer();
						// Only this user's plans (as "full name@org" or as the login name) in that
						// window whose status is not 1. The names pass through escapeSql, which
						// doubles single quotes so they stay inside the quoted literal.
						sParam.append(
								"select 计划编号,计划名称,计划状态,上报周期,开始时间,结束时间,巡查距离 from 巡查计划 ")
								.append(" where (巡查人员='")// 只查询自己的
												.append(escapeSql(ClientKernel
														.getKernel()
														.getUserFullName()+"@"+ ClientKernel
														.getKernel().getUserOrg())) 
												.append("' or 巡查人员='")
												.append(escapeSql(ClientKernel.getKernel()
														.getUserName()))
												.append("') and (巡查日期<='")
												.append(sGetCellTime)
												.append("' and 巡查日期>='")
												.append(sGetCellTimefrom)
												.append("')")
												.append(" and (计划状态<>1) ");
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "巡查计划",
								null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						// At most 100 plans are fetched. The cancel flag is checked before and
						// after the remote query so a cancel reported during the wait is still
						// honoured.
						cQryParam.MaxRows = 100;
						if (m_bCancel) {
							sendUserMessage(100, "获取巡查计划已被您取消", 0, 0);
							return -1;
						}
						// A negative count means the query failed. In that case cQryParam.ErrMsg
						// carries the reason that is sent back.
						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "获取巡查计划已被您取消", 0, 0);
							return -1;
						}
						if (icount > -1) {
							Cursor cursor = cExport.query(
									new String[] { "_id" }, null);
							sendUserMessage(callId + 100, cursor, 0, 0);
						} else {
							PublicTools.logDebug(
									"巡查",
									String.format("获取巡查计划失败，原因：%s",
											cQryParam.ErrMsg));
							sendUserMessage(callId + 100,
									String.format("获取巡查计划失败，原因：%s",
											cQryParam.ErrMsg), -1, 0);
						}
					}

					break;
				}

				// Submits a checkpoint check-in with the photo path. A 0 return from checkIn means
				// success, and the message depends on whether it ran as a background task.
				case 2: {

					if (ClientKernel.getKernel() != null) // 登陆验证
					{
						PublicTools.logDebug("巡查", "正在提交签到数据...");
						sendUserMessage(callId + 100, "正在提交签到数据...", 1, 0);

						StringBuffer sURL = new StringBuffer();
						StringBuffer sErrMsg = new StringBuffer();
						if (MobileWorkManager.checkIn(this, m_qiandaodianid,
								0.0, 0.0, 0, 0, 0, m_sfilename, bTaskSubmit,
								"巡查", sURL, sErrMsg) == 0) {
							if (bTaskSubmit) {
								PublicTools.logDebug("巡查",
										"已开始后台签到, 可使用\"后台传输管理\"功能查看管理其状态");
								sendUserMessage(
										callId + 100,
										"已开始后台签到, 可使用\"后台传输管理\"功能查看管理其状态",
										0, 0);
							} else {
								PublicTools.logDebug("巡查", "签到成功");
								sendUserMessage(callId + 100, "签到成功", 0, 0);
							}

						} else {
							PublicTools.logDebug(
									"巡查",
									String.format("签到失败，原因：%s",
											sErrMsg.toString()));
							sendUserMessage(
									callId + 100,
									String.format("签到失败，原因：%s",
											sErrMsg.toString()), -1, 0);
						}
					}
					break;
				}

				// Counts the process instances linked to the plan, then loads its checkpoints. The
				// count rides in arg2 with the checkpoint cursor.
				case 3: {

					if (ClientKernel.getKernel() != null) // 登陆验证
					{
						PublicTools.logDebug("故障查询", "正在查询事件...");
						sendUserMessage(callId + 100, "正在查询事件...", 1, 0);

						AndroidDatasetExport cExport0 = new AndroidDatasetExport(
								C020_XunChaActivity.this, "", "流程实例", null);
						BPowerQueryParam cQryParam0 = new BPowerQueryParam(
								cExport0);
						cQryParam0.SQL = String
								.format("select count(*) from 流程实例 where (计划编号='%s')",
										escapeSql(m_jihuaid));
						cQryParam0.ReleaseType = 1;
						cQryParam0.MaxRows = 1;
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						int icount0 = remoteQuery(cQryParam0, 30);
						// If the count query fails, the count is treated as 0 and does not stop
						// the checkpoint query.
						if (icount0 > -1) {
							Cursor cursor = cExport0.query(
									new String[] { "_id" }, null);
							cursor.moveToFirst();
							icount0 = cursor.getInt(0);
						} else {
							icount0 = 0;
						}

						m_shijiancount = icount0;

						StringBuffer sParam = new StringBuffer();
						sParam.append(
								"select 签到点电脑编号,签到点名称,签到点经度,签到点纬度,签到点状态 from 签到点 where 计划编号='")
								.append(escapeSql(m_jihuaid)).append("'");
						StringBuffer sErrMsg = new StringBuffer();
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "签到点", null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows = 100;
						if (m_bCancel) {
							sendUserMessage(100, "获取签到点已被您取消", 0, 0);
							return -1;
						}
						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "获取签到点已被您取消", 0, 0);
							return -1;
						}
						if (icount > -1) {
							Cursor cursor = cExport.query(
									new String[] { "_id" }, null);
							sendUserMessage(callId + 100, cursor, 0, icount0);
						} else {
							PublicTools.logDebug("巡查",
									String.format("获取签到点失败，原因：%s",
											sErrMsg.toString()));
							sendUserMessage(callId + 100,
									String.format("获取签到点失败，原因：%s",
											sErrMsg.toString()), -1, 0);
						}
					}

					break;
				}

				// Starts (4) or ends (7) a plan by reporting the current GPS and cell position
				// together with an XML block of plan fields. 计划完成 tells the two apart.
				case 4:
				case 7: {

					if (ClientKernel.getKernel() != null) // 登陆验证
					{
						PublicTools.logDebug("巡查", "正在保存巡查数据...");
						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
						PublicTools.getGPSInfo(cGPSInfo);
						BPowerCellItem cCell = new BPowerCellItem();
						ClientKernel.getMobile().getCurrentCell(cCell);
						double dLat = cGPSInfo.Latitude;// 纬度
						double dLng = cGPSInfo.Longitude;// 经度
						// The fix and time are also stored in PublicTools for other screens to
						// read.
						PublicTools.xunChaGPS = cGPSInfo;
						PublicTools.setXunCha_Date(new Date());
						int Mnc = cCell.Mnc;
						int Lac = cCell.Lac;
						int Cid = cCell.Cid;
						if (m_bCancel) {
							PublicTools.logDebug("巡查", "数据提交已被您取消");
							return -1;
						}
						StringBuffer sErrMsg = new StringBuffer();
						StringBuffer sParams = new StringBuffer();
						StringBuffer sPlanidRet = new StringBuffer();
						SimpleDateFormat sDF = new SimpleDateFormat(
								ClientKernel.getSysParams()
										.getDisplayDateTimeFormat());
						// The report time is the GPS time text when the fix has one; otherwise it
						// is the server time in the display date format.
						sParams.append("<datas>")
								.append("<data name=\"计划编号\">")
								.append(m_jihuaid)
								.append("</data>")
								.append("<data name=\"天气\">")
								.append(PublicTools.getKeyValue(
										C020_XunChaActivity.this,
										PREFERENCE_NAME, "天气"))
								.append("</data>")
								.append("<data name=\"上报事件\">")
								.append(1)
								.append("</data>")
								.append("<data name=\"计划完成\">")
								.append(m_jihuazhuangtai)
								.append("</data>")
								.append("<data name=\"上报时间\">")
								.append((cGPSInfo != null && cGPSInfo.GPSTimeStr != null) ? cGPSInfo.GPSTimeStr
										: sDF.format(PublicTools
												.getServerTime_Date()))
								.append("</data>")
								.append("</datas>");
						String stime;
						if (MobileManager.reportGps(this, dLat, dLng, Mnc, Lac,
								Cid, sParams.toString(), 2, 1, bTaskSubmit,
								"巡查", m_jihuaid, sPlanidRet, sErrMsg) == 0) {
							// The reply is split into ';'-separated "key=value" entries. The text
							// after the first '=' of the first entry becomes the plan id, which
							// gives the default plan its server id.
							String[] values = sPlanidRet.toString().split(";");
							if (values.length > 0) {
								aryjihuaid[m_positon] = values[0].split("=", 2)[1];

							}
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String stime1 = formatter.format(new Date());
							stime = stime1;
							// For a start, the second entry's value (or the local time when it is
							// missing) becomes the start time. For an end (1 or 2), the local time
							// becomes the end time and the plan is marked finished in memory.
							if (m_jihuazhuangtai == 0) {// 计划开始
								if (values.length > 1) {
									stime = values[1].split("=", 2)[1];
								}
								arykaishishijian[m_positon] = stime;
								PublicTools.logDebug("巡查",
										"开始巡查数据已成功提交至服务器!");
								sendUserMessage(callId + 100, sPlanidRet, 0, 0);
							} else if (m_jihuazhuangtai == 1 || m_jihuazhuangtai == 2) {// 计划结束
								aryjieshushijian[m_positon] = stime;
								aryjihuazhuangtai[m_positon] = 1;
								PublicTools.logDebug("巡查",
										"结束巡查数据已成功提交至服务器!");
								sendUserMessage(callId + 100, sPlanidRet, 0, 0);
							}
						} else {
							// The failure text names start or end by 计划完成.
							String s = String.format("%s,原因：%s", "保存gps数据失败",
									sErrMsg.toString());
							if (m_jihuazhuangtai == 0) {
								s = String.format("%s,原因：%s", "开始巡查失败",
										sErrMsg.toString());
							} else {
								s = String.format("%s,原因：%s", "结束巡查失败",
										sErrMsg.toString());
							}

							PublicTools.logDebug("巡查", s);
							sendUserMessage(callId + 100, s, -1, 0);
						}

					}

					break;
				}

				// Runs the SQL given through setParam("SQL") against the event ledger. The row
				// count goes back in arg2 with the cursor.
				case 5: {

					if (ClientKernel.getKernel() != null) // 登陆验证
					{
						PublicTools.logDebug("故障查询", "正在查询事件...");
						sendUserMessage(callId + 100, "正在查询事件...", 1, 0);
						StringBuffer sErrMsg = new StringBuffer();
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								C020_XunChaActivity.this, "", "事件台帐", null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = m_sql;
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows = 100;
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						if (icount > -1) {
							PublicTools.logDebug("故障查询", "查询事件完成");
							// The cursor and row count are sent together, so the receiver gets
							// both in one message.
							sendUserMessage(
									callId + 100,
									cExport.query(
											new String[] { "_id" },
											null), 0, cExport.getRowCount());
						} else {
							PublicTools.logDebug("故障查询",
									String.format("查询事件失败，原因：%s",
											sErrMsg.append(BPowerCode
													.getHResultMessage(icount))
													.toString()));
							sendUserMessage(
									callId + 100,
									String.format("查询事件失败，原因：%s", sErrMsg
											.append(BPowerCode
													.getHResultMessage(icount))
											.toString()), -1, 0);
						}
					}

					break;
				}

				// Lists the plan's checkpoints that are not yet done (status other than 1).
				// handleGui case 6 turns the number found into the 计划完成 value 1 or 2.
				case 6: {
					if (ClientKernel.getKernel() != null) // 登陆验证
					{
						PublicTools.logDebug("巡查", "正在获取签到点...");
						sendUserMessage(callId + 100, "正在获取签到点...", 1, 0);
						StringBuffer sParam = new StringBuffer();
						sParam.append(
								"select 签到点电脑编号 from 签到点 where 计划编号='")
								.append(escapeSql(m_jihuaid))
								.append("'")
								.append(" and (签到点状态<>1)");// 过滤那些状态已是完毕的签到点情况记录。
						StringBuffer sErrMsg = new StringBuffer();
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "签到点", null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows = 100;
						if (m_bCancel) {
							sendUserMessage(100, "获取签到点已被您取消", 0, 0);
							return -1;
						}
						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "获取签到点已被您取消", 0, 0);
							return -1;
						}
						if (icount > -1) {
							Cursor cursor = cExport.query(
									new String[] { "_id" }, null);
							sendUserMessage(callId + 100, cursor, 0, 0);
						} else {
							PublicTools.logDebug("巡查",
									String.format("获取签到点失败，原因：%s",
											sErrMsg.toString()));
							sendUserMessage(callId + 100,
									String.format("获取签到点失败，原因：%s",
											sErrMsg.toString()), -1, 0);
						}
					}
					break;
				}

				// Like the start report, but it also carries 事件ID. Success only logs. Failure
				// sends -1 with no text, which handleGui case 8 turns into a retry.
				case 8: {

					if (ClientKernel.getKernel() != null) // 登陆验证
					{
						PublicTools.logDebug("巡查", "正在保存巡查数据...");
						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
						PublicTools.getGPSInfo(cGPSInfo);
						BPowerCellItem cCell = new BPowerCellItem();
						ClientKernel.getMobile().getCurrentCell(cCell);
						double dLat = cGPSInfo.Latitude;// 纬度
						double dLng = cGPSInfo.Longitude;// 经度
						PublicTools.xunChaGPS = cGPSInfo;
						PublicTools.setXunCha_Date(new Date());
						int Mnc = cCell.Mnc;
						int Lac = cCell.Lac;
						int Cid = cCell.Cid;
						if (m_bCancel) {
							PublicTools.logDebug("巡查", "数据提交已被您取消");
							return -1;
						}
						StringBuffer sErrMsg = new StringBuffer();
						StringBuffer sParams = new StringBuffer();
						StringBuffer sPlanidRet = new StringBuffer();
						SimpleDateFormat sDF = new SimpleDateFormat(
								ClientKernel.getSysParams()
										.getDisplayDateTimeFormat());
						sParams.append("<datas>")
								.append("<data name=\"计划编号\">")
								.append(m_jihuaid)
								.append("</data>")
								.append("<data name=\"天气\">")
								.append(PublicTools.getKeyValue(
										C020_XunChaActivity.this,
										PREFERENCE_NAME, "天气"))
								.append("</data>")
								.append("<data name=\"上报事件\">")
								.append(1)
								.append("</data>")
								.append("<data name=\"事件ID\">")
								.append(eventid)
								.append("</data>")
								.append("<data name=\"计划完成\">")
								.append(m_jihuazhuangtai)
								.append("</data>")
								.append("<data name=\"上报时间\">")
								.append((cGPSInfo != null && cGPSInfo.GPSTimeStr != null) ? cGPSInfo.GPSTimeStr
										: sDF.format(PublicTools
												.getServerTime_Date()))
								.append("</data>")
								.append("</datas>");
						if (MobileManager.reportGps(this, dLat, dLng, Mnc, Lac,
								Cid, sParams.toString(), 2, 1, bTaskSubmit,
								"巡查", m_jihuaid, sPlanidRet, sErrMsg) == 0) {
							PublicTools.logDebug("巡查",
									"开始巡查数据已成功提交至服务器!");
						} else {
							String s = String.format("%s,原因：%s", "开始巡查失败",
									sErrMsg.toString());
							PublicTools.logDebug("巡查", s);
							sendUserMessage(callId + 100, "", -1, 0);
						}

					}

					break;
				}
				}
				return 0;
			} catch (Exception es) {
				// Any exception in a step goes back as a -1 message with the exception text, so
				// the same failure branches in handleGui handle it.
				PublicTools.logDebug("巡查", String.format("远程调用异常，原因：%s",
						es.getMessage()));
				sendUserMessage(callId + 100,
						String.format("远程调用异常，原因：%s", es.getMessage()), -1, 0);
				return 0;
			}
		}
	}

	/**
	 * Bridge object exposed to the page. Methods that touch views or plan state post their work to
	 * the handler, so it runs on the main thread and not on the WebView's bridge thread.
	 */
	public class XunChaObject {

		private Handler handler = null;
		private WebView webView = null;
		Activity activity;

		public XunChaObject(Activity htmlActivity, Handler handler) {
			super();
			this.activity = htmlActivity;
			webView = (WebView) htmlActivity.findViewById(R.id.xunchaWebView);
			this.handler = handler;
		}

		/**
		 * For ClientMainActivity it binds to that screen's law_dblv WebView instead of
		 * xunchaWebView.
		 */
		public XunChaObject(ClientMainActivity htmlActivity, Handler handler) {
			super();
			this.activity = htmlActivity;
			webView = (WebView) htmlActivity.findViewById(R.id.law_dblv);
			this.handler = handler;
		}

		public void webviewQuery(String sType, String subtype, String leibie,
				String sQryTxt) {
		}

		public void init() {// 初始化
			System.out.println("init");
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		public void webViewItemClick(final String sValue1,
				final String sValue2) {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		/**
		 * The page sends the chosen plan index as text. The runnable shows that plan's start and
		 * end times and reloads its checkpoints, which also makes it the current plan.
		 */
		@JavascriptInterface
		public void webViewSelect(final String sIndex) {// 签到点选择事件
			handler.post(new Runnable() {
				@Override
				public void run() {
					int position = Integer.parseInt(sIndex);
					if (webView == null) {
						System.out.println("webView is null");
					}
					webView.loadUrl("javascript:setKaishishijian('"
							+ arykaishishijian[position] + "')");
					webView.loadUrl("javascript:setJieshushijian('"
							+ aryjieshushijian[position] + "')");
					refreshGvQianDaoDian(position);
				}
			});
		}

		// 获取天气
		@JavascriptInterface
		public void getWeatherValue(String weavalue) {
			// Saves the weather under 天气 in the "xuncha" preferences. The start and end reports
			// send this value, and onResume and page load restore it.
			PublicTools
					.setKeyValue(C020_XunChaActivity.this, "xuncha", "天气", weavalue);
		}

		/**
		 * Opens the event query list for the chosen category, passing the current plan id. Results
		 * come back with request code 3 so the event count refreshes. The 文体旅游, 规土 and 查看事件
		 * entries open without asking for a result.
		 */
		@JavascriptInterface
		public void webViewClick(final String name) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if ("查违".equals(name)) {
						Intent intent = new Intent(
								"welnonor.com.gktapp.caiji.EvenQueryListActivity",
								Uri.parse("calltype://查违事件上报查重.xml/接收"));
						intent.putExtra("PlanId", aryjihuaid[m_positon]);
						startActivityForResult(intent, STATUSManXing);
					} else if ("环保水务".equals(name)) {
						Intent intent = new Intent(
								"welnonor.com.gktapp.caiji.EvenQueryListActivity",
								Uri.parse("calltype://环保水务事件上报查重.xml/接收"));
						intent.putExtra("PlanId", aryjihuaid[m_positon]);
						startActivityForResult(intent, STATUSManXing);
					} else if ("文体旅游".equals(name)) {
						Intent intent = new Intent(
								"welnonor.com.gktapp.caiji.EvenQueryListActivity",
								Uri.parse("calltype://文体旅游事件上报查重.xml/接收"));
						intent.putExtra("PlanId", aryjihuaid[m_positon]);
						startActivity(intent);
					} else if ("规土".equals(name)) {
						Intent intent = new Intent(
								"welnonor.com.gktapp.caiji.EvenQueryListActivity",
								Uri.parse("calltype://规土事件上报查重.xml/接收"));
						intent.putExtra("PlanId", aryjihuaid[m_positon]);
						startActivity(intent);
					} else if ("卫监".equals(name)) {
						Intent intent = new Intent(
								"welnonor.com.gktapp.caiji.EvenQueryListActivity",
								Uri.parse("calltype://卫监事件上报查重.xml/接收"));
						intent.putExtra("PlanId", aryjihuaid[m_positon]);
						startActivityForResult(intent, STATUSManXing);
					} else if ("市监".equals(name)) {
						Intent intent = new Intent(
								"welnonor.com.gktapp.caiji.EvenQueryListActivity",
								Uri.parse("calltype://市监事件上报查重.xml/接收"));
						intent.putExtra("PlanId", aryjihuaid[m_positon]);
						startActivityForResult(intent, STATUSManXing);
					} else if ("消防安全".equals(name)) {
						Intent intent = new Intent(
								"welnonor.com.gktapp.caiji.EvenQueryListActivity",
								Uri.parse("calltype://消防安全事件上报查重.xml/接收"));
						intent.putExtra("PlanId", aryjihuaid[m_positon]);
						startActivityForResult(intent, STATUSManXing);
					} else if ("公安".equals(name)) {
						Intent intent = new Intent(
								"welnonor.com.gktapp.caiji.EvenQueryListActivity",
								Uri.parse("calltype://公安事件上报查重.xml/接收"));
						intent.putExtra("PlanId", aryjihuaid[m_positon]);
						startActivityForResult(intent, STATUSManXing);
					} else if ("其他类".equals(name)) {
						Intent intent = new Intent(
								"welnonor.com.gktapp.caiji.EvenQueryListActivity",
								Uri.parse("calltype://其他事件上报查重.xml/接收"));
						intent.putExtra("PlanId", aryjihuaid[m_positon]);
						startActivityForResult(intent, STATUSManXing);
					} else if ("城管".equals(name)) {
						Intent intent = new Intent(
								"welnonor.com.gktapp.caiji.EvenQueryListActivity",
								Uri.parse("calltype://城管事件上报查重.xml/接收"));
						intent.putExtra("PlanId", aryjihuaid[m_positon]);
						startActivityForResult(intent, STATUSManXing);
					} else if ("人社".equals(name)) {
						Intent intent = new Intent(
								"welnonor.com.gktapp.caiji.EvenQueryListActivity",
								Uri.parse("calltype://人力资源与社会保障上报查重.xml/接收"));
						intent.putExtra("PlanId", aryjihuaid[m_positon]);
						startActivityForResult(intent, STATUSManXing);
					} else if ("查看事件".equals(name)) {
						Intent intent = new Intent(
								"welnonor.com.gktapp.caiji.EvenQueryListActivity",
								Uri.parse("calltype://综合巡查事件查询.xml"));
						intent.putExtra("PlanId", aryjihuaid[m_positon]);
						startActivity(intent);
					}

				}
			});
		}

		/**
		 * Sends Back to the hosting activity, which may in turn hand it to the page's
		 * backBtnEvent.
		 */
		public void backPress() {
			System.out.println("backPress");
			activity.onBackPressed();
		}

		/**
		 * Returns the plan-name JSON built in initView.
		 */
		@JavascriptInterface
		public String webViewSetDetailData() {
			return m_JsonObject.toString();
		}

		/**
		 * Confirming calls endxuncha, which starts the end sequence through calls 6 and 7.
		 */
		@JavascriptInterface
		public void webViewStopClick() {
			PublicTools.showWebDialog(C020_XunChaActivity.this, "询问",
					"是否结束巡查？", new PublicTools.DialogAsk() {
						@Override
						public boolean confirm() {
							endxuncha();
							return true;
						};

						@Override
						public boolean cancel() {
							return true;
						};
					}, R.drawable.dialog_tip);
		}

		@JavascriptInterface
		public void webViewStartClick() {
			// The battery-saver reminder shows until the user picks "下次不再提示", which stores true
			// under this key. Both buttons go on to startonclicksub.
			if (!PublicTools.getState(C020_XunChaActivity.this,
					"xuncha", getString(R.string.c020_tishijienengguanbi))) {// 如果不存在开关
				View view = View.inflate(activity,
						R.layout.messagedialog, null);
				Button message_confirm = (Button) view
						.findViewById(R.id.message_confirm);
				Button message_cancel = (Button) view
						.findViewById(R.id.message_cancel);
				TextView message_tv = (TextView) view
						.findViewById(R.id.message_tv);
				TextView message_title = (TextView) view
						.findViewById(R.id.message_title_tv);
				message_confirm.setText("继续提示");
				message_cancel.setText("下次不再提示");
				message_title.setText("询问");
				message_tv.setText("请务必卸载或关闭省电软件，否则里程数可能大幅减少。");
				final AlertDialog dialog = PublicTools.showWebDialog(
						C020_XunChaActivity.this, view);
				message_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PublicTools
								.setState(
										PublicTools.getAppContext(),
										"xuncha",
										getString(R.string.c020_tishijienengguanbi),
										false);
						startonclicksub();
						dialog.dismiss();
					}
				});
				message_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PublicTools
								.setState(
										PublicTools.getAppContext(),
										"xuncha",
										getString(R.string.c020_tishijienengguanbi),
										true);
						startonclicksub();
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				startonclicksub();
			}
		}

		/**
		 * value is a JSON-style array string. Brackets and quotes are removed and the rest is
		 * split on commas, so '["a","b"]' becomes a and b. After a choice the page is updated
		 * through SetCMB and the optional callbacks are run.
		 */
		@JavascriptInterface
		public void onItemSelect(final String key, String value,
				String defaultValue, final String sid, final String sData,
				final String funcName, final String subFuncName) {
			final String[] arr = value.replace("[", "").replace("]", "").replace("\"", "")
					.split(",");
			if (defaultValue != null && !"".equals(defaultValue)) {
				for (int i = 0; i < arr.length; i++) {
					if (defaultValue.equals(arr[i])) {
						break;
					}
				}
			}
			handler.post(new Runnable() {
				public void run() {
					PublicTools.showSingleChoiceDialog(activity, arr,
							"请选择其中一项", new PublicTools.OnItemClick() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
											webView.loadUrl("javascript:SetCMB('"
													+ key
													+ "','"
													+ arr[position]
													+ "','"
													+ sid
													+ "','" + sData + "')");
										// Picking the first entry of "#cmb_addPlan" updates the
										// combo box without running the callbacks. "null" and
										// "undefined" are checked because the page may pass those
										// words as text.
										if(!"#cmb_addPlan".equals(key)||position!=0){
											if (funcName != null
													&& !"".equals(funcName)
													&& !"null".equals(funcName)
													&& !"undefined"
															.equalsIgnoreCase(funcName)) {
												webView.loadUrl("javascript:" + funcName
														+ "('')");
											}
											if (subFuncName != null
													&& !"".equals(subFuncName)
													&& !"null".equals(subFuncName)
													&& !"undefined"
															.equalsIgnoreCase(subFuncName)) {
												webView.loadUrl("javascript:"
														+ subFuncName + "('')");
											}
											// A weather choice is saved right away so later
											// reports include it.
											if ("#cmb_weather".equals(key)) {
												getWeatherValue(arr[position]);// 获取天气
											}
										}
								}
							});
				}
			});
		}
	}

	/**
	 * Doubles each single quote, so for example O'Neil becomes O''Neil inside a quoted SQL
	 * literal. Null passes through.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private void setShijiangeshu(int count) {

	}

	/**
	 * Resubmits the event id through call 8. Nothing is sent when no event id is set. The counter
	 * is incremented first, so attempts 1 to 3 start a call and later ones do nothing.
	 */
	private void updateEventId() {
		if (eventid == null || ("").equals(eventid)) {
			return;
		}
		updatEventId++;
		if (updatEventId < 4) {// 最多更新3次
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
					C020_XunChaActivity.this, 0);
			cExecutor.setParam("计划编号", aryjihuaid[m_positon]);
			cExecutor.setParam("计划完成", 0);
			cExecutor.setID(8);
			cExecutor.setCallId(8);
			cExecutor.setEventid(eventid);
			cExecutor.setTaskSubmit(false);
			cExecutor.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from an event report shows the current count again and submits the event id.
		if (requestCode == STATUSManXing || requestCode == STATUSShiJian
				|| requestCode == STATUSLUNEI) {
			webView.loadUrl("javascript:setShijiangeshu('" + m_shijiancount
					+ "')");
			updateEventId();
		} else if (requestCode == STATUSCOUNT && data != null) {
			// Request code 6 carries a fresh count in the "iCount" extra.
			m_shijiancount = data.getExtras().getInt("iCount");
			System.out.println("m_shijiancount is " + m_shijiancount);
			webView.loadUrl("javascript:setShijiangeshu('" + m_shijiancount
					+ "')");
		}
	}

	/**
	 * Makes pos the current plan and loads its checkpoints and event count through call 3.
	 * handleGui case 3 may then resume or end that plan.
	 */
	private void refreshGvQianDaoDian(int pos) {
		String jihuaid = aryjihuaid[pos];
		m_positon = pos;
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				0);
		cExecutor.setParam("计划编号", jihuaid);
		cExecutor.setID(3);
		cExecutor.setCallId(3);
		cExecutor.start();

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏， 在此处添加额外的处理代码
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏， 在此处添加额外的处理代码
		}
		super.onConfigurationChanged(newConfig); // 这句话必须要加，否则报错。
	}
}
