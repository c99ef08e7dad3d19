/*
 * Shows the dispatch instructions exchanged with a group or a single contact, and in "w020106"
 * mode a form for composing a new dispatch task. Background work runs in the inner executor
 * ThreadDiaoDuGuanLi: its internalRun picks a branch by call id and posts results with what = call
 * id + 100, and onREUser strips the 100 before handleGui routes the message by what and arg1 (0
 * result, 1 progress, -1 error). The list first shows a remote query cursor; a CursorLoader over
 * the local provider then takes over, and insert2localdb and onTuiSongNotify add rows there and
 * restart it. UI handlers and executor threads share fields such as m_workeitem, m_tasktype,
 * m_lianxirenid, aitem, gps_point, contactorsIds and selectFlag.
 */
package welnonor.com.gktapp.w020001_diaoduguanli;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.RowDataItem;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.common.utils.ThreadManager;
import welnonor.com.gktapp.customui.FileBrowseDialog;
import welnonor.com.gktapp.customui.inject.ViewInjectUtils;
import welnonor.com.gktapp.customui.inject.annotation.ContentView;
import welnonor.com.gktapp.customui.inject.annotation.ViewInject;
import welnonor.com.gktapp.lib.AttachInfor;
import welnonor.com.gktapp.lib.MobileWorkManager;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.w020001_diaoduguanli.adapter.C021_ShouFaRenWuMainAdapter;
import welnonor.com.gktapp.w020001_diaoduguanli.handler.DisplayHandler;
import welnonor.com.gktapp.w020001_diaoduguanli.handler.PhotoHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 手发任务主界面
 */
