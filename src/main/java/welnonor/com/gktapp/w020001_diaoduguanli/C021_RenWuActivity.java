/*
 * Shows one dispatch task as label/value rows and lets the user accept, reject, start, save,
 * finish or cancel it, with periodic location reporting while the task runs. onCreate builds the
 * rows with iniRowDataHead and starts a GetParamOrSubmitExecutor, which runs one numbered call on
 * a worker thread and posts message id call+100. onREUser subtracts 100, and handleGui redraws
 * with iniRowData and toggles buttons by work item and status. Calls chain: feedback (5) leads to
 * a status-1 report (2), then a reload (1) that starts the reporting alarm. Both threads use
 * m_rowdatalist, m_attaList and photoHandler.
 */
package welnonor.com.gktapp.w020001_diaoduguanli;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.RowDataItem;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.AttachInfor;
import welnonor.com.gktapp.lib.MobileDataProvider;
import welnonor.com.gktapp.lib.MobileManager;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.TableManager;
import welnonor.com.gktapp.main.ClientMainActivity;
import welnonor.com.gktapp.w020001_diaoduguanli.handler.PhotoHandler;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 调度任务详情界面
 */
public class C021_RenWuActivity extends BPowerRPCActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener
{
	public final static String ROUTE_PLAN_NODE = "routePlanNode";
	/**
	 * Directory for type-1 attachment files; call 1 and the call-4 result build local names under
	 * it as the stored name plus a generated part with a .jpg extension.
	 */
	private static final String ImagesPath = PublicTools.PATH_BPOWER
			+ "dir_img/";
	/**
	 * Directory for decoded type-1 thumbnails; a thumbnail gets the same file name as its
	 * full-size image, so the two can be matched by name.
	 */
	public static final String SmallImagesPath = PublicTools.PATH_BPOWER
			+ "dir_smallimg/";
	/**
	 * Text file read as UTF-8 in onCreate; PublicTools.getStringArray looks up the
	 * renwumiaoshumoban list in it, and the packaged array is used when that yields nothing.
	 */
	public static final String RES_ARRAY = PublicTools.PATH_BPOWER
		+ "c021_array.xml";
	/**
	 * Task key, taken from the _id row item in onCreate; onClick refuses every action while it is
	 * null or empty, and every executor call sends it as 任务编号.
	 */
	private String m_RenWuId;
	/**
	 * Set only by startServicerenwu, together with m_pendingIntent; stopServicerenwu cancels the
	 * alarm only when both are non-null, so stopping in an instance that never started the service
	 * only updates the preferences.
	 */
	private AlarmManager m_alarmManager;
	/**
	 * Created by the two location buttons in onClick; getGpsPos and getCellIdPos read from it, so
	 * neither may run before one of those clicks.
	 */
	private MobileDataProvider m_dbresult;
	/**
	 * Title resource restored after each call finishes; chosen in onCreate from the work item,
	 * with c021_frmrenwu as the default.
	 */
	private int m_frmTitleResId;
	/**
	 * Generated once per activity instance and passed to every GenRpcDataPacket built by calls 2
	 * and 3, so repeated saves from one screen share this id.
	 */
	private String m_guid;
	private Intent m_intentservice;
	private PendingIntent m_pendingIntent;
	/**
	 * Task type from the 指令类型 item or the TaskType extra; 0, 1, 2, 4 and 6 select the field arrays
	 * below, and any other value produces no rows at all.
	 */
	private int m_tasktype;
	/**
	 * Id of the last clicked view, recorded in onClick so that a failed save (calls 3 and 5) can
	 * re-enable that button.
	 */
	private int m_vid;
	/**
	 * Work item code from the WorkeItem extra; it selects the title, which buttons are shown, and
	 * which branches of handleGui, onBackPressed and internalRun apply.
	 */
	private String m_workeitem;
	/**
	 * Created when call 1 or call 4 succeeds; calls 2 and 3 read its attachment list on the worker
	 * thread, so they expect call 1 to have completed first.
	 */
	private PhotoHandler photoHandler;
	/**
	 * Target directory for type-2 (audio) attachments.
	 */
	private String m_recordAudioPath = PublicTools.PATH_BPOWER + "dir_audio/";

	private final String PREFERENCE_NAME = "renwu";
	// 任务位置上报周期（秒）
	private int m_renwuzhouqi = 120;
	double m_dLat;
	double m_dLng;
	/**
	 * Name/value pairs describing the task. They start as the RowDataItem extra, are rewritten by
	 * call 1 (each returned column replaces the item with the same name), and are read by name
	 * everywhere else through PublicTools.getRowDataItem and getRowDataItemValue.
	 */
	private List<RowDataItem> m_rowdatalist;
	/**
	 * Status code with the meanings given in getDisplayFieldValue: 0 not started, 1 started, 2 in
	 * progress, 3 cancelled, 4 completed, 5 cancellation requested, 6 rejected. It decides whether
	 * back-press saves first and whether the start button may accept.
	 */
	private int m_RenWuZhuangTai;

	/**
	 * Field names for task type 1, in row order: iniRowDataHead builds row i for entry i and
	 * iniRowData fills row i from the same entry. Only this type gets the search icon beside
	 * 任务执行目的地.
	 */
	private final String[] w0201031 =
	{ "指令内容", "指令状态", "反馈内容", "申请取消原因", "取消原因", "任务执行目的地", "任务开始时间", "任务结束时间",
			"任务有效期" };

	/**
	 * Fields for task type 0: the type-1 list without 指令状态.
	 */
	private final String[] w0201030 =
	{ "指令内容", "反馈内容", "申请取消原因", "取消原因", "任务执行目的地", "任务开始时间", "任务结束时间", "任务有效期" };

	/**
	 * Fields for task type 2.
	 */
	private final String[] w0201032 =
	{ "指令内容", "预警指令车牌号", "预警治超点", "预警车型", "预警实测重量", "预警车辆照片" };

	/**
	 * Fields for task type 4.
	 */
	private final String[] w0201034 =
	{ "指令内容", "违章车牌号", "违章车辆照片" };

	/**
	 * Fields for task type 6.
	 */
	private final String[] w0201036 =
	{ "指令内容", "指令状态", "发送人", "发送时间" };

	/**
	 * Attachments shown by photoHandler; call 1 clears and refills it, while a call-4 result
	 * appends to it.
	 */
	private List<AttachInfor> m_attaList = new ArrayList<AttachInfor>();
	/**
	 * Set by onBackPressed before its save so that a successful call-3 result finishes the
	 * activity instead of showing the result dialog; cleared when consumed.
	 */
	private boolean m_bfanhuijian = false;
	/**
	 * Contents of RES_ARRAY as read in onCreate.
	 */
	private String m_res_array = "";
	/**
	 * Becomes true once handleGui sees status 1, 2 or 5; until then template picks in the spinner
	 * are ignored, including the selection the spinner reports after its adapter is first set.
	 */
	private boolean bStrated = false;

	/**
	 * Sets the defaults that stay in place when the intent carries no extras.
	 */
	public C021_RenWuActivity()
	{
		m_dLat = 0;
		m_dLng = 0;
		m_rowdatalist = new ArrayList<RowDataItem>();
		m_RenWuZhuangTai = 0;
	}

