/*
 * Shows a pull-to-refresh list of users that have a 呼叫号码, with a count of how many of them are
 * online, either for browsing a contact's details or, in picker mode, for returning the chosen row
 * to the caller. The host of the Intent's data URI picks the mode, and onCreate starts a
 * ThreadUsersGuanLi executor whose internalRun runs remote SQL queries and posts each outcome with
 * a what code 100 above its branch number. onREUser strips the 100 and hands the message to
 * handleGui, which builds a VoiceUsersAdpter over the returned cursor, fills the header and then
 * starts a CursorLoader whose cursor onLoadFinished swaps into that same adapter. Search results
 * and refreshes take the same executor and handleGui path. Branches 2, 3 and 4 form a separate
 * chain that looks up grid names from coordinates and writes them back to the 管理对象台帐 table.
 */
package welnonor.com.gktapp.w020300_voicecall;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.RowDataItem;

import com.android.uct.model.UctDataModelMgr;
import com.android.uct.model.ZUserModel;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click, item-click, long-click, refresh and loader callback, and also the
 * BPowerKernelWaitCallback passed to every executor, so every executor's notices come back through
 * onREUser on this instance.
 */
public class VoiceUsersActivity
        extends BPowerRPCActivity
        implements android.view.View.OnClickListener, AdapterView.OnItemClickListener, View.OnLongClickListener,SwipeRefreshLayout.OnRefreshListener
        ,LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Host of the launch URI. "w020300" opens a details screen on item click and "w020301" returns
     * the clicked row as the result. Any other value, or null when there is no URI, skips the
     * query setup in onCreate.
     */
    private String 		m_workeitem;
    private String      m_swhere;

    /**
     * String resource for the window title, passed to each executor so internalRun can use its
     * text as a log tag and hand it back in ObjPass for handleGui to set as the title.
     */
    private int			m_frmTitleResid;
    /**
     * Null until the first successful branch 1 or 5 result, and rebuilt on each later one, which
     * is why onLoadFinished checks it before swapping.
     */
    private VoiceUsersAdpter		m_adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, so the order of these steps
        // matters. With an unknown work item, the layout id and the call id both stay 0, and call
        // id 0 falls to the default branch of internalRun, which sends no result.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            // Only the host is read. For example, a data URI whose host is w020301 selects picker
            // mode.
            m_workeitem = uri.getHost();
        }
        int layoutresid = 0;
        int callThreadNum = 0;
        m_frmTitleResid = R.string.c023_app_name;
        // Both known work items share the same layout, the same branch 1 query and the same title;
        // they differ only in onItemClick.
        if ("w020300".equals(m_workeitem)) {
            layoutresid = R.layout.c023_voiceusers;
            callThreadNum = ThreadUsersGuanLi.THREAD_TYPE_1;
            m_frmTitleResid = R.string.c023_app_name;
        }else if ("w020301".equals(m_workeitem)) {
            layoutresid = R.layout.c023_voiceusers;
            callThreadNum = ThreadUsersGuanLi.THREAD_TYPE_1;
            m_frmTitleResid = R.string.c023_app_name;
        }
        PublicTools.setActivityLayout(this, layoutresid,m_frmTitleResid);

        // onRefresh is only wired up when the layout in use has this view.
        SwipeRefreshLayout swipe_ly = (SwipeRefreshLayout)findViewById(R.id.c023_swipe_ly);
        if(swipe_ly!=null) {
            swipe_ly.setColorSchemeResources(android.R.color.holo_blue_bright,//设置几种刷新时的颜色变化
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            swipe_ly.setOnRefreshListener(this);
        }

        // This button is not null-checked, unlike the refresh layout, so the layout in use must
        // contain it.
        ImageButton     ibsearch = (ImageButton)findViewById(R.id.c023_imagebutton_usrsearch);
        ibsearch.setOnClickListener(this);
        ibsearch.setVisibility(View.VISIBLE);

        updateList(callThreadNum,m_frmTitleResid);
    }



    /**
     * Builds and starts a single executor, and its result arrives later through onREUser rather
     * than as a return value. The same id goes to setID, which is a base-class method, and to
     * setCallId, which selects the internalRun branch.
     */
    private void updateList(int callid,int frmTitleResid)
    {
        // Each call builds a new executor; an executor is not reused after it starts.
        ThreadUsersGuanLi cExecutor = new ThreadUsersGuanLi(this, 0);
        cExecutor.setID(callid);
        cExecutor.setCallId(callid);
        cExecutor.setWorkItem(m_workeitem);
        cExecutor.setFormTitle(frmTitleResid);
        cExecutor.start();
    }

    @Override
    public  Loader< Cursor > onCreateLoader(int arg0, Bundle arg1) {
        // These are the same column names that the branch 1 and 5 SQL selects, so the adapter sees
        // the same columns whichever cursor it holds.
        String[] selectFields = new String[]{"_id","联系人","移动电话","紧急联系电话","所属网格","呼叫号码","街道","社区","组","职务","单位","证号","照片","所属单位" };
        String sOrder = " 联系人 ";
        String swhere = null;
        String[] swhereparam = null;
        CursorLoader loader = null;
        try {
            // No selection is given, so every row of the provider is returned, ordered by 联系人. The
            // loader id is ignored, so both initLoader and restartLoader with id 0 build this same
            // query.
            Uri queryUri = Uri.parse("content://com.welnonor.leaderdb/yonghu");
            loader = new CursorLoader(this, queryUri, selectFields, swhere, swhereparam, sOrder);
        } catch (Exception e) {
            e.getMessage();
            e.getLocalizedMessage();
        }
        // If building the loader throws, the exception is swallowed and null is returned.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader< Cursor > arg0, Cursor arg1) {
        //内容提供者获取到后，在onLoadFinished中使用swapCursor方法getContentResolver().query的返回值(Cursor)添加到LoaderManager中
        if("w020300".equals(m_workeitem) || "w020301".equals(m_workeitem)) {
            // Replaces the adapter's current cursor, which is first the executor's cursor, with
            // the provider's cursor. Nothing happens if no successful branch 1 or 5 result has
            // built the adapter yet.
            if (m_adapter != null) {
                m_adapter.swapCursor(arg1);
            }
        }
    }

    /**
     * Nothing is swapped out when the loader resets, so the adapter keeps whatever cursor it
     * holds.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    }

    @Override
    public void onRefresh() {

        // A pull starts a new branch 1 query, and its success or error branch in handleGui stops
        // the spinner. For any other work item nothing is queried, so the spinner is stopped here
        // at once.
        if("w020300".equals(m_workeitem) || "w020301".equals(m_workeitem)) {
            // Cleared so that onREBegin shows the progress dialog for this query.
            m_bHideProgressDialog = false;
            ThreadUsersGuanLi cExecutor = new ThreadUsersGuanLi(this, 0);
            cExecutor.setID(ThreadUsersGuanLi.THREAD_TYPE_1);
            cExecutor.setCallId(ThreadUsersGuanLi.THREAD_TYPE_1);
            cExecutor.setWorkItem(m_workeitem);
            cExecutor.setFormTitle(m_frmTitleResid);
            cExecutor.start();
        }else{
            SwipeRefreshLayout swipe_ly = (SwipeRefreshLayout)findViewById(R.id.c023_swipe_ly);
            if(swipe_ly!=null) swipe_ly.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Matches the search screen started in onClick, whose request code is the search button's
        // view id. Only result code 20 with a non-empty SearchText extra starts a branch 5 query;
        // any other result leaves the list as it is.
        if (requestCode == R.id.c023_imagebutton_usrsearch) {
            if (resultCode == 20) {
                if (data != null) {
                    String  sSearchText = data.getExtras().getString("SearchText");
                    if (sSearchText != null && !"".equals(sSearchText)) {
                        ThreadUsersGuanLi cExecutor = new ThreadUsersGuanLi(this, 0);
                        cExecutor.setID(ThreadUsersGuanLi.THREAD_TYPE_5);
                        cExecutor.setCallId(ThreadUsersGuanLi.THREAD_TYPE_5);
                        cExecutor.setWorkItem(m_workeitem);
                        cExecutor.setFormTitle(m_frmTitleResid);
                        cExecutor.setSearchText(sSearchText);
                        cExecutor.start();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the search screen by its action string and waits for its result in
        // onActivityResult.
        switch (v.getId())
        {
            //查询
            case R.id.c023_imagebutton_usrsearch:
            {
                Intent intent = new Intent("welnonor.com.gktapp.w020300_voicecall.UserSearchActivity");
                // SourceWorkItem is always sent as w020300, whatever m_workeitem holds.
                intent.putExtra("SourceWorkItem","w020300");
                startActivityForResult(intent, R.id.c023_imagebutton_usrsearch);
            }
            break;
            default:
                break;
        }
    }


    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState,
                         PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Clicks from any other list are ignored. The clicked row's view tag holds a string that
        // PublicTools.initRowDataItemList turns into RowDataItem entries.
        if (parent.getId() == R.id.c023_lvcallusers) {
            List<RowDataItem> rowdatalist = PublicTools.initRowDataItemList((String) view.getTag());
            // In w020301 mode the rows go back to the caller with result code 20, the same code
            // onActivityResult expects from the search screen, and this screen closes. In w020300
            // mode a VoiceUsrInfor screen opens and this one stays open.
            if("w020301".equals(m_workeitem)) {
                Intent data = new Intent();
                data.putParcelableArrayListExtra("RowDataItem", (ArrayList) rowdatalist);
                setResult(20, data);
                finish();
            }else if("w020300".equals(m_workeitem)) {
                Intent intent = new Intent("welnonor.com.gktapp.w020300_voicecall.VoiceUsrInfor");
                intent.putExtra("SourceWorkItem",m_workeitem);
                intent.putParcelableArrayListExtra("RowDataItem", (ArrayList) rowdatalist);
                startActivity(intent);
            }

        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long click unconsumed. The listener is set on the ListView
        // itself, not on its rows.
        return false;
    }


    //判断该客户端是否已经在线
    private boolean isOnline(String callnum) {
        // Looks up the call number in UctDataModelMgr and returns that user's online flag; a
        // missing manager or an unknown number counts as offline. internalRun calls this on the
        // executor while it counts online users.
        UctDataModelMgr dataMgr = UctDataModelMgr.getInstance(this);
        ZUserModel usr;
        if (dataMgr != null) {
            usr = dataMgr.getUser(callnum);
            if (usr != null) {
                return usr.isOnline();
            }
        }
        return false;
    }


    //重载调用结果返回通知事件
    @Override
    public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,	int nArg1, int nArg2) {


        // Subtracts the 100 that internalRun adds, so what matches the THREAD_TYPE case labels.
        // For example, what 101 becomes THREAD_TYPE_1 and the cancel notice, 100, becomes
        // THREAD_TYPE_0. arg1 carries the status: 0 for a result, -1 for an error, 1 for a
        // progress text.
        Message msgdata = new Message();
        msgdata.what = nWhat - 100;
        msgdata.arg1 = nArg1;
        msgdata.arg2 = nArg2;
        msgdata.obj = cObj;

        handleGui(msgdata);

    }

    //重载远程调用启动事件
    @Override
    public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
        // Shows a progress dialog bound to the executor that is starting, unless
        // m_bHideProgressDialog is set. onRefresh and handleGui clear that flag so that later
        // queries show the dialog.
        if (m_bHideProgressDialog == false) {
            String  sTitle = "请稍候...";
            String  sMsg = "正在查询数据...";

            BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this, cExec, sTitle, sMsg, true, cExec.getShowProgress(),dialogParams);
            cProgDlg.show();
        }
    }


    //处理UI消息
    private void handleGui(Message message)
    {

        // Dispatches on the branch number recovered in onREUser. Branches 1 and 5 fill the list,
        // branches 2 and 3 start the next step of the grid-name chain, and 0 is a cancellation.
        // Branch 4 messages fall to the default case.
        switch (message.what){
            case ThreadUsersGuanLi.THREAD_TYPE_0:
            {
                // A cancelled query closes the screen instead of leaving an empty list.
                PublicTools.displayLongToast("查询已被取消");
                finish();
            }
            break;
            case ThreadUsersGuanLi.THREAD_TYPE_1:
            case ThreadUsersGuanLi.THREAD_TYPE_5:{
                // With arg1 0, obj is an ObjPass; with arg1 -1, obj is the error text. The
                // progress notice, sent with arg1 1, matches neither test and is dropped here.
                if (message.arg1 == 0) {
                    ObjPass obj = (ObjPass) message.obj;
                    if (obj != null) {
                        PublicTools.setActivityTitle(this, String.format("%s", getString(obj.m_frmTitleResid)));
                        // The header reads unit(online/total). For example, unit X with 3 of 12
                        // rows online gives X(3/12). Branch 5 never sets sdanwei, so its header
                        // shows just (3/12).
                        String szutitle = String.format("%s(%s/%s)",
                                obj.sdanwei.trim(),//单位
                                obj.onlineCount,
                                obj.cursorCount);
                        TextView txtView = (TextView)findViewById(R.id.c023_txt_zutitle);
                        txtView.setText(szutitle);

                        ListView querylist = (ListView) findViewById(R.id.c023_lvcallusers);
                        // Only the selector drawable changes here; the item-click listener below
                        // drives navigation.
                        querylist.setSelector(R.color.transparent);
                        querylist.setOnItemClickListener(this);
                        querylist.setOnLongClickListener(this);
                        Cursor cursor = obj.cursor;

                        // A new adapter replaces any earlier one on every successful result.
                        m_adapter = new VoiceUsersAdpter(
                                this,
                                cursor,
                                true,m_workeitem);

                        if (m_adapter!=null) {
                            querylist.setAdapter(m_adapter);
                            m_adapter.swapCursor(cursor);
                            m_adapter.notifyDataSetChanged();
                        }
                        // Stops the pull-to-refresh spinner after a successful load. The error
                        // branch stops it too.
                        SwipeRefreshLayout swipe_ly = (SwipeRefreshLayout)findViewById(R.id.c023_swipe_ly);
                        if(swipe_ly!=null) swipe_ly.setRefreshing(false);
                        // initLoader followed by restartLoader makes the provider query run again
                        // even when loader 0 already exists. Its cursor later replaces the
                        // executor's cursor through onLoadFinished.
                        if("w020300".equals(m_workeitem) || "w020301".equals(m_workeitem)) {
                            getLoaderManager().initLoader(0, null, this);
                            //Log adatper 的日志
                            LoaderManager.enableDebugLogging(true);
                            getLoaderManager().restartLoader(0, null, this);
                        }
                        m_bHideProgressDialog = false;//第一次加载界面，改为false,下拉刷新进度条
                    }

                } else if (message.arg1 == -1) {
                    // Allows the progress dialog again and stops the spinner, so a failed refresh
                    // can be retried by pulling again.
                    m_bHideProgressDialog = false;
                    SwipeRefreshLayout swipe_ly = (SwipeRefreshLayout)findViewById(R.id.c023_swipe_ly);
                    if(swipe_ly!=null) swipe_ly.setRefreshing(false);
                    PublicTools.displayToast(this, "查询出错:" + (String) message.obj);
                }
            }
            break;
            case ThreadUsersGuanLi.THREAD_TYPE_2:{
                if(message.arg1==0)
                {
                    ObjPass obj = (ObjPass)message.obj;
                    if(obj!=null)
                    {

                        Cursor cursor = obj.cursor;
                        // Starts one branch 3 executor per row to look up the grid name for that
                        // row's coordinates, and each reply comes back through the branch 3 case
                        // below. The do/while reads the first row before it tests anything, so the
                        // cursor needs at least one row.
                        cursor.moveToFirst();
                        do{
                            String lng = cursor.getString(cursor.getColumnIndex("经度"));
                            String lat = cursor.getString(cursor.getColumnIndex("纬度"));
                            String liushuihao = cursor.getString(cursor.getColumnIndex("_id"));

                            ThreadUsersGuanLi cExecutor = new ThreadUsersGuanLi(this, 0);
                            cExecutor.setID(ThreadUsersGuanLi.THREAD_TYPE_3);
                            cExecutor.setCallId(ThreadUsersGuanLi.THREAD_TYPE_3);
                            cExecutor.setlat(lat);
                            cExecutor.setlng(lng);
                            cExecutor.setliushuihao(liushuihao);
                            cExecutor.setWorkItem(m_workeitem);
                            cExecutor.setFormTitle(m_frmTitleResid);
                            cExecutor.start();
                        }while (cursor.moveToNext());

                    }
                }
            }
            break;
            case ThreadUsersGuanLi.THREAD_TYPE_3:{
                if(message.arg1==0)
                {
                    ObjPass obj = (ObjPass)message.obj;
                    if(obj!=null)
                    {
                        // Passes the grid name and 流水号 from branch 3 on to branch 4, which writes
                        // them to 管理对象台帐.
                        ThreadUsersGuanLi cExecutor = new ThreadUsersGuanLi(this, 0);
                        cExecutor.setID(ThreadUsersGuanLi.THREAD_TYPE_4);
                        cExecutor.setCallId(ThreadUsersGuanLi.THREAD_TYPE_4);
                        cExecutor.setliushuihao(obj.liushuihao);
                        cExecutor.setwanggeming(obj.wanggeming);

                        cExecutor.setWorkItem(m_workeitem);
                        cExecutor.setFormTitle(m_frmTitleResid);
                        cExecutor.start();
                    }
                }
            }
            break;
            default:
                break;
        }

    }


    /**
     * Each executor runs one branch of internalRun, chosen by setCallId and configured through the
     * setters before start(). As an inner class it reads the activity's m_workeitem, resources and
     * isOnline directly, and it posts notices through sendUserMessage with what set to the branch
     * number plus 100.
     */
    class ThreadUsersGuanLi
            extends AndroidRPCThreadExecutor {

        /**
         * These values double as the setCallId branch numbers of internalRun and, after the
         * +100/-100 round trip, as the handleGui case labels.
         */
        static final int THREAD_TYPE_0=0;//取消
        static final int THREAD_TYPE_1=1;//查询联系人信息
        static final int THREAD_TYPE_2=2;
        static final int THREAD_TYPE_3=3;
        static final int THREAD_TYPE_4=4;//更新对象台帐网格信息
        static final int THREAD_TYPE_5=5;//查询联系人信息

        public String procName;
        public String tableName;

        public String imgurl;

        /**
         * Selects the branch of internalRun; 0 or any unknown value runs nothing.
         */
        private int callThreadType=0;
        private int tasktype=0;

        private int attType = 0;

        /**
         * The setters that ignore null keep these empty defaults. For example, an unset liushuihao
         * stays "", fails isInteger and so skips the branch 4 update.
         */
        private String workeitem="";
        private int	m_frmTitleResid;
        private String lng="";
        private String lat="";
        private String liushuihao="";
        private String wanggeming="";
        private String params="";
        private String searchtext = "";

        public ThreadUsersGuanLi(BPowerKernelWaitCallback iProc, int nFlags) {
            // Every caller in this code passes the activity as the wait callback and 0 as the
            // flags.
            super(ClientKernel.getKernel(), VoiceUsersActivity.this,iProc, nFlags);
        }

        public void setParams(String params) {
            this.params = params;
        }


        public void setCallId(int value) {
            callThreadType = value;
        }

        public void setWorkItem(String value) {
            // A null work item keeps the previous value, which is "" by default.
            if (value != null) {
                workeitem = value;
            }
        }

        public void setlng(String value) {
            if (value != null) {
                lng = value;
            }
        }

        public void setlat(String value) {
            if (value != null) {
                lat = value;
            }
        }

        public void setliushuihao(String value) {
            if (value != null) {
                liushuihao = value;
            }
        }
        public void setwanggeming(String value) {
            if (value != null) {
                wanggeming = value;
            }
        }

        public void setImageUrl(String value) {

            imgurl = value;

        }

        public void setTaskType(int value) {
            tasktype = value;
        }

        public void setFormTitle(int value) {
            m_frmTitleResid = value;
        }
        public void setSearchText(String value) { searchtext = value; }

        /**
         * Doubles each single quote so the value can sit inside a '...' SQL literal. For example,
         * O'Hara becomes O''Hara, and null becomes an empty string.
         */
        private String quoteText(String value) {
            return value == null ? "" : value.replace("'", "''");
        }

        /**
         * Accepts any text that parses as a long after trimming: " 42 " passes, while "4a" and ""
         * fail. Null also fails, because the NullPointerException from trim is caught. This guards
         * the 流水号 that the update statements insert without quotes.
         */
        private boolean isInteger(String value) {
            try {
                Long.parseLong(value.trim());
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected int internalRun() {
            // The title text, if there is one, is also used as the log tag; with no title resource
            // the tag stays empty.
            String debugTag = "";
            String titleext = "";

            if (m_frmTitleResid != 0) {
                titleext = VoiceUsersActivity.this.getResources().getString(m_frmTitleResid);
                debugTag = titleext;
            }

            try {
                // Each case sends its outcome with what set to callThreadType + 100. Any exception
                // from a query or a cursor read ends in a single arg1 -1 message for the running
                // branch, and the method still returns 0.
                switch (callThreadType) {
                    case THREAD_TYPE_1:
                    {
                        // With no kernel this branch sends nothing at all, so neither a result nor
                        // an error reaches handleGui.
                        if (ClientKernel.getKernel() != null) {
                            String shint = "获取调度管理任务信息";
                            // The second test reads the activity's m_workeitem rather than this
                            // executor's copy; every caller here sets both from the same value.
                            if("w020300".equalsIgnoreCase(workeitem) || "w020301".equals(VoiceUsersActivity.this.m_workeitem)) shint = "获取联系人信息";
                            PublicTools.logDebug(
                                    debugTag,
                                    String.format("正在%s...",shint)
                            );

                            // This progress notice uses arg1 1, which handleGui does not act on.
                            sendUserMessage(callThreadType + 100, String.format("正在%s...",shint), 1, 0);
                            StringBuffer sParam  = new StringBuffer();
                            String stblname = "任务指令";
                            ObjPass obj = new ObjPass();

                            if("w020300".equalsIgnoreCase(workeitem) || "w020301".equals(VoiceUsersActivity.this.m_workeitem)) {
                                // The first query fetches the current user's own row, used only
                                // for its 街道, 社区, 组 and 所属单位.
                                sParam.append("select a.用户编号 as _id,a.社区 ,a.街道 ,a.组,o.组织名称 as 所属单位  from 用户 a  ");
                                sParam.append(" left join 组织 o on o.组织编号=a.组织编号 ");
                                sParam.append(String.format(" where a.用户编号='%s'",ClientKernel.getKernel().getUserNum()));
                                stblname = "普天用户组台帐";

                                AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", stblname,null);

                                //查询
                                BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                                cQryParam.SQL = sParam.toString();
                                cQryParam.SQLType = 0;
                                cQryParam.ReleaseType = 1;

                                // remoteQuery returns -1 on failure. A failed first query just
                                // leaves sdanwei empty, so the list below is not filtered by unit.
                                int icount = remoteQuery(cQryParam, 30);
                                String sdanwei = "";
                                if (icount > -1) {
                                    //获取查询到的临时数据表
                                    Cursor cursor = cExport.query(new String[]{"_id"}, null);
                                    // Only the first row is read; if there is none, obj keeps its
                                    // empty defaults.
                                    if (cursor.moveToFirst()) {
                                        String sjiedao = cursor.getString(cursor.getColumnIndex("街道"));
                                        if (sjiedao == null) sjiedao = "";
                                        String sshequ = cursor.getString(cursor.getColumnIndex("社区"));
                                        if (sshequ == null) sshequ = "";
                                        String szu = cursor.getString(cursor.getColumnIndex("组"));
                                        if (szu == null) szu = "";
                                        sdanwei = cursor.getString(cursor.getColumnIndex("所属单位"));
                                        if (sdanwei == null) sdanwei = "";

                                        obj.sjiedao = sjiedao;
                                        obj.sshequ = sshequ;
                                        obj.szu = szu;
                                        obj.sdanwei = sdanwei;
                                    }

                                }

                                // Reuses the buffer for the list query: every other user with a
                                // non-empty 呼叫号码 and a 系统状态 of 正常, limited to the caller's unit
                                // when one was found.
                                sParam.setLength(0);
                                sParam.append("select a.用户编号 as _id,a.用户名称 as 联系人 ,a.移动电话,a.紧急联系电话, a.工作网格 as " +
                                        "所属网格,p.呼叫号码,a.街道,a.社区,a.组,a.职务,a.单位,a.证号,a.照片,o.组织名称 as 所属单位  " +
                                        "  from 用户 a   left join 组织 o on o.组织编号=a.组织编号  join 普天语音用户 p on a.普天语音用户电脑编号=p.普天语音用户电脑编号 ");
                                sParam.append(String.format(" where a.用户编号<>'%s'  and p.呼叫号码<>''" +
                                        "  and p.系统状态='正常' ",ClientKernel.getKernel().getUserNum()));
                                if(!"".equals(sdanwei))sParam.append(String.format(" and o.组织名称='%s'",quoteText(sdanwei)));

                                stblname = "用户";

                            }

                            // For the two known work items stblname is 用户 at this point. The
                            // export is read back through cExport.query once remoteQuery has
                            // filled it.
                            AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", stblname,null);

                            //查询
                            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                            cQryParam.SQL = sParam.toString();
                            cQryParam.SQLType = 0;
                            cQryParam.ReleaseType = 1;
                            // Cancellation is checked both before and after the remote call. In
                            // either case the notice goes out as what 100, which handleGui treats
                            // as THREAD_TYPE_0 and closes the screen.
                            if (m_bCancel) {
                                sendUserMessage(100, String.format("%s被您取消", shint), 0, 0);
                                return -1;
                            }
                            int icount = remoteQuery(cQryParam, 30);

                            if (m_bCancel) {
                                sendUserMessage(100, String.format("%s被您取消", shint), 0, 0);
                                return -1;
                            }

                            if (icount > -1) {

                                Cursor cursor = cExport.query(new String[]{"_id"}, null);

                                String scallnum;

                                //统计在线人数
                                int onlineCount = 0;
                                // Walks every row to count online call numbers, then rewinds so
                                // that the adapter starts at the first row.
                                if (cursor.moveToFirst()) {
                                    do {
                                        scallnum = cursor.getString(cursor.getColumnIndex("呼叫号码"));
                                        if (isOnline(scallnum))
                                            onlineCount++;

                                    } while (cursor.moveToNext());
                                }
                                cursor.moveToFirst();

                                // obj still carries the unit fields filled from the first query.
                                obj.cursor = cursor;
                                obj.callThreadType = callThreadType;
                                obj.cursorCount = icount;
                                obj.onlineCount = onlineCount;
                                obj.m_frmTitleResid = m_frmTitleResid;
                                obj.workeitem = workeitem;
                                sendUserMessage(callThreadType + 100, (Object) obj, 0, 0);
                            } else {
                                PublicTools.logDebug(
                                        debugTag,
                                        String.format("%s失败，原因：%s",shint,
                                                cQryParam.ErrMsg)
                                );
                                sendUserMessage(callThreadType + 100, String.format("%s失败，原因：%s",shint,cQryParam.ErrMsg), -1, 0);
                            }
                        }
                    }
                    break;
                    // This pass fetches up to 300 管理对象台帐 rows that have positive coordinates and
                    // no 网格名称. For each row whose lookup returns a name and whose 流水号 is an
                    // integer, it writes the name back with an update (SQLType 2). On success no
                    // result message is sent.
                    case THREAD_TYPE_2: {
                        if (ClientKernel.getKernel() != null) {
                            String shint = "获取管理对象台帐信息";
                            PublicTools.logDebug(
                                    debugTag,
                                    String.format("正在%s...",shint)
                            );
                            sendUserMessage(callThreadType + 100, String.format("正在%s...",shint), 1, 0);

                            StringBuffer sParam  = new StringBuffer();
                            sParam.append("select a.流水号 as _id,a.经度 ,a.纬度  from 管理对象台帐 a ");
                            sParam.append(" where a.经度>0 and a.纬度>0 and (a.网格名称 is null or a.网格名称='')  ");
                            String stblname = "管理对象台帐";
                            AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", stblname,null);

                            //查询
                            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                            cQryParam.SQL = sParam.toString();
                            cQryParam.SQLType = 0;
                            // Caps one pass at 300 rows; rows not fetched keep an empty 网格名称 and
                            // match this query again in a later pass.
                            cQryParam.MaxRows = 300;
                            cQryParam.ReleaseType = 1;
                            int icount = remoteQuery(cQryParam, 30);
                            if (icount > -1) {
                                //获取查询到的临时数据表
                                Cursor cursor = cExport.query(new String[]{"_id"}, null);
                                cursor.moveToFirst();
                                do{

                                    String lng = cursor.getString(cursor.getColumnIndex("经度"));
                                    String lat = cursor.getString(cursor.getColumnIndex("纬度"));
                                    String liushuihao = cursor.getString(cursor.getColumnIndex("_id"));
                                    String sWangGeMing = PublicTools.getWangGeAddressByLngLat(lng,lat);
                                    // A null name or a non-numeric 流水号 skips the row, leaving its
                                    // 网格名称 empty for a later pass.
                                    if (sWangGeMing!=null && isInteger(liushuihao)) {
                                        AndroidDatasetExport cExport2 = new AndroidDatasetExport(ClientKernel.getAppContext(), "", "管理对象台帐",null);
                                        BPowerQueryParam cQryParam2 = new BPowerQueryParam(cExport2);
                                        cQryParam2.SQL = String.format("update 管理对象台帐 set 网格名称='%s' where 流水号=%s",quoteText(sWangGeMing),liushuihao);
                                        cQryParam2.SQLType = 2;
                                        cQryParam2.ReleaseType = 1;
                                        remoteQuery(cQryParam2, 30);
                                    }
                                }while (cursor.moveToNext());
                            } else {
                                PublicTools.logDebug(
                                        debugTag,
                                        String.format("%s失败，原因：%s",shint,cQryParam.ErrMsg)
                                );
                                sendUserMessage(callThreadType + 100, String.format("%s失败，原因：%s",shint,cQryParam.ErrMsg), -1, 0);
                            }
                        }
                    }
                    break;
                    // Looks up the name for the coordinates given through setlng and setlat. The
                    // name, possibly null, goes back in an ObjPass with the row's 流水号. If it is
                    // null, setwanggeming ignores it in handleGui, and branch 4 writes an empty
                    // 网格名称.
                    case THREAD_TYPE_3:
                    {
                        if (ClientKernel.getKernel() != null) {
                            String sWangGeMing = PublicTools.getWangGeAddressByLngLat(lng,lat);
                            ObjPass obj = new ObjPass();
                            obj.callThreadType = callThreadType;
                            obj.m_frmTitleResid = m_frmTitleResid;
                            obj.workeitem = workeitem;
                            obj.wanggeming = sWangGeMing;
                            obj.liushuihao = liushuihao;
                            sendUserMessage(callThreadType + 100, (Object) obj, 0, 0);
                        }
                    }
                        break;
                    case THREAD_TYPE_4:{
                        // Writes wanggeming to the row whose 流水号 passes isInteger, so the unquoted
                        // 流水号 is a plain number. No message is sent on success.
                        if (ClientKernel.getKernel() != null && isInteger(liushuihao)) {

                            AndroidDatasetExport cExport2 = new AndroidDatasetExport(ClientKernel.getAppContext(), "", "管理对象台帐",null);
                            BPowerQueryParam cQryParam2 = new BPowerQueryParam(cExport2);
                            cQryParam2.SQL = String.format("update 管理对象台帐 set 网格名称='%s' where 流水号=%s",quoteText(wanggeming),liushuihao);
                            cQryParam2.SQLType = 2;
                            cQryParam2.ReleaseType = 1;
                            remoteQuery(cQryParam2, 30);

                        }
                    }
                    break;
                    case THREAD_TYPE_5:
                    {
                        // Search query: users with a non-empty 呼叫号码 whose 呼叫号码, 用户名称 or 组织名称 is
                        // LIKE the search text. Unlike branch 1, it has no lookup of the caller's
                        // own row, so it neither excludes the caller nor filters by unit or 系统状态.
                        if (ClientKernel.getKernel() != null) {
                            String shint = "获取调度管理任务信息";
                            if("w020300".equalsIgnoreCase(workeitem) || "w020301".equals(VoiceUsersActivity.this.m_workeitem)) shint = "获取联系人信息";
                            PublicTools.logDebug(
                                    debugTag,
                                    String.format("正在%s...",shint)
                            );

                            sendUserMessage(callThreadType + 100, String.format("正在%s...",shint), 1, 0);
                            StringBuffer sParam  = new StringBuffer();
                            String stblname = "任务指令";

                            if("w020300".equalsIgnoreCase(workeitem) || "w020301".equals(VoiceUsersActivity.this.m_workeitem)) {
                                //转义单引号，避免搜索内容破坏SQL语句
                                String sSearch = searchtext != null ? searchtext.replace("'", "''") : null;
                                sParam.append("select a.用户编号 as _id,a.用户名称 as 联系人 ,a.移动电话,a.紧急联系电话, a.工作网格 as " +
                                        "所属网格,p.呼叫号码,a.街道,a.社区,a.组,a.职务,a.单位,a.证号,a.照片,o.组织名称 as 所属单位  " +
                                        "   from 用户 a   left join 组织 o on o.组织编号=a.组织编号  join 普天语音用户 p on a.普天语音用户电脑编号=p.普天语音用户电脑编号 ");
                                // %1$s reuses the single argument for all three LIKE operands.
                                sParam.append(String.format("where p.呼叫号码<>'' and (p.呼叫号码 like '%1$s' or a.用户名称 like '%1$s' or o.组织名称 like '%1$s' )",sSearch));

                                stblname = "用户";
                            }

                            AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", stblname,null);

                            //查询
                            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                            cQryParam.SQL = sParam.toString();
                            cQryParam.SQLType = 0;
                            cQryParam.ReleaseType = 1;
                            if (m_bCancel) {
                                sendUserMessage(100, String.format("%s被您取消", shint), 0, 0);
                                return -1;
                            }
                            int icount = remoteQuery(cQryParam, 30);

                            if (m_bCancel) {
                                sendUserMessage(100, String.format("%s被您取消", shint), 0, 0);
                                return -1;
                            }

                            if (icount > -1) {

                                Cursor cursor = cExport.query(new String[]{"_id"}, null);

                                String scallnum;

                                //统计在线人数
                                int onlineCount = 0;
                                if (cursor.moveToFirst()) {
                                    do {
                                        scallnum = cursor.getString(cursor.getColumnIndex("呼叫号码"));
                                        if (isOnline(scallnum))
                                            onlineCount++;

                                    } while (cursor.moveToNext());
                                }
                                cursor.moveToFirst();

                                // A new ObjPass here, so sjiedao, sshequ, szu and sdanwei keep
                                // their empty defaults.
                                ObjPass obj = new ObjPass();
                                obj.cursor = cursor;
                                obj.callThreadType = callThreadType;
                                obj.cursorCount = icount;
                                obj.onlineCount = onlineCount;
                                obj.m_frmTitleResid = m_frmTitleResid;
                                obj.workeitem = workeitem;
                                sendUserMessage(callThreadType + 100, (Object) obj, 0, 0);
                            } else {
                                PublicTools.logDebug(
                                        debugTag,
                                        String.format("%s失败，原因：%s",shint,
                                                cQryParam.ErrMsg)
                                );
                                sendUserMessage(callThreadType + 100, String.format("%s失败，原因：%s",shint,cQryParam.ErrMsg), -1, 0);
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // handleGui shows this error text as a toast only for branches 1 and 5; for other
                // branches the message is dropped.
                PublicTools.logDebug(
                        debugTag,
                        String.format("远程调用异常，原因：%s",e.getMessage())
                );
                sendUserMessage(callThreadType + 100, String.format("远程调用异常，原因：%s",e.getMessage()), -1, 0);
            }
            return 0;
        }
    }



    /**
     * Carries one result from internalRun to handleGui as the message obj. Branches 1 and 5 fill
     * cursor, the two counts, the title resource and the work item, and branch 1 also fills the
     * unit fields. Branch 3 fills wanggeming and liushuihao.
     */
    class ObjPass implements Serializable {

        private static final long serialVersionUID = -8669881590375802342L;

        public String lng;
        public String lat;
        public String liushuihao;
        public String wanggeming;
        /**
         * These empty defaults let handleGui call sdanwei.trim() on branch 5 results, which never
         * set sdanwei.
         */
        public String sjiedao = "";
        public String sshequ = "";
        public String szu = "";
        public String sdanwei = "";
        public String szhongdui = "";
        public int    attType = 0;
        public int 	callThreadType = 0;
        public int	m_frmTitleResid = 0;
        public String workeitem = "";
        public int tasktype = 0;
        /**
         * internalRun moves this cursor to its first row before sending it.
         */
        public Cursor cursor = null;
        /**
         * The count that remoteQuery returned, shown as the total in the header; the online count
         * is the number of rows whose 呼叫号码 isOnline accepts.
         */
        public int cursorCount = 0;
        public int onlineCount = 0;
        public String renwuid = "";

        public ObjPass() {
        }

    }
}