@ContentView(R.layout.c021_inputdialog0)
public class C021_ShouFaRenWuMainActivity extends BPowerRPCActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Request code for the map position picker opened from the address pin; onActivityResult reads
	 * the chosen lat/lng only when the result code is 20.
	 */
	private static final int DELETE_GROUP = 101;

	private static final String MASTERSECRET = "YOUR_MASTER_SECRET";

	/**
	 * Request code whose RESULT_OK result makes this activity also finish with RESULT_OK.
	 */
	private static final int SHOUFAAC = 100;

	/**
	 * Request code for the camera capture; its image is scaled into a file and sent as a picture
	 * instruction.
	 */
	private static final int RETURNPHOTO = 102;

	/**
	 * Call id for turning gps_point into an address text; it is also the handleGui case, because
	 * onREUser subtracts 100 from 194.
	 */
	private static final int GETADDRESS = 94;

	private static final int SEND_RENWUDIAODU = 95;

	/**
	 * Call id that marks an instruction read and fetches its first attachment's type, URL and file
	 * name; also the matching handleGui case.
	 */
	private static final int GET_ATTACH_URL = 103;

	/**
	 * Call id that downloads attachment content to a local file; also the matching handleGui case.
	 */
	private static final int GET_ATTACH_FILE = 104;

	/**
	 * Request code for the contact picker; its result fills contactorsIds, selectFlag and the
	 * receiver label.
	 */
	private static final int SELECTCONTACTOR = 93;

	/**
	 * Row fields passed in by the caller; onCreate looks up "组名", "联系人", "_id" and "联系人类型" here by
	 * name.
	 */
	private List<RowDataItem> m_rowdatalist = new ArrayList<RowDataItem>();

	/**
	 * Instruction type: the form send sets 1 and the chat send button sets 3. The executor and
	 * insert2localdb pick their field layout from it.
	 */
	private int m_tasktype;

	/**
	 * Id of the group or contact being talked to, from the row's "_id" or, with selectFlag 1, from
	 * the contact picker.
	 */
	private String m_lianxirenid;

	/**
	 * Receiver type from the row's "联系人类型"; it is sent as "接收人类型" and used in the list query
	 * filters.
	 */
	private int m_lianxirenleixing;

	/**
	 * Work item code that selects the mode: "w020101" and "w020102" show a list with different
	 * queries, and "w020106" shows the compose form.
	 */
	private String m_workeitem;

	private int startRecord = 1;

	private int endRecord = 15;

	private int recordNum = 15;

	@ViewInject(R.id.send_btn)
	private Button send_btn;

	/**
	 * Count shown in the title as "(共N条)"; set from the query row count and incremented after each
	 * successful send.
	 */
	private int itemCount;

	private String title;

	private ListView querylist;

	/**
	 * String resource of the form title; the executor uses its text as the debug log tag.
	 */
	private int m_frmTitleResid;

	private C021_ShouFaRenWuMainAdapter adapter;

	private EditText c021_edtsendmsg;

	/**
	 * Folder for downloaded audio/video attachments; onDestroy deletes its whole contents.
	 */
	public static String recordAudioPath = PublicTools.PATH_BPOWER + "audio/";

	/**
	 * File name produced by initImg; the camera writes ImagesPath_tmp plus this name.
	 */
	private String sImageName;

	/**
	 * Full target path built by initImg where the scaled picture is saved before upload.
	 */
	private String sFullFileImageName;

	private String temp_audio_path = PublicTools.PATH_BPOWER
			+ "dir_img/tmp/temp.mp3";

	private String temp_pic_path = PublicTools.PATH_BPOWER
			+ "dir_img/tmp/temp.jpg";

	/**
	 * Temporary folder for camera output and viewed images; onDestroy empties it.
	 */
	public static String ImagesPath_tmp = PublicTools.PATH_BPOWER
			+ "dir_img/tmp/";

	private String audioFullName;

	private String audioName;

	private String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";

	/**
	 * Pending picture attachments sent with the next picture instruction; cleared after a send
	 * succeeds.
	 */
	private List<AttachInfor> attachList;

	/**
	 * Pending recordings sent with a "录音" instruction; cleared after a send succeeds.
	 */
	private List<AttachInfor> audioList;

	/**
	 * Device position, or the fixed fallback, passed to the map picker as its starting point.
	 */
	private double dblLat, dblLng;

	private String[] lng_lat;

	private PhotoHandler photoHandler;

	/**
	 * Point picked on the map as strings, index 0 longitude and index 1 latitude; checkDataEmpty
	 * requires it before a form send.
	 */
	private String[] gps_point;

	@ViewInject(R.id.rwdd_isemergency)
	private CheckBox rwdd_isemergency;

	@ViewInject(R.id.rwdd_address_et)
	private EditText rwdd_address_et;

	@ViewInject(R.id.rwdd_address_pin)
	private ImageButton rwdd_address_pin;

	@ViewInject(R.id.rwdd_contactor)
	private TextView rwdd_contactor;

	@ViewInject(R.id.rwdd_llt)
	private LinearLayout rwdd_llt;

	@ViewInject(R.id.rwdd_validtime)
	private TextView rwdd_validtime;

	@ViewInject(R.id.rwdd_content_templet)
	private TextView rwdd_content_templet;

	@ViewInject(R.id.rwdd_desc_et)
	private EditText rwdd_desc_et;

	@ViewInject(R.id.comm_title_tv)
	private TextView comm_title_tv;

	/**
	 * Validity period in hours, 1 to 24, default 24; added to the current time to build "任务有效期".
	 */
	private int hour = 24;

	/**
	 * Item describing the instruction being sent; insert2localdb reads its address and
	 * coordinates, and the send branch creates it when null.
	 */
	private TuiSongDataItem aitem;

	/**
	 * Ids returned by the contact picker; with selectFlag 0 they are the receivers, with 1 the
	 * first is the group id.
	 */
	private String[] contactorsIds;

	/**
	 * Set to 0 for a picture, 1 for a recording and 3 for text before each submit.
	 */
	private int submitFlag;

	/**
	 * Created on first audio playback; onDestroy releases its player if it is still playing.
	 */
	private DisplayHandler displayHandler;

	/**
	 * From the contact picker: 1 means one group was chosen, 0 means a list of users.
	 */
	private int selectFlag;

	private AlertDialog dialog;

	/**
	 * Click handler for the compose form views bound in initView.
	 */
	private View.OnClickListener onClick = new View.OnClickListener()
	{
		// Template texts, loaded on the first template click and then reused.
		private String[] template;

		private String m_res_array;

		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.send_btn)
			{
				// checkDataEmpty shows the first missing item as a toast and returns true, which
				// stops the send here.
				boolean isEmpty = checkDataEmpty();
				if (!isEmpty)
				{
					StringBuffer sb = new StringBuffer();
					// Hours to milliseconds: the default 24 gives 24*3600*1000 = 86,400,000, well
					// inside int range since hour is at most 24.
					long validTime = hour * 60 * 60 * 1000;
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date now = new Date();
					String validDate = sdf.format(now.getTime() + validTime);

					aitem = new TuiSongDataItem();
					// The stored item gets the coordinates minus PublicTools offsets, while the
					// parameters below carry the picked strings unchanged.
					aitem.setsLat(Double.valueOf((gps_point[1])) - PublicTools.latOffset);
					aitem.setsLnt(Double.valueOf(gps_point[0]) - PublicTools.lngOffset);
					aitem.setValidDate(validDate);
					String desc = rwdd_desc_et.getText().toString();
					String address = (rwdd_address_et.getText().toString());
					// The trimmed description is encoded once, and that encoded text is both the
					// sent content and the stored content.
					desc = PublicTools.encodeString(desc.trim());

					// These fields form the common part of each item; the send branch of
					// internalRun appends "接收组或人" per receiver and wraps each copy in "数据项".
					sb.append(PublicTools.genParam("任务执行目的地", address));
					sb.append(PublicTools.genParam("目的地纬度", gps_point[1]));
					sb.append(PublicTools.genParam("目的地经度", gps_point[0]));
					sb.append(PublicTools.genParam("指令内容", desc));
					sb.append(PublicTools.genParam("是否紧急", rwdd_isemergency
							.isChecked() ? 1 : 0));
					aitem.setsRenWuAddress(address);
					aitem.setIsMergency(rwdd_isemergency.isChecked()? 1 : 0);
					aitem.setTuiSongNeiRong(desc);
					String neirong = desc;
					// Form sends always use type 1, so internalRun builds one item per receiver.
					m_tasktype = 1;
					sb.append(PublicTools.genParam("任务有效期", validDate));
					sb.append(PublicTools.genParam("指令类型", m_tasktype))
							.append(PublicTools.genParam("发送人",
							ClientKernel.getKernel().getUserNum()))
							.append(PublicTools.genParam("接收人类型",
							m_lianxirenleixing))
							.append(PublicTools.genParam("指令状态", "0"));
					String result = sb.toString();
					submitFlag = 3;
					// The three-argument submitData is the one that passes these prepared
					// parameters to the executor.
					submitData(neirong, result, null);
				}
			}
			else if (v.getId() == R.id.rwdd_contactor)
			{
				// The picker is told the current work item; its result comes back under
				// SELECTCONTACTOR.
				Intent intent = new Intent(C021_ShouFaRenWuMainActivity.this,
						C021_ContactorActivity.class);
				intent.putExtra("calltype", m_workeitem);
				startActivityForResult(intent, SELECTCONTACTOR);
			}
			else if (v.getId() == R.id.rwdd_address_pin)
			{
				// Starts from zero so a failed GPS read leaves both values at or below zero and
				// triggers the fallback.
				BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
				dblLat = 0.0;
				dblLng = 0;
				if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)
						&& cGPSInfo != null)
				{
					dblLat = cGPSInfo.Latitude;
					dblLng = cGPSInfo.Longitude;
				}
				// Only when both values are non-positive is the fixed fallback point used, after a
				// toast asking the user to mark the place.
				if (dblLat <= 0 && dblLng <= 0)
				{
					PublicTools.displayLongToast("无法确认经纬度，请标注具体位置");
					dblLng = 113.128576;
					dblLat = 23.028372;
				}
				// The conversion runs on a pool thread and the map picker opens right away without
				// waiting for it.
				ThreadManager.getInstance().createLongPool()
						.execute(new Runnable()
						{

							@Override
							public void run()
							{
								try
								{
									lng_lat = PublicTools.getBaiduLngLat2(""
											+ dblLng, "" + dblLat);
								} catch (Exception e)
								{
									e.printStackTrace();
									ClientConst.logMsg(e.toString());
								}
							}
						});
				// The picked point comes back to onActivityResult (DELETE_GROUP, result 20, lat/lng).
				startActivityForResult(new Intent(C021_ShouFaRenWuMainActivity.this, welnonor.com.gktapp.map.e511.Map_MarkPos_Activity.class)
						.putExtra("QueryX", dblLng).putExtra("QueryY", dblLat), DELETE_GROUP);
			}
			else if (v.getId() == R.id.rwdd_validtime)
			{
				// Builds 24 choices "1小时" to "24小时"; position 0 maps to 1 hour in the callback.
				String[] datas = new String[24];
				for (int i = 0; i < 24; i++)
				{
					datas[i] = (i + 1) + "小时";
				}
				// Fixed coordinates passed to the dialog helper.
				int[] xy = new int[2];
				xy[0] = 200;
				xy[1] = 400;
				PublicTools.showSingleChoiceDialog(
						C021_ShouFaRenWuMainActivity.this, datas, "请选择...",
						new PublicTools.OnItemClick()
						{

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id)
							{
								hour = position + 1;
								rwdd_validtime.setText(hour + "小时");
							}
						}, xy);
			}
			else if (v.getId() == R.id.rwdd_content_templet)
			{
				// The template file is read only while the cache is empty; if the
				// "sendcommandtemplet" key is missing the click does nothing and the next click
				// tries again.
				if (template == null)
				{
					m_res_array = PublicTools.file2String(new File(
							C021_RenWuActivity.RES_ARRAY), "utf-8");
					template = PublicTools.getStringArray(m_res_array,
							"sendcommandtemplet");
					if (template == null)
						return;
				}
				PublicTools.showSingleChoiceDialog(
						C021_ShouFaRenWuMainActivity.this, template, "请选择模板...",
						new PublicTools.OnItemClick()
						{
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id)
							{
								// The chosen template fills both the template label and the
								// description field, which the user can then edit.
								String temp = template[position];
								rwdd_content_templet.setText(temp);
								rwdd_desc_et.setText(temp);
							}
						});
			}
		}
	};

	/**
	 * Executors post what = call id + 100, so subtracting 100 gives back the id: GET_ATTACH_URL
	 * 103 arrives as 203 and becomes 103, and a cancel message sent as 100 becomes case 0.
	 */
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, final int nWhat, Object cObj, final int nArg1,
			final int nArg2)
	{
		Message msgdata = new Message();
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		handleGui(msgdata);
	}

	/**
	 * A progress dialog is shown for each executor unless m_bHideProgressDialog is set, as it is
	 * for the silent refresh after request 20000.
	 */
	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, final int nID)
	{
		if(!m_bHideProgressDialog)
		{
			String sTitle = "请稍候...";
			String sMsg = "正在查询数据...";
			BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this,cExec,sTitle,sMsg,true,cExec.getShowProgress(),dialogParams);
			cProgDlg.show();
		}
	}

	/**
	 * Routes executor messages by call id; arg1 0 carries an ObjPass or string result, 1 a
	 * progress text that is ignored, -1 an error text.
	 */
	private void handleGui(Message message)
	{
		switch (message.what)
		{
		// A cancellation from any executor closes the screen.
		case 0:
			PublicTools.displayLongToast("查询已被取消");
			this.finish();
			break;
			
		// List query done: the adapter starts on the remote cursor, then initLoader switches to
		// local provider data that onLoadFinished swaps in.
		case 1:
			if(message.arg1 == 0)
			{
				ObjPass obj = (ObjPass) message.obj;
				if (obj != null)
				{
					itemCount = obj.cursorCount;
					PublicTools.setActivityTitle(this,
							String.format("%s(共%d条)", title, itemCount));
					querylist = (ListView) findViewById(R.id.c021_lvtasklist);
					querylist.setOnItemClickListener(this);

					Cursor cursor = obj.cursor;
					adapter = new C021_ShouFaRenWuMainAdapter(this, cursor,
							true, querylist);
					querylist.setAdapter(adapter);
					// 创建本地数据加载器
					getLoaderManager().initLoader(0, null, this);
					LoaderManager.enableDebugLogging(true);
					// Resets the flag so later executors show their progress dialog again.
					m_bHideProgressDialog = false;
				}
			}
			else if (message.arg1 == 1)
			{
			}
			else if (message.arg1 == -1)
			{
				m_bHideProgressDialog = false;
				PublicTools.showMessage(this, (String) message.obj, "查询出错");
			}
			break;
			
		case 2:
			// 发送任务指令完成
			if (message.arg1 == 0)
			{
				ObjPass obj = (ObjPass) message.obj;
				// Pending attachments are cleared so the next picture or recording starts from an
				// empty list.
				if(attachList != null)
					attachList.clear();
				if(audioList != null)
					audioList.clear();

				if (obj != null)
				{
					// In compose mode nothing is written to the local list; in list modes the sent
					// instruction is stored with the task id returned by the save.
					if(!"w020106".equalsIgnoreCase(m_workeitem))
					{
						String neirong = obj.zhilingneirong;
						insert2localdb(neirong,obj.renwuid);
					}
					PublicTools.setActivityTitle(this, String.format(
							"%s(共%d条)", title, ++itemCount));

					// Starts another executor with call id 4 carrying the sent content, the
					// attachment URL and the task id from the save result.
					ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(
							this, 0);
					cExecutor.setID(4);
					cExecutor.setCallId(4);
					cExecutor.setWorkItem(m_workeitem);
					cExecutor.setTaskType(m_tasktype);
					cExecutor.setlianxirenId(m_lianxirenid);
					cExecutor.setLianXiRenLeiXing(m_lianxirenleixing);
					cExecutor.setFormTitle(R.string.c021_frmtalk);
					cExecutor.setZhilingneirong(obj.zhilingneirong);
					cExecutor.sUrl = obj.attachUrl;
					cExecutor.setRenwuid(obj.renwuid);
					cExecutor.start();
				}
				
			}
			else if (message.arg1 == 1)
			{
			}
			else if (message.arg1 == -1)
			{
				PublicTools.showMessage(this, (String) message.obj, "查询出错");
			}
			break;
			
		// Puts the address resolved from gps_point into the address field.
		case GETADDRESS:
			if (message.arg1 == 0)
			{
				String addressName = (String) message.obj;
				rwdd_address_et.setText(addressName);
			}
			else if (message.arg1 == 1)
			{
			}
			else if (message.arg1 == -1)
			{
				m_bHideProgressDialog = false;
				PublicTools.showMessage(this, (String) message.obj, "查询出错");
			}
			break;
			
		//查询出来了任务指令里的附件相关信息
		case GET_ATTACH_URL:
			if (message.arg1 == 0)
			{
				ObjPass obj = (ObjPass) message.obj;
				if (obj != null)
				{
					m_bHideProgressDialog = false;
					String satttype = String.valueOf(obj.attType);// 附件类型
					String sattturl = obj.attFileUrl;// url
					String satttfile = obj.attFileName;// 文件名称
					// Type 0 (picture) opens the image viewer with a one-element URL array and a
					// target file in the temp folder.
					if ("0".equalsIgnoreCase(satttype))
					{
						String[] arrayurl = new String[1];
						String[] arrayfile = new String[1];
						arrayurl[0] = sattturl;
						File dir = new File(ImagesPath_tmp);
						if (!dir.exists())
							dir.mkdirs();
						arrayfile[0] = String.format("%s%s", ImagesPath_tmp,
								satttfile);
						Intent intentViewImage = new Intent(this,
								C001_ViewImages.class);
						// 添加需要传递的数据
						intentViewImage.putExtra("url", arrayurl);
						intentViewImage.putExtra("file", arrayfile);
						intentViewImage.putExtra("position", 0);
						intentViewImage.putExtra("count", 1);
						startActivity(intentViewImage);
					}
					else if ("1".equalsIgnoreCase(satttype) || "2".equalsIgnoreCase(satttype))
					{

						File dir = new File(ImagesPath);
						if (!dir.exists())
							dir.mkdirs();

						ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(
								this, 0);
						cExecutor.setID(104);
						cExecutor.setCallId(104);
						cExecutor.setWorkItem(m_workeitem);
						cExecutor.setTaskType(m_tasktype);
						cExecutor.setFormTitle(m_frmTitleResid);
						cExecutor.setAttType(Integer.valueOf(satttype));
						cExecutor.setAttFileName(String.format("%s%s",
								recordAudioPath, satttfile));
						cExecutor.setAttFileUrl(sattturl);
						cExecutor.start();
					}
				}
			}
			else if (message.arg1 == 1)
			{
			}
			else if (message.arg1 == -1)
			{
				m_bHideProgressDialog = false;
			}
			break;
		// Download finished: type 1 is played in place and type 2 opens a video intent when one
		// can be built.
		case GET_ATTACH_FILE:
			if (message.arg1 == 0)
			{
				ObjPass obj = (ObjPass) message.obj;
				if (obj != null)
				{
					m_bHideProgressDialog = false;
					switch (obj.attType)
					{
					case 1:
						if (displayHandler == null)
							displayHandler = new DisplayHandler(this);
						displayHandler.displayAudio(obj.attFileName);
						break;
					case 2:
						Intent intent = PublicTools
								.getVideoFileIntent(obj.attFileName);
						if (intent != null)
						{
							startActivity(intent);
						}
						break;
					default:
						break;
					}
				}
			}
			else if (message.arg1 == 1)
			{
			}
			else if (message.arg1 == -1)
			{
				m_bHideProgressDialog = false;
				PublicTools.showMessage(this, (String) message.obj, "查询出错");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * An intent data URI whose host is "w020106" opens the compose form and skips the list query;
	 * otherwise the extras supply the type, work item and row fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Uri uri = getIntent().getData();
		if(uri != null)
		{
			m_workeitem = uri.getHost();
			if("w020106".equalsIgnoreCase(m_workeitem))
			{
				this.initView();
				this.loadDatas();
				return;
			}
		}
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			m_tasktype = bundle.getInt("TaskType");
			m_workeitem = bundle.getString("WorkeItem");
			m_rowdatalist = bundle.getParcelableArrayList("RowDataItem");
		}
		int nLayoutResid = 0;
		int callThreadNum = 0;
		m_frmTitleResid = R.string.c021_frmtalk;
		// Only "w020101" and "w020102" get a layout and call id 1; for any other work item both
		// stay 0.
		if ("w020101".equals(m_workeitem) || "w020102".equals(m_workeitem))
		{
			nLayoutResid = R.layout.c021_talklog;
			// 取收发任务指令
			callThreadNum = 1;
			m_frmTitleResid = R.string.c021_frmtalk;
		}
		PublicTools.setActivityLayout(this, nLayoutResid, m_frmTitleResid);
		title = "";
		// The title comes from the group name or contact name field of the passed rows.
		if ("w020101".equalsIgnoreCase(m_workeitem))
		{
			RowDataItem rowitem = PublicTools.getRowDataItem(m_rowdatalist,
					"组名");
			title = rowitem.getFieldValue();
		}
		else if ("w020102".equals(m_workeitem))
		{
			RowDataItem rowitem = PublicTools.getRowDataItem(m_rowdatalist,
					"联系人");
			title = rowitem.getFieldValue();
		}
		TextView tv = (TextView) findViewById(R.id.comm_title_tv);
		tv.setText(title);

		// In list modes send_btn is looked up from the chat layout and bound to this activity's
		// onClick, not to the form listener.
		send_btn = (Button) findViewById(R.id.c021_bsend);
		send_btn.setOnClickListener(this);
		Button audio = (Button) findViewById(R.id.c021_audio);
		audio.setOnClickListener(this);

		m_edtclientidgone = (EditText) findViewById(R.id.c021_edtclientidgone);
		c021_edtsendmsg = (EditText) findViewById(R.id.c021_edtsendmsg);
		// Toggles the button between "发送" when text is present and "图片" when empty; onClick reads
		// this label to choose between sending text and adding a picture.
		c021_edtsendmsg.addTextChangedListener(new TextWatcher()
		{

			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
				String str = s.toString();
				boolean isEmpty = "".equalsIgnoreCase(str);
				if (!isEmpty)
				{
					send_btn.setText("发送");
				}
				else
				{
					send_btn.setText("图片");
				}
			}
		});

		// Initial list query, call id 1, with the group or contact id and receiver type taken from
		// the passed rows.
		ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(this, 0);
		cExecutor.setID(callThreadNum);
		cExecutor.setCallId(callThreadNum);
		cExecutor.setWorkItem(m_workeitem);
		cExecutor.setTaskType(m_tasktype);
		RowDataItem item = PublicTools.getRowDataItem(m_rowdatalist, "_id");
		if (item != null)
		{
			m_lianxirenid = item.getFieldValue();
			cExecutor.setlianxirenId(m_lianxirenid);
		}
		item = PublicTools.getRowDataItem(m_rowdatalist, "联系人类型");
		if (item != null)
		{
			// The receiver type must be numeric text; otherwise Integer.valueOf throws here.
			m_lianxirenleixing = Integer.valueOf(item.getFieldValue());
			cExecutor.setLianXiRenLeiXing(m_lianxirenleixing);
		}
		cExecutor.setFormTitle(m_frmTitleResid);
		cExecutor.start();
	}

	private void loadDatas()
	{
	}

	/**
	 * Fills the ViewInject fields from the layout named by ContentView, so it must run before any
	 * of them is used; then binds the form views to the shared listener.
	 */
	private void initView()
	{
		ViewInjectUtils.inject(this);
		rwdd_validtime.setText(hour+"小时");
		comm_title_tv.setText("发送指令");
		
		RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.comm_title_back);
		if( backBtn != null )
		{
			backBtn.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					C021_ShouFaRenWuMainActivity.this.onBackPressed();
				}
			});
		}
		send_btn.setOnClickListener(onClick);
		rwdd_contactor.setOnClickListener(onClick);
		rwdd_address_pin.setOnClickListener(onClick);
		rwdd_validtime.setOnClickListener(onClick);
		rwdd_content_templet.setOnClickListener(onClick);
	}

	/**
	 * Rebuilds the row fields from the view tag "name=value#name=value"; pieces without exactly
	 * one "=" are dropped, so "a=1#b#c=x=y" keeps only a=1.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{

		LinearLayout layout = (LinearLayout) arg1;
		String sQueryData = (String) arg1.getTag(R.id.query_data);
		String[] QueryData = sQueryData.split("#");
		List<RowDataItem> rowdatalist = new ArrayList<RowDataItem>();
		int icount = QueryData.length;
		for (int i = 0; i < icount; i++)
		{
			String[] item = QueryData[i].split("=");
			if (item.length == 2)
			{
				RowDataItem rowitem = new RowDataItem();
				rowitem.setFieldName(item[0]);
				rowitem.setFieldValue(item[1]);
				rowdatalist.add(rowitem);
			}
		}
		int taskType;
		// A missing or non-numeric "指令类型" makes parseInt throw NumberFormatException, and the
		// click is ignored.
		try
		{
			taskType = Integer.parseInt(PublicTools.getRowDataItemValue(
					rowdatalist, "指令类型"));
		} catch (NumberFormatException e)
		{
			return;
		}
		// Types 0 and 1 open the task detail screen with the row fields; type 2 opens the GPS
		// query screen.
		if (taskType == 0 || taskType == 1)
		{
			Intent intent = new Intent(
					"bpower.foshan.mobile.w020001_diaoduguanli.C021_RenWuActivity");
			intent.putExtra("TaskType", m_tasktype);
			intent.putExtra("WorkeItem", m_workeitem);
			intent.putExtra("CurFrmTitleResId", R.string.c021_frmtile1);
			intent.putParcelableArrayListExtra("RowDataItem",
					(ArrayList<RowDataItem>) rowdatalist);
			this.startActivity(intent);
		}
		else if (taskType == 2)
		{
			Intent intent = new Intent("bpower.foshan.mobile.app.GpsQueryActivity");
			String chepaihao = "粤B1234";
			intent.putExtra("ChePaiHao", chepaihao);
			intent.putExtra("WorkeItem", m_workeitem);
			startActivity(intent);
		}
		else if (taskType == 3)
		{
			String zhilingneirong = PublicTools.getRowDataItemValue(rowdatalist,
				"指令内容");
			// For a type 3 item, only "录音" or "图片" content triggers the attachment lookup by the
			// item's "_id".
			if ("录音".equals(zhilingneirong) || "图片".equals(zhilingneirong))
			{
				// 取附件url
				ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(this, 0);

				cExecutor.setID(GET_ATTACH_URL);
				cExecutor.setCallId(GET_ATTACH_URL);
				cExecutor.setWorkItem(m_workeitem);
				cExecutor.setTaskType(m_tasktype);
				cExecutor.setRenwuid(PublicTools.getRowDataItemValue(
							rowdatalist, "_id"));
				cExecutor.start();
			}
		}
	}

	/**
	 * Starts a GET_ATTACH_URL executor with the given parameter string and URL set on it.
	 */
	private void getAttachFromService(String url, String params)
	{
		ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(this, 0);
		cExecutor.setCallId(GET_ATTACH_URL);
		cExecutor.setID(GET_ATTACH_URL);
		cExecutor.setParams(params);
		cExecutor.sUrl = url;
		cExecutor.start();
	}

	/**
	 * Chat button handler: every press sets type 3; the label decides between adding a picture and
	 * sending text.
	 */
	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.c021_bsend)
		{
			m_tasktype = 3;
			if("图片".equals(((Button) v).getText()))
			{
				PublicTools.showSingleChoiceDialog(this, new String[]{"拍照","导入"}, "请选择一项", new PublicTools.OnItemClick()
				{
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						switch(position)
						{
							case 0:
								// Camera path: initImg makes a fresh file name and the camera
								// writes ImagesPath_tmp plus that name, which the RETURNPHOTO
								// branch reads when no data comes back.
								initImg("指令调度");
								try
								{
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
		
									Uri uri = Uri.fromFile(new File(ImagesPath_tmp,
											sImageName));
		
									intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
									intent.putExtra("android.intent.extra.videoQuality",
											1);// 0低质量 1高质量 0节约手机资源
		
									startActivityForResult(intent, RETURNPHOTO);
								} catch (Exception e)
								{
								}
								break;
							case 1:
								// Import path: the chosen file is decoded within 800x600,
								// rewritten at the server image size to sFullFileImageName, added
								// to attachList and sent as "图片".
								FileBrowseDialog fileBrowse = new FileBrowseDialog(
										C021_ShouFaRenWuMainActivity.this,"/sdcard");
								fileBrowse.setTitle("文件管理器");
								fileBrowse.setListener(new FileBrowseDialog.OnResultBack()
								{

									@Override
									public void onResultBack(String imgpath)
									{
										if (imgpath != null
												&& !"".equals(imgpath))
										{
											Bitmap bm = PublicTools
													.decodeBitmapFromFile(imgpath,
															800, 600);
											try
											{
												boolean ret = PublicTools
														.bitmap2fileNew(
																bm,
																sFullFileImageName,
																sImageName,
																StaticValue
																		.getServiceImageWidth(),
																StaticValue
																		.getServiceImageHeight(),
																true);
												if (ret)
												{
													AttachInfor photoClass = new AttachInfor();
													photoClass.sFilePath = sFullFileImageName;
													photoClass.sFileName = sImageName;
													String sFileTime = "";
													SimpleDateFormat formatter2 = new SimpleDateFormat(
															"yyyy-MM-dd HH:mm:ss");
													sFileTime = formatter2
															.format(PublicTools
																	.getServerTime_Date());
													photoClass.Time = sFileTime;
													photoClass.sFileType = "0";
													if (attachList == null)
														attachList = new ArrayList<AttachInfor>();
													attachList.add(photoClass);
													submitFlag = 0;
													submitData("图片", attachList);
												}
											} catch (Exception e)
											{
												PublicTools
														.displayToast(
																C021_ShouFaRenWuMainActivity.this,
																"导入出错！");
											}
										}
										else
										{
											PublicTools
													.displayLongToast("照片导入有误，请重新导入！");
										}
									}
								});
								fileBrowse.show();
								break;
							default:
								break;
						}
					}
				});
				
			}
			else if("发送".equals(((Button) v).getText()))
			{
				// Text send: a fresh item, the typed text as content, and the edit box is cleared
				// right after the executor starts.
				submitFlag = 3;
				aitem = new TuiSongDataItem();
				submitData(PublicTools.getEditText(this, R.id.c021_edtsendmsg), null);
				c021_edtsendmsg.setText("");
			}
		}
		else if(v.getId()==R.id.c021_audio)
		{
		}
	}

	/**
	 * Checks address, receiver, description and GPS point in that order and returns true at the
	 * first one missing, so only that message is shown.
	 */
	private boolean checkDataEmpty()
	{
		boolean flag = false;
		String address = rwdd_address_et.getText().toString();
		String contactor = rwdd_contactor.getText().toString();
		String desc = rwdd_desc_et.getText().toString();
		desc = desc.trim();
		String message = "";
		if (address.equals(""))
		{
			message = "目的地不能为空，请点击图标选取";
			flag = true;
		}
		else if (contactor.equals("") || contactorsIds == null)
		{
			message = "接收人/组不能为空，请点击此栏选取";
			flag = true;
		}
		else if (desc.equals(""))
		{
			message = "指令内容不能为空";
			flag = true;
		}
		else if(gps_point==null)
		{
			message = "GPS未采集,请点击目的地图标采集！";
			flag = true;
		}
		PublicTools.displayToast(this, message);
		return flag;
	}

	/**
	 * Starts a send executor (call id 2) with the given parameter string.
	 */
	private void uploadDatas(String result)
	{
		ThreadDiaoDuGuanLi cExcutor = new ThreadDiaoDuGuanLi(this, 0);
		cExcutor.setParams(result);

		cExcutor.setCallId(2);
		cExcutor.setID(2);
		cExcutor.setParams(result);
		cExcutor.start();
	}

	/**
	 * Adds the sent instruction to the local provider so the list shows it without a remote query,
	 * then restarts loader 0 to refresh.
	 */
	private void insert2localdb(String neirong, String renwuid)
	{
		ContentResolver contentresolver = this.getContentResolver();
		Uri insertUri = Uri.parse("content://com.welnonor.leaderdb/renwuzhiling");
		ContentValues values = new ContentValues();
		values.put("_id", renwuid);
		values.put("发送人", BPowerSystemParameters.getUserName());
		values.put("指令内容", neirong);
		values.put("指令类型", m_tasktype);
		values.put("指令状态", 0);
		values.put("用户编号", ClientKernel.getKernel().getUserNum());
		values.put("新增时间", PublicTools.getServerTime());
		// Only the group mode stores the group id, which the w020101 loader uses to filter rows.
		if ("w020101".equals(m_workeitem))
			values.put("临时组编号", m_lianxirenid);
		// Type 0 adds address, description and coordinates, type 1 adds address and media flags;
		// type 3 keeps only the common fields.
		switch (m_tasktype)
		{
		case 0:
			values.put("任务执行目的地", aitem.getsRenWuAddress());
			values.put("指令内容", aitem.getsRenWuDesc());
			values.put("目的地经度", aitem.getsLnt());
			values.put("目的地纬度", aitem.getsLat());
			break;
		case 1:
			values.put("任务执行目的地", aitem.getsRenWuAddress());
			values.put("是否有音频", aitem.getHasAudio());
			values.put("是否有照片", aitem.getHasPic());
			values.put("是否有视频", aitem.getHasVideo());
			values.put("是否有文字", aitem.getHasText());
			values.put("照片数量", aitem.getPicNum());
			values.put("文字长度", aitem.getTextLength());
			break;
		default:
			break;
		}
		contentresolver.insert(insertUri, values);
		getLoaderManager().restartLoader(0, null, this);
	}

	// 生成单条语音/图片指令的数据项参数
	private String genParams(int flag, String neirong, String sclientid)
	{
		// Returns one "数据项" element with the common fields; flag 0 adds the receiver sclientid,
		// flag 1 adds the group id m_lianxirenid and ignores sclientid.
		StringBuffer sParams = new StringBuffer();
		sParams.append("<数据项>");
		sParams.append(PublicTools.genParam("指令内容", neirong))
				.append(PublicTools.genParam("指令类型", m_tasktype))
				.append(PublicTools.genParam("发送人",
				ClientKernel.getKernel().getUserNum()))
				.append(PublicTools.genParam("接收人类型", m_lianxirenleixing))
				.append(PublicTools.genParam("指令状态", "0"));
		switch (flag)
		{
		case 0:
			sParams.append(PublicTools.genParam("接收组或人", sclientid));
			break;
		case 1:
			sParams.append(PublicTools.genParam("临时组编号", m_lianxirenid));
			break;
		default:
			break;
		}
		sParams.append("</数据项>");
		return sParams.toString();
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value)
	{
		// Doubles each single quote, so O'Neil becomes O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	// 生成SQL字符串常量
	private static String sqlLiteral(String value)
	{
		// Quotes a value as an SQL string with doubled quotes, so ab'c gives 'ab''c'; null gives
		// the bare word null.
		if (value == null)
			return "null";
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Background executor configured by setters and then start(); internalRun runs the branch
	 * chosen by setCallId and reports via sendUserMessage with call id + 100.
	 */
	class ThreadDiaoDuGuanLi extends AndroidRPCThreadExecutor
	{
		private int callThreadType = 0;

		private int frmTitleResId;

		private int tasktype = 0;

		private String lianxirenid;

		/**
		 * Default receiver type when setLianXiRenLeiXing is not called.
		 */
		private int lianxirenleixing = 1;

		private String sParams;

		private String sGuid;

		private int attType = 0;

		private String attFileName;

		private String attFileUrl;

		private String workeitem = "";

		private String renwuid = "";

		/**
		 * Passed to the RPC packet; submitData always sets false.
		 */
		private boolean bBackTaskSubmit = false;

		private List<AttachInfor> attaList = new ArrayList<AttachInfor>();

		private String zhilingneirong = "";

		public String[] gpsPoint;

		public String tableName = "";

		public String procName = "";

		public String sUrl = "";

		public ThreadDiaoDuGuanLi(BPowerKernelWaitCallback iProc, int nFlags)
		{
			super(ClientKernel.getKernel(), C021_ShouFaRenWuMainActivity.this,
					iProc, nFlags);
		}

		public void setAttType(int attType)
		{
			this.attType = attType;
		}

		public void setAttFileName(String attFileName)
		{
			this.attFileName = attFileName;
		}

		public void setAttFileUrl(String attFileUrl)
		{
			this.attFileUrl = attFileUrl;
		}

		public void setRenwuid(String renwuid)
		{
			// Null is ignored so renwuid stays "" rather than null in the queries.
			if (renwuid != null)
				this.renwuid = renwuid;
		}

		public void setParams(String p)
		{
			sParams = p;
		}

		public void setGuid(String p)
		{
			sGuid = p;
		}

		public void setAttach(List<AttachInfor> attach)
		{
			this.attaList = attach;
		}

		public void setBackTaskSubmit(boolean bBackTaskSubmit)
		{
			this.bBackTaskSubmit = bBackTaskSubmit;
		}

		public void setCallId(int value)
		{
			this.callThreadType = value;
		}

		/**
		 * Null is ignored so the work item comparisons always have a string.
		 */
		public void setWorkItem(String value)
		{
			if (value != null)
				this.workeitem = value;
		}

		public void setTaskType(int value)
		{
			this.tasktype = value;
		}

		public void setlianxirenId(String value)
		{
			this.lianxirenid = value;
		}

		public void setFormTitle(int value)
		{
			frmTitleResId = value;
		}

		public void setZhilingneirong(String s)
		{
			zhilingneirong = s;
		}

		public void setLianXiRenLeiXing(int value)
		{
			lianxirenleixing = value;
		}

		/**
		 * Each branch reports its own result; any exception is caught below and posted as arg1 -1,
		 * and a cancel returns -1 after posting a what=100 message.
		 */
		@Override
		protected int internalRun()
		{
			String debugTag = "";
			// With no title resource the log tag stays "".
			if (frmTitleResId > 0)
			{
				debugTag = C021_ShouFaRenWuMainActivity.this.getResources()
						.getString(frmTitleResId);
			}
			try
			{
				// List query: w020101 selects instructions for the group id and receiver type,
				// w020102 selects those between the current user and the contact in either
				// direction.
				if (callThreadType == 1)
				{
					// 与服务器交互取收发任务指令
					if (ClientKernel.getKernel() != null)
					{
						String shint = "获取收发任务指令信息";
						PublicTools.logDebug(debugTag,
								String.format("正在%s...", shint));
						sendUserMessage(callThreadType + 100, String.format(
								"正在%s...", shint), 1, 0);
						StringBuffer sParam = new StringBuffer();
						String stblname = "任务指令";
						if ("w020101".equalsIgnoreCase(workeitem))
						{
							sParam.append("select a.任务指令编号 as _id,b.用户名 as 发送人,a.指令内容,a.指令类型,a.指令状态,"
									+ "b.用户编号,a.新增时间,a.任务执行目的地,a.任务执行描述,a.目的地经度,a.目的地纬度,a.是否有音频,a.是否有照片,"
									+ "a.是否有视频,a.是否有文字,a.照片数量,a.文字长度,a.任务有效期,a.临时组编号 from 任务指令 a");
							sParam.append(" join 用户信息 b on a.发送人=b.用户编号 ");
							sParam
									.append(String
											.format(" where (a.接收人类型=%s) and (a.临时组编号 =%s)",
													lianxirenleixing, sqlLiteral(lianxirenid)));
							sParam.append(" order by a.任务指令编号");
						}
						else if ("w020102".equalsIgnoreCase(workeitem))
						{
							sParam.append("select a.任务指令编号 as _id,b.用户名 as 发送人,a.指令内容,a.指令类型,a.指令状态,"
									+ "b.用户编号,a.新增时间,a.任务执行目的地,a.任务执行描述,a.目的地经度,a.目的地纬度,a.是否有音频,a.是否有照片,"
									+ "a.是否有视频,a.是否有文字,a.照片数量,a.文字长度,a.任务有效期,a.临时组编号 from 任务指令 a");
							sParam.append(" join 用户信息 b on a.发送人=b.用户编号 ");
							// Positional arguments: %1$s is the current user number, %2$s the
							// contact id and %3$s the receiver type, so both sending directions
							// match.
							sParam
									.append(String
											.format("where ((a.接收组或人='%2$s')  and (a.发送人='%1$s') and (a.接收人类型=%3$s)) or ((a.接收组或人='%1$s') and (a.发送人='%2$s') and (a.接收人类型=%3$s))",
													ClientKernel.getKernel()
															.getUserNum(),
													escapeSql(lianxirenid),
													lianxirenleixing));
							sParam.append(" order by a.任务指令编号");
						}
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "",
								stblname, null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.SQLType = 0;
						cQryParam.ReleaseType = 1;
						// Cancellation is checked before and after the blocking remote query,
						// which waits up to 30.
						if (m_bCancel)
						{
							sendUserMessage(100, String.format("%s被您取消",
									shint), 0, 0);
							return -1;
						}
						int nRet = remoteQuery(cQryParam, 30);
						if (m_bCancel)
						{
							sendUserMessage(100, String.format("%s被您取消",
									shint), 0, 0);
							return -1;
						}
						if (nRet > -1)
						{

							// The rows are read from the local export of the table; the cursor
							// goes to handleGui case 1 together with the row count.
							Cursor cursor = cExport.query(new String[]
							{ "_id" }, null);
							ObjPass obj = new ObjPass();
							obj.cursor = cursor;
							obj.callThreadType = callThreadType;
							obj.cursorCount = nRet;
							obj.frmTitleResId = frmTitleResId;
							obj.workeitem = workeitem;
							obj.tasktype = tasktype;
							obj.lianxirenid = lianxirenid;
							obj.lianxirenleixing = lianxirenleixing;
							sendUserMessage(callThreadType + 100, obj, 0, 0);
						}
						else
						{
							PublicTools.logDebug(debugTag, String.format(
									"%s失败，原因：%s", shint, cQryParam.ErrMsg));
							sendUserMessage(callThreadType + 100, String
									.format("%s失败，原因：%s", shint,
											cQryParam.ErrMsg), -1, 0);
						}
					}
				}
				else if (callThreadType == 2)
				{
					// Send branch: it reads activity fields (m_tasktype, m_workeitem,
					// contactorsIds, selectFlag, aitem) directly as well as this executor's own
					// settings.
					if(aitem==null)
						aitem = new TuiSongDataItem();
					aitem.setTuiSongNeiRong(zhilingneirong);
					aitem.setTaskType(m_tasktype);

					// 获取接收人信息
					Cursor cursor = getSubmitIds(debugTag);
					if (cursor == null)
						return 0;
					StringBuffer sParamsBuf = new StringBuffer();
					// The member loop runs for w020101 and for w020106 with selectFlag 1; w020102
					// and w020106 with selectFlag 0 take the else path.
					if (!"w020102".equalsIgnoreCase(m_workeitem)
							&& (!"w020106".equalsIgnoreCase(workeitem) || selectFlag != 0))
					{
						if (cursor != null && cursor.moveToFirst())
						{
							do
							{
								// Column 2 is the user number in the group-member query; the
								// current user is skipped.
								String lianxirenid = cursor.getString(2);
								if (lianxirenid != null
										&& !"".equals(lianxirenid))
								{
									if (BPowerSystemParameters.getUserID()
											.equals(lianxirenid))
										continue;
									// Type 3 sends a single item addressed to the group id
									// (genParams flag 1) and stops at the first member who is not
									// the current user.
									if (m_tasktype == 3)
									{
										sParamsBuf.append(genParams(1,
												zhilingneirong, lianxirenid));
										break;
									}
									else if (m_tasktype == 0
											|| m_tasktype == 1)
									{
										StringBuffer sb = new StringBuffer();
										sb.append(sParams).append(
												PublicTools.genParam("接收组或人",
														lianxirenid));
										sParamsBuf.append(PublicTools.genParam(
												"数据项", sb.toString()));
									}
								}
							} while (cursor.moveToNext());
						}
					}
					else
					{
						// Type 3 sends one item with the contact id as receiver; types 0 and 1
						// send one item per picked id.
						if (m_tasktype == 3)
						{
							sParamsBuf.append(genParams(0, zhilingneirong,
									lianxirenid));
						}
						else if (m_tasktype == 0
								|| m_tasktype == 1)
						{
							for (String id : contactorsIds)
							{
								StringBuffer sb = new StringBuffer();
								sb.append(sParams).append(
										PublicTools.genParam("接收组或人", id));
								sParamsBuf.append(PublicTools.genParam("数据项",
										sb.toString()));
							}
						}
					}
					// The assembled items replace the prepared fields, so the packet carries only
					// the per-receiver items.
					sParams = sParamsBuf.toString();
					String sfunc = "保存任务指令";
					String step = "发送任务指令";

					String shint = "发送任务指令信息";
					if ("w020101".equals(workeitem)
							|| "w020102".equals(workeitem))
					{
						sfunc = "保存任务指令";
					}
					PublicTools
							.logDebug(debugTag, String.format("正在%s...", shint));
					sendUserMessage(callThreadType + 100, String.format(
							"正在%s...", shint), 1, 0);
					GenRpcDataPacket rpcdata;
					try
					{
						// A new unique id is made for each send; a failure to build the packet is
						// posted as an error.
						sGuid = PublicTools.generateUniqueID();
						rpcdata = new GenRpcDataPacket(sfunc, sParams, step,
								null, "", "", sGuid);
					} catch (Exception ex)
					{
						sendUserMessage(callThreadType + 100, String.format(
								"%s失败，原因：%s", shint, ex.getMessage()), -1, 0);
						return 0;
					}
					if (attaList != null)
					{
						rpcdata.setAttach(attaList);
					}
					StringBuffer sErrMsg = new StringBuffer();
					if (m_bCancel)
					{
						sendUserMessage(100, String.format("%s被您取消", shint),
								0, 0);
						return -1;
					}
					rpcdata.setTaskSubmit(bBackTaskSubmit);
					rpcdata.setGongNengXiang(workeitem);
					// rpcSaveData returns 0 on success; the packet's URL and fault id are passed
					// on as attachment URL and task id.
					int nRet = rpcdata.rpcSaveData(this, sErrMsg);
					if (m_bCancel)
					{
						sendUserMessage(100, String.format("%s被您取消", shint),
								0, 0);
						return -1;
					}
					if (nRet == 0)
					{
						ObjPass obj = new ObjPass();
						obj.cursor = null;
						obj.callThreadType = callThreadType;
						obj.cursorCount = 0;
						obj.frmTitleResId = frmTitleResId;
						obj.workeitem = workeitem;
						obj.tasktype = tasktype;
						obj.lianxirenid = lianxirenid;
						obj.lianxirenleixing = lianxirenleixing;
						obj.zhilingneirong = zhilingneirong;
						obj.attachUrl = rpcdata.getUrl();
						obj.renwuid = rpcdata.getsFaultID();
						// Both branches post the same result; only the log text differs.
						if (bBackTaskSubmit)
						{
							PublicTools
									.logDebug(
											debugTag,
											String
													.format(
															"%s已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
															shint));
							sendUserMessage(callThreadType + 100, obj, 0, 0);
						}
						else
						{
							PublicTools.logDebug(debugTag, String.format(
									"%s成功!", shint));
							sendUserMessage(callThreadType + 100, obj, 0, 0);
						}
					}
					else
					{
						PublicTools.logDebug(debugTag, String.format(
								"%s失败，原因：%s", shint, sErrMsg.toString()));
						sendUserMessage(callThreadType + 100, String.format(
								"%s失败，原因：%s", shint, sErrMsg.toString()), -1, 0);
					}
				}
				else if (callThreadType == GETADDRESS)
				{
					// Resolves an address from the activity's gps_point (longitude first); an
					// empty result is posted as an error with a retry hint.
					String addressName = PublicTools.getYiXingWangOrBaiDuAddressByLngLat(gps_point[0],gps_point[1]);
					if(addressName==null || "".equals(addressName))
					{
						sendUserMessage(callThreadType + 100,"根据经纬度取地址失败，请重试或手动输入,谢谢！", -1, 0);
						return 0;
					}
					sendUserMessage(callThreadType + 100, addressName, 0, 0);
				}
				else if (callThreadType == GET_ATTACH_URL)
				{
					// 标记任务指令已读，并获取其附件url
					if (ClientKernel.getKernel() != null)
					{
						String shint = "获取任务指令附件";
						PublicTools.logDebug(debugTag,
								String.format("正在%s...", shint));
						sendUserMessage(callThreadType + 100, String.format(
								"正在%s...", shint), 1, 0);
						StringBuffer sParam = new StringBuffer();
						sParam
								.append(String
										.format(
												"update 任务指令 set 是否已读='%s',阅读时间='%s' ",
												1, PublicTools.getServerTime()));
						sParam.append(String.format(" where 任务指令编号='%s' "
								+ "and (是否已读=0 or 是否已读 is null)", escapeSql(renwuid)));
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "",
								"任务指令", null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.SQLType = 2;
						cQryParam.ReleaseType = 0;
						remoteQuery(cQryParam, 30);

						StringBuffer sParam1 = new StringBuffer();
						String stblname1 = "任务指令附件";
						sParam1.append("select top 1 附件电脑编号 as _id,附件文件路径,附件类型,附件文件名 ");
						sParam1.append(" from 任务指令附件 ");
						sParam1
								.append(
										String
												.format(" where (任务指令编号='%s')"
														+ " and (附件文件路径<>'') and (附件文件路径 is not null)"
														+ " and (附件文件名<>'') and (附件文件名 is not null) ",
														escapeSql(renwuid)));
						AndroidDatasetExport cExport1 = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "",
								stblname1, null);
						BPowerQueryParam cQryParam1 = new BPowerQueryParam(
								cExport1);
						cQryParam1.SQL = sParam1.toString();
						cQryParam1.SQLType = 0;
						cQryParam1.ReleaseType = 1;
						if (m_bCancel)
						{
							sendUserMessage(100, String.format("%s被您取消",
									shint), 0, 0);
							return -1;
						}
						int nRet = remoteQuery(cQryParam1, 30);
						if (m_bCancel)
						{
							sendUserMessage(100, String.format("%s被您取消",
									shint), 0, 0);
							return -1;
						}
						if (nRet > -1)
						{
							// Columns are 0 id, 1 path, 2 type, 3 name; a type that does not parse
							// leaves attType 0, which handleGui treats as a picture.
							Cursor cursor = cExport1.query(new String[]
							{ "_id" }, null);
							ObjPass obj = new ObjPass();
							obj.cursor = cursor;
							obj.callThreadType = callThreadType;
							obj.cursorCount = nRet;
							obj.workeitem = workeitem;
							obj.tasktype = tasktype;
							cursor.moveToFirst();
							try
							{
								obj.attType = Integer.valueOf(cursor
										.getString(2));
							} catch (Exception e)
							{
							}
							obj.attFileUrl = cursor.getString(1);
							obj.attFileName = cursor.getString(3);
							sendUserMessage(callThreadType + 100, obj, 0, 0);
						}
						else
						{
							PublicTools.logDebug(debugTag, String.format(
									"%s失败，原因：%s", shint, cQryParam1.ErrMsg));
							sendUserMessage(callThreadType + 100, String
									.format("%s失败，原因：%s", shint,
											cQryParam1.ErrMsg), -1, 0);
						}
					}
				}
				else if (callThreadType == GET_ATTACH_FILE)
				{
					if (ClientKernel.getKernel() != null)
					{
						String shint = "获取附件内容";
						PublicTools.logDebug(debugTag,
								String.format("正在%s...", shint));
						sendUserMessage(callThreadType + 100, String.format(
								"正在%s...", shint), 1, 0);
						StringBuffer sErrMsg = new StringBuffer();
						File file = new File(attFileName);
						OutputStream cStream = new FileOutputStream(file);

						if (MobileWorkManager.GetAttach(this, attFileUrl, 0,
								cStream, sErrMsg) == 0)
						{
							ObjPass obj = new ObjPass();
							obj.cursor = null;
							obj.callThreadType = callThreadType;
							obj.cursorCount = 0;
							obj.workeitem = workeitem;
							obj.tasktype = tasktype;
							obj.attFileName = attFileName;
							obj.attType = attType;
							sendUserMessage(callThreadType + 100, obj, 0, 0);
						}
						else
						{
							file.delete();
							PublicTools.logDebug(debugTag, String.format(
									"%s失败，原因：%s", shint, sErrMsg));
							sendUserMessage(callThreadType + 100, String
									.format("%s失败，原因：%s", shint, sErrMsg), -1, 0);
						}
					}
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

		/**
		 * Runs the receiver query for the current mode and returns its cursor, or null after
		 * posting an error; a result with zero rows also counts as failure here.
		 */
		public Cursor getSubmitIds(String debugTag)
		{
			Cursor cursor;
			int nRet;
			String shint = "获取收发组成员信息";
			PublicTools.logDebug(debugTag, String.format("正在%s...", shint));
			sendUserMessage(callThreadType + 100, String
					.format("正在%s...", shint), 1, 0);
			StringBuffer sParam = new StringBuffer();
			String stblname = "用户临时组";
			// Group mode and w020106 with selectFlag 1 read group members, giving three columns
			// with the user number at index 2, which the member loop reads.
			if ("w020101".equalsIgnoreCase(workeitem))
			{
				sParam.append("select distinct a.电脑编号 as _id,b.个推编号,a.用户编号 from 用户临时组 a ");
				sParam.append(" join 用户信息 b on a.用户编号=b.用户编号 ");
				sParam.append(String.format(" where a.临时组编号=%s", sqlLiteral(lianxirenid)));
				sParam.append(" order by a.电脑编号");
			}
			else if("w020106".equalsIgnoreCase(workeitem) && selectFlag == 1)
			{
				sParam.append("select distinct a.电脑编号 as _id,b.个推编号,a.用户编号 from 用户临时组 a ");
				sParam.append(" join 用户信息 b on a.用户编号=b.用户编号 ");
				sParam.append(String.format(" where a.临时组编号=%s", sqlLiteral(lianxirenid)));
				sParam.append(" order by a.电脑编号");
			}
			else if ("w020102".equalsIgnoreCase(workeitem))
			{
				// The user-info queries return only two columns; they are used only on paths where
				// internalRun does not read the cursor.
				sParam.append("select distinct 用户编号 as _id,个推编号 from 用户信息 ");
				sParam.append(String.format(" where 用户编号=%s", sqlLiteral(lianxirenid)));
				stblname = "用户信息";
			}
			else if("w020106".equalsIgnoreCase(workeitem) && selectFlag == 0)
			{
				// Builds a quoted IN list: ids {"7","9"} give "'7','9'" after the trailing comma
				// is cut.
				StringBuffer sb = new StringBuffer();
				for(String id : contactorsIds)
				{
					sb.append(sqlLiteral(id)).append(",");
				}
				sb.setLength(sb.length() - 1);
				sParam.append("select distinct 用户编号 as _id,个推编号 from 用户信息 ");
				sParam.append(String.format(" where 用户编号 in(%s)", sb.toString()));
				stblname = "用户信息";
			}
			AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel
					.getAppContext(), "",
					stblname, null);
			BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
			cQryParam.SQL = sParam.toString();
			cQryParam.SQLType = 0;
			cQryParam.ReleaseType = 1;
			// Cancellation here only posts the message; the query still runs.
			if (m_bCancel)
			{
				sendUserMessage(100, String.format("%s被您取消", shint), 0, 0);
			}
			nRet = remoteQuery(cQryParam, 30);
			if (m_bCancel)
			{
				sendUserMessage(100, String.format("%s被您取消", shint), 0, 0);
			}
			if (nRet > 0)
			{
				cursor = cExport.query(new String[]
				{ "_id" }, null);
			}
			else
			{
				PublicTools.logDebug(debugTag, String.format("%s失败，原因：%s", shint,
						cQryParam.ErrMsg));
				sendUserMessage(callThreadType + 100, String.format(
						"%s失败，原因：%s", shint, cQryParam.ErrMsg), -1, 0);
				cursor = null;
			}
			return cursor;
		}

		// 执行指定的SQL语句
		private int execProc(String sql)
		{
			String m_stable = this.tableName;
			if (ClientKernel.getKernel() != null)
			{
				sendUserMessage(callThreadType + 100, String.format("正在查询%s...",
						m_stable), 1, 0);
				AndroidDatasetExport cExport = new AndroidDatasetExport(
						C021_ShouFaRenWuMainActivity.this,
						"", m_stable,
						null);
				BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
				cQryParam.SQL = sql;
				cQryParam.ReleaseType = 1;
				if (m_bCancel)
				{
					sendUserMessage(100, "取消", 0, 0);
					return -1;
				}
				int nRet = remoteQuery(cQryParam, 300);
				if (m_bCancel)
				{
					sendUserMessage(100, "取消", 0, 0);
					return -1;
				}
				if (nRet > -1 || nRet == -3)
				{
					sendUserMessage(callThreadType + 100, "执行成功！", 0, 0);
				}
				else
				{
					sendUserMessage(callThreadType + 100, "执行失败，可能为网络原因", 1, 0);
				}
			}
			return 0;
		}
	}

	/**
	 * Sends a picture or recording instruction with its attachments; no prepared fields are set.
	 */
	private void submitData(String sContent, List<AttachInfor> attach)
	{
		ThreadDiaoDuGuanLi cExcutor = new ThreadDiaoDuGuanLi(this, 0);
		cExcutor.setID(2);
		cExcutor.setCallId(2);
		cExcutor.setWorkItem(m_workeitem);
		cExcutor.setTaskType(m_tasktype);
		cExcutor.setlianxirenId(m_lianxirenid);
		cExcutor.setLianXiRenLeiXing(m_lianxirenleixing);
		cExcutor.setFormTitle(R.string.c021_frmtalk);
		cExcutor.setZhilingneirong(sContent);
		cExcutor.setAttach(attach);
		cExcutor.setBackTaskSubmit(false);
		cExcutor.start();
	}

	/**
	 * Sends with prepared fields, as the form does; attachments may be null.
	 */
	private void submitData(String sContent, String sParams,
			List<AttachInfor> attach)
	{
		ThreadDiaoDuGuanLi cExcutor = new ThreadDiaoDuGuanLi(this, 0);
		cExcutor.setID(2);
		cExcutor.setCallId(2);
		cExcutor.setWorkItem(m_workeitem);
		cExcutor.setTaskType(m_tasktype);
		cExcutor.setlianxirenId(m_lianxirenid);
		cExcutor.setLianXiRenLeiXing(m_lianxirenleixing);
		cExcutor.setFormTitle(R.string.c021_frmtalk);
		cExcutor.setZhilingneirong(sContent);
		cExcutor.setParams(sParams);
		cExcutor.setAttach(attach);
		cExcutor.setBackTaskSubmit(false);
		cExcutor.start();
	}

	/**
	 * Picks a new picture name and builds the target folder ImagesPath/<work item>_<function>/, so
	 * "w020101" and "指令调度" give ".../dir_img/w020101_指令调度/"; the base, target and temp folders are
	 * created if missing.
	 */
	private void initImg(String funcName)
	{
		sImageName = String.format("%s%s", PublicTools.genFileName(), ".jpg");

		String sFuncName = funcName;
		String sPath = ImagesPath;
		File out = new File(sPath);
		if (!out.exists())
			out.mkdirs();
		sPath = String.format("%s%s_%s/", ImagesPath, m_workeitem, sFuncName);
		File dir = new File(sPath);
		if (!dir.exists())
			dir.mkdirs();

		File out1 = new File(ImagesPath_tmp);
		if (!out1.exists())
			out1.mkdirs();

		sFullFileImageName = String.format("%s%s", sPath, sImageName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result 20 from request 20000 reloads the list with call id 1 without the progress
		// dialog.
		if (requestCode == 20000)
		{
			if (resultCode == 20)
			{
				// 发送完成, 刷新数据
				m_bHideProgressDialog = true; // 不需要提示"正在查询数据..."等信息
				ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(this, 0);
				cExecutor.setID(1);
				cExecutor.setCallId(1);
				cExecutor.setWorkItem(m_workeitem);
				cExecutor.setTaskType(m_tasktype);
				RowDataItem item = PublicTools.getRowDataItem(m_rowdatalist,
						"_id");
				if (item != null)
				{
					m_lianxirenid = item.getFieldValue();
					cExecutor.setlianxirenId(m_lianxirenid);
				}
				item = PublicTools.getRowDataItem(m_rowdatalist, "联系人类型");
				if (item != null)
				{
					m_lianxirenleixing = Integer.valueOf(item.getFieldValue());
					cExecutor.setLianXiRenLeiXing(m_lianxirenleixing);
				}
				cExecutor.setFormTitle(m_frmTitleResid);
				cExecutor.start();
			}
		}
		else if (requestCode == SHOUFAAC)
		{
			if (resultCode == RESULT_OK)
			{
				setResult(RESULT_OK);
				finish();
			}
		}
		else if (requestCode == R.id.c021_audio)
		{
			// Recording result: a recording is sent only when the file at audioFullName exists.
			if (data == null || "".equals(data))
				return;
			Bundle b = data.getExtras();// data为B中回传的Intent
			if (b != null)
			{
				String recpath = b.getString("recpath");
				if (new File(audioFullName).exists())
				{
					PublicTools.displayDebugToast(this, "录音成功：" + audioFullName);
					// 录音成功
					if (audioList == null)
						audioList = new ArrayList<AttachInfor>();
					AttachInfor attach = new AttachInfor();
					attach.sFilePath = audioFullName;
					attach.sFileName = audioName;
					attach.sFileType = "1";
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					attach.Time = formatter.format(new Date());
					audioList.add(attach);
					submitFlag = 1;
					submitData("录音", audioList);
				}
			}
		}
		else if (requestCode == RETURNPHOTO)
		{
			// The photo is taken from the temp file when no intent comes back, else from the
			// returned URI path, else from the "data" extra.
			Bitmap bmp = null;
			if (data == null)
			{
				bmp = BitmapFactory.decodeFile(ImagesPath_tmp + sImageName);
			}
			else
			{
				Uri uriphoto = data.getData();
				if (uriphoto != null)
				{
					Bitmap b = BitmapFactory.decodeFile(uriphoto.getPath());
					bmp = b;
				}
				else
				{
					Bundle extras = data.getExtras();
					if (extras != null)
					{
						Bitmap photo = (Bitmap) extras.get("data");
						bmp = photo;
					}
				}
			}
			if (bmp == null)
			{
				PublicTools.displayLongToast("拍照失败，请检查你的相机！");
				return;
			}
			try
			{
				// initImg makes a fresh name and folder, and the bitmap is saved there scaled to
				// the server image size before being attached.
				initImg("指令调度");

				ObjectAttach objectAttach = PublicTools.bitmap2file(bmp,
						sFullFileImageName, sImageName, StaticValue
								.getServiceImageWidth(), StaticValue
								.getServiceImageHeight(), true);
				if (objectAttach != null)
				{
					AttachInfor att = new AttachInfor();
					att.sFileName = objectAttach.m_sFileName;
					att.sFilePath = objectAttach.m_sFullName;
					att.sFileType = objectAttach.m_sType;
					att.Time = objectAttach.m_sTime;
					if (attachList == null)
						attachList = new ArrayList<AttachInfor>();
					attachList.add(att);
					submitFlag = 0;
					submitData("图片", attachList);
				}
				else
				{
					PublicTools.displayLongToast("拍照失败，请检查你的相机！");
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (requestCode == SELECTCONTACTOR)
		{
			// selectFlag 1 shows the first name and uses the first id as group id; 0 joins the
			// names with ";", so ["A","B"] shows "A;B".
			if (resultCode == RESULT_OK && data != null)
			{
				contactorsIds = data.getStringArrayExtra("lianxirenid");
				String[] names = data.getStringArrayExtra("name");
				selectFlag = data.getIntExtra("selectFlag", selectFlag);
				String showName = "";
				if (selectFlag == 1)
				{
					showName = names[0];
					m_lianxirenid = contactorsIds[0];
				}
				else if (selectFlag == 0)
				{
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < names.length; i++)
					{
						sb.append(names[i]).append(";");
					}
					sb.setLength(sb.length() - 1);
					showName = sb.toString();
				}
				rwdd_contactor.setText(showName);
			}
		}
		else if (requestCode == DELETE_GROUP && resultCode == 20)
		{
			if (data == null)
				return;

			Bundle b = data.getExtras(); // data为B中回传的Intent
			String sLat = b.getString("lat");// 地理位置信息
			String sLng = b.getString("lng");// 地理位置信息

			gps_point = new String[2];
			gps_point[1] = sLat;
			gps_point[0] = sLng;

			ThreadDiaoDuGuanLi cExcutor = new ThreadDiaoDuGuanLi(this, 0);
			cExcutor.gpsPoint = gps_point;
			cExcutor.setCallId(GETADDRESS);
			cExcutor.setID(GETADDRESS);
			cExcutor.start();
		}
		// The superclass receives every result, whether handled above or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * In compose mode, leaving with any field filled asks for confirmation; confirming finishes
	 * the activity.
	 */
	@Override
	public void onBackPressed()
	{
		if("w020106".equalsIgnoreCase(m_workeitem))
		{
			String address = rwdd_address_et.getText().toString();
			String contactor = rwdd_contactor.getText().toString();
			String desc = rwdd_desc_et.getText().toString();
			desc = desc.trim();
			if (address.equals("") && contactor.equals("") && contactorsIds==null
					&& desc.equals(""))
			{
				super.onBackPressed();
			}
			else
			{
				PublicTools.showWebDialog(this, "询问", "退出后填写的指令内容将丢失,确定退出？",
						new PublicTools.DialogAsk()
						{
							@Override
							public boolean confirm()
							{
								finish();
								return false;
							}
	
							@Override
							public boolean cancel()
							{
								return false;
							}
	
						}, R.drawable.dialog_tip);
				return;
			}
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Result carrier posted as Message.obj from the executor to handleGui; which fields are filled
	 * depends on the call id.
	 */
	class ObjPass implements Serializable
	{
		private static final long serialVersionUID = -8669881590375802342L;

		public int callThreadType = 0;

		public int frmTitleResId = 0;

		public String workeitem = "";

		public int tasktype = 0;

		public String lianxirenid = "0";

		public Cursor cursor = null;

		public int cursorCount = 0;

		public String zhilingneirong = "";

		public int lianxirenleixing = 1;

		public String attachUrl = "";

		public String attFileName;

		public int attType = 0;

		public String attFileUrl;

		public String renwuid = "";

	}

	/**
	 * Static field set in onCreate from the hidden client id field.
	 */
	public static EditText m_edtclientidgone;

	/**
	 * The player is released only if still playing; both temp folders are emptied on every
	 * destroy.
	 */
	@Override
	protected void onDestroy()
	{
		if (displayHandler != null)
		{
			MediaPlayer mPlayer = displayHandler.getmPlayer();
			if (mPlayer != null && mPlayer.isPlaying())
			{
				mPlayer.reset();
				mPlayer.release();
				displayHandler = null;
			}
		}
		PublicTools.delAllFile(recordAudioPath);
		PublicTools.delAllFile(ImagesPath_tmp);
		super.onDestroy();
	}

	/**
	 * Stores a pushed instruction in the local provider and refreshes the list, except in compose
	 * mode, which has no list.
	 */
	public void onTuiSongNotify(TuiSongDataItem aitem)
	{
		if("w020106".equalsIgnoreCase(m_workeitem))
			return;
		if (aitem != null)
		{
			ContentResolver contentresolver = this.getContentResolver();
			Uri insertUri = Uri.parse("content://com.welnonor.leaderdb/renwuzhiling"); 
			ContentValues values = new ContentValues();
			values.put("_id", aitem.getRenwuid());
			values.put("发送人", aitem.getTuiSongRenName());
			values.put("指令内容", aitem.getTuiSongNeiRong());
			values.put("指令类型", aitem.getTaskType());
			values.put("任务执行目的地", aitem.getsRenWuAddress());
			values.put("任务执行描述", aitem.getsRenWuDesc());
			values.put("目的地经度", aitem.getsLnt());
			values.put("目的地纬度", aitem.getsLat());
			values.put("是否有音频", aitem.getHasAudio());
			values.put("是否有照片", aitem.getHasPic());
			values.put("是否有视频", aitem.getHasVideo());
			values.put("是否有文字", aitem.getHasText());
			values.put("照片数量", aitem.getPicNum());
			values.put("文字长度", aitem.getTextLength());
			values.put("任务有效期", aitem.getValidDate());
			values.put("临时组编号", aitem.getsLinShiZuId());
			values.put("指令状态", 0);
			values.put("用户编号", aitem.getTuiSongRenId());
			values.put("新增时间", PublicTools.getServerTime());

			Uri uri = contentresolver.insert(insertUri, values);
			getLoaderManager().restartLoader(0, null, this);
		}
	}


	/**
	 * Group mode loads rows with the current group id; contact mode loads all rows; any other work
	 * item gets a null loader.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1)
	{
		CursorLoader loader = null;
		Uri queryUri = Uri.parse("content://com.welnonor.leaderdb/renwuzhiling");
		if ("w020101".equalsIgnoreCase(m_workeitem))
		{
			loader = new CursorLoader(this, queryUri,
					new String[]
					{ "_id", "发送人", "指令内容", "指令类型", "指令状态", "用户编号", "新增时间",
							"任务执行目的地", "任务执行描述", "目的地经度", "目的地纬度",
							"是否有音频", "是否有照片", "是否有视频", "是否有文字", "照片数量",
							"文字长度", "任务有效期", "临时组编号" }, "临时组编号=?",
					new String[] { m_lianxirenid }, null);
		}
		else if ("w020102".equalsIgnoreCase(m_workeitem))
		{
			loader = new CursorLoader(this, queryUri,
					new String[]
					{ "_id", "发送人", "指令内容", "指令类型", "指令状态", "用户编号",
							"新增时间", "任务执行目的地", "任务执行描述", "目的地经度", "目的地纬度",
							"是否有音频", "是否有照片", "是否有视频", "是否有文字", "照片数量",
							"文字长度", "任务有效期", "临时组编号" }, null, null, null);
		}
		return loader;
	}


	/**
	 * Swaps in the local rows and scrolls to the last item so the newest instruction is visible.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1)
	{
		if (adapter != null)
		{
			adapter.swapCursor(arg1);
			querylist.setSelection(querylist.getCount());
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0)
	{
	}
}
