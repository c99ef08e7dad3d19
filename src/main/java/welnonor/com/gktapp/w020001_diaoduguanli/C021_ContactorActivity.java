/*
 * Lets the user pick contacts or temporary groups as recipients, and lets them add server users as
 * contacts or as group members. Each request runs on a ThreadDiaoDuGuanLi worker, which builds
 * SQL, runs it remotely and posts results tagged with callId + 100. onREUser removes that offset
 * and handleGui routes the result to the matching UI update. The field selectFlag (0 contacts, 1
 * groups) is shared by the tab switch, the worker query, the click handling and filtering, so it
 * must be set before loadContactorDatas runs. Two layouts are inflated once and swapped later: the
 * send layout for calltype w020106 and the user list with its search panel for everything else.
 */
package welnonor.com.gktapp.w020001_diaoduguanli;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.customui.ClearEditText;
import welnonor.com.gktapp.customui.SideBar;
import welnonor.com.gktapp.lib.CharacterParser;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.w020001_diaoduguanli.adapter.C021_ContactorGroupAdapter;
import welnonor.com.gktapp.w020001_diaoduguanli.adapter.C021_ContactorManAdapter;
import welnonor.com.gktapp.w020001_diaoduguanli.adapter.C021_QueryListAdapter;
import welnonor.com.gktapp.w020001_diaoduguanli.bean.SortModel;
import welnonor.com.gktapp.w020001_diaoduguanli.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 联系人/临时组选择列表
 */