	/**
	 * Bridges worker results into handleGui. Executors send ids offset by 100, so subtracting
	 * gives the call number: sendUserMessage(105, text, 0, n) arrives as what 5, and cancel
	 * notices sent as 100 arrive as what 0 and become a toast. arg1 carries 1 for progress, 0 for
	 * success and -1 for failure.
	 */
	@Override
	public void onREUser(BPowerRemoteExecutor executor, int nUserMsg,
			Object objData, int arg1, int arg2)
	{
		Message msgdata = new Message();
		msgdata.what = nUserMsg - 100;
		msgdata.arg1 = arg1;
		msgdata.arg2 = arg2;
		msgdata.obj = objData;
		handleGui(msgdata);
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value)
	{
		// Doubles each single quote, so a value ab'c becomes ab''c and stays inside the '%s'
		// literals of the queries built in internalRun; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Appends longitude and latitude to the two buffers and returns a formatted position text.
	 * When m_dbresult.getGPSData reports non-zero, both coordinates stay -1 and the time empty, so
	 * callers find -1.0 in the buffers.
	 */
	private String getGpsPos(StringBuffer slng, StringBuffer slat)
	{
		String sGetGpsTime = "";
		double dLng = -1;
		double dLat = -1;

		if (m_dbresult.getGPSData("") == 0)
		{
			dLng = m_dbresult.getLng();
			dLat = m_dbresult.getLat();
			sGetGpsTime = m_dbresult.getGpsTime();
		}

		String sCurPos = getString(R.string.gps_format_gps_weizhi, dLng, dLat,
				sGetGpsTime);
		slng.append(dLng);
		slat.append(dLat);
		return sCurPos;

	}

	/**
	 * Cell counterpart of getGpsPos: appends network code, area code and cell id, each -1 when
	 * m_dbresult.getCellData reports non-zero, and returns the formatted cell text.
	 */
	private String getCellIdPos(StringBuffer siMnc, StringBuffer siLac,
			StringBuffer siCid)
	{
		String sGetCellTime = "";
		long iMnc = -1;
		long iLac = -1;
		long iCid = -1;

		if (m_dbresult.getCellData("") == 0)
		{
			iMnc = m_dbresult.getMnc();
			iLac = m_dbresult.getLac();
			iCid = m_dbresult.getCid();
			sGetCellTime = m_dbresult.getCellTime();
		}
		String sCurPos = getString(R.string.gps_format_cell_weizhi, iMnc, iLac,
				iCid, sGetCellTime);
		siMnc.append(iMnc);
		siLac.append(iLac);
		siCid.append(iCid);
		return sCurPos;
	}

	/**
	 * Accepts a position when either coordinate lies strictly between 0 and 360 or any cell value
	 * is positive; for example (-1, -1, -1, -1, -1) fails, while (113.1, -1, -1, -1, -1) passes on
	 * longitude alone.
	 */
	private boolean isValidCurPos(double dLng, double dLat, long nMnc, long nLac, long nCellid)
	{
		if ((dLng > 0 && dLng < 360) || (dLat > 0 && dLat < 360) || nMnc > 0 || nLac > 0
				|| nCellid > 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Tries GPS first and falls back to cell data only when the GPS coordinates fail
	 * isValidCurPos; the cell arguments are passed as -1 so the GPS values alone decide. In the
	 * fallback the returned text is the cell text, while slng and slat keep the GPS values already
	 * appended.
	 */
	private String getThisGpsOrCellIdPos(StringBuffer slng, StringBuffer slat,
			StringBuffer siMnc, StringBuffer siLac, StringBuffer siCid)
	{
		String sHint = getGpsPos(slng, slat);
		
		double dLng = 0;
		double dLat = 0;
		try
		{
			// Unparseable buffer contents leave the coordinates at 0, which isValidCurPos rejects.
			dLng = Double.valueOf(slng.toString());
			dLat = Double.valueOf(slat.toString());
		} catch (Exception e)
		{
		}
		
		if (!isValidCurPos(dLng, dLat, -1, -1, -1))
		{
			sHint = getCellIdPos(siMnc, siLac, siCid);
		}
		
		return sHint;
	}

	/**
	 * Builds the data-collection packet for calls 2 and 3: current longitude, latitude and the
	 * description editor's text inside the 数据项 block, followed by the task key outside it.
	 */
	private String genParams_diaodushujucaiji()
	{
		StringBuffer sParams = new StringBuffer();
		sParams.append("<数据项>");
		BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
		PublicTools.getBaiduGps(cGPSInfo);
		sParams.append(PublicTools.genParam("指令动态经度", cGPSInfo.Longitude));
		sParams.append(PublicTools.genParam("指令动态纬度", cGPSInfo.Latitude));
		sParams.append(PublicTools.genParam("任务执行描述",
				PublicTools.getEditText(this, R.id.c021_etrenwuzhixingmiaoshu)));
		sParams.append("</数据项>");
		sParams.append(PublicTools.genParam("任务编号", m_RenWuId));
		return sParams.toString();
	}

	/**
	 * Parameters for rejecting (call 9): sets 指令状态 to 6, which getDisplayFieldValue shows as
	 * rejected, plus a fixed feedback text, the server time and the current position.
	 */
	private String genParams_jujue()
	{
		StringBuffer sParams = new StringBuffer();
		sParams.append("<数据项>");
		sParams
				.append(PublicTools
						.genParam("指令状态", "6"));
		String sfldname1 = "反馈内容";
		String sfldname2 = "反馈时间";
		sParams.append(PublicTools.genParam(sfldname1, "拒绝任务"));
		sParams.append(PublicTools
				.genParam(sfldname2, PublicTools.getServerTime()));
		BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
		PublicTools.getBaiduGps(cGPSInfo);
		sParams.append(PublicTools.genParam("指令动态经度", cGPSInfo.Longitude));
		sParams.append(PublicTools.genParam("指令动态纬度", cGPSInfo.Latitude));
		sParams.append("</数据项>");
		return sParams.toString();
	}

	/**
	 * Parameters for accepting (call 5): the same layout as genParams_jujue without a status
	 * field, so the status change to 1 comes from the call 2 that handleGui chains afterwards.
	 */
	private String genParams_fankui()
	{
		StringBuffer sParams = new StringBuffer();
		sParams.append("<数据项>");
		String sfldname1 = "反馈内容";
		String sfldname2 = "反馈时间";
		sParams.append(PublicTools.genParam(sfldname1, "接受任务"));
		sParams.append(PublicTools
				.genParam(sfldname2, PublicTools.getServerTime()));
		BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
		PublicTools.getBaiduGps(cGPSInfo);
		sParams.append(PublicTools.genParam("指令动态经度", cGPSInfo.Longitude));
		sParams.append(PublicTools.genParam("指令动态纬度", cGPSInfo.Latitude));
		sParams.append("</数据项>");
		return sParams.toString();
	}

	/**
	 * Builds one empty row per field of the task type inside container resid. Each row is a
	 * horizontal layout whose child 0 is the label (weight 0.7) and child 1 the value (weight
	 * 0.3); iniRowData relies on exactly this shape and on row i matching field i, so it must run
	 * after this method with the same task type.
	 */
	private void iniRowDataHead(int resid, int tasktype)
	{
		ViewGroup vg = (ViewGroup) findViewById(resid);
		int icount = 0;
		switch (tasktype)
		{
		case 0:
			icount = w0201030.length;
			break;
		case 1:
			icount = w0201031.length;
			break;
		case 2:
			icount = w0201032.length;
			break;
		case 4:
			icount = w0201034.length;
			break;
		case 6:
			icount = w0201036.length;
			break;
		}

		for (int i = 0; i < icount; i++)
		{
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			TextView text = new TextView(this);
			text.setSingleLine(false);
			text.setGravity(Gravity.LEFT);
			text.setTextSize(18);
			ll.addView(text, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));

			TextView text2 = new TextView(this);
			text2.setSingleLine(false);
			text2.setGravity(Gravity.LEFT);
			text2.setTextSize(18);
			text2.setTextColor(Color.GRAY);
			// For type 1's destination row only, child 1 becomes a nested layout holding the value
			// text and a 50×50 search icon whose clicks go to onClick's navigation branch.
			if (tasktype == 1 && w0201031[i] != null
					&& "任务执行目的地".equalsIgnoreCase(w0201031[i]))
			{
				LinearLayout ll2 = new LinearLayout(this);
				ll2.setOrientation(LinearLayout.HORIZONTAL);
				ImageView iv = new ImageView(this);
				iv.setBackgroundResource(R.drawable.search);
				iv.setOnClickListener(this);
				iv.setVisibility(View.VISIBLE);
				iv.setScaleType(ImageView.ScaleType.CENTER);
				ll2.addView(text2, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));

				ll2.addView(iv, new LinearLayout.LayoutParams(50, 50));
				ll
						.addView(ll2, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f));
			} else
			{
				ll
						.addView(text2, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f));
			}

			vg.addView(ll, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Turns stored codes into display text by field: status digits 0–6 to words, source 1 to web
	 * and anything else to phone, the four 是否有 flags 1 to yes and anything else to no, vehicle
	 * type 3 to 3轴 and weight 49.5 to 49.5吨. Other fields and unknown status codes are returned
	 * unchanged.
	 */
	private String getDisplayFieldValue(String sfieldname, String sValue)
	{
		String sValueDisplay = sValue;
		if ("指令状态".equalsIgnoreCase(sfieldname))
		{
			if ("0".equalsIgnoreCase(sValue))
			{
				sValueDisplay = "未开始";
			} else if ("1".equalsIgnoreCase(sValue))
			{
				sValueDisplay = "已开始";
			} else if ("2".equalsIgnoreCase(sValue))
			{
				sValueDisplay = "进行中";
			} else if ("3".equalsIgnoreCase(sValue))
			{
				sValueDisplay = "已取消";
			} else if ("4".equalsIgnoreCase(sValue))
			{
				sValueDisplay = "已完成";
			} else if ("5".equalsIgnoreCase(sValue))
			{
				sValueDisplay = "已申请取消";
			} else if ("6".equalsIgnoreCase(sValue))
			{
				sValueDisplay = "已拒绝";
			}
		} else if ("指令来源".equalsIgnoreCase(sfieldname))
		{
			if ("0".equalsIgnoreCase(sValue))
			{
				sValueDisplay = "来自手机";
			} else if ("1".equalsIgnoreCase(sValue))
			{
				sValueDisplay = "来自网页";
			} else
			{
				sValueDisplay = "来自手机";
			}
		} else if ("是否有照片".equalsIgnoreCase(sfieldname)
				|| "是否有音频".equalsIgnoreCase(sfieldname)
				|| "是否有文字".equalsIgnoreCase(sfieldname)
				|| "是否有视频".equalsIgnoreCase(sfieldname))
		{
			if ("0".equalsIgnoreCase(sValue))
			{
				sValueDisplay = "否";
			} else if ("1".equalsIgnoreCase(sValue))
			{
				sValueDisplay = "是";
			} else
			{
				sValueDisplay = "否";
			}
		} else if ("预警车型".equalsIgnoreCase(sfieldname))
		{
			sValueDisplay = String.format("%s轴", sValueDisplay);
		} else if ("预警实测重量".equalsIgnoreCase(sfieldname))
		{
			sValueDisplay = String.format("%s吨", sValueDisplay);
		}
		return sValueDisplay;
	}

	/**
	 * Shortens known field names for the label column; any other name is shown as it is.
	 */
	private String getDisplayFieldName(String sfieldname)
	{
		String sFieldNameDisplay = sfieldname;

		if ("指令内容".equalsIgnoreCase(sfieldname))
		{
			sFieldNameDisplay = "内容";
		} else if ("指令状态".equalsIgnoreCase(sfieldname))
		{
			sFieldNameDisplay = "状态";
		} else if ("任务执行目的地".equalsIgnoreCase(sfieldname))
		{
			sFieldNameDisplay = "目的地";
		} else if ("任务开始时间".equalsIgnoreCase(sfieldname))
		{
			sFieldNameDisplay = "开始时间";
		} else if ("任务结束时间".equalsIgnoreCase(sfieldname))
		{
			sFieldNameDisplay = "结束时间";
		} else if ("任务有效期".equalsIgnoreCase(sfieldname))
		{
			sFieldNameDisplay = "有效期";
		}else if ("预警指令车牌号".equalsIgnoreCase(sfieldname))
		{
			sFieldNameDisplay = "车牌号";
		}else if ("预警治超点".equalsIgnoreCase(sfieldname))
		{
			sFieldNameDisplay = "治超点";
		}else if ("预警车型".equalsIgnoreCase(sfieldname))
		{
			sFieldNameDisplay = "车型";
		}else if ("预警实测重量".equalsIgnoreCase(sfieldname))
		{
			sFieldNameDisplay = "实测重量";
		}else if ("预警车辆照片".equalsIgnoreCase(sfieldname))
		{
			sFieldNameDisplay = "车辆照片";
		}
		return sFieldNameDisplay;
	}

	/**
	 * Fills the rows built by iniRowDataHead from m_rowdatalist and sets visibility for the
	 * current status; fields without a row item leave their row blank. It then arranges the
	 * description area: type 1 switches by status between hidden, read-only and editable; types 2
	 * and 4 hide it with the photo panel; type 6 also hides the content block and the vehicle
	 * photo.
	 */
	private void iniRowData(int resid, int tasktype)
	{
		ViewGroup vg = (ViewGroup) findViewById(resid);
		int icount = 0;
		switch (tasktype)
		{
		case 0:
			icount = w0201030.length;
			break;
		case 1:
			icount = w0201031.length;
			break;
		case 2:
			icount = w0201032.length;
			break;
		case 4:
			icount = w0201034.length;
			break;
		case 6:
			icount = w0201036.length;
			break;
		}

		for (int i = 0; i < icount; i++)
		{
			// Row i was created for field i of the same array in iniRowDataHead.
			ViewGroup vw = (ViewGroup) vg.getChildAt(i);
			String sfildname = "";
			switch (tasktype)
			{
			case 0:
				sfildname = w0201030[i];
				break;
			case 1:
				sfildname = w0201031[i];
				break;
			case 2:
				sfildname = w0201032[i];
				break;
			case 4:
				sfildname = w0201034[i];
				break;
			case 6:
				sfildname = w0201036[i];
				break;
			}

			if (sfildname == null || "".equalsIgnoreCase(sfildname))
			{
				continue;
			}

			RowDataItem aitem = PublicTools.getRowDataItem(m_rowdatalist,
					sfildname);
			if (aitem != null)
			{
				TextView txtview = (TextView) vw.getChildAt(0);
				String sfieldname = aitem.getFieldName();
				String sFieldNameDisplay = getDisplayFieldName(sfieldname);
				txtview.setText(sFieldNameDisplay);
				String sValue = aitem.getFieldValue();
				String sValueDisplay = getDisplayFieldValue(sfieldname, sValue);
				TextView txtview2;
				String srenwuzhuangtai = PublicTools.getRowDataItemValue(
						m_rowdatalist, "指令状态");
				// The destination value sits one level deeper (see iniRowDataHead). The row is
				// clickable for navigation except for work item w020112 or statuses 4, 3 and 0,
				// where the listeners are cleared and the search icon is hidden.
				if ("任务执行目的地".equalsIgnoreCase(sfieldname))
				{
					ViewGroup vw2 = (ViewGroup) vw.getChildAt(1);
					txtview2 = (TextView) vw2.getChildAt(0);
					txtview.setOnClickListener(this);
					txtview2.setOnClickListener(this);
					View vwtmp = vw2.getChildAt(1);
					if ("w020112".equalsIgnoreCase(m_workeitem)
							|| "4".equalsIgnoreCase(srenwuzhuangtai)
							|| "3".equalsIgnoreCase(srenwuzhuangtai)
							|| "0".equalsIgnoreCase(srenwuzhuangtai))
					{
						txtview.setOnClickListener(null);
						txtview2.setOnClickListener(null);
						if(vwtmp != null)
						{
							ImageView iv = (ImageView)vwtmp;
							if(iv != null)
							{
								iv.setVisibility(View.GONE);								
							}
						}
					} else
					{
						if(vwtmp != null)
						{
							ImageView iv = (ImageView)vwtmp;
							if(iv != null)
							{
								iv.setVisibility(View.VISIBLE);								
							}
						}
					}
				} else
				{
					txtview2 = (TextView) vw.getChildAt(1);
				}

				// These two rows are hidden while empty, so a task without feedback or a cancel
				// request shows no empty label.
				if ("申请取消原因".equalsIgnoreCase(sfieldname)
						|| "反馈内容".equalsIgnoreCase(sfieldname))
				{
					if (sValueDisplay == null
							|| "".equalsIgnoreCase(sValueDisplay))
					{
						txtview.setVisibility(View.GONE);
						txtview2.setVisibility(View.GONE);
					} else
					{
						txtview.setVisibility(View.VISIBLE);
						txtview2.setVisibility(View.VISIBLE);
					}
				} else if ("取消原因".equalsIgnoreCase(sfieldname))
				{
					// A cancellation reason is shown only for status 4 or 3 and only when
					// non-empty; for any other status the row is hidden even if a reason is
					// stored.
					if ("4".equalsIgnoreCase(srenwuzhuangtai)
							|| "3".equalsIgnoreCase(srenwuzhuangtai))
					{
						if (sValueDisplay == null
								|| "".equalsIgnoreCase(sValueDisplay))
						{
							txtview.setVisibility(View.GONE);
							txtview2.setVisibility(View.GONE);
						} else
						{
							txtview.setVisibility(View.VISIBLE);
							txtview2.setVisibility(View.VISIBLE);
						}

					} else
					{
						txtview.setVisibility(View.GONE);
						txtview2.setVisibility(View.GONE);
					}
				}

				// The value is set even on hidden rows, so a later visibility change shows current
				// data.
				txtview2.setText(sValueDisplay);
			}
		}

		switch (tasktype)
		{
		case 1:
		{
			// The description editor is prefilled with the stored 任务执行描述 and set to wrap over
			// several lines before its visibility is chosen by status.
			String srenwuzhixingmiaoshu = PublicTools.getRowDataItemValue(
					m_rowdatalist, "任务执行描述");
			EditText etrenwuzhixingmiaoshu = (EditText) findViewById(R.id.c021_etrenwuzhixingmiaoshu);
			etrenwuzhixingmiaoshu
					.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			etrenwuzhixingmiaoshu.setGravity(Gravity.TOP);
			etrenwuzhixingmiaoshu.setSingleLine(false);
			etrenwuzhixingmiaoshu.setHorizontallyScrolling(false);
			etrenwuzhixingmiaoshu.setText(srenwuzhixingmiaoshu);
			String srenwuzhuangtai = PublicTools.getRowDataItemValue(
					m_rowdatalist, "指令状态");

			findViewById(R.id.llphoto).setVisibility(View.VISIBLE);
			// 0未开始 6已拒绝
			if ("0".equalsIgnoreCase(srenwuzhuangtai)
					|| "6".equalsIgnoreCase(srenwuzhuangtai))
			{
				// Before acceptance or after rejection there is nothing to describe or photograph,
				// so the editor, both labels, the photo panel and the template picker are all
				// hidden.
				etrenwuzhixingmiaoshu.setVisibility(View.GONE);
				((TextView) findViewById(R.id.c021_txtrenwumiaoshu2))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.c021_txtrenwumiaoshu))
						.setVisibility(View.GONE);

				findViewById(R.id.llphoto).setVisibility(View.GONE);
				findViewById(R.id.c021_llmiaoshumoban).setVisibility(View.GONE);
			} else if ("w020112".equalsIgnoreCase(m_workeitem)
					|| "4".equalsIgnoreCase(srenwuzhuangtai)
					|| "3".equalsIgnoreCase(srenwuzhuangtai))
			{
				// Work item w020112 and finished or cancelled tasks get the stored description as
				// read-only text in c021_txtrenwumiaoshu2 instead of the editor.
				etrenwuzhixingmiaoshu.setVisibility(View.GONE);

				TextView txtrenwumiaoshu = (TextView) findViewById(R.id.c021_txtrenwumiaoshu2);
				txtrenwumiaoshu.setVisibility(View.VISIBLE);
				txtrenwumiaoshu.setGravity(Gravity.TOP);
				txtrenwumiaoshu.setSingleLine(false);
				txtrenwumiaoshu.setHorizontallyScrolling(false);
				txtrenwumiaoshu.setText(srenwuzhixingmiaoshu);

				((TextView) findViewById(R.id.c021_txtrenwumiaoshu))
						.setVisibility(View.VISIBLE);

				findViewById(R.id.c021_llmiaoshumoban).setVisibility(View.GONE);
			} else
			{
				// Running tasks (statuses 1, 2, 5 and any other code) get the editable description
				// and the template picker.
				etrenwuzhixingmiaoshu.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.c021_txtrenwumiaoshu2))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.c021_txtrenwumiaoshu))
						.setVisibility(View.VISIBLE);

