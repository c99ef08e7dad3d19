/*
 * Shows a list of building records and lets the user search, refresh, add a building or open one.
 * onCreate takes the mode from the host of the launching Uri. In w020400 mode it starts a
 * ThreadLouDongGuanLi executor that runs remote SQL and sends its result back with message code
 * call id + 100. onREUser removes the offset and passes the message to handleGui, which builds the
 * list adapter and then restarts loader 0. The content provider's cursor from that loader replaces
 * the adapter's cursor in onLoadFinished. Pull-to-refresh and the search screen start the same
 * executor with call id 1 or 5. In w020301 mode, tapping a row returns that row's data to the
 * caller.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import welnonor.com.gktapp.w020300_voicecall.VoiceUsersAdpter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own RPC callback, click listener, item listener, refresh listener and loader
 * callback, so every query result and UI event comes back into this one instance.
 */
public class LouDongXinXiCaiJiActivityActivity extends BPowerRPCActivity  implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        View.OnLongClickListener, SwipeRefreshLayout.OnRefreshListener,// 处理下拉刷新
LoaderManager.LoaderCallbacks<Cursor> {// 数据加载
    /**
     * WorkItem:w020400----显示楼栋列表，w020301---用于选择后返回结果
     */
    private String m_workeitem;
    /*标题资源ID*/
    private int m_frmTitleResid;
    /*列表适配器*/
    private VoiceUsersAdpter m_adapter;
    private String m_swhere;

    /*初始化界面布局*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null) {
            // 任务分类
            m_workeitem = data.getHost();
        }

        // Only w020400 gets a layout and call id 1. Any other work item keeps layout 0 and call id
        // 0, and internalRun has no case 0, so the thread it starts sends no messages.
        int layoutresid = 0;
        int callThreadNum = 0;
        m_frmTitleResid = R.string.c040_loudongcaiji;
        if ("w020400".equals(m_workeitem)) {
            layoutresid = R.layout.c040_loudongxinxiguanli;
            callThreadNum=1;
            m_frmTitleResid = R.string.c040_loudongcaiji;
        }

        // The layout has to be set here, before any findViewById call below, because those lookups
        // search this layout.
        PublicTools.setActivityLayout(LouDongXinXiCaiJiActivityActivity.this,
                layoutresid, m_frmTitleResid);


        SwipeRefreshLayout swipe_ly = (SwipeRefreshLayout) findViewById(R.id.c040_swipe_ly);
        // The refresh layout may be missing from the layout, so the refresh wiring is skipped when
        // the lookup returns null.
        if (swipe_ly != null) {
            //  设置下拉刷新的颜色
            swipe_ly.setColorSchemeResources(
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            swipe_ly.setOnRefreshListener(this); //SwipeRefreshLayout.OnRefreshListener
        }
        // 搜索按钮
        ImageButton ibsearch = (ImageButton) findViewById(R.id.c023_imagebutton_usrsearch);//查找所有
        ibsearch.setOnClickListener(this);//listener
        ibsearch.setVisibility(View.VISIBLE);
        Button btnnew= (Button)findViewById(R.id.c040_bnew);

            btnnew.setOnClickListener(this);


        updateList(callThreadNum, m_frmTitleResid);// 加载楼栋列表

    }


    /**
     * <p/>启动查询线程更新列表
     */
    private void updateList(int callid, int frmTitleResid) {
        // The call id is set both as the executor ID and as callThreadType. internalRun switches
        // on it, and handleGui gets it back as message.what after the +100/-100 round trip, so 1
        // means the full list and 5 means a search. Passing this as the callback routes onREBegin
        // and onREUser here.
        ThreadLouDongGuanLi cExecutor = new ThreadLouDongGuanLi(this, 0);
        cExecutor.setID(callid);
        cExecutor.setCallId(callid);
        cExecutor.setWorkItem(m_workeitem);
        cExecutor.setFormTitle(frmTitleResid);
        cExecutor.start();
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // These are the columns read from the local content provider. They match the remote
        // building query in internalRun, where _id is taken from 流水号.
        String[] selectFields = new String[]{
                "_id",
                "建筑物编码",
                "建筑物名称",
                "地址信息",
                "网格ID",
                "网格名",
                "维保单位"
        };

        String sOrder = " 建筑物名称 desc ";
        String swhere = null;
        String[] swhereparam = null;
        // selectFields：要获取的字段名集合数组; // selection：可理解为 SQL 语句中 Where
        // 之后的语句（不包含Where）; //
        // selectionArgs：查询字句中的问号，在被查询到对象集合中，每个所string[]数组的值会和selection
        // 语句中的问号一一对应。
        CursorLoader cursorLoader = null;
        // Any exception while building the loader is swallowed and null is returned, so the list
        // keeps whatever cursor the adapter already holds.
        try {
            Uri queryUri = Uri.parse("content://com.welnonor.leaderdb/loudong");
            cursorLoader = new CursorLoader(LouDongXinXiCaiJiActivityActivity.this, queryUri,
                    selectFields, swhere, swhereparam,
                    sOrder);// 获得CursorLoader对象
        } catch (Exception e1) {
            String sErrMsg = e1.getMessage();
            sErrMsg = e1.getLocalizedMessage();
            cursorLoader = null;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        // The adapter only exists after handleGui has handled a successful query, so a load that
        // finishes earlier is dropped. Otherwise the provider cursor replaces the remote cursor
        // that handleGui set.
        if ("w020400".equals(m_workeitem)) {
            if (m_adapter != null) {
                m_adapter.swapCursor(cursor);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {

    }

    /**
     * 下拉刷新工作对象更新,refresh------刷新
     */
    @Override
    public void onRefresh() {
            // Refresh reruns the full query (call id 1) with the progress dialog enabled. Other
            // modes have nothing to reload, so the spinner is stopped at once.
            if ("w020400".equals(m_workeitem)){
                m_bHideProgressDialog = false;
                ThreadLouDongGuanLi cExecutor = new ThreadLouDongGuanLi(this, 0);
                cExecutor.setID(1);
                cExecutor.setCallId(1);
                cExecutor.setWorkItem(m_workeitem);
                cExecutor.setFormTitle(m_frmTitleResid);
                cExecutor.start();
            }else {//清除刷新状态
                SwipeRefreshLayout swipe_ly = (SwipeRefreshLayout)findViewById(R.id.c040_swipe_ly);
                if (swipe_ly != null) {
                    swipe_ly.setRefreshing(false);
                }
            }

    }

    /**
     * 响应其他界面返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is the search button's view id, the same value passed to
        // startActivityForResult in onClick.
        if (requestCode == R.id.c023_imagebutton_usrsearch) {// 搜索界面返回
            // A search starts only for result code 20 with a non-empty SearchText. The keyword
            // goes to internalRun case 5, which builds the LIKE clause from it.
            if (resultCode == 20) {
                if (data != null) {
                    String sSearchText = data.getExtras().getString("SearchText");
                    if (sSearchText != null && !"".equals(sSearchText)) {
                        ThreadLouDongGuanLi cExecutor = new ThreadLouDongGuanLi(this, 0);
                        cExecutor.setID(5);
                        cExecutor.setCallId(5);
                        cExecutor.setWorkItem(m_workeitem);
                        cExecutor.setFormTitle(m_frmTitleResid);
                        cExecutor.setSearchText(sSearchText);
                        cExecutor.start();
                    }
                }
            }
        }
    }

    /**
     * 触屏一次回调一次
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The search screen is told the source work item. Its answer comes back through
            // onActivityResult under this button's id as the request code.
            case R.id.c023_imagebutton_usrsearch:// 搜索
                intent = new Intent("welnonor.com.gktapp.w020300_voicecall.UserSearchActivity");
                intent.putExtra("SourceWorkItem", "w020400");
                startActivityForResult(intent, R.id.c023_imagebutton_usrsearch);
                break;
            case R.id.c040_bnew:// 新建楼栋信息
                // onActivityResult acts only on the search request code, so coming back from the
                // new-building screen does not reload the list.
                intent = new Intent(
                        "welnonor.com.gktapp.w020400_firemanage.LouDongXinXiActivity", Uri.parse("calltype://w020401"));
                intent.putExtra("WorkeItem", "w020401");
                startActivityForResult(intent, v.getId());
                break;
        }
    }

    /**
     * 列表项点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent.getId() == R.id.c040_lvloudongxinxi) {
            // The row view's tag holds a row string that PublicTools turns into RowDataItem pairs.
            // The same list is used in both modes.
            String sParam = (String) view.getTag();
            List<RowDataItem> rowdatalist = PublicTools.initRowDataItemList(sParam);
            // In w020301 mode the whole row goes back to the caller with result code 20, and the
            // screen closes.
            if ("w020301".equals(m_workeitem)) {// 选择后返回结果
                Intent data = new Intent();
                data.putParcelableArrayListExtra("RowDataItem",
                        (ArrayList<RowDataItem>) rowdatalist);
                setResult(20, data);
                finish();
            } else if ("w020400".equals(m_workeitem)) {// 打开该楼栋的详细信息界面
                // The detail screen gets only the building code as an extra; its mode comes from
                // the Uri host w020403.
                Intent intent = new Intent("welnonor.com.gktapp.w020400_firemanage.LouDongXinXiActivity", Uri.parse("calltype://w020403"));
                intent.putExtra("WorkItem", "w020403");
                intent.putExtra("LouDongBianMa", PublicTools.getRowDataItemValue(rowdatalist, "建筑物编码"));
                startActivity(intent);
            }
        }
    }


    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public boolean onLongClick(View arg0) {
        // Returning false leaves long presses unconsumed, so they pass on to the default handling.
        return false;
    }


    private boolean isOnline(String callnum) {
        // Returns false when the data manager or the user for callnum is missing; otherwise it
        // returns that user's own online flag.
        boolean online = false;
        // 判断是否在线
        UctDataModelMgr dataMgr = UctDataModelMgr.getInstance(LouDongXinXiCaiJiActivityActivity.this);
        if (dataMgr != null) {
            ZUserModel usr = dataMgr.getUser(callnum);
            if (usr != null) {
                online = usr.isOnline();
            }
        }

        return online;
    }

    /**
     * 线程向界面传递的查询结果
     */
    class ObjPass implements Serializable {

        private static final long serialVersionUID = -8669881590375802342L;

        /**
         * internalRun fills this object and handleGui reads it. The code shown sets only the four
         * address strings (from the user query of call 1), cursor, cursorCount, callThreadType,
         * m_frmTitleResid and workeitem. The "" defaults keep sdanwei non-null for the trim in
         * handleGui.
         */
        public String sjiedao = "";
        public String sshequ = "";
        public String szu = "";
        public String sdanwei = "";
        public String szhongdui = "";

        public String lng;
        public String lat;

        public String liushuihao;

        public int attType = 0;
        public String wanggeming;


        public int callThreadType = 0;
        public int m_frmTitleResid = 0;

        public String workeitem = "";

        public int tasktype = 0;
        /**
         * The remote result cursor travels inside the message object from the executor to
         * handleGui, which gives it to the adapter.
         */
        public Cursor cursor = null;
        public int cursorCount = 0;// 查询的记录数
        public String renwuid = "";// 任务ID

        public ObjPass() {
        }
    }

    /*查询楼栋信息线程*/
    class ThreadLouDongGuanLi extends AndroidRPCThreadExecutor {
        /*调度线程类型*/
        private int callThreadType = 0;
        public String procName;
        public String tableName;
        private int tasktype = 0;
        private String m_sKey;
        private int attType = 0;
        private String workeitem = "";

        private String lng = "";
        private String lat = "";
        /*流水号*/
        private String liushuihao = "";
        /*网格名*/
        private String wanggeming = "";
        public String imgurl;
        /*搜索关键字*/
        private String searchtext = "";
        /*线程参数*/
        private String params = "";
        private int m_frmTitleResid;// 标题

        public ThreadLouDongGuanLi(BPowerKernelWaitCallback iProc, int nFlags) {
            // Binds the executor to the shared client kernel and to this activity. iProc receives
            // the begin and user-message callbacks.
            super(ClientKernel.getKernel(), LouDongXinXiCaiJiActivityActivity.this, iProc, nFlags);
        }

        /**
         * 设置线程参数
         *
         * @param params
         */
        public void setParams(String params) {
            this.params = params;
        }

        public void setCallId(int value) {
            callThreadType = value;
        }

        public void setWorkItem(String value) {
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

        public void setSearchText(String value) {
            searchtext = value;
        }
        /*线程远程查询楼栋信息，并向UI发送处理消息*/
        @Override
        protected int internalRun() {
            // The log tag is the form title text, or empty when no title resource was set.
            String debugTag = "";
            if (m_frmTitleResid != 0) {
                debugTag = LouDongXinXiCaiJiActivityActivity.this.getResources().getString(m_frmTitleResid);
            }
            try {

                // Only call ids 1 and 5 do any work. Any other id falls through to return 0
                // without sending a message.
                switch (callThreadType) {

                    case 1:// 查询全部楼栋信息
                    case 5: // 按关键字搜索楼栋信息
                        // With no kernel the case breaks quietly, so neither a result nor an error
                        // reaches the UI.
                        if (ClientKernel.getKernel() == null) {
                            break;
                        }

                        String shint = "获取楼栋信息";

                        if ("w020400".equalsIgnoreCase(workeitem)) {
                            shint = "获取楼栋信息";
                        }
                        PublicTools.logDebug(debugTag,
                                String.format("正在%s...", shint));
                        // This status message carries arg1 1. handleGui acts only on arg1 0 and
                        // -1, so it passes through without effect.
                        sendUserMessage(this.callThreadType + 100,
                                String.format("正在%s...", shint), 1, 0);
                        StringBuffer sParam = new StringBuffer();
                        String stblname = "楼栋信息";
                        ObjPass obj = new ObjPass();

                        if ("w020400".equalsIgnoreCase(workeitem)) {
                            // For the full list, a first remote query reads the current user's 街道,
                            // 社区, 组 and 所属单位 (the organization name joined on 组织编号). Null columns
                            // become "" so handleGui can trim sdanwei.
                            if (callThreadType == 1) {
                                sParam.append(
                                        "select a.用户编号 as _id,a.社区 ,a.街道 ,a.组,o.组织名称 as 所属单位  from 用户 a  ");
                                sParam.append(" left join 组织 o on o.组织编号=a.组织编号 ");
                                sParam.append(String.format(" where a.用户编号='%s'",ClientKernel.getKernel().getUserNum()));//查出该用户所在的社区
                                stblname = "用户";

                                AndroidDatasetExport cExport = new AndroidDatasetExport(
                                        ClientKernel.getAppContext(), "",
                                        stblname, null);
                                BPowerQueryParam cQryParam = new BPowerQueryParam(
                                        cExport);
                                cQryParam.SQL = sParam.toString();
                                cQryParam.SQLType = 0;
                                cQryParam.ReleaseType = 1;
                                int icount = remoteQuery(cQryParam, 30);
                                if (icount > -1) {
                                    String[] from = new String[]{"_id"};
                                    Cursor cursor = cExport.query(from, null);
                                    if (cursor.moveToFirst()) {
                                        String sjiedao = cursor.getString(cursor.getColumnIndex("街道"));// 街道
                                        if (sjiedao == null) {
                                            sjiedao = "";
                                        }
                                        String sshequ = cursor.getString(cursor.getColumnIndex("社区"));// 社区
                                        if (sshequ == null) {
                                            sshequ = "";
                                        }
                                        String szu = cursor.getString(cursor.getColumnIndex("组"));// 组
                                        if (szu == null) {
                                            szu = "";
                                        }
                                        String sdanwei = cursor.getString(cursor
                                                .getColumnIndex("所属单位"));// 所属单位
                                        if (sdanwei == null) {
                                            sdanwei = "";
                                        }
                                        obj.sjiedao = sjiedao;
                                        obj.sshequ = sshequ;
                                        obj.szu = szu;
                                        obj.sdanwei = sdanwei;
                                    }
                                }

                                // Clears the user SQL so the same buffer carries the building
                                // query that the shared code below sends.
                                sParam.setLength(0);
                                // 查询所有楼栋信息
                                sParam.append(
                                        "select a.流水号 as _id,a.建筑物编码,a.建筑物名称 ,a.地址信息 ,a.网格ID,a.网格名,a.维保单位  from 楼栋信息 a  ");
                                stblname = "楼栋信息";
                            } else {
                                // 按建筑物名称、网格名或地址信息搜索，单引号转义后拼入SQL
                                sParam.append(
                                        "select a.流水号 as _id,a.建筑物编码,a.建筑物名称 ,a.地址信息 ,a.网格ID,a.网格名,a.维保单位  from 楼栋信息 a  ");
                                // Example: searchtext A'B becomes A''B, and each %%%1$s%% renders
                                // as %A''B%. The one keyword is then matched as a substring of
                                // 建筑物名称, 网格名 or 地址信息.
                                sParam.append(String.format(" where a.建筑物名称 like '%%%1$s%%' or a.网格名 like '%%%1$s%%' or a.地址信息 like '%%%1$s%%' ",
                                        searchtext.replace("'", "''")));
                                stblname = "楼栋信息";
                            }

                        }

                        AndroidDatasetExport cExport = new AndroidDatasetExport(
                                ClientKernel.getAppContext(), "", stblname, null);
                        BPowerQueryParam cQryParam = new BPowerQueryParam(
                                cExport);
                        cQryParam.SQL = sParam.toString();
                        cQryParam.SQLType = 0;
                        cQryParam.ReleaseType = 1;
                        // Cancel is checked both before and after the remote call. Either way the
                        // message code 100 becomes 0 in handleGui, which shows a toast and
                        // finishes the activity, and internalRun returns -1.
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

                        // Any icount above -1 counts as success, zero rows included. The count is
                        // shown in the header text.
                        if (icount > -1) {
                            String[] from = new String[]{"_id"};
                            Cursor cursor = cExport.query(from, null);

                            // The result object goes out with arg1 0, the only value on which
                            // handleGui rebuilds the list.
                            cursor.moveToFirst();
                            obj.cursor = cursor;
                            obj.callThreadType = this.callThreadType;
                            obj.cursorCount = icount;
                            obj.m_frmTitleResid = m_frmTitleResid;
                            obj.workeitem = workeitem;
                            sendUserMessage(this.callThreadType + 100, obj, 0, 0);
                        } else {
                            // On failure the query parameter's ErrMsg is logged and sent with arg1
                            // -1, which handleGui shows as a toast.
                            PublicTools.logDebug(debugTag,
                                    String.format("%s失败，原因：%s", shint,
                                            cQryParam.ErrMsg));
                            sendUserMessage(this.callThreadType + 100,
                                    String.format("%s失败，原因：%s", shint,
                                            cQryParam.ErrMsg), -1, 0);
                        }

                        break;

                }
            } catch (Exception e) {
                // Any exception ends as an arg1 -1 message under the same code, so the UI shows it
                // like a query failure, and run still returns 0.
                PublicTools.logDebug(debugTag,
                        String.format("远程调用异常，原因：%s", e.getMessage()));
                sendUserMessage(
                        this.callThreadType + 100,
                        String.format("远程调用异常，原因：%s", e.getMessage()), -1,
                        0);
            }

            return 0;
        }
    }

    /**
     * 远程线程消息转到界面处理
     *
     * @param cExec
     * @param nWhat
     * @param cObj
     * @param nArg1
     * @param nArg2
     */
    @Override
    public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
                         int nArg1, int nArg2) {

        Message msgdata = new Message();

        // Undoes the +100 offset added in internalRun, so message.what is the call id again (the
        // cancel code 100 becomes 0). handleGui is called directly rather than posted.
        msgdata.what = nWhat - 100;
        msgdata.arg1 = nArg1;
        msgdata.arg2 = nArg2;
        msgdata.obj = cObj;

        handleGui(msgdata);
    }

    @Override
    public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
        // The dialog is skipped while m_bHideProgressDialog is set. onRefresh and handleGui reset
        // it to false so later queries show it again.
        if (!m_bHideProgressDialog) {
            String sTitle = "请稍候...";
            String sMsg = "正在查询数据...";

            BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this, cExec,
                    sTitle, sMsg, true, cExec.getShowProgress(), dialogParams);
            cProgDlg.show();
        }
    }

    private void handleGui(Message message) {
        ObjPass obj;
        switch (message.what) {
            // Cancellation closes the whole screen, not only the query.
            case 0:// 被取消
                PublicTools.displayLongToast("查询已被取消");
                finish();
                break;
            case 1:// 查询全部楼栋信息
            case 5:// 搜索楼栋信息
                if (message.arg1 == 0) {
                    obj = (ObjPass) message.obj;
                    if (obj != null) {

                        PublicTools.setActivityTitle(this,
                                String.format("%s", getString(obj.m_frmTitleResid)));


                        // Example: sdanwei "Unit " with 12 rows gives "Unit(12)". For a search
                        // (call 5) sdanwei stays "", so the header reads "(12)".
                        String szutitle = String.format("%s(%s)", obj.sdanwei.trim(), obj.cursorCount);
                        ((TextView) findViewById(R.id.c040_txt_zutitle)).setText(szutitle);

                        ListView querylist = (ListView) findViewById(R.id.c040_lvloudongxinxi);
                        querylist.setSelector(R.color.transparent);
                        querylist.setOnItemClickListener(this);
                        querylist.setOnLongClickListener(this);
                        Cursor cursor = obj.cursor;
                        // A new adapter is built for each result, so a search result replaces the
                        // previous list along with its cursor.
                        m_adapter = new VoiceUsersAdpter(LouDongXinXiCaiJiActivityActivity.this, cursor, true, m_workeitem);
                        if (m_adapter != null) {// 将适配器与列表进行关联
                            querylist.setAdapter(m_adapter);
                            m_adapter.swapCursor(cursor);
                            m_adapter.notifyDataSetChanged();
                        }

                        // Stops the pull-to-refresh spinner now that a result has arrived.
                        SwipeRefreshLayout swipe_ly = (SwipeRefreshLayout) findViewById(R.id.c040_swipe_ly);
                        if (swipe_ly != null) {
                            swipe_ly.setRefreshing(false);
                        }
                        // initLoader alone would reuse an existing loader 0 after the first
                        // result, so restartLoader forces a fresh provider query. onLoadFinished
                        // then swaps that unfiltered, name-descending cursor into the adapter just
                        // created.
                        if ("w020400".equals(m_workeitem)) {
                            /**以下语句是在本线程中，关联数据库**/
                            LoaderManager lm = getLoaderManager();
                            lm.initLoader(0, null, LouDongXinXiCaiJiActivityActivity.this);
                            LoaderManager.enableDebugLogging(true);
                            getLoaderManager().restartLoader(0, null, LouDongXinXiCaiJiActivityActivity.this);
                        }

                        m_bHideProgressDialog = false;
                    }
                } else if (message.arg1 == -1) {
                    // An arg1 -1 message carries its error text in obj. Status messages with arg1
                    // 1 match neither branch and are ignored.
                    m_bHideProgressDialog = false;
                    PublicTools.displayToast(this, "查询出错:"
                            + (String) message.obj);
                }

                break;

        }
    }


}
