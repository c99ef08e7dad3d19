/*
 * Shows the members of one temporary group and lets the user add members or leave the group.
 * onCreate reads the caller's extras and starts a background executor that runs a remote SQL
 * query. Results come back through onREUser, which subtracts 100 from the message code and passes
 * it to handleGui. Adding a member opens a contact screen and re-runs the query when that screen
 * returns RESULT_OK. Leaving asks for confirmation, then calls a stored procedure, and the screen
 * closes only on a success message.
 */
package welnonor.com.gktapp.w020001_diaoduguanli;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.w020001_diaoduguanli.adapter.C021_QueryListAdapter;

public class C021_GroupDetailActivity extends BPowerRPCActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private String m_workeitem;
	private int m_tasktype;
	private int tasktype;
	private String groupId;
	private int frmTitleResid;
	private boolean isFirstLoad;
	private String title;
	private C021_QueryListAdapter adapter;
	/**
	 * Each code serves as an executor operation ID, and ADD_MAN also serves as the request code
	 * for startActivityForResult. No code may be 0, because 0 is the cancellation code once
	 * onREUser removes the 100 offset.
	 */
	public static final int ADD_MAN = 94; // 添加组成员
	public static final int DELETE_GROUP = 95; // 退出临时组
	public static final int GROUPDETAILS = 96; // 查询临时组成员
	public static final int CREATE_GROUP = 97; // 创建临时组
	public static final int SHOWALLUSER = 98;
	public static final int DETELTE_CONTACT = 99;
	/**
	 * Operation ID for the list query. It is set to GROUPDETAILS in onCreate and reused by
	 * onActivityResult to refresh the list.
	 */
	private int callThreadNum;
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		Message msgdata = new Message();
		// The executor sends callThreadType + 100, so this recovers the operation code. For
		// example, 196 becomes 96 (GROUPDETAILS), and a raw cancellation code of 100 becomes 0.
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		handleGui(msgdata);
	}

	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		// m_bHideProgressDialog is inherited. The GROUPDETAILS handler resets it to false once a
		// result or an error arrives.
		if (!m_bHideProgressDialog) {
			String sTitle = "请稍候...";
			String sMsg = "正在查询数据...";
			BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this, cExec,
					sTitle, sMsg, true, cExec.getShowProgress(), dialogParams);
			cProgDlg.show();
		}
	}

	private void handleGui(Message message) {
		switch (message.what) {
		// Code 0 comes only from a cancelled query or procedure, and it closes the screen.
		case 0:
			PublicTools.displayLongToast("查询已被取消");
			finish();
			break;
		case DELETE_GROUP:
			// arg1 is 0 for success and -1 for failure. Progress messages carry arg1 = 1 and fall
			// through here with no effect.
			if (message.arg1 == 0) {
				PublicTools.displayToast(this, (String) message.obj);
				setResult(RESULT_OK);
				finish();
			} else if (message.arg1 == -1) {
				PublicTools.showMessage(this, (String) message.obj, "执行出错,可能为网络原因");
			}
			break;
		case GROUPDETAILS:
			if (message.arg1 == 0) {
				Cursor cursor = (Cursor) message.obj;
				// A null or empty cursor leaves both the title and the list unchanged.
				if (cursor != null && cursor.getCount() > 0) {
					// Example: with title "组A" and a cursor of 3 rows, the title becomes
					// "组A(共3人)".
					PublicTools.setActivityTitle(this, String.format("%s(共%d人)",title,cursor.getCount()));
					ListView querylist = (ListView) findViewById(R.id.c021_lvtasklist);
					querylist.setOnItemClickListener(this);
					
					 // Each refresh builds a new adapter over the new cursor, replacing the
					 // previous one.
					 adapter = new C021_QueryListAdapter(this, cursor, true, 0);
				     querylist.setAdapter(adapter); 
					m_bHideProgressDialog = false;
				}
			} else if (message.arg1 == -1) {
				m_bHideProgressDialog = false;
				PublicTools.showMessage(this, (String) message.obj, "查询出错");
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		m_workeitem = intent.getStringExtra("calltype");
		m_tasktype = intent.getIntExtra("tasktype", -1);
		groupId = intent.getStringExtra("groupId");
		title = intent.getStringExtra("title");
		
		callThreadNum = 0;
		int layoutresid = R.layout.c021_groupdetails;
		
			// The screen always opens in group-details mode, so the member query is the first
			// remote call.
			callThreadNum = GROUPDETAILS;
			
			frmTitleResid = R.string.c021_groupdetails;
		PublicTools.setActivityLayout(this, layoutresid,title);
		initView();
		updateList(callThreadNum, frmTitleResid);
		isFirstLoad = true;
	}

	/**
	 * These parameters shadow the fields of the same name. A new executor is built on every call.
	 * Both the operation ID and the call ID get the same code, so the switch in internalRun and
	 * the reply codes agree.
	 */
	private void updateList(int callThreadNum, int frmTitleResid) {
		ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(this, 0);

		cExecutor.setID(callThreadNum); // 设置操作ID
		cExecutor.setCallId(callThreadNum);
		cExecutor.setWorkItem(m_workeitem);
		cExecutor.setTaskType(m_tasktype);
		cExecutor.setFormTitle(frmTitleResid);

		// 执行操作
		cExecutor.start();
	}

	private void initView() {
		Button c021_addGroup_btn = (Button) findViewById(R.id.c021_addGroup_btn);
		Button c021_exitGroup_btn = (Button) findViewById(R.id.c021_exitGroup_btn);
		c021_addGroup_btn.setOnClickListener(this);
		c021_exitGroup_btn.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c021_addGroup_btn:
			
				// The contact screen receives the group ID. Its result comes back to
				// onActivityResult under ADD_MAN.
				Intent intent = new Intent(this,C021_ContactorActivity.class);
				intent.putExtra("calltype", m_workeitem);
				intent.putExtra("tasktype", m_tasktype);
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, ADD_MAN);
			
			break;
		case R.id.c021_exitGroup_btn:
			showConfirmDeleteDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Wraps the value in single quotes and doubles any embedded quote; for example O'Neil becomes
	 * 'O''Neil'. A null value becomes the unquoted SQL keyword null.
	 */
	private static String quoteSqlValue(String value) {
		if (value == null) {
			return "null";
		}
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 *  退出临时组
	 */
	private void exitGroup() {

		// Only tableName and procName are set here. With no form title set, frmTitleResId stays 0,
		// and internalRun then uses an empty debug tag.
		ThreadDiaoDuGuanLi cExcutor = new ThreadDiaoDuGuanLi(this, 0);
		cExcutor.setCallId(DELETE_GROUP);
		cExcutor.setID(DELETE_GROUP); // 设置操作ID
		cExcutor.tableName = "用户临时组";
		cExcutor.procName = "退出临时组";
		cExcutor.start();
	}

	/**
	 * Runs one remote operation chosen by callThreadType. It reports back through sendUserMessage
	 * with code callThreadType + 100, arg1 as the status, and obj as the text or cursor.
	 */
	class ThreadDiaoDuGuanLi extends AndroidRPCThreadExecutor {
		private int callThreadType = 0;
		private int tasktype = 0;
		private String workeitem = "";
		private int frmTitleResId;
		public String tableName;
		public String procName;

		public ThreadDiaoDuGuanLi(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C021_GroupDetailActivity.this, iProc,
					nFlags);
		}

		public void setCallId(int value) {
			callThreadType = value;
		}

		public void setWorkItem(String value) {
			// A null value keeps the empty default.
			if (value != null) {
				workeitem = value;
			}
		}

		public void setTaskType(int value) {
			tasktype = value;
		}

		public void setFormTitle(int value) {
			frmTitleResId = value;
		}

		@Override
		protected int internalRun() {
			// A resource ID of 0 is never looked up; it yields an empty tag instead.
			String debugTag = (frmTitleResId == 0) ? "" : C021_GroupDetailActivity.this.getResources()
					.getString(frmTitleResId);
			try {

				String shint = "";
				switch (callThreadType) {
				
				case GROUPDETAILS:
					// Without a kernel the run ends with 0 and sends no message, so the list stays
					// empty.
					if (ClientKernel.getKernel() == null)
						break;

					shint = "获取临时组信息";
					// arg1 = 1 marks a progress message, and handleGui ignores it.
					sendUserMessage(callThreadType + 100, String.format("正在%s...",
							shint), 1, 0);
					StringBuffer sParam = new StringBuffer();
					sParam.append("select b.用户编号,b.显示名,b.用户类型 from 用户临时组 a join 用户信息 b on a.用户编号=b.用户编号 where a.临时组编号 = "+quoteSqlValue(groupId));
					String stblname = "用户临时组";
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							ClientKernel.getAppContext(), "", stblname,
							null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sParam.toString();
					cQryParam.SQLType = 0;
					cQryParam.ReleaseType = 1;
					// Cancellation is checked both before and after the remote query. It sends the
					// raw code 100, which onREUser maps to 0, and that closes the screen.
					if (m_bCancel) {
						sendUserMessage(100,
								String.format("%s被您取消", shint),
								0, 0);
						return -1;
					}
					int icount = remoteQuery(cQryParam, 30);
					if (m_bCancel) {
						sendUserMessage(100,
								String.format("%s被您取消", shint),
								0, 0);
						return -1;
					}
					// Any count of 0 or more sends a cursor, even with no rows; handleGui then
					// ignores the empty cursor.
					if (icount > -1) {
						Cursor cursor = cExport.query(
								new String[]{"_id"}, null);
						sendUserMessage(callThreadType + 100,
								cursor, 0,
								0);
					} else {
						PublicTools.logDebug(debugTag,
								String.format("%s失败，原因：%s", shint,
										cQryParam.ErrMsg));
						sendUserMessage(callThreadType + 100, String.format(
								"%s失败，原因：%s", shint, cQryParam.ErrMsg),
								-1, 0);
					}
					break;
				case DELETE_GROUP:
					String sqlStr ;
					String loginId = ClientKernel.getKernel().getUserNum();
					// The login ID is concatenated unquoted and the group ID is quoted. Example:
					// user 1001 and group G1 give exec 退出临时组 1001,'G1'.
					sqlStr ="exec "+procName+" "+loginId+","+quoteSqlValue(groupId);
					// execProc has already sent the success or failure message, so -1 only ends
					// the run.
					if (execProc(sqlStr) == -1)
						return -1;
					break;
				}

			} catch (Exception e) {
				// Any exception is reported under the current operation code with arg1 = -1, which
				// makes handleGui show an error dialog.
				PublicTools.logDebug(debugTag, String.format("远程调用异常，原因：%s",
						e.getMessage()));
				sendUserMessage(callThreadType + 100,
						String.format("远程调用异常，原因：%s", e.getMessage()),
						-1, 0);
			}
			return 0;
		}

		private int execProc(String sql) {
			int i = -1;
			String m_stable = tableName;
			if (ClientKernel.getKernel() != null) {
				sendUserMessage(callThreadType + 100, String.format("正在查询%s...",m_stable ), 1, 0);
				AndroidDatasetExport cExport = new AndroidDatasetExport(
						C021_GroupDetailActivity.this, "", m_stable, null);
				BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
				cQryParam.SQL = sql;
				cQryParam.ReleaseType = 1;
				if (m_bCancel) {
					sendUserMessage(100, "",
							0, 0);
					return i;
				}
				int icount = remoteQuery(cQryParam, 300);
				if (m_bCancel) {
					sendUserMessage(100, "",
							0, 0);
					return i;
				}
				// A result of -3 counts as success, the same as any count of 0 or more.
				if (icount > -1 || icount == -3) {
					sendUserMessage(callThreadType + 100, "执行成功！",
							0, 0);
					return 0;
				} else {
					sendUserMessage(callThreadType + 100, "执行失败，可能为网络原因",
							-1, 0);
					return i;
				}

			}
			// Without a kernel this returns 0 and sends no message.
			return 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the add-member screen re-runs the member query.
		if (requestCode == ADD_MAN && resultCode == RESULT_OK) {
			updateList(callThreadNum, frmTitleResid);	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 确认退出临时组的提示框
	 */
	private void showConfirmDeleteDialog() {
		PublicTools.showWebDialog(this, "删除", "确认退出临时组吗?",
				new PublicTools.DialogAsk() {

					@Override
					public boolean confirm() {
						// exitGroup only starts the executor. The screen closes later, when the
						// DELETE_GROUP success message arrives.
						exitGroup();
						return false;
					}

					@Override
					public boolean cancel() {
						return false;
					}
				}, R.drawable.dialog_ask);
	}
}
