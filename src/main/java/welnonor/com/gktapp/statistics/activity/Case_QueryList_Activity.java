/*
 * Shows a list of events read from the device's mobile data and filtered by a query passed in the
 * intent. onCreate inflates and binds the views, reads queryText and queryID, and starts
 * GetParamOrSubmitExecutor with CASESHOW on a worker. The executor posts a Cursor, or an error
 * text, with what set to CASESHOW+100. onREUser subtracts the 100 again and passes the message to
 * handleGui, which creates the QueryListAdapter on first use or swaps its cursor on later loads.
 * Tapping a row opens the collection screen, and a result code of 20 on return runs the query
 * again.
 */
package welnonor.com.gktapp.statistics.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.caiji.QueryListAdapter;
import welnonor.com.gktapp.customui.MarqueeTextView;
import welnonor.com.gktapp.customui.XListView;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.util.ArrayList;
import java.util.List;

//事件列表
public class Case_QueryList_Activity extends BPowerRPCActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    @Bind(R.id.comm_title_back)
    RelativeLayout mCommTitleBack;
    @Bind(R.id.comm_title_tv)
    MarqueeTextView mCommTitleTv;
    @Bind(R.id.lv_list)
    XListView mLvList;

    private QueryListAdapter adapter;

    /**
     * 获取事件列表
     */
    private static final int CASESHOW = 66;
    /**
     * Request code for the collection screen; onActivityResult checks it before reloading.
     */
    private static final int RETURNPARAMS = 67;

    /**
     * Created on the worker thread the first time CASESHOW runs, then reused.
     */
    private CommonAPI commonApi;

    /**
     * 查询文字
     */
    private String queryText;

    /**
     * 查询项
     */
    private int queryID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        init();
    }

    private void init() {
        // Without extras, queryText stays null and queryID stays 0, and the query still runs with
        // those values.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            queryText = bundle.getString("queryText");
            queryID = bundle.getInt("queryID");
        }

        asynTask(CASESHOW, CASESHOW);
    }


    private void asynTask(int callType, int callId) {
        // Token 0. This activity is the caller, so results come back through onREUser.
        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        cExecutor.setID(callId);
        cExecutor.setCallType(callType);
        cExecutor.start();
    }

    private void initView() {
        setContentView(R.layout.activity_case__query_list);
        ButterKnife.bind(this);
        TextView tv = (TextView) findViewById(R.id.comm_title_tv);
        tv.setText("事件列表");
        mCommTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Left empty because handleGui turns off pull-to-refresh and load-more on the list.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
        /**
         * 查询类型
         */
        private int callType;


        public int getCallType() {
            return callType;
        }

        public void setCallType(int type) {
            this.callType = type;
        }

        public GetParamOrSubmitExecutor(BPowerKernelWaitCallback caller,
                                        int nToken) {
            super(ClientKernel.getKernel(), Case_QueryList_Activity.this, caller, nToken);
        }

        @Override
        protected int internalRun() {
            // Only CASESHOW does work here; any other callType goes straight to the superclass.
            switch (callType) {
                case CASESHOW:
                    if (commonApi == null) {
                        commonApi = new CommonAPI(Case_QueryList_Activity.this);
                    }
                    Cursor cCursor = commonApi.getFromMobileData(this, queryID, queryText);
                    // getCount() is never below -1, so any non-null cursor, including an empty
                    // one, takes the success path with arg1 0. Only a null cursor is reported as a
                    // failure, with arg1 -1.
                    if (cCursor != null && cCursor.getCount() > -1) {
                        sendUserMessage(callType + 100, cCursor, 0, 0);
                    } else {
                        sendUserMessage(callType + 100, "获取列表失败！", -1, 0);
                    }
                    break;
            }
            return super.internalRun();
        }

    }

    /**
     * The row's tag must be a String. Its '#'-separated parts are passed on as the QueryData
     * string array.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /**
         * 获取tag中存储的QueryData的值，以 # 分隔
         */
        String[] QueryData = ((String) view.getTag()).split("#");
        // The action string picks the collection activity, and the calltype URI names the 查重.xml
        // form it should load.
        Intent it = new Intent("welnonor.com.gktapp.caiji.C031_caiji_Main", Uri.parse("calltype://查重.xml"));
        it.putExtra("QueryData", QueryData);
        startActivityForResult(it, RETURNPARAMS);
    }

    @Override
    public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2) {
        Message msgdata = new Message();
        // Undoes the +100 added by the executor, so handleGui can switch on the original call
        // type; for example, 166 becomes CASESHOW (66).
        msgdata.what = nWhat - 100;
        msgdata.arg1 = nArg1;
        msgdata.arg2 = nArg2;
        msgdata.obj = cObj;
        handleGui(msgdata);
    }

    /**
     * 处理网络返回参数
     *
     * @param message 执行器返回的消息
     */
    private void handleGui(Message message) {
        switch (message.what) {
            case CASESHOW:
                // arg1 0 carries a Cursor and -1 carries an error text for a toast. Any other arg1
                // value is used as the activity title.
                if (message.arg1 == 0) {
                    try {
                        Cursor cCursor = (Cursor) message.obj;
                        int iCount = cCursor.getCount();
                        List<String> showList = array2list();
                        // On the first load, the adapter and list listeners are set up only when
                        // there are rows. An empty first result just sets the title, for example
                        // "事件列表(0单)", and leaves the adapter null, so a later non-empty load can
                        // still create it.
                        if (adapter == null) {
                            if (iCount > 0) {
                                adapter = new QueryListAdapter(this, cCursor, true, showList);
                                mLvList.setAdapter(adapter);
                                mLvList.setOnItemClickListener(this);
                                mLvList.setPullLoadEnable(false);
                                mLvList.setPullRefreshEnable(false);
                                mLvList.setXListViewListener(this);
                            } else {
                                mCommTitleTv.setText(String.format("%s(%s单)", "事件列表", iCount));
                                return;
                            }
                        } else {
                            // Later loads replace the adapter's cursor in place; the title is not
                            // updated on this path.
                            adapter.swapCursor(cCursor);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    } catch (Exception e) {
                        LogUtil.d(this.getClass().getSimpleName(), e.toString());
                    }
                } else if (message.arg1 == -1) {
                    PublicTools.displayToast(this, (String) message.obj);
                } else {
                    PublicTools.setActivityTitle(this, (String) message.obj);
                    return;
                }
                break;
            default:
                return;
        }
    }

    /**
     * Copies the event_xuncha_list string array into a list; the adapter receives it as showList.
     */
    private List<String> array2list() {
        List<String> list = new ArrayList<>();
        String[] temp = getResources().getStringArray(R.array.event_xuncha_list);
        for (int i = 0; i < temp.length; i++) {
            list.add(temp[i]);
        }
        return list;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RETURNPARAMS:
                // Only result code 20 from the collection screen reloads the list; any other
                // result leaves it unchanged.
                if (resultCode == 20) {
                    asynTask(CASESHOW, CASESHOW);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
