/*
 * Lists events from a remote data source in a pull-to-refresh list, pages through them, and lets
 * the user filter by service, ABC type, event number, place and community. Remote calls run in
 * GetParamOrSubmitExecutor, which builds a query from the activity's filter fields and page
 * counter and posts its result under its call type plus 100. onREUser subtracts the 100 again, and
 * handleGui then updates the list, the title count or the community filter dialog. The page field
 * is shared by all of these: each successful list load advances it, and reLoad resets it to 1.
 * Tapping an item opens a detail screen for a result, and a result code of 20 removes that item
 * from the list.
 */
package welnonor.com.gktapp.caiji.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.caiji.utils.CursorList;
import welnonor.com.gktapp.common.adapter.CommonListAdapter;
import welnonor.com.gktapp.customui.MarqueeTextView;
import welnonor.com.gktapp.customui.XListView;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllEventListActivity extends BPowerRPCActivity implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Call types double as message codes: the executor posts each one plus 100 and onREUser
     * subtracts 100, so the two call types must stay distinct after that shift.
     */
    private  final static int ALLCASE=0X29a;
    /**
     * Request code for the detail screen; onActivityResult only acts on this code.
     */
    private  final static int RETURNPARAMS=0X29b;
    private  final static int QUERYREG = 0X29c;//查询区域

    @Bind(R.id.comm_title_back)
    RelativeLayout commTitleBack;
    @Bind(R.id.comm_title_tv)
    MarqueeTextView commTitleTv;
    @Bind(R.id.lv_list)
    XListView lvList;
    @Bind(R.id.floating_btn)
    FloatingActionButton mFloatingBtn;
    @Bind(R.id.category_btn)
    Button mCategoryBtn;

    private CursorList cursorMerge;


    /*查询使用的参数*/
    private int page = 1;
    /**
     * At most this many rows are asked for per request; page, just above, is the 1-based page sent
     * with it and advanced after each successful load.
     */
    private int pageSize = 100;


    private CommonAPI commonApi;
    private String xmlConfig;

    /**
     * Community names for the filter spinner, with '全部' first; null until the first QUERYREG
     * result, and the category button checks it to decide whether to fetch.
     */
    private List<String> shequs;

    /**
     * Filter values sent with every list query; '全部' means no filter and is sent as an empty
     * value, and eventNum and eventPlace are sent as typed, possibly empty.
     */
    private String categoryType ="全部";
    private String abcType = "全部";
    private String eventNum = "";
    private String eventPlace = "";

    /**
     * Spinner positions remembered between dialog openings; they change on every spinner
     * selection, even if the dialog is then cancelled.
     */
    private int categorySelPos = 0;
    private int abcTypePos = 0;
    private int shequPos;

    private int AllCount;

    private String bussinessType;
    private CommonListAdapter adapter;
    private String filterSheQu = "全部";
    private String action;
    /**
     * Data index of the row last opened, removed again when the detail screen returns 20.
     */
    private int selectedPosition;
    private  String[] abcTypes;
    private String[] services;



    /**
     * Loads the event type array on first call and reuses it; the confirm handler looks up the
     * chosen type here by abcTypePos.
     */
    public String[] getAbcTypes(){
        if(abcTypes == null){
            abcTypes = getResources().getStringArray(R.array.eventtype_list);
        }
        return abcTypes;
    }

    /**
     * Same lazy load for the entries of the service spinner.
     */
    public String[] getServices(){
        if(services == null){
            services = getResources().getStringArray(R.array.service_list);
        }
        return services;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before init starts the first load, because the load result writes to the
        // list and title.
        initView();
        init();
    }

    private void init(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // action is sent as linkname in every list query and xmlConfig becomes the URI of the
            // detail intent; both stay null without extras.
            action = bundle.getString("action");
            xmlConfig = bundle.getString("xmlConfig");
        }
        // First page load; the same constant serves as call type and executor ID.
        asynTask(ALLCASE,ALLCASE);

    }

    private void initView() {
        setContentView(R.layout.activity_caiji_show);
        ButterKnife.bind(this);
        ((TextView) findViewById(R.id.comm_title_tv))
                .setText("全部事件");
        mCategoryBtn.setVisibility(View.VISIBLE);
        commTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The floating button, which jumps back to the first row, is shown only while the
                // list is scrolled past its first item.
                if(firstVisibleItem > 0){
                    mFloatingBtn.show();
                } else {
                    mFloatingBtn.hide();
                }
            }
        });
    }

    /**
     * A fresh executor is made per request with flag 0; calltype picks the branch in internalRun
     * and ID goes to setID.
     */
    private void asynTask(int calltype , int ID){
        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,0);
        cExecutor.setID(ID);
        cExecutor.setCallType(calltype);
        cExecutor.start();
    }


    /**
     * Runs one remote request and reports through sendUserMessage: what is callType + 100, then
     * arg1 0 with the result list on success, or arg1 -1 with a message string on failure.
     */
    class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
        private int callType;

        public int getCallType() {
            return callType;
        }

        public void setCallType(int callType) {
            this.callType = callType;
        }

        public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc,
                                        int nFlags) {
            super(ClientKernel.getKernel(), AllEventListActivity.this, iProc, nFlags);
        }

        /**
         * Filter fields and page are read when the request runs, not when it is queued. A call
         * type with no case here skips straight to super.internalRun.
         */
        @Override
        protected int internalRun() {
            String queryText;
            switch (callType) {
                case ALLCASE:
                    // Created on first use, then shared by both call types.
                    if(commonApi == null){
                        commonApi = new CommonAPI(AllEventListActivity.this);
                    }
                    // Comma-separated key=value pairs; page 2 with no filters gives
                    // 'pagesize=100,page=2,userid=…,orgid=…,linkname=…,zu=…,service=,eventnum=,abctype=,place=,shequ='.
                    queryText = "pagesize=" + pageSize
                            + ",page=" + page + ",userid=" + ClientKernel.getKernel().getUserNum()
                            +",orgid="+ClientKernel.getKernel().getUserOrgID()
                            +",linkname="+action+",zu="+StaticValue.zu
                            +",service="+("全部".equals(categoryType)?"":categoryType)
                            +",eventnum="+eventNum
                            +",abctype="+("全部".equals(abcType)?"":abcType)
                            +",place="+eventPlace
                            +",shequ="+("全部".equals(filterSheQu)?"":filterSheQu);
                    try {
                        // Request 10008 with this query and '_id desc' as the sort argument; a
                        // null result is reported as a failure text.
                        List<JSONObject> results = commonApi.getJsonFromMobileData(this, 10008, queryText, "_id desc");
                        if (results != null) {
                            sendUserMessage(callType + 100, results, 0, 0);
                        } else {
                            sendUserMessage(callType + 100, "获取计划列表失败！", -1, 0);
                        }
                    } catch (JSONException e) {
                        // A JSON error reaches the screen as a toast through arg1 -1.
                        sendUserMessage(callType + 100, e.toString(), -1, 0);
                    }
                    break;
                case QUERYREG:
                    try {
                        if(commonApi == null){
                            commonApi = new CommonAPI(AllEventListActivity.this);
                        }
                        // Community list request 10152 keyed by StaticValue.street, reported the
                        // same way as the list request.
                        List<JSONObject> results = commonApi.getJsonFromMobileData(this, 10152, StaticValue.street);
                        if (results != null) {
                            sendUserMessage(callType + 100, results, 0, 0);
                        } else {
                            sendUserMessage(callType + 100, "获取计划列表失败！", -1, 0);
                        }
                    } catch (JSONException e) {
                        sendUserMessage(callType + 100, e.toString(), -1, 0);
                    }
                    break;
            }
            return super.internalRun();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position minus one is kept as the data index, so a tap on position 3 stores
        // 2.
        selectedPosition = position - 1;
        // The row's tag under common_data_tag is a '#'-separated string whose parts become the
        // QueryData extra.
        String[] QueryData = ((String) view.getTag(R.id.common_data_tag)).split("#");
        Intent intent = new Intent("welnonor.com.gktapp.caiji.C031_caiji_Main", Uri.parse(String.format("calltype://%s", xmlConfig)));
        intent.putExtra("QueryData", QueryData);
        startActivityForResult(intent, RETURNPARAMS);
    }

    @Override
    public void onRefresh() {
        // Pull-down restarts from page 1 and replaces the list.
        reLoad();
    }

    @Override
    public void onLoadMore() {
        // Pull-up requests the current page, which already points past the last loaded one, and
        // the result is appended.
        asynTask(ALLCASE,ALLCASE);
    }

    @OnClick({R.id.category_btn,R.id.floating_btn})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.category_btn:
                // Communities are fetched on first use and the QUERYREG result then opens the
                // dialog; later taps open it straight away, though an empty list fetches again.
                if(shequs == null || shequs.size() <= 0){
                    asyncSelect();
                } else {
                    showSelectDialog();
                }
                break;
            case R.id.floating_btn:
                /*回到首行*/
                lvList.setSelection(0);
                break;
        }
    }

    private void asyncSelect() {
        asynTask(QUERYREG,QUERYREG);
    }

    /**
     * Undoes the +100 offset from the executor and passes the values on in a Message, so ALLCASE +
     * 100 arrives as ALLCASE.
     */
    @Override
    public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2) {
        Message msgdata = new Message();
        msgdata.what = nWhat - 100;
        msgdata.arg1 = nArg1;
        msgdata.arg2 = nArg2;
        msgdata.obj = cObj;
        handleGui(msgdata);
    }

    /**
     * arg1 0 carries a result list and -1 an error text shown as a toast; any other value is shown
     * as the activity title.
     */
    private void handleGui(Message message){
        switch (message.what) {
            case ALLCASE:
                if(message.arg1 == 0) {
                    try {
                        List<JSONObject> results = (List<JSONObject>) message.obj;
                        int iCount = results.size();

                        List<String> showList = array2list();
                        // The first result creates the adapter and wires item clicks, pull-up and
                        // pull-down; the title then shows the size of that first batch.
                        if(adapter == null){
                            commTitleTv.setText(String.format("%s(%s单)", "全部事件",iCount));
                            adapter = new CommonListAdapter(AllEventListActivity.this, results,showList);
                            lvList.setAdapter(adapter);
                            lvList.setOnItemClickListener(this);
                            //上拉下拉
                            lvList.setPullLoadEnable(true);
                            lvList.setPullRefreshEnable(true);
                            lvList.setXListViewListener(this);
                        } else if(page == 1){
                            // 重置首页刷新数据
                            adapter.setDatas(results);
                            adapter.notifyDataSetChanged();
                            commTitleTv.setText(String.format("%s(%s单)", "全部事件",adapter.getDatas().size()));
                        } else {
                            // Later pages are appended and the title counts all loaded rows, for
                            // example 100 and then 150 after a second page of 50.
                            adapter.getDatas().addAll(results);
                            adapter.notifyDataSetChanged();
                            commTitleTv.setText(String.format("%s(%s单)", "全部事件",adapter.getDatas().size()));
                        }
                        // Advancing only on success means a failed load asks for the same page
                        // next time.
                        page++;
                        lvList.stopLoadMore();
                        lvList.stopRefresh();
                        // With no rows at all, the footer reads '暂无更多'.
                        if(adapter.getDatas().size() <= 0){
                            lvList.getmFooterView().setFooterText("暂无更多");
                        }
                    } catch (Exception e) {
                        // Any error while applying the result stops both loading indicators and is
                        // only logged.
                        if(lvList != null){
                            lvList.stopLoadMore();
                            lvList.stopRefresh();
                        }
                        LogUtil.d(getClass().getSimpleName(),e.toString());
                    }
                } else if(message.arg1 == -1) {
                    // Failed requests also stop the indicators so the user can pull again.
                    lvList.stopLoadMore();
                    lvList.stopRefresh();
                    PublicTools.displayToast(AllEventListActivity.this, (String) message.obj);
                } else {
                    PublicTools.setActivityTitle(AllEventListActivity.this, (String) message.obj);
                }
                break;
            case QUERYREG:
                if(message.arg1 == 0) {
                    try {
                        List<JSONObject> results = (List<JSONObject>) message.obj;
                        // Rebuilt on every QUERYREG result, with '全部' at index 0, so position 0
                        // means no community filter.
                        shequs = new ArrayList<>();
                        shequs.add("全部");
                        for (JSONObject item :results){
                            // Each row's SheQu value becomes one entry; a row lacking it ends in
                            // the JSON error toast and no dialog.
                            shequs.add(item.getString("SheQu"));
                        }
                        showSelectDialog();
                    } catch (JSONException e) {
                        PublicTools.displayToast(AllEventListActivity.this, e.toString());
                    }
                } else if (message.arg1 == -1) {
                    PublicTools.displayToast(AllEventListActivity.this, (String) message.obj);
                } else {
                    PublicTools.setActivityTitle(AllEventListActivity.this, (String) message.obj);
                }
                break;
        }
    }

    /**
     * Copies the event_list_show resource array into the list that CommonListAdapter receives with
     * the results.
     */
    private List<String> array2list() {
        List<String> list = new ArrayList<>();
        String[] temp = getResources().getStringArray(R.array.event_list_show);
        for (String str : temp) {
            list.add(str);
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            /*返回需要的参数*/
            case RETURNPARAMS:
                // Result code 20 removes the opened row locally and lowers the title count,
                // without fetching again.
                if(resultCode == 20 && adapter != null){
                    adapter.getDatas().remove(selectedPosition);
                    adapter.notifyDataSetChanged();
                    commTitleTv.setText(String.format("%s(%s单)","全部事件",adapter.getDatas().size()));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resetting page first makes handleGui replace the adapter data instead of appending to it.
     */
    private void reLoad(){
        page = 1;
        asynTask(ALLCASE,ALLCASE);
    }

    /**
     * Builds the filter dialog anew on each call. The spinners start at the positions remembered
     * from earlier openings, and only confirm applies the choices and reloads.
     */
    public void showSelectDialog() {
        final AlertDialog dialog;
        /*自定义对话框*/
        View contentView = LayoutInflater.from(this).inflate(R.layout.event_condition_dialog, null);
        final Spinner service_spinner = (Spinner) contentView.findViewById(R.id.service_spinner);
        final Spinner abcType_spinner = (Spinner) contentView.findViewById(R.id.ABCType_spinner);
        final Spinner shequ_spinner = (Spinner) contentView.findViewById(R.id.shequ_spinner);
        final EditText caseid_edit = (EditText) contentView.findViewById(R.id.caseid_edit);
        final EditText case_place_edit = (EditText) contentView.findViewById(R.id.case_place_edit);

        // The community spinner is filled only when shequs has entries; otherwise getSelectedItem
        // returns null on confirm.
        if(shequs != null && shequs.size() >0) {
            ArrayAdapter<String> adapter_shequ= new ArrayAdapter<String>(this,
                    R.layout.spinner_item_style,
                    shequs);
            adapter_shequ.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            shequ_spinner.setAdapter(adapter_shequ);
            shequ_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    shequPos = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            shequ_spinner.setSelection(shequPos);
        }

        ArrayAdapter<String> adapter_abc = new ArrayAdapter<String>(this,
                R.layout.spinner_item_style,
                getAbcTypes());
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

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item_style,
                getServices());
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


        Button confirm_btn = (Button) contentView.findViewById(R.id.confirm);
        Button cancel_btn = (Button) contentView.findViewById(R.id.cancel);
        TextView title_tv = (TextView) contentView.findViewById(R.id.title_tv);

        /*设置title*/
        title_tv.setText("请选择筛选条件");

        /*设置dialog*/
        dialog = PublicTools.showWebDialog(AllEventListActivity.this, contentView);

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service text is the spinner's selected item, while the ABC type is looked up
                // in getAbcTypes by the stored position.
                categoryType = service_spinner.getSelectedItem().toString();
                eventNum = caseid_edit.getText().toString();
                eventPlace = case_place_edit.getText().toString();
                abcType = getAbcTypes()[abcTypePos];
                Object shequSelItem = shequ_spinner.getSelectedItem();
                // With no community items, the previous filterSheQu is kept.
                if(shequSelItem != null){
                    filterSheQu = shequSelItem.toString();
                }
                // The new filters take effect through a fresh page-1 load.
                reLoad();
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
}