				findViewById(R.id.c021_llmiaoshumoban).setVisibility(View.VISIBLE);
			}
		}
			break;

		// Types 2 and 4 show no description or photo area.
		case 2:
		case 4:
			((EditText) findViewById(R.id.c021_etrenwuzhixingmiaoshu))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.c021_txtrenwumiaoshu2))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.c021_txtrenwumiaoshu))
					.setVisibility(View.GONE);

			findViewById(R.id.c021_llmiaoshumoban).setVisibility(View.GONE);
			findViewById(R.id.llphoto).setVisibility(View.GONE);
			break;
			
		case 6:			
			findViewById(R.id.c021_llmiaoshumoban).setVisibility(View.GONE);
			findViewById(R.id.llphoto).setVisibility(View.GONE);						
			findViewById(R.id.c021_llmiaoshuneirong).setVisibility(View.GONE);
			findViewById(R.id.c021_imgcheliangzhaopian).setVisibility(View.GONE);			
			break;
		}
	}

	/**
	 * Runs the UI side of each call, keyed by call number in what and outcome in arg1 (0 success,
	 * -1 failure, 1 progress). Progress messages pass through the arg1 tests without effect; what
	 * 0 only shows its text as a toast.
	 */
	private void handleGui(Message message)
	{
		switch (message.what)
		{
		case 0:
			PublicTools.displayLongToast((String) message.obj);
			break;
		case 1:
		{
			switch (message.arg1)
			{
			case -1:
				PublicTools.showMessage(C021_RenWuActivity.this,
						(String) message.obj, "查询出错");
				break;
			case 0:
				ObjPass obj = (ObjPass) message.obj;
				if (obj == null)
				{
					break;
				}
				// This status comes from the ObjPass, which call 1 overwrote with the 指令状态 column
				// it read, so the server's value wins over the one that was sent.
				m_RenWuZhuangTai = obj.zhilingzhuangtai;
				PublicTools.setActivityTitle(C021_RenWuActivity.this,
						m_frmTitleResId);
				iniRowData(R.id.c021_llshujucaiji, m_tasktype);

				// A new handler is built over m_attaList, which call 1 has just rebuilt; only type
				// 1 (image) is offered.
				photoHandler = new PhotoHandler(C021_RenWuActivity.this,
						findViewById(R.id.llphoto), m_attaList);
				Map<String, String> fileTypes = new HashMap<String, String>();
				fileTypes.put("图片", "1");
				photoHandler.setFileTypes(fileTypes);
				if ("w020112".equalsIgnoreCase(m_workeitem))
				{
					// setUI(102) is also applied in the expired, cancel-confirmed and finished
					// branches below.
					photoHandler.setUI(102);
					String squxiaoyuanyin = PublicTools.getRowDataItemValue(
							m_rowdatalist, "取消原因");
					if (squxiaoyuanyin != null
							&& (!"".equalsIgnoreCase(squxiaoyuanyin)))
					{
						((Button) findViewById(R.id.c021_bquxiaozhixing))
								.setVisibility(View.GONE);
						findViewById(R.id.c021_llrenwu1).setVisibility(
								View.GONE);
					}
				}

				// Expiry check: when server time is past 任务有效期, the action panel is hidden, the
				// start button reads as completed and a notice is shown. The break leaves the arg1
				// switch, so the status switch below is skipped for an expired task. An
				// unparseable date is ignored and the task counts as not expired.
				Date curservertime = PublicTools.getServerTime_Date();

				String srenwuyouxiaoqi = PublicTools.getRowDataItemValue(
						m_rowdatalist, "任务有效期");
				if (srenwuyouxiaoqi != null
						&& (!"".equalsIgnoreCase(srenwuyouxiaoqi)))
				{
					Date renwuyouxiaoqi;
					try {
						renwuyouxiaoqi = PublicTools
								.getTimeFromString(srenwuyouxiaoqi);
						if (renwuyouxiaoqi != null)
						{
							if (curservertime.getTime()
									- renwuyouxiaoqi.getTime() > 0)
							{
								setVisibile(false);
								((Button) findViewById(R.id.c021_bstart))
										.setText(R.string.c021_renwuyiwancheng);
								photoHandler.setUI(102);
								PublicTools.showMessage(
										C021_RenWuActivity.this, "当前任务已经过期!",
										"提示");
								break;
							}
						}
					}
					catch (Exception e1)
					{
						;
					}
				}

				// Once a cancellation has been requested, the request button is hidden for work
				// item w020002.
				if ("w020002".equalsIgnoreCase(m_workeitem))
				{
					String sshenqingquxiaoyuanyin = PublicTools
							.getRowDataItemValue(m_rowdatalist, "申请取消原因");
					if (sshenqingquxiaoyuanyin != null
							&& (!"".equalsIgnoreCase(sshenqingquxiaoyuanyin)))
					{
						((Button) findViewById(R.id.c021_bshenqingquxiaozhixing))
								.setVisibility(View.GONE);
					}
				}

				switch (obj.zhilingzhuangtai)
				{
				// Status 0 for w020002: only the panel with start and reject is shown, and the
				// start button reads 开始任务, which is the text onClick tests to treat the click as a
				// start.
				case 0: // 未开始
					if ("w020002".equalsIgnoreCase(m_workeitem))
					{
						setVisibile(false);
						findViewById(R.id.c021_llrenwu1).setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.c021_bstart)).setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.c021_bjujue)).setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.c021_bstart)).setEnabled(true);
						((Button) findViewById(R.id.c021_bstart))
								.setText(R.string.c021_kaishirenwu);
					}
					break;
				case 1: // 已开始
				case 2: // 进行中
				case 5: // 已申请取消
					// A running task re-arms the reporting alarm each time the screen loads, and
					// startServicerenwu relabels the start button 结束任务 so the next click finishes
					// the task.
					bStrated = true;
					((Button) findViewById(R.id.c021_bjujue)).setVisibility(View.GONE);
					if ("w020002".equalsIgnoreCase(m_workeitem))
					{
						startServicerenwu();
					}
					break;
				// Cancelled task: w020002 must confirm the reason, after which the UI is locked
				// and call 2 is sent with status 4.
				case 3: // 已取消
					((Button) findViewById(R.id.c021_bjujue)).setVisibility(View.GONE);
					if ("w020002".equalsIgnoreCase(m_workeitem))
					{
						PublicTools.showMessage(C021_RenWuActivity.this,
								PublicTools.getRowDataItemValue(m_rowdatalist,
										"取消原因"), "取消原因",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										setVisibile(false);
										((Button) findViewById(R.id.c021_bstart))
												.setText(R.string.c021_renwuyiwancheng);
										photoHandler.setUI(102);
										endrenwu(4);
									}
								});
					} else if ("w020112".equalsIgnoreCase(m_workeitem))
					{
						((Button) findViewById(R.id.c021_bquxiaozhixing))
								.setVisibility(View.GONE);
						findViewById(R.id.c021_llrenwu1).setVisibility(View.GONE);
					}
					break;
				// Completed or rejected: w020002 gets a locked, read-only screen; w020112 loses
				// its cancel button and panel.
				case 4: // 已完成
				case 6: // 已拒绝
					if ("w020002".equalsIgnoreCase(m_workeitem))
					{
						setVisibile(false);
						((Button) findViewById(R.id.c021_bstart))
								.setText(R.string.c021_renwuyiwancheng);
						photoHandler.setUI(102);
					} else if ("w020112".equalsIgnoreCase(m_workeitem))
					{
						((Button) findViewById(R.id.c021_bquxiaozhixing))
								.setVisibility(View.GONE);
						findViewById(R.id.c021_llrenwu1).setVisibility(View.GONE);
					}
					break;

				default:
					break;
				}
				break;
			}
			break;
		}

		// Result of call 2, the status/position report.
		case 2:
			switch (message.arg1)
			{
			case -1:
				PublicTools.showMessage(C021_RenWuActivity.this,
						(String) message.obj, "任务轨迹");

				break;
			case 0:
				ObjPass obj = (ObjPass) message.obj;
				if (obj == null)
				{
					break;
				}
				PublicTools.setActivityTitle(C021_RenWuActivity.this,
						m_frmTitleResId);
				switch (obj.zhilingzhuangtai)
				{
				// After a start report, call 1 reloads the task; its result reaches status 1 above
				// and starts the reporting service.
				case 1: // 开始
				{
					refreshData();
					break;
				}
				case 4: // 完成
				{
					// After a finish report, the end time from the server goes into the rows and
					// the status becomes 4 locally, and the rows are redrawn before the alarm and
					// service are stopped.
					setJieshushijian(obj.sJieShuShijian);
					m_RenWuZhuangTai = 4;
					PublicTools.setRowDataItemValue(m_rowdatalist, "指令状态",
							String.valueOf("4"));
					iniRowData(R.id.c021_llshujucaiji, m_tasktype);
					setVisibile(false);
					((Button) findViewById(R.id.c021_bstart))
							.setText(R.string.c021_kaishirenwu);

					stopServicerenwu();
				}
					break;
				default:

					break;
				}

				break;

			}
			break;
		// Result of call 3, the save.
		case 3:
			if (message.arg1 == 0)
			{
				PublicTools.setActivityTitle(C021_RenWuActivity.this,
						m_frmTitleResId);
				// Back-press save: after success the task key is stored in the renwu preferences
				// and the activity closes with result 20.
				if (m_bfanhuijian)
				{
					m_bfanhuijian = false;
					PublicTools.setKeyValue(C021_RenWuActivity.this,
							PREFERENCE_NAME, "任务编号", m_RenWuId);
					setResult(20);
					C021_RenWuActivity.this.finish();
				} else
				{
					PublicTools.showWebDialog(C021_RenWuActivity.this, "信息",
							(String) message.obj, null, R.drawable.dialog_tip);

				}
			} else if (message.arg1 == 1)
			{

			} else if (message.arg1 == -1)
			{
				// m_vid is the button that started the save; re-enabling it, when it can be found,
				// lets the user retry.
				View vbutton = findViewById(m_vid);
				if (vbutton != null)
				{
					vbutton.setEnabled(true);
				}
				PublicTools.setActivityTitle(C021_RenWuActivity.this,
						m_frmTitleResId);
				PublicTools.showMessage(C021_RenWuActivity.this,
						(String) message.obj, "保存出错");
			}

			break;
		// Result of call 4: each attachment row becomes an AttachInfor appended to m_attaList,
		// named as in call 1, and a new PhotoHandler is built over the list. Unlike call 1, this
		// branch neither clears the list first nor skips rows with an empty server path.
		case 4:
		{

			if (message.arg1 == 0)
			{
				PublicTools.setActivityTitle(C021_RenWuActivity.this,
						m_frmTitleResId);
				ObjPass obj = (ObjPass) message.obj;
				if (obj != null && obj.cursor.moveToFirst())
				{
					do
					{
						AttachInfor aitem = new AttachInfor();
						aitem.URL = obj.cursor.getString(obj.cursor
								.getColumnIndex("文件服务器路径"));
						aitem.sFileType = obj.cursor.getString(obj.cursor
								.getColumnIndex("数据采集类型"));

						// Type 1 and unknown types go to ImagesPath as .jpg, type 2 to the audio
						// directory as .mp3, type 3 to dir_video as .mp4.
						String sext = ".jpg";
						String sfilepath = ImagesPath;
						if ("1".equalsIgnoreCase(aitem.sFileType))
						{
							sext = ".jpg";
							sfilepath = ImagesPath;
						} else if ("2".equalsIgnoreCase(aitem.sFileType))
						{
							sext = ".mp3";
							sfilepath = m_recordAudioPath;
						} else if ("3".equalsIgnoreCase(aitem.sFileType))
						{
							sext = ".mp4";
							sfilepath = PublicTools.PATH_BPOWER + "dir_video/";
						}

						aitem.sFileName = obj.cursor.getString(obj.cursor
								.getColumnIndex("文件名或内容"));
						// The local name is the stored name, an underscore, a part from
						// PublicTools.genFileName and the extension; a stored photo1 of type 1
						// becomes photo1_X.jpg, where X is that generated part.
						String sFileName = String.format("%s_%s%s",
								aitem.sFileName, PublicTools.genFileName(),
								sext);
						aitem.sFilePath = String.format("%s%s", sfilepath,
								sFileName);

						if ("1".equalsIgnoreCase(aitem.sFileType))
						{
							aitem.sSmallPicString = obj.cursor.getString(obj.cursor
									.getColumnIndex("缩略图"));
							aitem.sSmallPicPath = String.format("%s%s",
									SmallImagesPath, sFileName);

							PublicTools.convertStringToIcon(
									aitem.sSmallPicString, aitem.sSmallPicPath);
						}

						SimpleDateFormat formatter2 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						aitem.Time = formatter2.format(PublicTools
								.getServerTime_Date());
						m_attaList.add(aitem);

					} while (obj.cursor.moveToNext());
				}

				photoHandler = new PhotoHandler(C021_RenWuActivity.this,
						findViewById(R.id.llphoto), m_attaList);
				Map<String, String> fileTypes = new HashMap<String, String>();
				fileTypes.put("图片", "1");
				photoHandler.setFileTypes(fileTypes);
			}
			break;
		}
		// Feedback saved (call 5): the task is started by chaining call 2 with status 1 in the
		// foreground; its success triggers the reload in the case-2 branch.
		case 5:
			if (message.arg1 == 0)
			{
				PublicTools.setActivityTitle(C021_RenWuActivity.this,
						m_frmTitleResId);
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
						this, 0);
				cExecutor.setParam("任务编号", m_RenWuId);
				cExecutor.setParam("指令状态", 1);
				cExecutor.setFormTitle(m_frmTitleResId);
				cExecutor.setID(2);
				cExecutor.setCallId(2);
				cExecutor.setTaskSubmit(false);
				cExecutor.start();

			} else if (message.arg1 == 1)
			{

			} else if (message.arg1 == -1)
			{
				((Button) findViewById(m_vid)).setEnabled(true);
				PublicTools.setActivityTitle(C021_RenWuActivity.this,
						m_frmTitleResId);
				PublicTools.showMessage(C021_RenWuActivity.this,
						(String) message.obj, "保存出错");
			}
			break;
		// Call 7 delivered the vehicle photo; a null bitmap leaves the image view unchanged.
		case 7:
			if (message.arg1 == 0)
			{
				Bitmap bmp = (Bitmap) message.obj;
				if (bmp != null)
				{
					ImageView iv = (ImageView) findViewById(R.id.c021_imgcheliangzhaopian);
					iv.setImageBitmap(bmp);
					iv.setVisibility(View.VISIBLE);
				}
			} else if (message.arg1 == -1)
			{
				m_bHideProgressDialog = false;
				PublicTools.showMessage(C021_RenWuActivity.this,
						(String) message.obj, "下载车辆照片出错");
			}
			break;
		// Rejection saved (call 9): the activity closes with result 20, the same code used by
		// back-press and the other close paths.
		case 9:
			if (message.arg1 == 0)
			{
				setResult(20);
				C021_RenWuActivity.this.finish();
			} else if (message.arg1 == -1)
			{
				m_bHideProgressDialog = false;
				PublicTools.showMessage(C021_RenWuActivity.this,
						(String) message.obj, "下载车辆照片出错");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Switches the screen to running mode and starts location reporting: C021_RenWuService is
	 * started once at once and then re-triggered by a repeating wakeup alarm every m_renwuzhouqi
	 * seconds (120 gives 120000 ms, used for both the first-trigger and the interval arguments).
	 * The renwu preferences record the task key and a running flag under c021_fuwuzhuangtai, which
	 * stopServicerenwu clears.
	 */
	private void startServicerenwu()
	{
		((Button) findViewById(R.id.c021_bstart))
				.setText(R.string.c021_jieshurenwu);
		setVisibile(true);
		((Button) findViewById(R.id.c021_bstart)).setEnabled(true);
		((Button) findViewById(R.id.c021_bstart))
				.setText(R.string.c021_jieshurenwu);
		m_intentservice = new Intent(this, C021_RenWuService.class);
		m_alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		m_intentservice.putExtra("任务编号", m_RenWuId);
		m_pendingIntent = PendingIntent.getService(this, 0, m_intentservice, 0);
		startService(m_intentservice);

		int miao = m_renwuzhouqi;
		PublicTools.setKeyValue(C021_RenWuActivity.this, PREFERENCE_NAME,
				"任务编号", m_RenWuId);
		m_alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				1 * 1000 * miao, 1 * 1000 * miao, m_pendingIntent);
		PublicTools.setState(C021_RenWuActivity.this, PREFERENCE_NAME,
				getString(R.string.c021_fuwuzhuangtai), true);
	}

	/**
	 * Reverses startServicerenwu: clears the running flag, stores the task key, and cancels the
	 * alarm, its PendingIntent and the service.
	 */
	private void stopServicerenwu()
	{
		PublicTools.setState(C021_RenWuActivity.this, PREFERENCE_NAME,
				getString(R.string.c021_fuwuzhuangtai), false);
		PublicTools.setKeyValue(C021_RenWuActivity.this, PREFERENCE_NAME,
				"任务编号", m_RenWuId);
		// 取消定时上报并停止任务服务
		if (m_alarmManager != null && m_pendingIntent != null)
		{
			m_alarmManager.cancel(m_pendingIntent);
			m_pendingIntent.cancel();
			stopService(m_intentservice);
		}
	}

	/**
	 * Shows or hides the action panel with its request-cancel, save and start buttons; the reject,
	 * feedback and cancel buttons keep their state.
	 */
	private void setVisibile(boolean enable)
	{
		int ivisibil = View.GONE;
		if (enable)
		{
			ivisibil = View.VISIBLE;
		}

		findViewById(R.id.c021_llrenwu1).setVisibility(ivisibil);
		
		((Button) findViewById(R.id.c021_bshenqingquxiaozhixing))
				.setVisibility(ivisibil);
		((Button) findViewById(R.id.c021_bzancun)).setVisibility(ivisibil);
		((Button) findViewById(R.id.c021_bstart)).setVisibility(ivisibil);
	}

	/**
	 * Reads the task from the intent, builds the layout and configures buttons by work item before
	 * the first load. m_RenWuId, m_tasktype and m_workeitem, set here, are what every later call
	 * and the field rows depend on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		m_frmTitleResId = R.string.c021_frmrenwu;
		if (bundle != null)
		{
			m_rowdatalist = bundle
					.getParcelableArrayList("RowDataItem");
			RowDataItem aitem = PublicTools.getRowDataItem(m_rowdatalist,
					"_id");
			if (aitem != null)
			{
				m_RenWuId = aitem.getFieldValue();
			}

			// A missing or non-numeric status leaves m_RenWuZhuangTai at 0.
			aitem = PublicTools.getRowDataItem(m_rowdatalist, "指令状态");
			if (aitem != null)
			{
				try
				{
					m_RenWuZhuangTai = Integer.valueOf(aitem.getFieldValue());
				} catch (Exception e)
				{
					;
				}
			}

			String svalue = PublicTools.getRowDataItemValue(m_rowdatalist,
					"指令类型");
			// 指令类型 from the row data wins; the TaskType extra is used only when that item is
			// missing or not an integer, since Integer.valueOf throws in both cases.
			try
			{
				m_tasktype = Integer.valueOf(svalue);
			} catch (Exception e)
			{
				m_tasktype = bundle.getInt("TaskType");
			}

			m_workeitem = bundle.getString("WorkeItem");

			if ("w020112".equalsIgnoreCase(m_workeitem))
			{
				m_frmTitleResId = R.string.c021_frmrenwu2;
			} else if ("w020003".equalsIgnoreCase(m_workeitem))
			{
				m_frmTitleResId = R.string.c021_frmyujingzhiling;
			} else if ("w020005".equalsIgnoreCase(m_workeitem))
			{
				m_frmTitleResId = R.string.c021_frmweizhangzhiling;
			} else if ("w020006".equalsIgnoreCase(m_workeitem))
			{
				m_frmTitleResId = R.string.c021_frmxitongxiaoxi;
			}
			
			m_bHideProgressDialog = false;
		}
		else
		{
			m_bHideProgressDialog = false;
		}

		m_guid = PublicTools.generateUniqueID();

		PublicTools.setActivityLayout(this, R.layout.c021_zhixingrenwu,
				m_frmTitleResId);

		((Button) findViewById(R.id.c021_bstart)).setOnClickListener(this);
		((Button) findViewById(R.id.c021_bjujue)).setOnClickListener(this);
		((Button) findViewById(R.id.c021_bfankui)).setOnClickListener(this);
		((Button) findViewById(R.id.c021_bzancun)).setOnClickListener(this);
		((Button) findViewById(R.id.c021_bquxiaozhixing)).setOnClickListener(this);
		((Button) findViewById(R.id.c021_bshenqingquxiaozhixing)).setOnClickListener(this);
		
		m_res_array = PublicTools.file2String(new File(
				RES_ARRAY), "utf-8");
		
		// The rows must exist before any iniRowData call, here or in handleGui.
		iniRowDataHead(R.id.c021_llshujucaiji, m_tasktype);
		// Work items w020001 and w020002: the action buttons start hidden until call 1 reports the
		// status, and the description template spinner is filled.
		if ("w020001".equalsIgnoreCase(m_workeitem)
			|| "w020002".equalsIgnoreCase(m_workeitem))
		{
			((Button) findViewById(R.id.c021_bquxiaozhixing)).setVisibility(View.GONE);
			setVisibile(false);
			PublicTools.setAppContext(this);
			
			String[] arymiaoshumoban = PublicTools.getStringArray(
					m_res_array, "renwumiaoshumoban");
			// An empty or missing list in RES_ARRAY falls back to the packaged renwumiaoshumoban
			// array.
			if(arymiaoshumoban == null || arymiaoshumoban.length < 1)
			{
				arymiaoshumoban = getResources().getStringArray(R.array.renwumiaoshumoban);
			}
			Spinner spmiaoshumoban = (Spinner)findViewById(R.id.c021_spmiaoshumoban);
			ArrayAdapter<String> aaAdaptermiaoshumoban= new ArrayAdapter<String>(this,
					  android.R.layout.simple_spinner_item,
					  arymiaoshumoban);
			aaAdaptermiaoshumoban.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spmiaoshumoban.setAdapter(aaAdaptermiaoshumoban);
			spmiaoshumoban.setOnItemSelectedListener(this);
			
			PublicTools.setKeyValue(C021_RenWuActivity.this, PREFERENCE_NAME,
					"任务编号", m_RenWuId);
			
			ClientMainActivity.setRenWuActivity(this);
			// Cleared so the spinner's first selection does not overwrite the description.
			bStrated = false;
		}
		else if ("w020011".equalsIgnoreCase(m_workeitem)
			   || "w020112".equalsIgnoreCase(m_workeitem))
		{
			// Work items w020011 and w020112 show only the cancel button in the panel.
			findViewById(R.id.c021_llrenwu1).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.c021_bshenqingquxiaozhixing)).setVisibility(View.GONE);
			((Button) findViewById(R.id.c021_bquxiaozhixing)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.c021_bfankui)).setVisibility(View.GONE);
			((Button) findViewById(R.id.c021_bstart)).setVisibility(View.GONE);
			((Button) findViewById(R.id.c021_bzancun)).setVisibility(View.GONE);
			ClientMainActivity.setRenWuActivity(this);
		}
		else if ("w020003".equalsIgnoreCase(m_workeitem)
			|| "w020005".equalsIgnoreCase(m_workeitem))
		{
			// Work items w020003 and w020005 are display-only, with location and map buttons;
			// their rows are filled straight from the intent data, with no reload from the server.
			findViewById(R.id.c021_llrenwu1).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.c021_bshenqingquxiaozhixing)).setVisibility(View.GONE);
			((Button) findViewById(R.id.c021_bquxiaozhixing)).setVisibility(View.GONE);
			((Button) findViewById(R.id.c021_bfankui)).setVisibility(View.GONE);
			((Button) findViewById(R.id.c021_bstart)).setVisibility(View.GONE);
			((Button) findViewById(R.id.c021_bzancun)).setVisibility(View.GONE);
			
			((Button) findViewById(R.id.c021_bweizhixinxi)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.c021_bweizhixinxi)).setOnClickListener(this);
			((Button) findViewById(R.id.c021_bgps)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.c021_bgps)).setOnClickListener(this);
			iniRowData(R.id.c021_llshujucaiji, m_tasktype);
		}
		else if ("w020006".equalsIgnoreCase(m_workeitem))
		{
			// w020006 shows the rows only; every button in the panel is hidden.
			findViewById(R.id.c021_llrenwu1).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.c021_bshenqingquxiaozhixing)).setVisibility(View.GONE);
			((Button) findViewById(R.id.c021_bquxiaozhixing)).setVisibility(View.GONE);
			((Button) findViewById(R.id.c021_bfankui)).setVisibility(View.GONE);
			((Button) findViewById(R.id.c021_bstart)).setVisibility(View.GONE);
			((Button) findViewById(R.id.c021_bzancun)).setVisibility(View.GONE);
			((Button) findViewById(R.id.c021_bweizhixinxi)).setVisibility(View.GONE);
			((Button) findViewById(R.id.c021_bweizhixinxi)).setOnClickListener(this);
			((Button) findViewById(R.id.c021_bgps)).setVisibility(View.GONE);
			((Button) findViewById(R.id.c021_bgps)).setOnClickListener(this);
			iniRowData(R.id.c021_llshujucaiji, m_tasktype);
		}
		
		// w020003 and w020005 start with call 7, which downloads the vehicle photo; every other
		// work item loads the task with call 1.
		if ("w020003".equalsIgnoreCase(m_workeitem)
			|| "w020005".equalsIgnoreCase(m_workeitem))
		{
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
					this, 0);
			cExecutor.setID(7);
			cExecutor.setCallId(7);
			cExecutor.setFormTitle(m_frmTitleResId);
			cExecutor.setTaskType(m_tasktype);
			cExecutor.setParam("任务编号", m_RenWuId);
			String sCheLiangZhaoPian = "预警车辆照片";
			if("w020005".equalsIgnoreCase(m_workeitem))
			{
				sCheLiangZhaoPian = "违章车辆照片";
			}
			String surl = PublicTools.getRowDataItemValue(m_rowdatalist, sCheLiangZhaoPian);
			if (surl != null)
			{
				// The photo field may hold several URLs separated by semicolons; only the first is
				// fetched, so a.jpg;b.jpg gives a.jpg. An empty field falls back to a fixed URL.
				String[] aryurls = surl.split(";");
				if (aryurls != null && aryurls.length > 0)
				{
					surl = aryurls[0];
				}
			}
			if (surl == null || "".equalsIgnoreCase(surl))
			{
				surl = "http://img4.imgtn.bdimg.com/it/u=3041347739,2481770673&fm=21&gp=0.jpg";
			}
			cExecutor.setImageUrl(surl);	
			cExecutor.start();
		}
		else
		{
			refreshData();
		}
	}

	/**
	 * Starts call 1, which reloads the task and its attachments into m_rowdatalist and m_attaList;
	 * handleGui then redraws. The submit flag has no effect on call 1.
	 */
	private void refreshData() {
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				0);
		cExecutor.setID(1);
		cExecutor.setCallId(1);
		cExecutor.setFormTitle(m_frmTitleResId);
		cExecutor.setTaskType(m_tasktype);
		cExecutor.setParam("任务编号", m_RenWuId);
		cExecutor.setParam("指令状态", m_RenWuZhuangTai);
		cExecutor.setTaskSubmit(true);
		cExecutor.start();
	}

	/**
	 * For w020002 with a task that is neither completed, cancelled nor unstarted, the draft is
	 * saved first with call 3 as a background submission, and m_bfanhuijian makes the call-3
	 * result close the activity. Otherwise the activity closes at once with result 20.
	 */
	@Override
	public void onBackPressed()
	{
		m_nCloseAction = -1;
		if ("w020002".equalsIgnoreCase(m_workeitem)
			&& !(m_RenWuZhuangTai == 4 || m_RenWuZhuangTai == 3 || m_RenWuZhuangTai == 0))
		{
			m_bfanhuijian = true;
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
					this, 0);
			cExecutor.setID(3);
			cExecutor.setCallId(3);
			cExecutor.setFormTitle(m_frmTitleResId);
			cExecutor.setTaskType(m_tasktype);
			cExecutor.setParam("任务编号", m_RenWuId);
			cExecutor.setParam("指令状态", m_RenWuZhuangTai);
			cExecutor.setTaskSubmit(true);
			cExecutor.start();
		} else
		{
			setResult(20);
			super.onBackPressed();
		}

	}

	/**
	 * Sends call 2 with the given status in the foreground. With status 4 call 2 first uploads the
	 * collected data and attachments, then reports the final position; success reaches handleGui
	 * case 2, which stops reporting.
	 */
	private void endrenwu(int zhilingzhuangtai)
	{
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				0);
		cExecutor.setParam("任务编号", m_RenWuId);
		cExecutor.setParam("指令状态", zhilingzhuangtai);
		cExecutor.setFormTitle(m_frmTitleResId);

		cExecutor.setID(2);
		cExecutor.setCallId(2);
		cExecutor.start();
	}

	/**
	 * Asks to confirm acceptance, then either opens the feedback form (when 是否反馈 is 1) or saves
	 * the acceptance directly with call 5. Both paths can lead to call 2 with status 1: the form
	 * through onActivityResult when it returns 20, call 5 through handleGui. Completed or
	 * cancelled tasks are refused with a toast.
	 */
	private void startonclicksub()
	{
		if (m_RenWuZhuangTai == 4 || m_RenWuZhuangTai == 3)
		{
			PublicTools.displayLongToast("本次任务已经结束，请选择未完成的任务!");
			return;
		}
		PublicTools.showMessage(
				this,
				"是否接受任务？(请务必卸载或关闭省电软件)",
				"询问",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						((Button) findViewById(R.id.c021_bstart))
								.setEnabled(false);
						// The start button was just disabled, so a second acceptance cannot be
						// sent while this one is pending.
						String sshifoufankui = PublicTools
								.getRowDataItemValue(m_rowdatalist, "是否反馈");
						if ("1".equalsIgnoreCase(sshifoufankui))
						{
							Intent intent = new Intent(
									"bpower.foshan.mobile.w020001_diaoduguanli.C021_ShuJuCaiJiActivity",
									Uri.parse("calltype://w020107"));
							intent.putExtra("RenWuId", m_RenWuId);
							intent.putParcelableArrayListExtra(
									"RowDataItem",
									(ArrayList<? extends Parcelable>) m_rowdatalist);
							startActivityForResult(intent,
									R.id.c021_bfankui);
						} else
						{
							GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
									C021_RenWuActivity.this, 0);
							cExecutor.setParam("任务编号", m_RenWuId);
							cExecutor.setParam("指令状态", 1);
							cExecutor.setFormTitle(m_frmTitleResId);
							cExecutor.setID(5);
							cExecutor.setCallId(5);
							cExecutor.setTaskSubmit(false);
							cExecutor.start();
						}
					}
				});
	}

	/**
	 * Dispatches each click by view id and, for navigation, by class name. m_vid remembers the
	 * clicked view so failed saves can re-enable it.
	 */
	@Override
	public void onClick(View v)
	{
		if (m_RenWuId == null || "".equalsIgnoreCase(m_RenWuId))
		{
			PublicTools.displayLongToast("任务编号错误！");
			return;
		}
		m_vid = v.getId();
		// The class-name test below comes before the id tests for the action buttons, so any
		// clicked view whose class name ends with TextView or ImageView goes to navigation
		// whatever its id.
		String sclassname = v.getClass().toString();
		if (v.getId() == R.id.c021_bjujue)
		{
			// After confirmation, call 9 stores the rejection; the status parameter 0 is not what
			// is saved, since genParams_jujue writes status 6.
			PublicTools.showMessage(this, "你是否确认拒绝执行此任务？", "提示",
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
									C021_RenWuActivity.this, 0);
							cExecutor.setParam("任务编号", m_RenWuId);
							cExecutor.setParam("指令状态", 0);
							cExecutor.setFormTitle(m_frmTitleResId);
							cExecutor.setTaskType(m_tasktype);

							cExecutor.setID(9);
							cExecutor.setCallId(9);
							cExecutor.setTaskSubmit(false);
							cExecutor.start();
						}

					});
		} else if (v.getId() == R.id.c021_bgps)
		{
			// Location requests (call 8) carry the plate from 预警指令车牌号, or 违章车牌号 for w020005, plus
			// fixed colour, type and area values; an empty plate field is replaced by a fixed
			// plate string. This button asks for map display.
			m_dbresult = new MobileDataProvider(this);
			int callThreadType = 8;
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
					this, 0);
			cExecutor.setID(callThreadType);
			cExecutor.setCallId(callThreadType);
			cExecutor.setFormTitle(m_frmTitleResId);
			cExecutor.setTaskType(m_tasktype);
			cExecutor.setParam("任务编号", m_RenWuId);
			cExecutor.setWorkItem(m_workeitem);
			cExecutor.setHasMap(true);
			String color = "蓝色";
			String spre = "粤E";
			String sType = "客货运班车";
			String sFieldName = "预警指令车牌号";
			if ("w020005".equalsIgnoreCase(m_workeitem))
			{
				sFieldName = "违章车牌号";
			}

			String snum = PublicTools.getRowDataItemValue(m_rowdatalist, sFieldName);
			if (snum == null || "".equalsIgnoreCase(snum))
			{
				snum = spre + "12345";
			}
			cExecutor.setArea("佛山");
			cExecutor.setChePaiColor(color);
			cExecutor.setParamContex(snum);
			cExecutor.setParamType(sType);
			cExecutor.start();
		} else if (v.getId() == R.id.c021_bweizhixinxi)
		{
			// Same request as the GPS button, but without map display and without setting the
			// area, so the executor keeps its default.
			m_dbresult = new MobileDataProvider(this);
			int callThreadType = 8;
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
					this, 0);
			cExecutor.setID(callThreadType);
			cExecutor.setCallId(callThreadType);
			cExecutor.setFormTitle(m_frmTitleResId);
			cExecutor.setTaskType(m_tasktype);
			cExecutor.setParam("任务编号", m_RenWuId);
			cExecutor.setWorkItem(m_workeitem);
			cExecutor.setHasMap(false);
			String color = "蓝色";
			String spre = "粤E";
			String sType = "客货运班车";
			String sFieldName = "预警指令车牌号";
			if ("w020005".equalsIgnoreCase(m_workeitem))
			{
				sFieldName = "违章车牌号";
			}
			String snum = PublicTools.getRowDataItemValue(m_rowdatalist, sFieldName);
			if (snum == null || "".equalsIgnoreCase(snum))
			{
				snum = spre + "12345";
			}
			cExecutor.setChePaiColor(color);
			cExecutor.setParamContex(snum);
			cExecutor.setParamType(sType);
			cExecutor.start();
		} else if (sclassname.endsWith("TextView")
				|| sclassname.endsWith("ImageView")
				|| v.getId() == R.id.c021_bdaohang)
		{
			// Navigation (call 6) to the task destination: the coordinates are set only when 目的地经度
			// and 目的地纬度 are non-empty, otherwise the executor keeps 0; the destination name comes
			// from 任务执行目的地.
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
					this, 0);
			cExecutor.setID(6);
			cExecutor.setCallId(6);
			cExecutor.setWorkItem(m_workeitem);

			String svalue = PublicTools.getRowDataItemValue(m_rowdatalist,
					"目的地经度");
			if (svalue != null && !"".equalsIgnoreCase(svalue))
			{
				cExecutor.setToLng(Double.valueOf(svalue));
			}
			svalue = PublicTools.getRowDataItemValue(m_rowdatalist, "目的地纬度");
			if (svalue != null && !"".equalsIgnoreCase(svalue))
			{
				cExecutor.setToLat(Double.valueOf(svalue));
			}
			cExecutor.setFromPlace("我的位置");
			cExecutor.setToPlace(PublicTools.getRowDataItemValue(m_rowdatalist,
					"任务执行目的地"));

			cExecutor.setFormTitle(R.string.c021_baidudaohang);
			cExecutor.start();
		} else if (sclassname.endsWith("RelativeLayout")
				|| v.getId() == R.id.llphoto)
		{

		} else if (v.getId() == R.id.c021_bstart)
		{
			// The start button also serves as the finish button, and its text decides which. When
			// it reads 开始任务, acceptance starts after the power-saving reminder; otherwise a
			// confirmation sends call 2 with status 4 through endrenwu.
			Button vw = (Button) v;
			if (getString(R.string.c021_kaishirenwu).equalsIgnoreCase(
					((Button) vw).getText().toString()))
			{
				// The reminder appears only while the c020_tishijienengguanbi flag in renwu is
				// false. Both dialog buttons go on to startonclicksub and differ only in storing
				// false (keep reminding) or true (stop reminding) under the c021 key.
				PublicTools.setState(this, "renwu", getString(R.string.c021_tishijienengguanbi), true);
				if (!PublicTools.getState(C021_RenWuActivity.this,
						"renwu", getString(R.string.c020_tishijienengguanbi)))
				{
					new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_menu_help)
							.setTitle("询问")
							.setMessage("请务必卸载或关闭省电软件")
							.setPositiveButton("继续提示",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton)
										{
											PublicTools.setState(
													PublicTools
															.getAppContext(),
															"renwu",
															C021_RenWuActivity.this
															.getString(R.string.c021_tishijienengguanbi),
															false);
											startonclicksub();
										}
									}).setNegativeButton("下次不再提示",
											new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton)
										{
											PublicTools.setState(
													PublicTools
													.getAppContext(),
													"renwu",
													C021_RenWuActivity.this
													.getString(R.string.c021_tishijienengguanbi),
													true);
											startonclicksub();
										}
									}).show();
				} else
				{
					startonclicksub();
				}
			} else
			{
				PublicTools.showMessage(this, "是否完成任务？", "询问",
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								endrenwu(4);
							}
						});
			}
		} else if (v.getId() == R.id.c021_bfankui)
		{
			// The data-collection activity is opened by action with a calltype URI: w020107 for
			// feedback, w020108 for requesting cancellation, w020109 for cancellation. Request
			// codes are the button ids so onActivityResult can tell the results apart.
			Intent intent = new Intent(
					"bpower.foshan.mobile.w020001_diaoduguanli.C021_ShuJuCaiJiActivity",
					Uri.parse("calltype://w020107"));
			intent.putExtra("RenWuId", m_RenWuId);
			intent.putParcelableArrayListExtra("RowDataItem",
					(ArrayList<? extends Parcelable>) m_rowdatalist);
			startActivityForResult(intent, R.id.c021_bfankui);
		} else if (v.getId() == R.id.c021_bshenqingquxiaozhixing)
		{
			Intent intent = new Intent(
					"bpower.foshan.mobile.w020001_diaoduguanli.C021_ShuJuCaiJiActivity",
					Uri.parse("calltype://w020108"));
			intent.putExtra("RenWuId", m_RenWuId);
			intent.putExtra("TaskType", m_tasktype);
			intent.putParcelableArrayListExtra("RowDataItem",
					(ArrayList<? extends Parcelable>) m_rowdatalist);
			startActivityForResult(intent, R.id.c021_bshenqingquxiaozhixing);
		} else if (v.getId() == R.id.c021_bquxiaozhixing)
		{
			Intent intent = new Intent(
					"bpower.foshan.mobile.w020001_diaoduguanli.C021_ShuJuCaiJiActivity",
					Uri.parse("calltype://w020109"));
			intent.putExtra("RenWuId", m_RenWuId);
			intent.putExtra("TaskType", m_tasktype);
			intent.putParcelableArrayListExtra("RowDataItem",
					(ArrayList<? extends Parcelable>) m_rowdatalist);
			startActivityForResult(intent, R.id.c021_bquxiaozhixing);
		} else if (v.getId() == R.id.c021_bzancun)
		{
			// Save draft: call 3 submitted in the foreground, with the server's answer shown in a
			// dialog.
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
					this, 0);
			cExecutor.setID(3);
			cExecutor.setCallId(3);
			cExecutor.setFormTitle(m_frmTitleResId);
			cExecutor.setTaskType(m_tasktype);
			cExecutor.setParam("任务编号", m_RenWuId);
			cExecutor.setParam("指令状态", m_RenWuZhuangTai);
			cExecutor.setTaskSubmit(false);
			cExecutor.start();
		}
	}

	/**
	 * A feedback result of 20 while the start button still reads 开始任务 starts the task with call 2
	 * and status 1; if the task was already running, nothing is sent. Results of 20 from the
	 * cancel-request and cancel forms reload the task.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The photo check comes first, so while a handler exists a request code equal to
		// PhotoHandler.RETURNPHOTO never reaches the button-id branches.
		if (photoHandler != null && requestCode == PhotoHandler.RETURNPHOTO)
		{
			photoHandler.handleResult(requestCode, resultCode, data);
		} else if (requestCode == R.id.c021_bfankui)
		{
			if (resultCode == 20
					&& getString(R.string.c021_kaishirenwu)
							.equalsIgnoreCase(
									((Button) findViewById(R.id.c021_bstart))
											.getText().toString()))
			{
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
						this, 0);
				cExecutor.setParam("任务编号", m_RenWuId);
				cExecutor.setParam("指令状态", 1);
				cExecutor.setFormTitle(m_frmTitleResId);
				cExecutor.setID(2);
				cExecutor.setCallId(2);
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			}
		} else if (requestCode == R.id.c021_bshenqingquxiaozhixing
				|| requestCode == R.id.c021_bquxiaozhixing)
		{
			if (resultCode == 20)
			{
				refreshData();
			}
		}
	}

	/**
	 * Stores the finish time returned by call 2 in the rows, so the next iniRowData shows it.
	 */
	private void setJieshushijian(String s)
	{
		PublicTools.setRowDataItemValue(m_rowdatalist, "任务结束时间", s);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{

		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Copies the chosen template text into the description editor, only after the task has started
	 * and only for the template spinner.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id)
    {
		if(bStrated && parent.getId() == R.id.c021_spmiaoshumoban)
		{
			EditText etrenwuzhixingmiaoshu = (EditText) findViewById(R.id.c021_etrenwuzhixingmiaoshu);
			etrenwuzhixingmiaoshu.setText(((TextView)view).getText().toString());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Reacts to a pushed task update. w020002 receiving a cancellation reason must acknowledge it,
	 * which finishes the task with call 2 and status 4. w020112 is shown the cancellation request
	 * if present, otherwise the feedback text, and the task is reloaded when the dialog is
	 * confirmed.
	 */
	public void onTuiSongNotify(TuiSongDataItem item)
	{
		if ("w020002".equalsIgnoreCase(m_workeitem))
		{
			String squxiaoyuanyin = item.getQuXiaoYuanYin();
			if (squxiaoyuanyin != null && !"".equalsIgnoreCase(squxiaoyuanyin))
			{
				PublicTools.showMessage(this, squxiaoyuanyin, "取消任务",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								endrenwu(4);
							}
						});
			}	
		}
		else if ("w020112".equalsIgnoreCase(m_workeitem))
		{
			String sshenqingquxiaoyuanyin = item.getShenQingQuXiaoYuanYin();
			String sfankuineirong = item.getFanKuiNeiRong();
			String shint = "";
			String smsg = "";
			if (sshenqingquxiaoyuanyin != null
					&& !"".equalsIgnoreCase(sshenqingquxiaoyuanyin))
			{
				smsg = sshenqingquxiaoyuanyin;
				shint = "申请取消任务";
			}
			else if (sfankuineirong != null
					&& !"".equalsIgnoreCase(sfankuineirong))
			{
				smsg = sfankuineirong;
				shint = "反馈内容";
			}
			PublicTools.showMessage(this, smsg, shint,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							refreshData();
						}
					});	
		}
	}

	/**
	 * Worker-thread RPC job for one numbered call: the setters fill the request, start runs
	 * internalRun, and results come back through sendUserMessage with id call+100. Each setter
	 * only stores a value; which ones matter depends on callThreadType.
	 */
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor
	{
		private int frmTitleResId;
		private String sParamContex;
		private String sParamType;
		private double tolat;
		private double tolng;
		private String renwuid = "";
		private int zhilingzhuangtai = 0;
		private boolean bBackTaskSubmit = false;
		private int callThreadType = 0;
		private int tasktype = 0;
		private String workeitem = "";
		private String toplace = "";
		private String fromplace = "";
		private String imgurl = "";
		private boolean bMap = false;
		private String color = "";
		private String sArea = "佛山";

		/**
		 * The activity serves as both the context and the wait callback; every caller passes flags
		 * 0.
		 */
		public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc,
				int nFlags)
		{
			super(ClientKernel.getKernel(), C021_RenWuActivity.this, iProc,
					nFlags);
		}

		public void setArea(String value)
		{
			sArea = value;
		}

		public void setChePaiColor(String value)
		{
			color = value;
		}

		public void setParamType(String value)
		{
			sParamType = value;
		}

		public void setParamContex(String value)
		{
			sParamContex = value;
		}

		public void setHasMap(boolean value)
		{
			bMap = value;
		}

		public void setImageUrl(String value)
		{
			imgurl = value;
		}

		public void setToLng(double value)
		{
			tolng = value;
		}

		public void setToLat(double value)
		{
			tolat = value;
		}

		public void setToPlace(String value)
		{
			toplace = value;
		}

		public void setFromPlace(String value)
		{
			fromplace = value;
		}

		/**
		 * Only the 任务编号 key is stored; any other key is ignored.
		 */
		public void setParam(String key, String value)
		{
			if ("任务编号".equals(key))
			{
				this.renwuid = value;
			}
		}

		/**
		 * Only the 指令状态 key is stored; other keys are ignored. Call 1 replaces this value in its
		 * result with the status read from the server.
		 */
		public void setParam(String key, int value)
		{
			if ("指令状态".equals(key))
			{
				this.zhilingzhuangtai = value;
			}
		}

		/**
		 * Read only by calls 2 and 3; true makes rpcSaveData and reportTaskGps submit in the
		 * background.
		 */
		public void setTaskSubmit(boolean value)
		{
			bBackTaskSubmit = value;
		}

		/**
		 * Selects the branch in internalRun and the message id (value + 100); every caller sets it
		 * equal to the value passed to setID.
		 */
		public void setCallId(int value)
		{
			callThreadType = value;
		}

		/**
		 * A null work item keeps the empty default.
		 */
		public void setWorkItem(String value)
		{
			if (value != null)
			{
				workeitem = value;
			}
		}

		public void setTaskType(int value)
		{
			tasktype = value;
		}

		public void setFormTitle(int value)
		{
			this.frmTitleResId = value;
		}

		/**
		 * Runs the call chosen by callThreadType. Failures inside a branch are reported with arg1
		 * -1, and any exception escaping a branch is caught at the end and reported the same way
		 * under the same id. Returns -1 only when a branch stops on m_bCancel, otherwise 0.
		 */
		@Override
		protected int internalRun()
		{
			String debugTag = C021_RenWuActivity.this.getResources().getString(frmTitleResId);
			try
			{
				String sHint = "";
				switch (callThreadType)
				{
				// Call 1 loads the task and its attachments. It first refreshes m_renwuzhouqi, so
				// the period is current before handleGui may start the reporting alarm, then marks
				// the task read for w020002, then runs the joined select.
				case 1:
				{
					sHint = "获取调度数据采集对象表信息";
					PublicTools.logDebug(debugTag, String.format("正在%s...", sHint));
					sendUserMessage(1 + 100, String.format("正在%s...", sHint), 1,
							0);

					String svalue = ClientKernel.getKernel()
							.getUserPropertyStr("全局参数.默认任务周期");
					try
					{
						m_renwuzhouqi = svalue == null ? 120 : Integer
								.valueOf(svalue);
					} catch (Exception e)
					{
						m_renwuzhouqi = 120;
					}
					if (ClientKernel.getKernel() != null)
					{
						PublicTools.logDebug(debugTag,
								String.format("正在%s...", sHint));
						sendUserMessage(1 + 100, String.format("正在%s...",
								sHint), 1, 0);
						// For w020002 only, marks the task read with time and position; the where
						// clause matches only rows still unread, so later loads keep the first
						// reading time.
						if ("w020002".equalsIgnoreCase(m_workeitem))
						{
							StringBuffer sParam = new StringBuffer();
							BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
							PublicTools.getBaiduGps(cGPSInfo);

							sParam
									.append(String
											.format(
													"update 任务指令 set 是否已读='%s',阅读时间='%s',指令动态经度='%s',指令动态纬度='%s' ",
													1,
													PublicTools
															.getServerTime(),
													cGPSInfo.Longitude,
													cGPSInfo.Latitude));
							sParam
									.append(String
											.format(
													" where 任务指令编号='%s' and (是否已读=0 or 是否已读 is null)",
													escapeSql(renwuid)));
							AndroidDatasetExport cExport = new AndroidDatasetExport(
									ClientKernel.getAppContext(), "", "更新任务指令",
									null);

							BPowerQueryParam cQryParam = new BPowerQueryParam(
									cExport);
							cQryParam.SQL = sParam.toString();
							cQryParam.SQLType = 2;
							cQryParam.ReleaseType = 0;

							remoteQuery(cQryParam, 30);
						}

						// The left join returns one row per attachment, or a single row with null
						// attachment columns when there are none.
						StringBuffer sParam = new StringBuffer();
						sParam.append("select  b.任务指令编号 as _id,");
						sParam
								.append(" b.指令内容,b.接收组或人 as 接收人,b.指令类型,b.指令状态,b.新增时间 as 发送时间,b.指令来源,");
						sParam
								.append(" b.照片数量,b.任务执行描述,b.文字长度,b.是否有文字,b.是否有视频,b.是否有音频,b.是否有照片,");
						sParam
								.append(String
										.format(" (select COUNT(数据采集编号) from 调度数据采集对象表  where 数据采集类型=1 and 任务编号='%1$s') as 已有照片数量,"
												+ " (select COUNT(数据采集编号) from 调度数据采集对象表   where 数据采集类型=2 and 任务编号='%1$s') as 已有音频数量,"
												+ " (select COUNT(数据采集编号) from 调度数据采集对象表   where 数据采集类型=3 and 任务编号='%1$s') as 已有视频数量,",
												escapeSql(renwuid)));

						sParam
								.append(" b.任务开始时间,b.任务结束时间,b.任务执行目的地,b.目的地经度,b.目的地纬度,b.导航状态 ");
						sParam
								.append(", b.反馈时间,b.是否已读,b.是否反馈,b.反馈内容,b.申请取消原因,b.取消原因,b.任务有效期 ");
						sParam
								.append(", a.数据采集类型,a.文件名或内容,a.文件服务器路径,a.缩略图 ");
						sParam
								.append(" from 任务指令 b left join 调度数据采集对象表 a on b.任务指令编号=a.任务编号 ");
						sParam.append(String.format(
								" where (b.任务指令编号='%s')", escapeSql(renwuid)));

						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "任务指令", null);

						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows = 100;

						// Cancellation is checked before and after the remote query, so a late
						// cancel still discards the result.
						if (m_bCancel)
						{
							sendUserMessage(100, String.format("%s被您取消", sHint),
									0, 0);
							return -1;
						}

						int icount = remoteQuery(cQryParam, 30);

						if (m_bCancel)
						{
							sendUserMessage(100, String.format("%s被您取消", sHint),
									0, 0);
							return -1;
						}

						if (icount > -1)
						{
							Cursor cursor = cExport.query(
									new String[]
									{ "_id" }, null);
							ObjPass obj = new ObjPass();
							obj.cursor = cursor;
							obj.callThreadType = callThreadType;
							obj.cursorCount = icount;
							obj.frmTitleResId = frmTitleResId;
							obj.workeitem = workeitem;
							obj.tasktype = tasktype;
							obj.zhilingzhuangtai = zhilingzhuangtai;

							String slng = null;
							String slat = null;
							// The task columns repeat on every joined row, so only the first row's
							// values are copied. Each column replaces any item with the same name,
							// which moves that item to the end of m_rowdatalist.
							if (cursor.moveToFirst())
							{
								int icolcount = cursor.getColumnCount();
								for (int i = 0; i < icolcount; i++)
								{
									RowDataItem rowitem = new RowDataItem();
									String sFieldName = cursor.getColumnName(i);

									RowDataItem aitem = PublicTools
											.getRowDataItem(m_rowdatalist,
													sFieldName);

									if (aitem != null)
									{
										m_rowdatalist.remove(aitem);
									}

									rowitem.setFieldName(sFieldName);
									rowitem.setFieldValue(cursor.getString(i));

									if ("任务开始时间".equalsIgnoreCase(sFieldName))
									{
										obj.sKaishiShijian = rowitem
												.getFieldValue();
									} else if ("任务结束时间"
											.equalsIgnoreCase(sFieldName))
									{
										obj.sJieShuShijian = rowitem
												.getFieldValue();
									} else if ("目的地经度"
											.equalsIgnoreCase(sFieldName))
									{
										slng = rowitem.getFieldValue();

									} else if ("目的地纬度"
											.equalsIgnoreCase(sFieldName))
									{
										slat = rowitem.getFieldValue();
									} else if ("指令状态"
											.equalsIgnoreCase(sFieldName))
									{
										// The server's status replaces the one the caller sent, so
										// handleGui acts on the stored state.
										obj.zhilingzhuangtai = cursor.getInt(i);
									}
									m_rowdatalist.add(rowitem);
								}
								// The list is rebuilt from scratch on each reload, so entries from
								// an earlier load do not pile up.
								m_attaList.clear();
								do
								{
									AttachInfor aitem = new AttachInfor();
									aitem.URL = cursor
											.getString(obj.cursor
													.getColumnIndex("文件服务器路径"));
									// Rows without a server path, such as the single row of a task
									// with no attachments, are skipped; continue in a do-while
									// jumps to the moveToNext test.
									if (aitem.URL == null
											|| ("".equalsIgnoreCase(aitem.URL)))
									{
										continue;
									}
									aitem.sFileType = cursor
											.getString(obj.cursor
													.getColumnIndex("数据采集类型"));
									String sext = ".jpg";
									String sfilepath = ImagesPath;
									if ("1".equalsIgnoreCase(aitem.sFileType))
									{
										sext = ".jpg";
										sfilepath = ImagesPath;
									} else if ("2"
											.equalsIgnoreCase(aitem.sFileType))
									{
										sext = ".mp3";
										sfilepath = m_recordAudioPath;
									} else if ("3"
											.equalsIgnoreCase(aitem.sFileType))
									{
										sext = ".mp4";
										sfilepath = PublicTools.PATH_BPOWER
												+ "dir_video/";
									}

									aitem.sFileName = cursor
											.getString(obj.cursor
													.getColumnIndex("文件名或内容"));
									String sFileName = String.format(
											"%s_%s%s", aitem.sFileName,
											PublicTools.genFileName(), sext);

									aitem.sFilePath = String.format("%s%s",
											sfilepath, sFileName);
									if ("1".equalsIgnoreCase(aitem.sFileType))
									{
										aitem.sSmallPicString = cursor
												.getString(obj.cursor
														.getColumnIndex("缩略图"));
										aitem.sSmallPicPath = String.format(
												"%s%s", SmallImagesPath,
												sFileName);

										// Type-1 rows also carry a thumbnail string, written out
										// as an image file under SmallImagesPath with the same
										// name as the full image.
										PublicTools
												.convertStringToIcon(
														aitem.sSmallPicString,
														aitem.sSmallPicPath);
									}

									SimpleDateFormat formatter2 = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss", Locale
													.getDefault());
									// Time records when the item was loaded, in server time, not
									// when the attachment was made.
									aitem.Time = formatter2
											.format(PublicTools
													.getServerTime_Date());

									m_attaList.add(aitem);
								} while (cursor.moveToNext());
							}

							// When the destination has coordinates, its straight-line distance
							// from the current position is measured; under 500 m marks navigation
							// as done in the result. Unparseable coordinates stay 0 and are
							// measured as such.
							if (slng != null && !"".equalsIgnoreCase(slng)
									&& slat != null
									&& !"".equalsIgnoreCase(slat))
							{
								BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
								PublicTools.getBaiduGps(cGPSInfo);

								if (cGPSInfo != null)
								{
									float[] results = new float[1];
									double tolng = 0;
									double tolat = 0;

									try
									{
										tolng = Double.valueOf(slng);
										tolat = Double.valueOf(slat);
									} catch (Exception e)
									{
									}

									// Location.distanceBetween writes the distance in metres into
									// results[0]; two points 0.004 degrees of latitude apart give
									// about 445 m, which counts as arrived.
									Location.distanceBetween(tolat, tolng,
											cGPSInfo.Latitude,
											cGPSInfo.Longitude, results);

									double dis = results[0];
									if (dis < 500)
									{
										obj.daohangwancheng = 1;
									}
								}
							}

							sendUserMessage(callThreadType + 100, obj, 0, 0);
						} else
						{
							PublicTools.logDebug(debugTag, String.format(
									"%s失败，原因：%s", sHint, cQryParam.ErrMsg));
							sendUserMessage(callThreadType + 100, String
									.format("%s失败，原因：%s", sHint, cQryParam.ErrMsg),
									-1, 0);
						}

					}
				}
					break;
				// Call 2 reports a status change with the current position. For the final statuses
				// 4 and 3 it first uploads description, position and attachments as a
				// data-collection packet; if that fails, the failure is reported and the position
				// report is skipped.
				case 2:
					if (ClientKernel.getKernel() != null)
					{
						sHint = "保存任务轨迹信息";
						PublicTools.logDebug(debugTag, String.format("正在%s...",
								sHint));

						if (zhilingzhuangtai == 4 || zhilingzhuangtai == 3)
						{
							StringBuffer sErrMsg = new StringBuffer();
							String sfeiyongleibie = "调度数据采集";
							PublicTools.logDebug(sfeiyongleibie, String.format(
									"正在保存%s数据...", sfeiyongleibie));
							try
							{
								GenRpcDataPacket rpcdata;
								try
								{
									rpcdata = new GenRpcDataPacket(sfeiyongleibie,
											C021_RenWuActivity.this
													.genParams_diaodushujucaiji(),
											"", null, "", "", m_guid);
									// The edited description is also stored in the rows, so a
									// later redraw shows the submitted text.
									PublicTools.setRowDataItemValue(m_rowdatalist,
											"任务执行描述", PublicTools.getEditText(
													C021_RenWuActivity.this,
													R.id.c021_etrenwuzhixingmiaoshu));
								} catch (Exception e)
								{
									sendUserMessage(callThreadType + 100, String
											.format("保存%s数据失败，原因：%s", sfeiyongleibie,
													e.getMessage()), -1, 0);
									break;
								}

								// photoHandler is created once call 1 or call 4 succeeds, and this
								// line depends on it.
								if (photoHandler.getAttList() != null)
								{
									rpcdata.setAttach(photoHandler.getAttList());
								}
								rpcdata.setTaskSubmit(bBackTaskSubmit);
								rpcdata.setGongNengXiang(m_workeitem);
								rpcdata.setGuZhangID("");
								int iSaveRet = rpcdata.rpcSaveData(this, sErrMsg);
								if (iSaveRet != 0)
								{
									sendUserMessage(callThreadType + 100, String
											.format("保存%s数据失败，原因：%s", sfeiyongleibie,
													sErrMsg.toString()), -1, 0);
									break;
								}
							} catch (Exception e)
							{
								ClientConst.logBS(String.format(
										"%s:保存%s数据失败，原因：%s", sfeiyongleibie,
										sfeiyongleibie, sErrMsg.toString()));
								if (BPowerObject._DEBUG)
								{
									ClientConst.logMsg(String.format(
											"%s:保存%s数据失败，原因：%s", sfeiyongleibie,
											sfeiyongleibie, sErrMsg.toString()));
								}
								sendUserMessage(callThreadType + 100, String
										.format("保存%s数据失败，原因：%s", sfeiyongleibie,
												e.getMessage()), -1, 0);
								break;
							}
						}

						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
						ClientKernel.getMobile().getGPSInfo(cGPSInfo);
						BPowerCellItem cCell = new BPowerCellItem();
						ClientKernel.getMobile().getCurrentCell(cCell);

						if (m_bCancel)
						{
							PublicTools.logDebug(debugTag, String.format(
									"%s被您取消", sHint));
							return -1;
						}
						StringBuffer sErrMsg = new StringBuffer();
						int iret = -1;
						StringBuffer sParams = new StringBuffer();

						SimpleDateFormat sDF = new SimpleDateFormat(
								ClientKernel.getSysParams()
										.getDisplayDateTimeFormat(),
								Locale.getDefault());
						// The report is nested: position, cell, report time and task key are
						// wrapped together as the 数据项 parameter, then status and 导航状态 1 are
						// appended, and the whole is passed as sParams to
						// MobileManager.reportTaskGps.
						sParams
								.append(
										PublicTools.genParam("经度",
												cGPSInfo.Longitude)).append(
										PublicTools.genParam("纬度",
												cGPSInfo.Latitude)).append(
										PublicTools.genParam("Mnc", cCell.Mnc))
								.append(PublicTools.genParam("Lac", cCell.Lac))
								.append(PublicTools.genParam("Cid", cCell.Cid))
								.append(
										PublicTools.genParam("上报时间", sDF
												.format(PublicTools
														.getServerTime_Date())))
								.append(
										PublicTools.genParam("任务编号", renwuid));

						String sparam = sParams.toString();
						sParams.setLength(0);
						sParams.append(PublicTools.genParam("数据项", sparam));

						sParams.append(PublicTools.genParam("指令状态",
								zhilingzhuangtai));
						sParams.append(PublicTools.genParam("导航状态", 1));

						StringBuffer sKaishiOrJieShuShijian = new StringBuffer();
						// reportTaskGps fills sKaishiOrJieShuShijian with the time stored by the
						// server; it becomes the start time for status 1 and the end time for
						// status 4.
						iret = MobileManager.reportTaskGps(
								this,
								PublicTools.genParam("sParams",
										sParams.toString()), bBackTaskSubmit,
								"任务轨迹", renwuid, sKaishiOrJieShuShijian,
								sErrMsg);

						if (iret == 0)
						{
							ObjPass obj = new ObjPass();
							obj.cursor = null;
							obj.callThreadType = callThreadType;
							obj.cursorCount = -1;
							obj.frmTitleResId = frmTitleResId;
							obj.workeitem = workeitem;
							obj.tasktype = tasktype;
							obj.zhilingzhuangtai = zhilingzhuangtai;
							switch (zhilingzhuangtai)
							{
							case 1:
								obj.sKaishiShijian = sKaishiOrJieShuShijian
										.toString();
								break;
							case 4:
							{
								obj.sJieShuShijian = sKaishiOrJieShuShijian
										.toString();
								// 查询任务发送人的呼叫号码，通知其任务已完成
								StringBuffer sParam2 = new StringBuffer();
								// Only instructions whose 指令来源 is 0 or null are looked up; when a
								// call number is found, the pass-through message 完成任务 goes to the
								// sender. No number means no notice and no error.
								sParam2.append("select top 1 a.任务指令编号 as _id,b.用户编号,p.呼叫号码  ");
								sParam2.append(" from 任务指令 a join 用户 b on a.发送人=b.用户编号 ");
								sParam2.append(" join 普天语音用户 p on p.普天语音用户电脑编号=b.普天语音用户电脑编号 ");
								sParam2
										.append(String
												.format(" where (a.任务指令编号='%s') and (a.指令来源=0 or a.指令来源 is null)",
														escapeSql(m_RenWuId)));

								AndroidDatasetExport cExport = new AndroidDatasetExport(
										ClientKernel.getAppContext(), "", "用户", null);
								BPowerQueryParam cQryParam = new BPowerQueryParam(
										cExport);
								cQryParam.SQL = sParam2.toString();
								cQryParam.ReleaseType = 1;

								int icount = remoteQuery(cQryParam, 30);

								String sclientid = "";
								if (icount > -1)
								{
									Cursor cursor = cExport.query(
											new String[]
											{ "_id" }, null);
									if (cursor.moveToFirst())
									{
										sclientid = cursor.getString(cursor
												.getColumnIndex("呼叫号码"));
									}
								}

								if (!"".equalsIgnoreCase(sclientid))
								{
									PublicTools.sendTouChuanMsg("完成任务", tasktype,
											m_RenWuId, 1, sclientid);
								}
								break;
							}
							default:
								break;
							}
							sendUserMessage(callThreadType + 100, obj, 0, 0);
						} else
						{
							String sHintmb = String.format("%s失败，原因：%s",
									sHint, sErrMsg.toString());
							if (zhilingzhuangtai == 0)
							{
								sHintmb = String.format("%s失败，原因：%s", sHint,
										sErrMsg.toString());
							} else
							{
								sHintmb = String.format("%s失败，原因：%s", sHint,
										sErrMsg.toString());
							}
							PublicTools.logDebug(debugTag, sHintmb);
							sendUserMessage(callThreadType + 100, sHintmb, -1,
									0);
						}
					}
					break;
				// Call 3 saves the draft as a data-collection packet with the current description
				// and attachments. A thrown exception is only logged; iret then stays -1 and the
				// failure message carries whatever sErrMsg holds.
				case 3:
				{
					StringBuffer sErrMsg = new StringBuffer();

					String sfeiyongleibie = "调度数据采集";
					PublicTools.logDebug(sfeiyongleibie, String.format(
							"正在保存%s数据...", sfeiyongleibie));
					sendUserMessage(callThreadType + 100, String.format(
							"正在保存%s数据...", sfeiyongleibie), 1, 0);
					int iret = -1;
					try
					{
						if (m_bCancel)
						{
							sendUserMessage(100,
									"数据提交已被您取消", 0, 0);
							return -1;
						}
						GenRpcDataPacket rpcdata = null;
						try
						{
							rpcdata = new GenRpcDataPacket(sfeiyongleibie,
									C021_RenWuActivity.this
											.genParams_diaodushujucaiji(),
									"", null, "", "", m_guid);
							PublicTools
									.setRowDataItemValue(
											m_rowdatalist,
											"任务执行描述",
											PublicTools
													.getEditText(
															C021_RenWuActivity.this,
															R.id.c021_etrenwuzhixingmiaoshu));

						} catch (Exception e)
						{
							sendUserMessage(
									callThreadType + 100,
									String
											.format(
													"保存%s数据失败，原因：%s",
													sfeiyongleibie,
													e
															.getMessage()),
									-1, 0);
							break;
						}
						if (photoHandler.getAttList() != null)
						{
							rpcdata.setAttach(photoHandler.getAttList());
						}

						if (m_bCancel)
						{
							sendUserMessage(100,
									"数据提交已被您取消", 0, 0);
							return -1;
						}

						rpcdata.setTaskSubmit(bBackTaskSubmit);
						rpcdata.setGongNengXiang(m_workeitem);
						rpcdata.setGuZhangID("");
						iret = rpcdata.rpcSaveData(this, sErrMsg);

						if (m_bCancel)
						{
							sendUserMessage(100,
									"数据提交已被您取消", 0, 0);
							return -1;
						}
						if (m_bCancel)
						{
							sendUserMessage(100,
									"数据提交已被您取消", 0, 0);
							return -1;
						}
					} catch (Exception e)
					{
						ClientConst.logBS(String.format(
								"%s:保存%s数据失败，原因：%s", sfeiyongleibie,
								sfeiyongleibie, sErrMsg.toString()));
						if (BPowerObject._DEBUG)
						{
							ClientConst.logMsg(String.format(
									"%s:保存%s数据失败，原因：%s", sfeiyongleibie,
									sfeiyongleibie, sErrMsg.toString()));
						}
					}

					// The success text depends on whether the packet was queued for background
					// submission or sent directly.
					if (iret == 0)
					{
						if (bBackTaskSubmit)
						{
							PublicTools
									.logDebug(
											sfeiyongleibie,
											String
													.format(
															"%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
															sfeiyongleibie));
							sendUserMessage(
									callThreadType + 100,
									String
											.format(
													"%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
													sfeiyongleibie), 0, 0);
						} else
						{
							PublicTools
									.logDebug(
											sfeiyongleibie,
											String
													.format(
															"%s信息已成功提交至服务器!",
															sfeiyongleibie));
							sendUserMessage(callThreadType + 100, String
									.format("%s信息已成功提交至服务器!", sfeiyongleibie),
									0, 0);
						}
					} else
					{
						PublicTools.logDebug(sfeiyongleibie, String.format(
								"保存%s数据失败，原因：%s", sfeiyongleibie, sErrMsg
										.toString()));
						sendUserMessage(callThreadType + 100, String
								.format("保存%s数据失败，原因：%s", sfeiyongleibie,
										sErrMsg.toString()), -1, 0);
					}
					break;
				}
				// Call 4 lists the task's stored attachments; handleGui case 4 turns the rows into
				// AttachInfor entries.
				case 4:
					if (ClientKernel.getKernel() != null)
					{
						PublicTools.logDebug("C021_RenWuActivity",
								"正在查询数据是否已经采集...");
						sendUserMessage(callThreadType + 100, "正在查询数据是否已经采集...",
								1, 0);
						StringBuffer sParam = new StringBuffer();
						sParam
								.append("select 数据采集编号,数据采集类型,文件名或内容,文件服务器路径 ");

						sParam.append(" from 调度数据采集对象表");

						sParam.append(String.format(" where (任务编号='%s')",
								escapeSql(m_RenWuId)));

						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "调度数据采集对象表",
								null);

						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;

						if (m_bCancel)
						{
							sendUserMessage(100, "查询数据否已经采集已被您取消", 0, 0);
							return -1;
						}

						int icount = remoteQuery(cQryParam, 30);

						if (m_bCancel)
						{
							sendUserMessage(100, "查询数据否已经采集已被您取消", 0, 0);
							return -1;
						}

						if (icount > -1)
						{
							Cursor cursor = cExport.query(
									new String[]
									{ "_id" }, null);
							ObjPass obj = new ObjPass();
							obj.cursor = cursor;
							obj.callThreadType = callThreadType;
							obj.cursorCount = icount;
							sendUserMessage(callThreadType + 100, obj, 0, 0);
						} else
						{
							PublicTools.logDebug("C021_RenWuActivity", String
									.format("获取附件数量失败，原因：%s", cQryParam.ErrMsg));
							sendUserMessage(callThreadType + 100, String.format(
									"获取附件数量失败，原因：%s", cQryParam.ErrMsg), -1, 0);
						}
					}
					break;
				// Calls 5 (accept) and 9 (reject) share one path: the 任务指令 row is updated through
				// TableManager.Update with genParams_fankui or genParams_jujue, and on success the
				// sender is looked up and notified. Both calls send the 接受任务 notice text.
				case 5:
				case 9:
					if (ClientKernel.getKernel() != null)
					{
						sHint = "保存反馈内容";

						if (callThreadType == 9)
						{
							sHint = "拒绝执行任务";
						}
						PublicTools.logDebug("C021_RenWuActivity", String
								.format("正在%s...", sHint));
						sendUserMessage(callThreadType + 100,
								String.format("正在%s...", sHint), 1, 0);
						StringBuffer sErrMsg = new StringBuffer();
						String sParam = "";

						if (callThreadType == 5)
						{
							sParam = C021_RenWuActivity.this.genParams_fankui();
						} else if (callThreadType == 9)
						{
							sParam = C021_RenWuActivity.this.genParams_jujue();
						}

						int icount = TableManager.Update(this, "任务指令",
								m_RenWuId, sParam, sErrMsg);

						if (icount > -1)
						{
							// 查询任务发送人的呼叫号码，通知其任务已被接受
							StringBuffer sParam2 = new StringBuffer();
							sParam2.append("select top 1 a.任务指令编号 as _id,b.用户编号,b.呼叫号码  ");
							sParam2.append(" from 任务指令 a join 用户 b on a.发送人=b.用户编号 ");
							sParam2.append(" join 普天语音用户 p on p.普天语音用户电脑编号=b.普天语音用户电脑编号 ");
							sParam2
									.append(String
											.format(" where (a.任务指令编号='%s') and (a.指令来源=0 or a.指令来源 is null)",
													escapeSql(m_RenWuId)));

							AndroidDatasetExport cExport = new AndroidDatasetExport(
									ClientKernel.getAppContext(), "", "用户", null);
							BPowerQueryParam cQryParam = new BPowerQueryParam(
									cExport);
							cQryParam.SQL = sParam2.toString();
							cQryParam.ReleaseType = 1;

							// icount is reused for the lookup, so the arg2 sent on success is the
							// lookup's row count, not the update's.
							icount = remoteQuery(cQryParam, 30);

							String sclientid = "";
							if (icount > -1)
							{
								Cursor cursor = cExport.query(
										new String[]
										{ "_id" }, null);
								if (cursor.moveToFirst())
								{
									sclientid = cursor.getString(cursor
											.getColumnIndex("呼叫号码"));
								}
							}

							if (!"".equalsIgnoreCase(sclientid))
							{
								PublicTools.sendTouChuanMsg("接受任务", tasktype,
										m_RenWuId, 1, sclientid);
							}
							sendUserMessage(callThreadType + 100, String.format(
									"%s成功", sHint), 0, icount);
						} else
						{
							PublicTools.logDebug("C021_RenWuActivity", String
									.format("%s失败，原因：%s", sHint, sErrMsg));
							sendUserMessage(callThreadType + 100, String.format(
									"%s失败，原因：%s", sHint, sErrMsg), -1, 0);
						}
					}
					break;
				// Call 7 downloads imgurl and sends the bitmap, or a failure text when nothing
				// came back.
				case 7:
				{
					Bitmap bmp = PublicTools.getRemoteImage(imgurl);
					if (bmp != null)
					{
						sendUserMessage(callThreadType + 100, bmp, 0, 0);
					} else
					{
						sendUserMessage(callThreadType + 100, "获取车辆照片失败", -1,
								0);
					}
					break;
				}
				default:
					break;
				}

			} catch (Exception e)
			{
				PublicTools.logDebug(debugTag, String.format("远程调用异常，原因：%s", e
						.getMessage()));
				sendUserMessage(callThreadType + 100, String.format(
						"远程调用异常，原因：%s", e.getMessage()), -1, 0);
			}
			return 0;
		}
	}

	/**
	 * Result carrier from internalRun to handleGui, passed as the message object. Calls 1 and 4
	 * attach their open cursor; call 2 leaves it null and sets the start or end time instead.
	 */
	class ObjPass implements Serializable
	{
		private static final long serialVersionUID = -8669881590375802342L;
		public int callThreadType = 0;
		public int frmTitleResId = 0;
		public int zhilingzhuangtai = 0;
		public String workeitem = "";
		public int tasktype = 0;
		/**
		 * Still open when handleGui receives it; the case-4 branch walks it from the first row.
		 */
		public Cursor cursor = null;
		public int cursorCount = 0;
		public String sHint;
		public int iResult;
		public String sKaishiShijian = "";
		public String sJieShuShijian = "";
		/**
		 * Set to 1 by call 1 when the current position lies within 500 m of the destination.
		 */
		public int daohangwancheng = 0;
		
		public BPowerGPSInfo fromgpsinfo = null;
		public long iMnc;
		public long iLac;
		public long iCid;
		public double dLng;
		public double dLat;
		public String toplace = "";
		public String fromplace = "";
		public double tolng = 0;
		public double tolat = 0;
		public String sArea;
		public String sParamType;
		public String sParamContex;
		public boolean bMap;
	}
}