public class C021_ContactorActivity extends BPowerRPCActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Each call id below is both the worker's callThreadType and, after onREUser takes off 100,
	 * the message code that handleGui switches on; for example GETCONTACTORS 107 is posted as 207
	 * and handled as 107.
	 */
	private static final int CREATE_GROUP = 108;
	public static final int GETALLUSER = 100;
	public static final int ADDCONTACT = 101;
	public static final int ADD_GROUP_MAN = 102;
	private static final int SHOUFAAC = 109;

	/**
	 * SEND_UI, SEARCH_UI and LIST_UI are values of currentUiState, which refreshUi and
	 * onBackPressed use to move between layouts; SEND_UI is also handed to refreshUi after a
	 * successful add or create.
	 */
	public static final int SEND_UI = 103;
	private static final int SEARCH_UI = 105;
	private static final int LIST_UI = 106;
	private static final int GETCONTACTORS = 107;

	private C021_QueryListAdapter adapter;
	private ListView send_lv;
	private RadioGroup mtab;
	private Button confirm;
	private SideBar sideBar;
	private C021_ContactorManAdapter contactorAdapter;
	/**
	 * Group rows built from the GETCONTACTORS cursor in group mode, sorted by pinyin; when it is
	 * null, switching to the group tab queries the server again.
	 */
	private ArrayList<SortModel> contactorList;
	/**
	 * The list the group adapter is showing now, either the full list or the filtered one, so that
	 * click and long-click positions index the same rows the user sees.
	 */
	private List<SortModel> shownGroupList;
	private PinyinComparator pinyinComparator;

	/** 转化汉字成拼音 */
	private CharacterParser characterParser;

	private C021_ContactorGroupAdapter groupAdapter;

	private RelativeLayout search_ui;
	/**
	 * Chosen contacts, keyed by _id with the contact name as value; the confirm button turns this
	 * into the returned id and name arrays.
	 */
	private HashMap<String, String> select_map;
	/**
	 * Flattened list position to unit name, one entry for each unit header row that onPreNotify
	 * inserts into the contact list.
	 */
	private HashMap<Integer, String> unitMap;
	/**
	 * Flattened list position to cursor row for every contact (non-header) row; header positions
	 * have no entry here.
	 */
	private HashMap<Integer, Integer> dataRealPositionMap;
	/**
	 * Header position to the checked state the adapter should draw for that unit header.
	 */
	private HashMap<Integer, Boolean> title_map;
	private ImageButton search_title;
	private EditText query_et;
	private RelativeLayout rlt_list;
	private int currentUiState;
	private String from,title,calltype,groupId;
	private int tasktype;
	/**
	 * 0 shows contacts grouped by unit with multiple selection; 1 shows temporary groups with
	 * pinyin index and single-tap selection.
	 */
	private int selectFlag=0;

	private View listUI;
	private View sendUI;

	/**
	 * Keyword entered in the search panel; GETALLUSER puts it into a LIKE clause, so an empty
	 * value matches every display name.
	 */
	private String input_name = "";

	/**
	 * Worker messages arrive here. Subtracting 100 restores the call id, so a cancel message sent
	 * as 100 becomes code 0, which cancels and closes the screen.
	 */
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,int nArg1, int nArg2) {
		Message msgdata = new Message();
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		handleGui(msgdata);
	}

	/**
	 * Shows a cancellable progress dialog for each request unless m_bHideProgressDialog is set;
	 * the error branches in handleGui reset that flag so the next request shows it again.
	 */
	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		if (!m_bHideProgressDialog) {
			String sTitle = "请稍候...";
			String sMsg = "正在查询数据...";
			BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this, cExec,sTitle, sMsg, true, cExec.getShowProgress(),dialogParams);
			cProgDlg.show();
		}
	}

	/**
	 * arg1 tells the outcome: 0 is success with a cursor or text in obj, 1 is a progress or
	 * informational text shown as a debug toast, and -1 is an error text shown in a dialog.
	 */
	private void handleGui(Message message) {
		switch (message.what) {
		case GETCONTACTORS:
			if (message.arg1 == 0) {
				Cursor cursor = (Cursor) message.obj;
				// Group mode turns the cursor into sorted SortModel objects. Contact mode keeps
				// the cursor and lays unit headers over it.
				if (selectFlag == 1) {
					contactorList = new ArrayList<SortModel>();
					if(cursor!=null&&cursor.getCount()>0){
						while (cursor.moveToNext()) {
							SortModel item = new SortModel();
							item.set_id(cursor.getString(cursor.getColumnIndex("_id")));
							// The group query aliases its name column 组名, and other result sets
							// fall back to the 联系人 column.
							int index = cursor.getColumnIndex("组名");
							if(index<0){
								index = cursor.getColumnIndex("联系人");
							}
							item.setName(cursor.getString(index));
							String pinyin = characterParser.getSelling(item.getName());
							// The sort letter is the uppercase first pinyin letter, and anything
							// outside A-Z goes to "#"; the SideBar jumps and the comparator order
							// both depend on it.
							String sortString = pinyin.substring(0,1).toUpperCase();
							if (sortString.matches("[A-Z]")) {
								item.setSortLetters(sortString.toUpperCase());
							} else {
								item.setSortLetters("#");
							}
							contactorList.add(item);
						}
						Collections.sort(contactorList, pinyinComparator);
						groupAdapter = new C021_ContactorGroupAdapter(C021_ContactorActivity.this, contactorList);
						// shownGroupList starts as the same list object as contactorList until
						// filterData replaces it.
						shownGroupList = contactorList;
						send_lv.setAdapter(groupAdapter);
					}
				} else if(selectFlag == 0) {
					// The position maps must be built before the adapter is created, because the
					// adapter reads them to count and lay out header and contact rows.
					onPreNotify(cursor,"",dataRealPositionMap,unitMap);
					contactorAdapter = new C021_ContactorManAdapter(C021_ContactorActivity.this,cursor,unitMap,dataRealPositionMap,select_map);
					contactorAdapter.setTitle_map(title_map);
					send_lv.setAdapter(contactorAdapter);
				}
				// The listeners are attached again after each load; the same callbacks serve both
				// modes by checking selectFlag.
				send_lv.setOnItemClickListener(this);
				send_lv.setOnItemLongClickListener(this);
			} else if (message.arg1 == 1) {
				PublicTools.displayDebugToast(
						C021_ContactorActivity.this,
						message.obj.toString());
			} else if (message.arg1 == -1) {
				m_bHideProgressDialog = false;
				String errMsg = (String) message.obj;
				PublicTools.showMessage(C021_ContactorActivity.this,
						errMsg, "查询出错");
			}
			break;
		case ADDCONTACT:
			if (message.arg1 == 0) {
				// 清除状态
				adapter.editSet.clear();

				// w020102 returns to the caller right away. w020106 stays open and goes back to
				// the send layout, which reloads the contact list so the new contacts appear.
				if ("w020102".equalsIgnoreCase(calltype)) {
					setResult(RESULT_OK);
					PublicTools.displayToast(this, "添加成功！");
					finish();
				} else if("w020106".equalsIgnoreCase(calltype)) {
					refreshUi(SEND_UI);
				}

			} else if (message.arg1 == 1) {

			} else if (message.arg1 == -1) {
				m_bHideProgressDialog = false;
				String errMsg = (String) message.obj;
				PublicTools.showMessage(C021_ContactorActivity.this,
						errMsg, "查询出错");
			}
			break;
		case ADD_GROUP_MAN:
			if (message.arg1 == 0) {
				// obj holds the "执行成功！" text from execProc; the screen then closes with RESULT_OK
				// so the caller can reload the group members.
				PublicTools.displayToast(this, (String)message.obj);
				adapter.editSet.clear();
				setResult(RESULT_OK);
				finish();
			} else if (message.arg1 == 1) {
				PublicTools.displayDebugToast(this,
						message.obj.toString());
			} else if (message.arg1 == -1) {
				m_bHideProgressDialog = false;
				String errMsg = (String) message.obj;
				PublicTools.showMessage(C021_ContactorActivity.this,
						errMsg, "查询出错");
			}
			break;
		case CREATE_GROUP:
			if (message.arg1 == 0) {
				PublicTools.displayToast(this,
						message.obj.toString());
				// Reloads through the send layout so the new group appears in the group list.
				refreshUi(SEND_UI);
			} else if (message.arg1 == 1) {
				PublicTools.displayDebugToast(this,
						message.obj.toString());
			} else if (message.arg1 == -1) {
				String errMsg = (String) message.obj;
				PublicTools.showMessage(C021_ContactorActivity.this,
						errMsg, "查询出错");
			}
			break;
		case GETALLUSER:
			if (message.arg1 == 0) {
				Cursor cursor = (Cursor) message.obj;
				if (cursor != null) {
					if (!cursor.isClosed()) {
						// The title shows the row count; the query is limited to Top 100, so at
						// most 100 is shown.
						PublicTools.setActivityTitle(this,String.format("%s(共%d条)", title,cursor.getCount()));
						ListView querylist = (ListView) findViewById(R.id.c021_lvtasklist);
						adapter = new C021_QueryListAdapter(this, cursor,true,0);
						// The adapter's state is set to -2 before it is attached; what -2 means is
						// decided by C021_QueryListAdapter.
						adapter.currentState = -2;
						querylist.setAdapter(adapter);

						querylist.setOnItemClickListener(this);
					}
				}
			} else if (message.arg1 == 1) {

			} else if (message.arg1 == -1) {
				String errMsg = (String) message.obj;
				PublicTools.showMessage(C021_ContactorActivity.this,
						errMsg, "查询出错");
			}
			break;
		// Code 0 only comes from a cancelled worker, which sends 100 before returning.
		case 0:
			PublicTools.displayLongToast("查询已被取消");
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Flattens the cursor into list positions, putting one unit header before that unit's first
	 * contact. For example rows A(unit X), B(unit X), C(unit Y) with no keyword give unitMap {0:X,
	 * 3:Y} and dataRealPositionMap {1:0, 2:1, 4:2}. A unit gets only one header because of
	 * containsValue, so grouping is correct only when rows arrive sorted by unit, as the contact
	 * query's "order by c.显示名" does. The cursor must start before its first row, and it is put
	 * back there at the end so later readers start fresh.
	 */
	private void onPreNotify(Cursor cursor,String keyWord,HashMap<Integer, Integer> dataRealPositionMap,HashMap<Integer, String> unitMap) {
		if(cursor!=null&&cursor.getCount()>0){
			int listViewIndex = 0;//每次筛选之后都会重置
			// The maps are cleared only when the cursor has rows, so an empty cursor leaves the
			// earlier content in the passed maps.
			unitMap.clear();
			dataRealPositionMap.clear();
			while (cursor.moveToNext()) {
				String strUnit = cursor.getString(cursor.getColumnIndex("单位名"));
				String name = cursor.getString(cursor.getColumnIndex("联系人"));
				// An empty keyword keeps every row. Otherwise a row is kept when its name or unit
				// contains the keyword, or when its name is null.
				if("".equals(keyWord)){
					if(!unitMap.containsValue(strUnit)){
						// 若没有单位，则手动添加
						unitMap.put(listViewIndex, strUnit);
						listViewIndex++;
					}
					
					dataRealPositionMap.put(listViewIndex, cursor.getPosition());
					listViewIndex++;
				}else{
					if (name==null||name.contains(keyWord) || (strUnit!=null&&strUnit.contains(keyWord))) {//筛选用户和单位
						if(!unitMap.containsValue(strUnit)){
							// 若没有单位，则手动添加
							unitMap.put(listViewIndex, strUnit);
							listViewIndex++;
						}
						
						dataRealPositionMap.put(listViewIndex, cursor.getPosition());
						listViewIndex++;
					}
				}
			}
			
			// Moves the cursor back before its first row, so the next moveToNext loop and the
			// adapter start from the beginning.
			cursor.moveToPosition(-1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		calltype = intent.getStringExtra("calltype");
		tasktype = intent.getIntExtra("tasktype", -1);
		groupId = intent.getStringExtra("groupId");
		title = "联系人列表";

		// w020106 opens on the recipient picker (send layout). Any other calltype opens straight
		// on the add-users list.
		if("w020106".equalsIgnoreCase(calltype)){
			initView(SEND_UI);
			loadContactorDatas();
		} else {
			initView(LIST_UI);
			showAllUser();
		}
	}

	/**
	 * The worker reads selectFlag when it runs, so this one call loads contacts or groups
	 * depending on the active tab.
	 */
	private void loadContactorDatas() {
		ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(this, 0);
		cExecutor.setID(GETCONTACTORS);
		cExecutor.setCallId(GETCONTACTORS);
		cExecutor.start();
	}

	/**
	 * 初始化界面
	 * 
	 * @param ui_type
	 *            SEND_UI表示发送消息界面，LIST_UI表示用户列表界面
	 */
	private void initView(int ui_type) {
		// The send layout exists only for calltype w020106. On later calls the inflated view is
		// reused and all selection and position maps are emptied, so earlier choices are dropped.
		if ("w020106".equalsIgnoreCase(calltype) && ui_type == SEND_UI) {
			if (sendUI == null) {
				String title = "选择接受人/组";
				sendUI = View.inflate(this, R.layout.c021_sendcommon, null);
				PublicTools.setActivityLayout(this, sendUI, title);

				// 查找过滤组件
				ClearEditText mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
				unitMap = new HashMap<Integer, String>();
				dataRealPositionMap = new HashMap<Integer, Integer>();
				select_map = new HashMap<String, String>();
				title_map = new HashMap<Integer, Boolean>();
				pinyinComparator = new PinyinComparator();

				mtab = (RadioGroup) findViewById(R.id.mtab);
				send_lv = (ListView) findViewById(R.id.contactor_lv);

				// Switching tabs changes selectFlag and the visible controls, then reuses the
				// cached adapter for that tab or loads it the first time it is needed.
				mtab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton rb_contact = (RadioButton) group.findViewById(R.id.contact_btn);
						RadioButton rb_group = (RadioButton) group.findViewById(R.id.group_btn);
						if(checkedId == R.id.contact_btn) {
							rb_contact.setTextColor(Color.WHITE);
							rb_contact.setBackgroundResource(R.drawable.shape_tab_left_blue);
							rb_group.setTextColor(getResources().getColor(R.color.tab_bg_blue));
							rb_group.setBackgroundResource(R.drawable.shape_tab_right_white);

							selectFlag = 0;

							// The pinyin index is hidden for contacts. Confirm is shown only
							// there, because a group is returned by a single tap.
							sideBar.setVisibility(View.GONE);
							confirm.setVisibility(View.VISIBLE);

							if(contactorAdapter==null){
								loadContactorDatas();
							}else{
								send_lv.setAdapter(contactorAdapter);
							}
						} else if (checkedId == R.id.group_btn) {
							rb_contact.setTextColor(getResources().getColor(R.color.tab_bg_blue));
							rb_contact.setBackgroundResource(R.drawable.shape_tab_left_white);
							rb_group.setTextColor(Color.WHITE);
							rb_group.setBackgroundResource(R.drawable.shape_tab_right_blue);

							selectFlag = 1;

							sideBar.setVisibility(View.VISIBLE);
							confirm.setVisibility(View.GONE);

							if(contactorList==null){
								loadContactorDatas();
							}else{
								send_lv.setAdapter(groupAdapter);
							}
						}
					}
				});

				/**
				 * 根据输入框输入值的改变来过滤搜索
				 * */
				mClearEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
						filterData(s.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				//拼音导航条
				sideBar = (SideBar) findViewById(R.id.sidrbar);
				TextView dialog = (TextView) findViewById(R.id.dialog);
				sideBar.setTextView(dialog);
				//设置右侧触摸监听
				sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						//该字母首次出现的位置
						if(groupAdapter!=null){
							// -1 means no group starts with that letter, so the list stays where
							// it is.
							int position = groupAdapter.getPositionForSection(s.charAt(0));
							if(position != -1){
								send_lv.setSelection(position);
							}
						}
					}
				});

				confirm = (Button) findViewById(R.id.confirm);
				Button add_btn = (Button) findViewById(R.id.add_btn);

				add_btn.setOnClickListener(this);
				confirm.setOnClickListener(this);
			} else {
				// Reuses the first inflated view. setContentView replaces the list layout that may
				// be showing.
				setContentView(sendUI);
				unitMap.clear();
				dataRealPositionMap.clear();
				select_map.clear();
				title_map.clear();
			}
			currentUiState = SEND_UI;
			// 实例化汉字转拼音类
			characterParser = CharacterParser.getInstance();
		} else if (ui_type == LIST_UI) {
			// The list layout is inflated once. Its search panel and list container (search_ui,
			// rlt_list) must exist before refreshUi switches LIST_UI or SEARCH_UI.
			if (listUI == null) {

				String title = getResources().getString(R.string.c021_addcontact);
				listUI = View.inflate(this, R.layout.c021_contactorlist, null);
				PublicTools.setActivityLayout(this, listUI, title);

				Button c021_btn_add = (Button) findViewById(R.id.c021_btn_add);
				Button c021_btn_edit = (Button) findViewById(R.id.c021_btn_edit);
				search_title = (ImageButton) findViewById(R.id.c023_imagebutton_usrsearch);
				TextView tx_hint = (TextView) findViewById(R.id.tx_hint);
				query_et = (EditText) findViewById(R.id.query_et);
				search_ui = (RelativeLayout) findViewById(R.id.search_ui);
				Button btn_query = (Button) findViewById(R.id.btn_query);
				rlt_list = (RelativeLayout) findViewById(R.id.rlt_list);
				search_title.setVisibility(View.VISIBLE);
				findViewById(R.id.c021_btn_llt).setVisibility(View.VISIBLE);
				c021_btn_add.setVisibility(View.VISIBLE);
				// Only the add button is shown here; the edit button is kept hidden.
				c021_btn_edit.setVisibility(View.GONE);
				tx_hint.setText("输入关键字过滤搜索人..");
				btn_query.setOnClickListener(this);
				search_title.setOnClickListener(this);
				c021_btn_add.setOnClickListener(this);
			} else {
				setContentView(listUI);
			}
			currentUiState = LIST_UI;
		}
	}

	/**
	 * The parameter adapter hides the adapter field, so the field is reached through this.adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
		if (adapter.getId() == R.id.c021_lvtasklist) {
			Cursor cursor = this.adapter.getCursor();
			// Moves the cursor to the clicked row so its _id can be read.
			cursor.moveToPosition(position);
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.cb_conversation_item);

			// The checkbox state is read before it is flipped, so a checked row is removed from
			// editSet and an unchecked row is added.
			if (checkBox.isChecked()) {
				this.adapter.editSet.remove(cursor.getString(cursor.getColumnIndex("_id")));
			} else {
				this.adapter.editSet.add(cursor.getString(cursor.getColumnIndex("_id")));
			}
			checkBox.setChecked(!checkBox.isChecked());
		} else if (adapter.getId() == R.id.contactor_lv) {
			if(selectFlag == 0) {
				Cursor cursor = contactorAdapter.getCursor();
				// A click on a unit header selects or deselects every contact up to the next
				// header. The header's current checkbox decides which: unchecked adds each member
				// to select_map, checked removes them.
				if (contactorAdapter.getUnitMap().containsKey(position)) {// 若包含单位名则全选反选该单位下所有人
					CheckBox checkBox = null;
					for (int i = position + 1; i < contactorAdapter.getCount(); i++) {// 判断是否包含下一个单位名
						checkBox = (CheckBox) view.findViewById(R.id.cb_conversation_item);
						boolean isChecked = checkBox.isChecked();

						if (contactorAdapter.getUnitMap().containsKey(i)) {
							break;
						}

						// Contact positions are mapped to cursor rows through the current
						// (possibly filtered) map, because header rows have no cursor row.
						cursor.moveToPosition(contactorAdapter.getDataRealPositionMap().get(i));
						String name = cursor.getString(cursor.getColumnIndex("联系人"));
						String _id = cursor.getString(cursor.getColumnIndex("_id"));

						if (!isChecked) {
							select_map.put(_id, name);
						} else {
							select_map.remove(_id);
						}
					}

					// A remembered header state is dropped, and a missing one is stored as the
					// inverse of the box, toggling what the adapter draws for the header.
					if (title_map.containsKey(position)) {//用来判断checkbox的状态
						title_map.remove(position);
					} else {
						title_map.put(position, !checkBox.isChecked());
					}

					contactorAdapter.notifyDataSetChanged();//改变后重新绘制
				} else {
					// A contact row toggles one entry in select_map and flips its own checkbox at
					// once, without redrawing the whole list.
					cursor.moveToPosition(contactorAdapter.getDataRealPositionMap().get(position));
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_conversation_item);
					String name = cursor.getString(cursor.getColumnIndex("联系人"));
					String _id = cursor.getString(cursor.getColumnIndex("_id"));
					if (checkBox.isChecked()) {
						select_map.remove(_id);
					} else {
						select_map.put(_id, name);
					}
					checkBox.setChecked(!checkBox.isChecked());
				}
			} else {
				// Group mode returns one group right away, in the same extras layout as the
				// multi-select confirm, with selectFlag 1 so the caller can tell it is a group.
				SortModel item = shownGroupList.get(position);
				String[] ids = {item.get_id()};
				String[] names = {item.getName()};
				Intent intent = new Intent();
				intent.putExtra("lianxirenid", ids);
				intent.putExtra("name", names);
				intent.putExtra("selectFlag",selectFlag );
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm://确定时返回选中的联系人
			// Builds the parallel id and name arrays from a single key snapshot, so index i in
			// both arrays refers to the same contact. Their order follows the HashMap, not the
			// list.
			if (select_map.size()>0) {
				Set<String> keys = select_map.keySet();
				int count = select_map.size();
				String[] names = new String[count];
				String[] ids = new String[count];
				Object[] ids_obj = select_map.keySet().toArray();
				for (int i=0;i<count;i++){
					names[i] = select_map.get(ids_obj[i]);
					ids[i] = ids_obj[i].toString();
				}
				Intent intent = new Intent();
				intent.putExtra("lianxirenid", ids);
				intent.putExtra("name", names);
				intent.putExtra("selectFlag",selectFlag );
				setResult(RESULT_OK, intent);
				finish();
			} else {
				PublicTools.displayToast(this, "请至少选择一项！");
			}
			break;
		case R.id.btn_query:
			// The keyword is saved before the field is cleared, because the GETALLUSER query reads
			// input_name and not the text field.
			input_name = query_et.getText().toString();
			query_et.setText("");
			refreshUi(LIST_UI);
			showAllUser();
			break;
		case R.id.c021_btn_add:
			// The same button adds the checked users to group groupId for w020101, or to the
			// current user's contacts for w020102 and w020106.
			if ("w020101".equalsIgnoreCase(calltype)) {
				addGroupMan();
			} else if("w020102".equalsIgnoreCase(calltype)) {
				addContact2DB();
			} else if("w020106".equalsIgnoreCase(calltype)) {
				addContact2DB();
			}
			break;
		case R.id.add_btn:
			// In contact mode it opens the user list to add new contacts; in group mode it asks
			// for a new group name.
			if(selectFlag == 0){
				initView(LIST_UI);
				showAllUser();
				currentUiState = LIST_UI;
			} else if(selectFlag == 1) {
				showCreateGroupDialog();
			}
			break;
		case R.id.c023_imagebutton_usrsearch:
			refreshUi(SEARCH_UI);
			break;
		default:
			break;
		}
	}

	/**
	 * An empty name is ignored and leaves the dialog open. A non-empty name starts creation and
	 * closes the dialog before the server answers.
	 */
	private void showCreateGroupDialog() {
		View view = View.inflate(this, R.layout.create_group, null);
		final EditText etName = (EditText) view.findViewById(R.id.et_create_group_name);

		final AlertDialog dialog = PublicTools.showWebDialog(this, view);

		view.findViewById(R.id.btn_create_group).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String groupName = etName.getText().toString();
				if (!TextUtils.isEmpty(groupName)) {
					createGroup(groupName);
					dialog.dismiss();
				}
			}
		});
		view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The worker reads params, tableName and procName in its CREATE_GROUP branch and in execProc,
	 * so they must be set before start.
	 */
	private void createGroup(String groupName) {
		// 执行远程回调，获得RPC结果
		ThreadDiaoDuGuanLi cExcutor = new ThreadDiaoDuGuanLi(this, 0);
		cExcutor.setParams(groupName);
		cExcutor.setCallId(CREATE_GROUP);
		cExcutor.setID(CREATE_GROUP);
		cExcutor.tableName = "临时组";
		cExcutor.procName = "增加临时组";
		cExcutor.start();
	}

	/**
	 * The ids come from the list adapter's editSet and the target group from groupId, which the
	 * worker reads when it runs.
	 */
	private void addGroupMan() {
		// 执行远程回调，获得RPC结果
		ThreadDiaoDuGuanLi cExcutor = new ThreadDiaoDuGuanLi(this, 0);
		cExcutor.setCallId(ADD_GROUP_MAN);
		cExcutor.setID(ADD_GROUP_MAN);
		cExcutor.tableName = "用户临时组";
		cExcutor.procName = "增加临时组成员";
		cExcutor.start();
	}

	/**
	 * LIST_UI and SEARCH_UI only swap panels inside the list layout, so they need
	 * initView(LIST_UI) to have run first. SEND_UI rebuilds the send state and queries contacts or
	 * groups again.
	 */
	private void refreshUi(int state) {
		switch (state) {
		case LIST_UI:
			rlt_list.setVisibility(View.VISIBLE);
			search_ui.setVisibility(View.GONE);
			currentUiState = LIST_UI;
			break;
		case SEARCH_UI:
			rlt_list.setVisibility(View.GONE);
			search_ui.setVisibility(View.VISIBLE);
			currentUiState = SEARCH_UI;
			break;
		case SEND_UI:
			initView(SEND_UI);
			loadContactorDatas();
			currentUiState = SEND_UI;
			break;
		}

	}

	/**
	 * 添加选中的用户到当前用户的联系人中
	 */
	private void addContact2DB() {
		ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(this, 0);
		cExecutor.setID(ADDCONTACT);
		cExecutor.setCallId(ADDCONTACT);
		cExecutor.start();
	}

	/**
	 * 显示所有已有的用户
	 */
	private void showAllUser() {

		// 执行远程回调，获得RPC结果
		ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(this, 0);
		cExecutor.setID(GETALLUSER);
		cExecutor.setCallId(GETALLUSER);
		cExecutor.start();
	}

	/**
	 * Never called here; it only asks the kernel for the user number and discards it.
	 */
	@SuppressWarnings("unused")
	private void addContactMans(List<Integer> ids) {
		ClientKernel.getKernel().getUserNum();
	}

	/**
	 * One worker per request. callThreadType picks the branch in internalRun, and every UI message
	 * is sent as callThreadType + 100, except cancellation, which is sent as 100.
	 */
	class ThreadDiaoDuGuanLi extends AndroidRPCThreadExecutor {

		private int callThreadType = 0;
		private int tasktype = 0;
		private String workeitem = "";
		/**
		 * tableName names the local dataset that execProc exports into. procName is the stored
		 * procedure that CREATE_GROUP and ADD_GROUP_MAN run.
		 */
		public String tableName,procName,params="";

		public ThreadDiaoDuGuanLi(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C021_ContactorActivity.this, iProc,
					nFlags);

		}

		public void setCallId(int value) {
			callThreadType = value;
		}

		public void setWorkItem(String value) {
			if (value != null)
				workeitem = value;
		}

		public void setTaskType(int value) {
			tasktype = value;
		}

		public void setParams(String params) {
			this.params = params;
		}

		/**
		 * Runs off the UI thread. Every branch checks m_bCancel before and after remoteQuery so a
		 * cancel from the progress dialog is reported even when it arrives during the remote call.
		 */
		@Override
		protected int internalRun() {
			try {
				switch (callThreadType) {
				case GETCONTACTORS://获取联系人或临时组信息
					if (ClientKernel.getKernel() != null) {
						String shint = "获取调度管理任务信息";
						if(selectFlag == 1){
							shint = "获取临时组信息";
						}else if(selectFlag == 0) {
							shint = "获取联系人信息";
						}
						// arg1 1 marks a progress text, which handleGui shows as a debug toast.
						sendUserMessage((int) (callThreadType + 100), String.format(
								"正在%s...", shint), 1, 0);
						StringBuffer sParam = new StringBuffer();
						String stblname = "任务指令";
						if(selectFlag == 1){
							// The group query returns group number and name as _id and 组名. The
							// contact query returns _id, 联系人 and 单位名 sorted by unit name, which
							// onPreNotify needs to group rows.
							sParam.append("select a.临时组编号 as _id,a.组名 as 组名, 0 as 联系人类型 from 临时组 a join 用户临时组 b on a.临时组编号=b.临时组编号 ");
							sParam.append(String.format(" where b.用户编号='%s'", ClientKernel.getKernel().getUserNum()));
							stblname = "用户临时组";
						} else if(selectFlag == 0) {
							sParam.append("select a.用户编号 as _id,a.用户名 as 联系人, 1 as 联系人类型 ,c.显示名 as 单位名 from 用户信息 a join 用户联系人 b on a.用户编号=b.联系人编号 join 单位信息 c on a.单位编号=c.单位流水号");
							sParam.append(String.format(" where b.用户编号='%s'", ClientKernel.getKernel().getUserNum()));
							sParam.append(" order by c.显示名");
							stblname = "用户联系人";
						}
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", stblname, null);

						BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.SQLType = 0;
						cQryParam.ReleaseType = 1;

						if (m_bCancel) {
							sendUserMessage(100,
									String.format("%s被您取消", shint), 0, 0);
							return -1;
						}

						final int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100,
									String.format("%s被您取消", shint), 0, 0);
							return -1;
						}
						// A count above -1 means success. The rows are then read back from the
						// local export as a cursor, which is handed to the UI.
						if (icount > -1) {
							Cursor cursor = cExport.query(
									new String[] { "_id" }, null);
							sendUserMessage((int) (callThreadType + 100),
									cursor, 0, 0);
						} else {
							sendUserMessage((int) (callThreadType + 100),
									String.format("%s失败，原因：%s", shint,
											cQryParam.ErrMsg), -1, 0);
						}
					}
					break;
				case CREATE_GROUP://创建临时组
					String userNum = ClientKernel.getKernel().getUserNum();
					// 组名中的单引号需转义
					String sql = "exec " + procName + " '" + String.valueOf(params).replace("'", "''") + "'," + userNum;
					int result = this.execProc(sql);

					if (result == -1) {
						return -1;
					} else {
						return 0;
					}
				case ADDCONTACT://添加联系人、同事人员到当前用户名下
					// With nothing checked nothing is sent to the UI, so the screen gets no
					// result.
					if (adapter.editSet.size() > 0) {
						Iterator<String> iter = adapter.editSet.iterator();
						StringBuilder sb = new StringBuilder();
						String userNums = ClientKernel.getKernel().getUserNum();
						while (iter.hasNext()) {
							String id = iter.next();
							// Ids are joined with a trailing comma; for example ids 12 and 15
							// become "12,15,", passed as one quoted string.
							sb.append(id + ",");
						}
						String sParams = sb.toString();
						String m_stable = "用户联系人";
						String mp_stable = "exec 调度联系人增加 '" + sParams
								+ "'," + userNums;

						if (ClientKernel.getKernel() != null) {
							sendUserMessage((int) (callThreadType + 100),
									String.format("正在查询%s...", m_stable), 1, 0);
							AndroidDatasetExport cExport = new AndroidDatasetExport(
									C021_ContactorActivity.this, "", m_stable,
									null);
							BPowerQueryParam cQryParam = new BPowerQueryParam(
									cExport);
							cQryParam.SQL = mp_stable;
							cQryParam.ReleaseType = 1;
							if (m_bCancel) {
								sendUserMessage(100, "", 0, 0);
								return -1;
							}
							final int icount = remoteQuery(cQryParam, 300);
							if (m_bCancel) {
								sendUserMessage(100, "", 0, 0);
								return -1;
							}
							// A result of -3 also counts as success, the same as in execProc.
							if (icount > -1 || icount == -3) {
								sendUserMessage((int) (callThreadType + 100), "", 0,
										0);
							} else {
								sendUserMessage((int) (callThreadType + 100),
										String.format("添加失败，原因：%s", cQryParam.ErrMsg), -1, 0);
							}
						}
					}
					break;
				case GETALLUSER: // 获取可添加的用户
					if (ClientKernel.getKernel() != null) {
						String shint = "获取所有联系人";
						sendUserMessage((int) (callThreadType + 100), String
								.format("正在%s...", shint), 1, 0);
						// At most 100 users are returned. w020102 and w020106 leave out the
						// current user and existing contacts and filter by the search keyword.
						// w020101 leaves out members of groupId. Any other calltype gets no
						// filter.
						String mp_stables = "select Top 100 用户编号,显示名,用户类型 from 用户信息 ";
						if ("w020102".equalsIgnoreCase(calltype) || "w020106".equalsIgnoreCase(calltype)) {
							// 搜索关键字中的单引号需转义
							mp_stables += "where 用户编号 not in(select 联系人编号 from 用户联系人 as a where a.用户编号="
									+ ClientKernel.getKernel().getUserNum()
									+ ") and 用户编号 <> "
									+ ClientKernel.getKernel().getUserNum()
									+ " and 显示名 LIKE '%"
									+ input_name.replace("'", "''") + "%'";
						} else if("w020101".equalsIgnoreCase(calltype)) {
							mp_stables += "where 用户编号 not in(select a.用户编号 from 用户临时组 as a where a.临时组编号= "+ sqlLiteral(groupId)+")";
						}
						StringBuffer sParam = new StringBuffer();
						String stblname = "用户信息";
						sParam.append(mp_stables);
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", stblname, null);

						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.SQLType = 0;
						cQryParam.ReleaseType = 1;

						if (m_bCancel) {
							sendUserMessage(100,
									String.format("%s被您取消", shint), 0, 0);
							return -1;
						}

						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100,
									String.format("%s被您取消", shint), 0, 0);
							return -1;
						}
						if (icount > -1) {
							Cursor cursor = cExport.query(
									new String[] { "_id" }, null);
							sendUserMessage((int) (callThreadType + 100),
									cursor, 0, 0);
						} else {
							sendUserMessage((int) (callThreadType + 100),
									String.format("%s失败，原因：%s", shint,
											cQryParam.ErrMsg), -1, 0);
						}
					}
					break;
				case ADD_GROUP_MAN://添加临时组成员
					// Stays 0 when no user is checked, so the branch returns 0 without running the
					// procedure or sending a result.
					int nResult = 0;
					if (adapter.editSet.size() > 0) {
						Iterator<String> iter = adapter.editSet.iterator();
						StringBuilder sb = new StringBuilder();
						while (iter.hasNext()) {
							String id = iter.next();
							sb.append(id + ",");
						}
						String sParams = sb.toString();

						String sql1 = "exec " + procName + " '" + sParams
								+ "',"+ sqlLiteral(groupId);
						nResult = this.execProc(sql1);
					}

					if (nResult == -1) {
						return -1;
					} else {
						return 0;
					}
				default:
					break;
				}
			} catch (Exception e) {
				System.out.println("远程调用异常，原因：" + e.getMessage());
			}

			return 0;
		}

		/**
		 * Null becomes the bare keyword null; any other value is quoted with inner quotes doubled.
		 */
		private String sqlLiteral(String value) {
			if (value == null) {
				return "null";
			}
			return "'" + value.replace("'", "''") + "'";
		}

		/**
		 * Runs sql remotely against the dataset named by tableName. Success is reported with arg1
		 * 0 and failure with arg1 1, so handleGui shows a failure as a debug toast, not an error
		 * dialog. It returns -1 only when cancelled and 0 otherwise.
		 */
		private int execProc(String sql) {
			int nResult = -1;
			String m_stable = tableName;
			if (ClientKernel.getKernel() != null) {
				sendUserMessage((int) (callThreadType + 100), String.format(
						"正在查询%s...", m_stable), 1, 0);
				AndroidDatasetExport cExport = new AndroidDatasetExport(
						C021_ContactorActivity.this, "", m_stable, null);

				BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
				cQryParam.SQL = sql;
				cQryParam.ReleaseType = 1;
				if (m_bCancel) {
					sendUserMessage(100, "", 0, 0);
					return nResult;
				}
				final int icount = remoteQuery(cQryParam, 300);
				if (m_bCancel) {
					sendUserMessage(100, "", 0, 0);
					return nResult;
				}
				if (icount > -1 || icount == -3) {
					sendUserMessage((int) (callThreadType + 100), "执行成功！", 0, 0);
				} else {
					sendUserMessage((int) (callThreadType + 100),
							"执行失败，可能为网络原因", 1, 0);
				}
			}
			return 0;
		}
	}

	/**
	 * Contact mode filters with fresh position maps and keeps the full maps untouched, so clearing
	 * the filter can restore them without a new query. Group mode matches a substring of the name
	 * or a prefix of its pinyin.
	 */
	private void filterData(String filterStr) {
		if (selectFlag == 0) {
			if (TextUtils.isEmpty(filterStr)) {
				if (contactorAdapter != null) {
					contactorAdapter.setDataRealPositionMap(dataRealPositionMap);
					contactorAdapter.setUnitMap(unitMap);
					contactorAdapter.notifyDataSetChanged();
				}
			} else if (contactorAdapter != null) {// 拿出原先数据源进行筛选添加
				HashMap<Integer, String> filterUnitMap = new HashMap<Integer, String>();
				HashMap<Integer, Integer> filterDataRealPositionMap = new HashMap<Integer, Integer>();
				Cursor cursor = contactorAdapter.getCursor();

				// onPreNotify walks the cursor with moveToNext, so it must start before the first
				// row.
				cursor.moveToPosition(-1);
				onPreNotify(cursor,filterStr,filterDataRealPositionMap,filterUnitMap);
				contactorAdapter.setDataRealPositionMap(filterDataRealPositionMap);
				contactorAdapter.setUnitMap(filterUnitMap);
				contactorAdapter.notifyDataSetChanged();
			}
		} else if(selectFlag == 1) {
			//组联系人
			List<SortModel> filterDateList = new ArrayList<SortModel>();

			if(TextUtils.isEmpty(filterStr)){
				// An empty filter shows the full list itself, so the sort below reorders
				// contactorList in place.
				filterDateList = contactorList;
			}else if (contactorList != null) {
				filterDateList.clear();
				for(SortModel sortModel : contactorList){
					String name = sortModel.getName();
					if(name.indexOf(filterStr.toString()) != -1 ||
							characterParser.getSelling(name).startsWith(filterStr.toString())){
						filterDateList.add(sortModel);
					}
				}
			}

			// 根据a-z进行排序
			if (filterDateList != null&&groupAdapter!=null) {
				Collections.sort(filterDateList, pinyinComparator);
				groupAdapter.updateListView(filterDateList);
				// Click and long-click positions index shownGroupList, so it must match what the
				// adapter now shows.
				shownGroupList = filterDateList;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the search panel first. For w020106 it then returns from the add-users list
		// to the send layout. Only after that does it leave the screen.
		if (currentUiState == SEARCH_UI) {
			refreshUi(LIST_UI);
		} else if("w020106".equalsIgnoreCase(calltype) && currentUiState == LIST_UI){
			refreshUi(SEND_UI);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {
		// Only groups have a long-click menu. Returning true always consumes the long press, so no
		// item click follows it in either mode.
		if(selectFlag == 1) {
			final String[] items = {"查看群组详情"};
			PublicTools.showSingleChoiceDialog(this, items, "请选择...", new PublicTools.OnItemClick() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
						case 0:
							// index is the long-pressed position in the currently shown, possibly
							// filtered, group list.
							SortModel item = shownGroupList.get(index);
							Intent intent = new Intent(C021_ContactorActivity.this, C021_GroupDetailActivity.class);
							intent.putExtra("calltype","w020101");
							intent.putExtra("tasktype",tasktype);
							intent.putExtra("groupId",item.get_id());
							intent.putExtra("title",item.getName());
							startActivityForResult(intent,SHOUFAAC);
							break;
						default:
							break;
					}
				}
			},null);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the groups after the detail screen returns RESULT_OK, so changes made there show
		// up.
		if(requestCode == SHOUFAAC){
			if(resultCode == RESULT_OK){
				loadContactorDatas();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
