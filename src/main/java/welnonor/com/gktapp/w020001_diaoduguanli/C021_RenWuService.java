/*
 * Collects location points tagged with a task ID and reports them to the server. From onCreate a
 * Timer calls prc_task every n seconds, taking n from 全局参数.计算周期 with a default of 10. Each tick
 * appends a <数据项> record of GPS coordinates, cell info and server time to a shared buffer. Each
 * onStart reads the task ID from the "renwu" preferences and, if it is non-empty, calls
 * rpc_renwushangbao, which sends the buffer and clears it only on success. The first onStart
 * cancels the SavePositionService alarm, and onDestroy reinstates it.
 */
package welnonor.com.gktapp.w020001_diaoduguanli;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.bpgmsg.SavePositionService;
import welnonor.com.gktapp.lib.MobileManager;
import welnonor.com.gktapp.lib.PublicTools;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 任务轨迹后台上报服务
 */
public class C021_RenWuService extends Service {
	/**
	 * Set by onStart and cleared by onDestroy. Records made by prc_task before the first onStart
	 * carry an empty task ID.
	 */
	private String m_srenwuid="";
	/**
	 * These latch the first coordinates: once both values are 1 or more, prc_task no longer
	 * replaces them.
	 */
	double m_dLat=0.0;
	double m_dLng=0.0;
	private final String PREFERENCE_NAME="renwu";
	/*
	 * 待上报的轨迹点记录
	 */
	private StringBuffer m_renwuguijidian = new StringBuffer();
	/**
	 * 闹钟管理器
	 */
	private AlarmManager manager = null;

	/**
	 * 定位保存服务的Intent
	 */
	private Intent savePosIntent = null;
	private String m_debugTag="任务轨迹服务";
	
	private Timer timer ;
	/**
	 * A TimerTask can be scheduled only once, so startTimer builds a new one after stopTimer has
	 * nulled this field.
	 */
	private TimerTask timerTask = new TimerTask() {
		
		@Override
		public void run() {
			
			prc_task();
		}
	};
	
	/**
	 * Per Timer.schedule, delay and period are in milliseconds, and a period of zero or less is
	 * rejected.
	 */
	private  void startTimer(int delay,int period){
		if(timer==null){
			timer = new Timer();
		}
		if(timerTask == null){
			timerTask = new TimerTask() {
				
				@Override
				public void run() {
					
					prc_task();
				}
			};
		}
		if(timer!=null&&timerTask!=null){
			timer.schedule(timerTask, delay, period);
		}
	}
	/**
	 * Nulling both fields lets a later startTimer create a new timer and task.
	 */
	private void stopTimer(){
		if(timer !=null){
			timer.cancel();
			timer = null;
		}
		if(timerTask !=null){
			timerTask.cancel();
			timerTask = null;
		}
	}
	private void prc_task(){
		// Without a kernel the tick adds nothing.
		if(ClientKernel.getKernel()!=null){
			System.out.println("prc_task");
			PublicTools.logDebug(m_debugTag, "正在获取gps坐标...");
			BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
			ClientKernel.getMobile().getGPSInfo(cGPSInfo);
			BPowerCellItem cCell = new BPowerCellItem();
			ClientKernel.getMobile().getCurrentCell(cCell);
			double dLat = cGPSInfo.Latitude;
			double dLng = cGPSInfo.Longitude;
			if(m_dLat<1||m_dLng<1){
				m_dLat = dLat;
				m_dLng = dLng;
			}
			//增加GPS轨迹点到待上报记录中
			SimpleDateFormat sDF = new SimpleDateFormat(
					ClientKernel.getSysParams().getDisplayDateTimeFormat(),
					Locale.getDefault());
			m_renwuguijidian.append("<数据项>");
			m_renwuguijidian
					.append(PublicTools.genParam("经度", cGPSInfo.Longitude))
					.append(PublicTools.genParam("纬度", cGPSInfo.Latitude))
					.append(PublicTools.genParam("Mnc", cCell.Mnc))
					.append(PublicTools.genParam("Lac", cCell.Lac))
					.append(PublicTools.genParam("Cid", cCell.Cid))
					.append(PublicTools.genParam("上报时间", sDF.format(PublicTools.getServerTime_Date())))
					.append(PublicTools.genParam("任务编号", m_srenwuid));
			m_renwuguijidian.append("</数据项>");
		}
	}

