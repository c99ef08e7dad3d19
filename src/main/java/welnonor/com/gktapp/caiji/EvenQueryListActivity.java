/*
 * Shows a list of collection events described by a server-side XML configuration, and lets the
 * user filter the list or open an entry for handling. onCreate takes the config name from the
 * intent URI and starts a GetParamExecutor in GETXML mode, which caches the file under
 * PublicTools.PATH_BPOWER. Its message comes back through onREUser to handleGui, which parses the
 * file into xmlConfig, sets up the views and starts a second executor in FANKUI mode. That run
 * reads GPS, queries mobile data and posts a Cursor, which handleGui shows in fujinLv through
 * adapter_repeat. Filtering re-queries the held cursor in reload, and handled rows are removed in
 * onActivityResult.
 */
package welnonor.com.gktapp.caiji;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.caiji.activity.AllEventListActivity;
import welnonor.com.gktapp.caiji.utils.JsonUtils;
import welnonor.com.gktapp.common.CursorUtils;
import welnonor.com.gktapp.common.adapter.CommonListAdapter;
import welnonor.com.gktapp.customui.MarqueeTextView;
import welnonor.com.gktapp.customui.XListView;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类描述的是采集事件列表界面，子事件查询通用界面
 */
public class EvenQueryListActivity extends BPowerRPCActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		XListView.IXListViewListener {
	private static final String UI_PARAMS_ALL = "全部事件";
	private static final String UI_PARAMS_FUJIN = "附近事件";
	/**
	 * sendUserMessage adds 100 to these mode values and onREUser subtracts it again, so handleGui
	 * switches on the same constants.
	 */
	private static final int GETXML = 601;
	private static final int FANKUI = 600;
	/**
	 * calltype is the URI host and names the config file both locally and on the server; action is
	 * the last path segment, used in the nearby query and passed to AllEventListActivity.
	 */
	private String calltype;
	private String action;
	private QueryListAdapter adapter;
	/**
	 * Last cursor that handleGui displayed; reload builds its filter query from this cursor's
	 * columns.
	 */
	private Cursor cursor;

	private ListView lv;
	private Properties xmlConfig;
	private String[] abcTypes;
	/**获取ABC事件数组*/
	public String[] getAbcTypes(){
		// Loaded on first call and kept, so abcTypePos always indexes the same array the spinner
		// shows.
		if(abcTypes==null){
			abcTypes = getResources().getStringArray(R.array.eventtype_list);
		}
		return this.abcTypes;
	}
	
	private String[] services;
	/**获取业务类型数组*/
	public String[] getServices() {
		if(services==null){
			services = getResources().getStringArray(R.array.service_list);
		}
		return this.services;
	}

	/**
	 * Row index stored by onItemClick and removed from adapter_repeat's data when the handling
	 * screen returns result code 20.
	 */
	private int selectedPosition;
	private CommonAPI commonApi;
	/**
	 * A non-empty value switches the screen to its repeat-check mode: query 10111 instead of
	 * 10110, a different target config on item click, and a forced jump to the handling screen on
	 * empty results and on back.
	 */
	private CharSequence checkRepeat;
	/**
	 * Written inside internalRun from GPS; without a fix they keep their last values, 0.0 before
	 * the first fix.
	 */
	private double lng;
	private double lat;
	@Bind(R.id.category_btn)
	Button mCategoryBtn;
	private String m_PlanID;
	private CommonListAdapter adapter_repeat;
	private String bussinessType;
	@Bind(R.id.floating_btn)
	FloatingActionButton mFloatingBtn;
	/**业务类型,默认值为全部*/
	private String categoryType = "全部";
	/**abc事件类型,默认值为全部*/
	private String abcType = "全部";
	@Bind(R.id.comm_title_tv)
	MarqueeTextView commTitleTv;
	@Bind(R.id.fujin_lv)
	XListView fujinLv;
	@Bind(R.id.tips)
	TextView tips;
	@Bind(R.id.all_btn)
	Button allBtn;