	/**
	 * 上报任务轨迹
	 */
	private void rpc_renwushangbao(String splanid) {
		if (ClientKernel.getKernel() != null) {
				// An empty buffer is filled with one fresh point first, so every report carries at
				// least one record.
				if (m_renwuguijidian.length() < 1) {
					PublicTools.logDebug(m_debugTag, "正在获取gps坐标...");
					BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
					ClientKernel.getMobile().getGPSInfo(cGPSInfo);
					BPowerCellItem cCell = new BPowerCellItem();
					ClientKernel.getMobile().getCurrentCell(cCell);

					PublicTools.logDebug(m_debugTag, "正在保存gps数据...");
					SimpleDateFormat sDF = new SimpleDateFormat(
							ClientKernel.getSysParams().getDisplayDateTimeFormat(),
							Locale.getDefault());
					m_renwuguijidian.append("<数据项>");
					m_renwuguijidian
							.append(PublicTools.genParam("经度", cGPSInfo.Longitude))
							.append(PublicTools.genParam("纬度", cGPSInfo.Latitude))
							.append(PublicTools.genParam("Mnc", cCell.Mnc))
							.append(PublicTools.genParam("Lac", cCell.Lac))
							.append(PublicTools.genParam("Cid", cCell.Cid))
							.append(PublicTools.genParam("上报时间", sDF.format(PublicTools.getServerTime_Date())))
							.append(PublicTools.genParam("任务编号", m_srenwuid));
					m_renwuguijidian.append("</数据项>");
				}
				StringBuffer sErrMsg = new StringBuffer();
				StringBuffer sParams = new StringBuffer();
				// The 指令状态 = 2 parameter follows all of the buffered records.
				sParams.append(m_renwuguijidian.toString())
				.append(PublicTools.genParam("指令状态", 2));
				// A return of 0 means success and clears the buffer. On failure the records stay
				// and are sent again at the next onStart, together with any points added in the
				// meantime.
				if (MobileManager.reportTaskGps(PublicTools.genParam("sParams", sParams.toString()), "任务轨迹",
							m_srenwuid, sErrMsg) == 0) {
					if (BPowerObject._DEBUG) {
						ClientConst.logMsg(String.format("%s%s%s", m_debugTag,splanid,",reportGps 后台上报完成"));
					}
					m_renwuguijidian.setLength(0);
					PublicTools.logDebug(m_debugTag, "gps数据已成功提交至服务器!");
				} else {

					if (BPowerObject._DEBUG) {
						ClientConst.logMsg(String.format("%s%s%s%s", m_debugTag,splanid,",reportGps 后台上报完成",sErrMsg));
					}
					PublicTools.logDebug(m_debugTag, "保存gps数据失败");
				}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		PublicTools.logDebug(m_debugTag, "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		PublicTools.logDebug(m_debugTag, "onCreate");
		// The default of 10 holds when there is no kernel or the parameter does not parse.
		// Example: "30" gives a first tick after 30000 ms, then one every 30000 ms.
		int n=10;
		
		if(ClientKernel.getKernel()!=null){
			try {
				n=Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr("全局参数.计算周期"));
			} catch (Exception e) {
			}
		}
		startTimer(n*1000, n*1000);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (BPowerObject._DEBUG) {
			ClientConst.logMsg(String.format("%s:%s%s", m_debugTag,
					m_srenwuid,",C021_RenWuService onDestroy"));
		}
		stopTimer();
		m_srenwuid="";
		System.out.println("renwuservice is destroy");
		// manager is non-null only after onStart has run. In that case, the SavePositionService
		// alarm that onStart cancelled is scheduled again here.
		if (manager != null) {
			int m_ijihuazhouqi;
			// Both a missing value and an unparsable one give 300 seconds.
			String svalue=ClientKernel.getKernel()!=null?ClientKernel.getKernel().getUserPropertyStr("全局参数.GPS数据发送间隔"):null;
			if (svalue==null){
				m_ijihuazhouqi=300;
			} else {
				m_ijihuazhouqi=300;
				try {
					m_ijihuazhouqi=Integer.valueOf(svalue);
				} catch (java.lang.Exception e) {
					
				}
			}
			// The first trigger is immediate, then the alarm repeats every interval × 1000 ms; for
			// example, 300 gives 300000 ms.
			long triggerAtTime = SystemClock.elapsedRealtime();
			// This uses the same request code, intent and flag as onStart, so it builds the
			// PendingIntent that onStart cancelled.
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, savePosIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, m_ijihuazhouqi*1000, pendingIntent);
		}
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		PublicTools.logDebug(m_debugTag, "onRebind");
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		PublicTools.logDebug(m_debugTag, "onStart");
		// This runs only on the first onStart after the service is created.
		if (manager == null) {
			
			manager = (AlarmManager) getSystemService(ALARM_SERVICE);
			savePosIntent = new Intent(getApplicationContext(), SavePositionService.class); 
			savePosIntent.setAction(SavePositionService.class.getName());
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, savePosIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// While this service runs, the periodic SavePositionService alarm is off and that
			// service is stopped.
			manager.cancel(pendingIntent);
			//停止后台定位保存服务
			C021_RenWuService.this.stopService(savePosIntent);
			
		}
		// A null intent skips reporting.
		if (intent != null) {
			// The task ID is re-read on every start, so a changed ID is picked up.
			m_srenwuid= PublicTools.getKeyValue(this, PREFERENCE_NAME, "任务编号");
			if (BPowerObject._DEBUG) {
				ClientConst.logMsg(String.format("%s:%s%s", m_debugTag,
						m_srenwuid,",C021_RenWuService onStart"));
			}

			if ((m_srenwuid != null) && (!("".equals(m_srenwuid)))) {
				if (BPowerObject._DEBUG) {
					ClientConst.logMsg(String.format("%s:%s%s", m_debugTag,
							m_srenwuid,",reportGps 后台上报开始"));
				}

				// The report is sent inside onStart itself, not on the timer thread.
				rpc_renwushangbao(m_srenwuid);
			}

		}
	}
	@Override
	public boolean stopService(Intent name) {
		
		return super.stopService(name);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		PublicTools.logDebug(m_debugTag, "onUnbind");
		return super.onUnbind(intent);
	}

}