	/**结果返回码*/
	private static final int RETURNPARAMS =111;
	/**输入的事件编号*/
	private String eventNum = "";
	/**
	 * Kept across dialogs so reopening the filter shows the previous choices.
	 */
	private int categorySelPos=0;
	private int abcTypePos=0;
	/**输入的事件地点*/
	private String eventPlace="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri cUri = getIntent().getData();
		if (cUri != null) {
			this.calltype = cUri.getHost();
			this.action = cUri.getLastPathSegment();
		}
		m_PlanID = getIntent().getStringExtra("PlanId");
		// Only the config download starts here; the layout is set later in inits, after GETXML
		// reports success, so no view is bound before then.
		remoteCall(calltype);
	}

	/**
	 * 初始化界面
	 */
	private void iniView() {
		// xmlConfig is null when parsing failed, and the title then falls back to empty.
		String title = "";
		if(xmlConfig!=null)
			title = xmlConfig.getProperty("title", "");
		PublicTools.setActivityLayout(EvenQueryListActivity.this, R.layout.common_caiji_querylist, title);
		// Must follow setActivityLayout, because the binder looks up views in the layout that call
		// sets.
		ButterKnife.bind(this);
		fujinLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The back-to-top button shows once the list is scrolled past its first row and
				// hides again at the top.
				if(firstVisibleItem>0){
					mFloatingBtn.show();
				}else{
					mFloatingBtn.hide();
				}
			}
		});
	}

	/**初始化页面+数据*/
	private void inits() {
		// Order matters: iniView reads the title and iniDatas the query settings from xmlConfig,
		// so the file is parsed first.
		xmlConfig = xml2object();
		iniView();
		iniDatas();
	}
	
	/**
	 * 初始化数据
	 */
	private void iniDatas() {
		// Without a config no query starts and the list stays empty; onRefresh calls this again
		// with the same settings.
		if(xmlConfig!=null){
			checkRepeat = xmlConfig.getProperty("checkrepeat", "");
			// A type of 所有事件 makes FANKUI list events by plan id instead of by location.
			bussinessType = xmlConfig.getProperty("type");
			GetParamExecutor cExecutor = new GetParamExecutor(this, 0);
			cExecutor.setCallThreadType(FANKUI);
			cExecutor.setTable(xmlConfig.getProperty("table", ""));
			cExecutor.setSql(xmlConfig.getProperty("sql", ""));
			cExecutor.start();
		}
	}

	/**
	 * 本方法描述的是重新查询获取业务类型相关信息
	 */
	private void categoryService() {
		// Same FANKUI start as iniDatas but without the null check, so xmlConfig must already be
		// parsed.
		GetParamExecutor cExecutor = new GetParamExecutor(this, 0);
		cExecutor.setCallThreadType(FANKUI);
		cExecutor.setTable(xmlConfig.getProperty("table", ""));
		cExecutor.setSql(xmlConfig.getProperty("sql", ""));
		cExecutor.start();
	}

	/**
	 * Runs one of two jobs chosen by callThreadType, which must be set before start, and reports
	 * through sendUserMessage with what = mode + 100 and arg1 0 for a usable result.
	 */
	class GetParamExecutor extends AndroidRPCThreadExecutor {
		private String remoteXml;
		private int callThreadType;
		private String table;
		private String sql;

		public void setRemoteXml(String remoteXml) {
			this.remoteXml = remoteXml;
		}

		public void setCallThreadType(int callThreadType) {
			this.callThreadType = callThreadType;
		}

		public void setTable(String table) {
			this.table = table;
		}

		public void setSql(String sql) {
			this.sql = sql;
		}

		public GetParamExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), EvenQueryListActivity.this, iProc, nFlags);
		}

		@Override
		protected int internalRun() {
			switch (callThreadType) {
			case GETXML:
				// Sent with arg1 1, so handleGui ignores it and does not start inits; it only
				// carries progress text.
				this.sendUserMessage(callThreadType + 100, "正在从服务器获取配置文件...", 1, 0);
				String filePath = PublicTools.PATH_BPOWER + calltype;
				File cFile = new File(filePath);
				boolean bConfigExist = false;
				// Refuses a target that resolves outside the config folder, and a name containing
				// a backslash, since the remote path joins 全局参数 and remoteXml with one.
				if (!isInBaseFolder(cFile) || (remoteXml != null && remoteXml.contains("\\"))) {
					m_sError = "不能从服务器取得 配置参数,请联系管理员!";
					// With m_sError set and no arg1 0 message, inits never runs.
					return 57345;
				}
				try {
					bConfigExist = cFile.exists();
					// An existing file is reused without contacting the server, so a cached config
					// stays until it is deleted.
					if (!bConfigExist) {
						cFile.createNewFile();
						FileOutputStream outStream = new FileOutputStream(cFile);
						// A cancel before the download removes the empty file and sends what 100,
						// which onREUser turns into 0; handleGui answers it with a toast and
						// finish.
						if (m_bCancel) {
							outStream.close();
							cFile.delete();
							this.sendUserMessage(100, "从服务器获取配置已经被您取消", 0, 0);
							return -1;
						}
						// On failure the partly written file is deleted, so the next start
						// downloads again instead of reusing it.
						if (!getRemoteFile("", "全局文件夹", "", "全局参数\\" + remoteXml, outStream, 300)) {
							m_sError = "不能从服务器取得 配置参数,请联系管理员!";
							cFile.delete();
							return 57345;
						}
						// handleGui looks only at arg1 here, not at the text carried in obj.
						this.sendUserMessage(callThreadType + 100, ClientConst.CAIJI_TEMP_XML, 0, 0);
					} else {
						sendUserMessage(callThreadType + 100, filePath, 0, 0); // 直接获得的缓存文件路径
					}
				} catch (Exception e) {
					m_sError = "不能从服务器取得 配置参数,请联系管理员!" + e.toString();
					cFile.delete();
					return 57345;
				}
				break;
			case FANKUI:
				// Nothing is sent when the kernel is null, so the list keeps its contents and a
				// running pull refresh is not stopped.
				if(ClientKernel.getKernel()!=null){
					BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
					if(PublicTools.getGPSInfo(cGPSInfo)){
						lng = cGPSInfo.Longitude;
						lat = cGPSInfo.Latitude;
					}
					// Plan mode lists this plan's events, newest _id first.
					if ("所有事件".equals(bussinessType)) {
						if (commonApi == null) {
							commonApi = new CommonAPI(EvenQueryListActivity.this);
						}
						Cursor cursor = null;
						String queryText = "planid=" + m_PlanID;
						cursor = commonApi.getFromMobileData(this, 10048, queryText, "_id desc");
						// Any non-null cursor is posted, including an empty one; a null cursor
						// sends arg1 -1, which handleGui skips.
						if (cursor != null && cursor.getCount() > -1)
							sendUserMessage(callThreadType + 100, cursor, 0, 0);
						else
							sendUserMessage(callThreadType + 100, "获取事件列表失败！", -1, 0);
					} else {
						if (TextUtils.isEmpty(checkRepeat)) {
							if (commonApi == null) {
								commonApi = new CommonAPI(EvenQueryListActivity.this);
							}
							Cursor cursor = null;
							// rage widens a box on both axes: with lng 120.0 the bounds come out
							// at about 119.997752 and 120.002248, and likewise for lat.
							double rage =0.002248;
							StringBuffer queryText = new StringBuffer();
							// The whole list is wrapped in double quotes and each text value in
							// single quotes: org id, user number, StaticValue.zu, action, then min
							// and max lng, then min and max lat.
							queryText.append("\"queryText=").append(ClientKernel.getKernel().getUserOrgID())
									.append(",").append(ClientKernel.getKernel().getUserNum())
									.append(",").append("'").append(StaticValue.zu).append("'")
									.append(",").append("'").append(action).append("'")
									.append(",").append("'").append(lng - rage).append("'")
									.append(",").append("'").append(lng + rage).append("'")
									.append(",").append("'").append(lat - rage).append("'")
									.append(",").append("'").append(lat + rage).append("'")
									.append("\"");
							cursor = commonApi.getFromMobileData(this, 10110,
									queryText.toString(), "_id desc");
							if (cursor != null && cursor.getCount() > -1)
								sendUserMessage(callThreadType + 100, cursor, 0, 0);
							else
								sendUserMessage(callThreadType + 100, "获取计划列表失败！", -1, 0);
						} else {
							if (commonApi == null) {
								commonApi = new CommonAPI(EvenQueryListActivity.this);
							}
							Cursor cursor = null;
							double rage =0.002248;
							StringBuffer queryText = new StringBuffer();
							// The repeat-check form drops the user number, StaticValue.zu and
							// action and passes bussinessType before the same four bounds.
							queryText.append("\"queryText=").append(ClientKernel.getKernel().getUserOrgID())
									.append(",").append("'").append(bussinessType).append("'")
									.append(",").append("'").append(lng - rage).append("'")
									.append(",").append("'").append(lng + rage).append("'")
									.append(",").append("'").append(lat - rage).append("'")
									.append(",").append("'").append(lat + rage).append("'")
									.append("\"");
							cursor = commonApi.getFromMobileData(this, 10111, queryText.toString(), "_id desc");
							if (cursor != null && cursor.getCount() > -1)
								sendUserMessage(callThreadType + 100, cursor, 0, 0);
							else
								sendUserMessage(callThreadType + 100, "获取计划列表失败！", -1, 0);
						}
					}
				}
				break;
			default:
				return 1;
			}
			return 1;
		}
	}

	/**返回键重写*/
	@Override
	public void onBackPressed() {
		// In repeat-check mode, back opens the handling screen for the same plan and closes this
		// one instead of returning to the previous screen.
		if (!TextUtils.isEmpty(checkRepeat)) {
			Intent intent = new Intent("welnonor.com.gktapp.caiji.C031_caiji_Main",
					Uri.parse(String.format("calltype://%s", xmlConfig.getProperty("处理环节xml", ""))));
			intent.putExtra("PlanId", m_PlanID);
			startActivity(intent);
			finish();
		}else{
			super.onBackPressed();
		}
	}
	/**
	 * 本方法描述的是xml转Properties
	 * 
	 * @return 解析得到的配置，失败时为null
	 */
	private Properties xml2object() {
		Properties xmlConfig = null;
		File file = new File(PublicTools.PATH_BPOWER + calltype);
		// A path outside the config folder is treated like a missing file: a dialog is shown and
		// null is returned.
		if (!isInBaseFolder(file) || !file.exists()) {
			PublicTools.showWebDialog(EvenQueryListActivity.this, "提示", "服务器读取配置错误。。", false, R.drawable.dialog_wrong);
		} else {
			try {
				InputStream is = new FileInputStream(file);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = (is.read(buffer))) != -1) {
					bos.write(buffer, 0, len);
				}
				// 整体解码，避免多字节字符被缓冲区边界截断
				ByteArrayInputStream stream = new ByteArrayInputStream(new String(bos.toByteArray(), "utf-8").getBytes());
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser parse = spf.newSAXParser();
				QueryXmlHandle xmlHandle = new QueryXmlHandle();
				parse.parse(stream, xmlHandle);
				stream.close();
				is.close();
				xmlConfig = xmlHandle.getXmlConfig();
			} catch (Exception e) {
				LogUtil.d(getClass().getSimpleName(), e.toString());
				PublicTools.showWebDialog(EvenQueryListActivity.this, "提示", "从服务器取XML配置文件出错,请尝试退出后重新进入", false, R.drawable.dialog_wrong);
			}
		}
		return xmlConfig;
	}
	/**
	 * 判断文件是否位于配置目录之内
	 */
	private static boolean isInBaseFolder(File file) {
		try {
			// The base is the folder that the PATH_BPOWER prefix points into: with a prefix of
			// /a/b/, the path /a/b/_ gives /a/b, and a calltype of ../x resolves to /a/x and is
			// refused.
			File baseDir = new File(PublicTools.PATH_BPOWER + "_").getAbsoluteFile().getParentFile();
			String base = baseDir.getCanonicalPath();
			// The trailing separator keeps a sibling such as /a/bc from passing as inside /a/b.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	/**
	 * 本方法描述的是从服务器获取配置文件
	 * @param remoteXml 远程配置文件名
	 */
	private void remoteCall(String remoteXml) {
		// remoteXml is the same name used for the local file, so the server copy and the cache
		// share one name.
		GetParamExecutor cExecutor = new GetParamExecutor(this, 0);
		cExecutor.setCallThreadType(GETXML);
		cExecutor.setRemoteXml(remoteXml);
		cExecutor.start();
	}
	
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
			// Reruns the FANKUI query; handleGui then updates adapter_repeat in place and stops
			// the refresh.
			iniDatas();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 按钮点击事件：筛选、全部事件、回到顶部
	 */
	@Override
	@OnClick({R.id.category_btn, R.id.all_btn,R.id.floating_btn})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.category_btn:{
				// 筛选事件条件弹出框
				showSelectDialog();
				break;
			}
			case R.id.all_btn:{
				Button button = (Button) v;
				String buttonName = button.getText().toString();
				skip2AllEvent();
				break;
			}
			case R.id.floating_btn:{
				// Scrolls straight back to the first row.
				fujinLv.setSelection(0);
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * 本方法描述的是筛选事件数据列表显示弹出框
	 */
	public void showSelectDialog() {
		// Builds the filter dialog; choices are saved to fields only on confirm, except the
		// spinner positions, which update on each pick.
		View cv = LayoutInflater.from(this).inflate(R.layout.event_condition_dialog, null);
		final Spinner service_spinner = (Spinner) cv.findViewById(R.id.service_spinner);
		final Spinner abcType_spinner = (Spinner) cv.findViewById(R.id.ABCType_spinner);
		final EditText caseid_edit = (EditText) cv.findViewById(R.id.caseid_edit);
		final EditText case_place_edit = (EditText) cv.findViewById(R.id.case_place_edit);
		ArrayAdapter<String> adapter_abc = new ArrayAdapter<String>(this,R.layout.spinner_item_style,getAbcTypes());
		adapter_abc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		abcType_spinner.setAdapter(adapter_abc);
		abcType_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				abcTypePos = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		abcType_spinner.setSelection(abcTypePos);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item_style,getServices());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		service_spinner.setAdapter(adapter);
		service_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				categorySelPos = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		service_spinner.setSelection(categorySelPos);
		Button confirm_btn = (Button) cv.findViewById(R.id.confirm);
		Button cancel_btn = (Button) cv.findViewById(R.id.cancel);
		TextView title_tv = (TextView) cv.findViewById(R.id.title_tv);
		title_tv.setText("请选择筛选条件");
		final AlertDialog dialog = PublicTools.showWebDialog(EvenQueryListActivity.this, cv);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// categoryType is taken from the selected text, while abcType is looked up by
				// saved index in getAbcTypes.
				categoryType = service_spinner.getSelectedItem().toString();
				eventNum = caseid_edit.getText().toString();
				abcType= getAbcTypes()[abcTypePos];
				eventPlace = case_place_edit.getText().toString();
				try {
					// reload filters only once adapter_repeat exists; errors become a toast and
					// the dialog still closes.
					reload();
				} catch (Exception e) {
					PublicTools.displayToast(EvenQueryListActivity.this, e.toString());
				}
				dialog.dismiss();
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2) {
		final Message msgdata = new Message();
		// Removes the 100 added by the executor, so what matches GETXML, FANKUI or 0 for the
		// cancel message.
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		handleGui(msgdata);

	}

	private void handleGui(Message message) {
		switch (message.what) {
			// Reached only from the cancel path, whose what of 100 becomes 0.
			case 0:
				PublicTools.displayLongToast("查询已被取消");
				finish();
				break;
			case GETXML:
				// Progress messages carry arg1 1 and are skipped; only the completion message
				// starts inits.
				if (message.arg1 == 0) {
					inits();
				}
				break;
			case FANKUI:
				// Results with arg1 -1 are ignored, leaving the list and any refresh indicator as
				// they were.
				if (message.arg1 == 0) {
					try {
						if (message.obj instanceof Cursor) {
							fujinLv.setVisibility(View.VISIBLE);
							allBtn.setText("全部");
							cursor = (Cursor) message.obj;
							int iCount = cursor.getCount();
							List<String> showList = null;
							commTitleTv.setText(String.format("%s", xmlConfig.getProperty("title")));
							if ("所有事件".equals(bussinessType)) {
								showList = array2list(R.array.event_xuncha_list);
								mCategoryBtn.setVisibility(View.GONE);
								List<JSONObject> results = CursorUtils.getJsonFromCursor(cursor);
								// The adapter is created on the first non-empty result; later
								// results replace its data.
								if (adapter_repeat == null) {
									if (iCount > 0) {
										adapter_repeat = new CommonListAdapter(EvenQueryListActivity.this, results, showList);
										fujinLv.setAdapter(adapter_repeat);
										fujinLv.setOnItemClickListener(EvenQueryListActivity.this);
										fujinLv.setPullLoadEnable(false);
										fujinLv.setPullRefreshEnable(true);
										// No listener is set in plan mode, so onRefresh is not
										// called for this list.
										fujinLv.setXListViewListener(null);
									} else {
										// %1s is a width of one, not a position, so values go in
										// order: title X with count 0 gives X(0单). The break
										// leaves the switch and skips stopRefresh.
										commTitleTv.setText(String.format("%1s(%2s单)", xmlConfig.getProperty("title"), iCount));
										break;
									}
								} else {
									adapter_repeat.setDatas(results);
									adapter_repeat.notifyDataSetChanged();
								}
								fujinLv.stopRefresh();
							} else {
								showList = array2list(R.array.event_list_show);
								if (!TextUtils.isEmpty(checkRepeat)) {
									allBtn.setVisibility(View.GONE);
									mCategoryBtn.setVisibility(View.VISIBLE);
									RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) mCategoryBtn.getLayoutParams();
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									// With nothing to check, the list is skipped: the handling
									// config opens with the plan id and this activity finishes.
									if (iCount <= 0) {
										Intent intent = new Intent("welnonor.com.gktapp.caiji.C031_caiji_Main",
												Uri.parse(String.format("calltype://%s", xmlConfig.getProperty("处理环节xml", ""))));
										intent.putExtra("PlanId", m_PlanID);
										startActivity(intent);
										finish();
										break;
									}
								}else{
									allBtn.setVisibility(View.VISIBLE);
									mCategoryBtn.setVisibility(View.VISIBLE);
								}
								List<JSONObject> results = CursorUtils.getJsonFromCursorByGps(cursor);
								// Rows from getJsonFromCursorByGps are ordered by their distance
								// field before the first display.
								List<JSONObject> resultList = JsonUtils.sortJsonList(results, "distance");
								if (adapter_repeat == null) {
									if (iCount > 0) {
										adapter_repeat = new CommonListAdapter(EvenQueryListActivity.this, resultList, showList);
										fujinLv.setAdapter(adapter_repeat);
										fujinLv.setOnItemClickListener(EvenQueryListActivity.this);
										fujinLv.setPullLoadEnable(false);
										fujinLv.setPullRefreshEnable(true);
										// Registering this activity makes a pull on the list call
										// onRefresh.
										fujinLv.setXListViewListener(EvenQueryListActivity.this);
									} else {
										// An empty first result opens AllEventListActivity, while
										// this activity stays open behind it.
										commTitleTv.setText(String.format("%1s%2s(%3s单)", "附近", xmlConfig.getProperty("title"), iCount));
										skip2AllEvent();
										break;
									}
								} else {
									adapter_repeat.setDatas(results);
									adapter_repeat.notifyDataSetChanged();
								}
								commTitleTv.setText(String.format("%1s%2s", "附近", xmlConfig.getProperty("title")));
								fujinLv.stopRefresh();
								if (iCount <= 0)
									fujinLv.getmFooterView().setFooterText("暂无更多");
							}
						}
					} catch (Exception e) {
						// Any failure still ends the pull refresh so the list does not stay in its
						// loading state.
						if (fujinLv != null) {
							fujinLv.stopRefresh();
						}
						LogUtil.d(getClass().getSimpleName(), e.toString());
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 本方法描述的是跳转到所有事件界面
	 */
	private void skip2AllEvent() {
		// 跳转所有事件界面
		Intent intent = new Intent(this, AllEventListActivity.class);
		intent.putExtra("action", action);
		// Passes the handling config name from xmlConfig, so xmlConfig must be parsed before this
		// runs.
		intent.putExtra("xmlConfig", xmlConfig.getProperty("处理环节xml", ""));
		startActivity(intent);
	}

	/**
	 * 本方法描述的是根据资源ID转为List类型
	 * @param resID 资源ID
	 * @return list
	 */
	private List<String> array2list(int resID) {
		List<String> list = new ArrayList<String>();
		String[] temp = getResources().getStringArray(resID);
		for (String string : temp) {
			list.add(string);
		}
		return list;
	}

	/**
	 * item点击事件，跳转到对应的处理界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Shifted by one to line up with the index into adapter_repeat's data that
		// onActivityResult removes.
		selectedPosition = position - 1;
		String QueryData = (String) view.getTag(R.id.common_data_tag);
		// The row view's tag is a '#'-joined string, forwarded as an array to the next screen.
		String[] QueryDatas = QueryData.split("#");
		Intent intent = null;
		// Repeat-check mode opens the 附近案件xml config, otherwise the 处理环节xml one.
		if (!TextUtils.isEmpty(checkRepeat)) {
			intent = new Intent("welnonor.com.gktapp.caiji.C031_caiji_Main", Uri.parse(String.format("calltype://%s", xmlConfig.getProperty("附近案件xml", ""))));
		}else{
			intent = new Intent("welnonor.com.gktapp.caiji.C031_caiji_Main", Uri.parse(String.format("calltype://%s", xmlConfig.getProperty("处理环节xml", ""))));
		}
		intent.putExtra("QueryData", QueryDatas);
		// 111 is RETURNPARAMS, matched in onActivityResult.
		startActivityForResult(intent, 111);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RETURNPARAMS:
			// Code 20 removes the handled row so the list no longer shows it; a failed removal is
			// only logged.
			if (resultCode == 20) {
				try {
					adapter_repeat.getDatas().remove(selectedPosition);
					adapter_repeat.notifyDataSetChanged();
				} catch (Exception e) {
					LogUtil.d(getClass().getSimpleName(), e.toString());
					e.printStackTrace();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 本方法描述的是重新加载方法
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws JSONException
	 */
	private void reload() throws JSONException, InstantiationException, IllegalAccessException {
		// Nothing is filtered before the first non-empty result has created adapter_repeat and set
		// cursor.
		if (adapter_repeat != null) {
			StringBuffer sFlds = new StringBuffer();
			int colcount = cursor.getColumnCount();
			for (int i = 0; i < colcount; i++) {
				String sFieldName = cursor.getColumnName(i);
				// The first column is replaced by instid as _id: columns _id, 地点, 业务类型 give "
				// instid as _id,地点,业务类型".
				if (i == 0) {
					sFlds.append(" instid as _id");
				} else {
					sFlds.append(",").append(sFieldName);
				}
			}
			StringBuffer sql = new StringBuffer();
			sql.append("select ").append(sFlds).append(" from ds where ")
			.append(" 地点 Like '%").append(eventPlace.replace("'", "''")).append("%'");
			// 全部 adds no condition for that field.
			if ("全部".equals(categoryType)) {
			} else {
				sql.append(" and ").append("业务类型 = '").append(categoryType).append("'");
			}
			if ("全部".equals(abcType)) {
			} else {
				sql.append(" and ").append("ABC类型 = '").append(abcType).append("'");
			}
			if (!TextUtils.isEmpty(eventNum)) {
				sql.append(" and ").append("案件编号 = '").append(eventNum.replace("'", "''")).append("'");
			}
			// The filter runs through the held cursor, and the result is re-sorted by distance
			// before it replaces the adapter's data.
			Cursor lastcursor = CursorUtils.execSql(cursor, EvenQueryListActivity.this, sql.toString());
			List<JSONObject> resultList = JsonUtils.sortJsonList(CursorUtils.getJsonFromCursorByGps(lastcursor), "distance");
			adapter_repeat.setDatas(resultList);
			adapter_repeat.notifyDataSetChanged();
		}
	}



}
