/*
 * Lets the user search their fire-safety tasks by date range and an optional building code, then
 * shows the results in a paged list. A spinner preset or two date pickers fill the start and end
 * fields. The search button validates them and starts a GetParamOrSubmitExecutor, whose
 * internalRun builds a query from getQueryText and posts the resulting cursor back through
 * onREUser to handleGui. handleGui creates or extends the list adapter and switches from the query
 * form to the list via showOrHideUI, which the back key reverses while resetting paging. A QR scan
 * can fill the building code field.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.caiji.utils.CursorList;
import welnonor.com.gktapp.common.utils.StringUtils;
import welnonor.com.gktapp.customui.MarqueeTextView;
import welnonor.com.gktapp.customui.XListView;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.qrcode.android.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenWu_SearchActivity extends BPowerRPCActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * 扫描跳转Activity RequestCode
     */
    private static final int REQUEST_CODE_SCAN = 111;
    @Bind(R.id.comm_title_back)
    RelativeLayout commTitleBack;
    @Bind(R.id.comm_title_tv)
    MarqueeTextView commTitleTv;
    @Bind(R.id.c001_datetype)
    Spinner c001Datetype;
    @Bind(R.id.startTime)
    TextView startTime;
    @Bind(R.id.endTime)
    TextView endTime;
    @Bind(R.id.search_btn)
    Button c001Bchaxun;
    /**
     * 查询条件的 布局
     */
    @Bind(R.id.llt_query_plan)
    LinearLayout lltQueryPlan;
    /**
     * 输入建筑物编号
     */
    @Bind(R.id.jianzhuwubianma_edit)
    EditText mBuildingCodeEdit;
    /**
     * 执法计划列表
     */
    @Bind(R.id.lv_list_plan)
    XListView lvPlan;
    /**
     * Created lazily in asynTask and used by the executor's internalRun to fetch data.
     */
    private CommonAPI commonApi;
    /**
     * Running total of rows received since the last return to the query form, where it is reset to
     * zero.
     */
    private int planCount;
    private String[] datetype = null;
    private String datefrom;
    private String dateend;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * False until the spinner's first selection callback, which only fills the dates; every later
     * selection also runs the search.
     */
    private boolean isFirstInit;
    private int pageSize = 50; // 接口的返回每页的条数
    /**
     * One-based page counter, advanced after each result and reset to 1 when the query form is
     * shown again.
     */
    private int page = 1;
    private LouDongRenWuAdpter adapter;
    /**
     * Keeps every page's cursor so later pages can be shown as one MergeCursor and all can be
     * closed together.
     */
    private CursorList cursorMerge; // 添加多个cursor
    /**
     * Holds the full, prefixed building code taken at the last search click; empty means no code
     * filter.
     */
    private String mBuildingCode = "";

    private static final int UI_QUERY = 600;
    private static final int UI_LIST = 602;
    /**
     * Current screen mode, UI_QUERY or UI_LIST. It starts at 0, so the first showOrHideUI call
     * always applies its mode.
     */
    private int UI_STATE;
    /**
     * Call type for the plan list. The executor adds 100 when posting and onREUser subtracts it
     * again to reach this case in handleGui.
     */
    private static final int GETPLANLIST = 0;
    private String[] mLink_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.c040_activity_search);
        // ButterKnife.bind must follow setContentView, since it looks up the views in the layout
        // just set; the spinner and date listeners below are attached to those bound fields.
        ButterKnife.bind(this);
        // 设置title
        TextView title_tv = (TextView) findViewById(R.id.comm_title_tv);
        title_tv.setText("消防安全任务查询");
        // Spinner labels come from a resource array, and their positions must line up with the
        // cases in updateDate.
        datetype = this.getResources().getStringArray(R.array.xiaofang_search_list);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, datetype);
        // 为适配器设置下拉列表下拉时的菜单样式。
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 为spinner绑定我们定义好的数据适配器
        c001Datetype.setAdapter(adapter);
        // 为c001Datetype添加事件监听
        c001Datetype.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                updateDate(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        startTime.setOnClickListener(new View.OnClickListener() {

            // Built on the first click and reused afterwards. The dialog therefore keeps the
            // listener created on that first click, and the chosen date persists between openings.
            private DatePickerDialog dialog;
            @Override
            public void onClick(View v) {

                DatePickerDialog.OnDateSetListener listen = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        try {
                            // DatePicker months are zero-based, so one is added, and month and day
                            // are zero-padded to fit yyyy-MM-dd; month index 2 and day 5 give 03
                            // and 05.
                            String month = String.format("%02d", view.getMonth() + 1);
                            String day = String.format("%02d", view.getDayOfMonth());
                            String startTimeStr =  view.getYear() + "-" + month + "-" + day;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date dateStart = sdf.parse(startTimeStr);
                            // A start later than the current end is rejected with a toast and the
                            // field keeps its old value. If the end text cannot be parsed, the
                            // ParseException is only printed and nothing changes.
                            Date dateEnd = sdf.parse(endTime.getText().toString());
                            if(dateStart.compareTo(dateEnd) > 0){
                                PublicTools.displayToast(RenWu_SearchActivity.this, "时间选择错误,开始日期大于结束日期.");
                            }else {
                                startTime.setText(startTimeStr);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                };
                if (dialog == null) {
                    Calendar calendar = Calendar.getInstance();
                    dialog = new DatePickerDialog(RenWu_SearchActivity.this, R.style.AppTheme_Dialog, listen, calendar
                            .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                            .get(Calendar.DAY_OF_MONTH));
                }
                dialog.show();
            }
        });
        endTime.setOnClickListener(new View.OnClickListener() {

            // Same lazy, reused dialog as the start picker. The end date is written without
            // checking it against the start; that check happens only when searching.
            private DatePickerDialog dialog;
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener listen = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        String month = String.format("%02d", view.getMonth() + 1);
                        String day = String.format("%02d", view.getDayOfMonth());
                        String time =  view.getYear() + "-" + month + "-" + day;
                        endTime.setText(time);
                    }
                };
                if (dialog == null) {
                    Calendar calendar = Calendar.getInstance();
                    dialog = new DatePickerDialog(RenWu_SearchActivity.this, R.style.AppTheme_Dialog, listen, calendar
                            .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                            .get(Calendar.DAY_OF_MONTH));
                }
                dialog.show();
            }
        });
    }

    /**
     * 根据下拉列表的选择改变开始结束时间
     *
     * @param position
     */
    private void updateDate(int position) {
        // The end field is always set to today, and the calendar, still at today, is moved back by
        // the chosen span and formatted into the start field. For position 2 and day-of-month 10
        // the start becomes day 4, giving seven days including today. Calendar's default lenient
        // mode carries negative days or months into the previous month or year. Position 0 and
        // unknown positions leave the calendar unchanged, so the start is also today.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        String nowStr = sdf.format(date);
        endTime.setText(nowStr);
        switch (position) {
            case 0:
                startTime.setText(nowStr);
                break;
            case 1: // 两天
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 2);
                break;
            case 2: // 一周
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 6);
                break;
            case 3: // 一月
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
                break;
            case 4: // 三月
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 3);
                break;
            default:
                break;
        }
        Date endDate = calendar.getTime();
        String endStr = sdf.format(endDate);

        startTime.setText(endStr);

        // 首次初始化之后，切换时间范围即查询
        if (isFirstInit) {
            // performClick goes through onClick, so a spinner-triggered search passes the same
            // building-code and date checks as a button press.
            c001Bchaxun.performClick();
        }

        isFirstInit = true;
    }

    /**
     * The executor gets this activity as its callback and reads page, pageSize and the query
     * fields from it when it runs, so those must be set before start.
     */
    private void asynTask(int callType, int callId) {
        if (commonApi == null) {
            commonApi = new CommonAPI(RenWu_SearchActivity.this);
        }
        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        cExecutor.setID(callId);
        cExecutor.setCallType(callType);
        cExecutor.start();

    }

    /**
     * 将事件类型数组转化为list
     *
     * @return
     */
    private List<String> array2list() {
        // Copies the event-type string array into a new modifiable list.
        List<String> list = new ArrayList<>();
        String[] temp = getResources().getStringArray(R.array.event_list_myself);
        for (String str : temp) {
            list.add(str);
        }
        return list;
    }

    /**
     * 根据不同UI要求显示不同的转态
     *
     * @param ui_param
     */
    private void showOrHideUI(final int ui_param) {
        // Does nothing when the requested mode is already current. Going to UI_QUERY closes all
        // stored cursors, drops the adapter and resets page and planCount, so the next search
        // begins at page 1. Going to UI_LIST keeps the list hidden while there is no adapter, as
        // after an empty first page.
        Animation show_action = AnimationUtils.loadAnimation(this, R.anim.show_action);
        Animation hide_action = AnimationUtils.loadAnimation(this, R.anim.hide_action);
        if (UI_STATE != ui_param) {
            if (UI_QUERY == ui_param) {
                lltQueryPlan.startAnimation(show_action);
                lvPlan.startAnimation(hide_action);
                lltQueryPlan.setVisibility(View.VISIBLE);
                lvPlan.setVisibility(View.GONE);
                c001Bchaxun.setVisibility(View.VISIBLE);
                commTitleTv.setText("消防安全任务查询");
                if (cursorMerge != null) {
                    cursorMerge.close();
                }
                lvPlan.setAdapter(null);
                adapter = null;
                page = 1;
                planCount = 0;
            } else if (UI_LIST == ui_param) {
                lltQueryPlan.startAnimation(hide_action);
                lvPlan.startAnimation(show_action);
                lltQueryPlan.setVisibility(View.GONE);
                if (adapter == null) {
                    lvPlan.setVisibility(View.GONE);
                } else {
                    lvPlan.setVisibility(View.VISIBLE);
                }
                c001Bchaxun.setVisibility(View.GONE);
            }
            UI_STATE = ui_param;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clicked row's tag is expected to be a '#'-separated string. Its parts are handed
        // unchanged to the detail screen as the "data" extra.
        String[] data = view.getTag().toString().split("#");

        Intent intent = new Intent(this, RenWu_SearchDetailActivity.class);
        intent.putExtra("data", data);
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        // In list mode, back returns to the query form instead of leaving the activity.
        if (UI_STATE == UI_LIST) {
            showOrHideUI(UI_QUERY);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // No further page is requested here. Loading more only stops the footer's loading state
        // and shows the end-of-data text.
        lvPlan.stopLoadMore();
        lvPlan.getmFooterView().setFooterText("暂无更多");
    }


    @Override
    protected void onDestroy() {
        // Releases the cursors of every received page before the activity goes away.
        if (cursorMerge != null) {
            cursorMerge.close();
        }
        super.onDestroy();
    }

    @OnClick({R.id.comm_title_back, R.id.jianzhuwubianma_iv, R.id.search_btn})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comm_title_back:
                onBackPressed();
                break;
            case R.id.jianzhuwubianma_iv:
                Intent intent = new Intent(RenWu_SearchActivity.this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;
            case R.id.search_btn:
                mBuildingCode = mBuildingCodeEdit.getText().toString();
                if(!TextUtils.isEmpty(mBuildingCode)){
                    // With the fixed six-digit prefix added, the code must match 4403, ten digits,
                    // one word character, then four or ten digits, which is 19 or 25 characters.
                    // Typing 13 or 19 characters therefore fits. A mismatch shows a toast and
                    // breaks out without searching.
                    mBuildingCode = "440306" + mBuildingCode;
                    Pattern pattern1 = Pattern.compile("4403\\d{10}\\w{1}\\d{4}");
                    Pattern pattern2 = Pattern.compile("4403\\d{10}\\w{1}\\d{10}");
                    Matcher m1 = pattern1.matcher(mBuildingCode);
                    Matcher m2 = pattern2.matcher(mBuildingCode);

                    if(!m1.matches() && !m2.matches()){
                        PublicTools.displayToast(this,"建筑物编码格式不对！");
                        break;
                    }
                }
                //条件判断
                //时间判断
                try {
                    // A start after the end cancels the search with a toast. An unparsable date is
                    // only printed, and the search still runs.
                    Date dateStart = sdf.parse(startTime.getText().toString());
                    Date dateEnd = sdf.parse(endTime.getText().toString());
                    if (dateStart.compareTo(dateEnd) > 0) {
                        PublicTools.displayToast(this, "时间选择错误,开始日期大于结束日期.");
                        break;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // mBuildingCode now holds the prefixed code or an empty string, which getQueryText
                // reads when the executor runs.
                asynTask(GETPLANLIST, 0);
                break;
            default:
                break;
        }
    }


    /**
     * 拼接查询条件
     *
     * @return
     */
    public String getQueryText() {
        String queryText;
        // Builds a where-clause fragment for the current user. It widens the start date to
        // 00:00:00 and the end date to 23:59:00 as inclusive bounds on a.KaiShiShiJian, and adds
        // an a.JianZhuWuBianMa match only when a building code was given. With the same day in
        // both fields, the range covers that day up to 23:59:00.
        String starStr = String.format("%s 00:00:00", startTime.getText().toString());
        String endStr = String.format("%s 23:59:00", endTime.getText().toString());
        queryText = " b.JianChaRenID='" + ClientKernel.getKernel().getUserNum() + "' " +
                "and (a.KaiShiShiJian >= '" + starStr + "' and a.KaiShiShiJian <= '" + endStr + "') ";

        if(!TextUtils.isEmpty(mBuildingCode)){
            queryText += " and a.JianZhuWuBianMa='" + mBuildingCode + "'";
        }

        return queryText;
    }

    @Override
    public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2) {
        // Turns the executor's user message into a Message for handleGui and removes the 100 that
        // internalRun added, so 100 maps back to GETPLANLIST. arg1 is 0 with a cursor in obj on
        // success, or -1 with an error text.
        Message msgdata = new Message();
        msgdata.what = nWhat - 100;
        msgdata.arg1 = nArg1;
        msgdata.arg2 = nArg2;
        msgdata.obj = cObj;
        handleGui(msgdata);
    }

    private void handleGui(Message message) {
        switch (message.what) {
            case GETPLANLIST:
                // arg1 0 means obj is the result cursor. Any other value means obj is the error
                // text, which becomes the activity title.
                if (message.arg1 == 0) {
                    Cursor cursor = (Cursor) message.obj;
                    array2list();
                    int iCount = cursor.getCount();
                    planCount += iCount;
                    if (adapter == null) { // 第一次加载，adapter为空
                        // On the first page, an empty result only switches to list mode with a
                        // zero count in the title. No adapter is created, so showOrHideUI keeps
                        // the list hidden and page is not advanced.
                        if (iCount <= 0) { // 查询为空
                            commTitleTv.setText(String.format("%s(%d单)", "事件列表", planCount));
                            showOrHideUI(UI_LIST);
                            break;
                        }
                        adapter = new LouDongRenWuAdpter(this, cursor, true, "w020405");
                        if (cursorMerge == null) {
                            cursorMerge = new CursorList();
                        }
                        cursorMerge.addCursor(cursor);
                        lvPlan.setAdapter(adapter);
                        lvPlan.setOnItemClickListener(this);
                        lvPlan.setPullLoadEnable(true);
                        lvPlan.setPullRefreshEnable(false);
                        lvPlan.setXListViewListener(this);
                    } else {
                        // Later pages are appended to the stored cursors, and the adapter switches
                        // to a MergeCursor spanning all of them in arrival order, so earlier rows
                        // stay in place.
                        cursorMerge.addCursor(cursor);
                        Cursor[] cursors = new Cursor[cursorMerge.getmCursors().size()];
                        for (int i = 0; i < cursorMerge.getmCursors().size(); i++) {
                            cursors[i] = (Cursor) cursorMerge.getmCursors().get(i);
                        }
                        Cursor cursorNew = new MergeCursor(cursors);
                        adapter.swapCursor(cursorNew);
                    }
                    commTitleTv.setText(String.format("%s", "事件列表"));
                    // Moves the next request to the following page; with pageSize 50, page 2
                    // covers rows 51 to 100.
                    page++;
                    showOrHideUI(UI_LIST);
                    lvPlan.stopLoadMore();
                    // An empty page marks the end of the data in the footer.
                    if (iCount <= 0) {
                        lvPlan.getmFooterView().setFooterText("暂无更多");
                    }
                } else {
                    PublicTools.setActivityTitle(this, (String) message.obj);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        // Only scan results are handled here. A failed or cancelled scan returns early with a
        // toast, so super runs only for other request codes or a successful scan.
        if (requestCode == REQUEST_CODE_SCAN)
        {
            if (resultCode == RESULT_OK && data != null) {
                String resultStr = data.getStringExtra("codedContent");
                String GB_Str = "";
                try {
                    // The scanned text is turned back into bytes as ISO-8859-1 and decoded as
                    // UTF-8, or as GB2312 when StringUtils.isSpecialCharacter rejects the raw
                    // text. The chosen version goes to setInfoData.
                    String UTF_Str = new String(resultStr.getBytes("ISO-8859-1"), "UTF-8");
                    StringUtils.isChineseCharacter(UTF_Str);
                    boolean is_cN = StringUtils.isSpecialCharacter(resultStr);
                    if (!is_cN) {
                        GB_Str = new String(resultStr.getBytes("ISO-8859-1"), "GB2312");
                    }
                    if (is_cN) {
                        setInfoData(UTF_Str);
                    } else {
                        setInfoData(GB_Str);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Toast.makeText(this,"扫描信息失败", Toast.LENGTH_SHORT).show();
                return;
            }

        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * 获取二维码 建筑物编码
     * @param data
     */
    private void setInfoData(String data) {
        try {

            if (data == null || "".equals(data))
            {
                Toast.makeText(this,"二维码内容为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Text from this marker onwards is cut off before parsing; without the marker the
            // whole text is used.
            int i = data.indexOf("咨询电话");
            String newdata = "";
            if(i==-1)
            {
                newdata = data;
            }
            else
            {
                newdata = data.substring(0, i);
            }
            boolean isYes = false;
            String build_num = "";
            String build_addr = "";
            // Text longer than four characters that does not start with 4403 is shown in a dialog
            // and not used.
            if (newdata.length()>4 && !"4403".equals(newdata.substring(0, 4))) {
                showQRcodeDialog(data);
            }else{
                // A 25-character code is taken when characters 20 to 24 pass
                // StringUtils.isInteger; otherwise the first 19 are taken. The rest of the text
                // counts as the address. Text shorter than 19 characters throws and ends in the
                // generic parse-error toast.
                if (newdata.length()>25)
                {
                    isYes = StringUtils.isInteger(newdata.substring(20, 25));
                }
                if (isYes)
                {
                    build_num = newdata.substring(0, 25);
                    build_addr = newdata.substring(25, newdata.length());
                }else{
                    build_num = newdata.substring(0, 19);
                    build_addr = newdata.substring(19, newdata.length());
                }

                // Both a code and an address must be present. Only then are the first six
                // characters dropped, since the search click adds its fixed prefix back; 25
                // characters become 19 in the field.
                if("".equals(build_num) || "".equals(build_addr)){
                    showQRcodeDialog(data);
                }else{
                    mBuildingCodeEdit.setText(build_num.substring(6));
                }
            }

        }catch (Exception e)
        {
            LogUtil.d("二维码扫描",e.toString());
            Toast.makeText(this, "数据解析错误", Toast.LENGTH_SHORT).show();
        }

    }

    private void showQRcodeDialog(String data) {
        // Shows the rejected scan text in a tip dialog; neither answer changes the building code
        // field.
        PublicTools.showWebTipDialog(this, "提示", "不属于有效的房屋编码:\n" + data, new PublicTools.DialogAsk() {
            @Override
            public boolean confirm() {
                return true;
            }

            @Override
            public boolean cancel() {
                return false;
            }
        }, R.drawable.dialog_tip);
    }

    /**
     * Runs the remote query for one call type and reports back through sendUserMessage with
     * callType plus 100, which onREUser undoes.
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
            // Uses the shared client kernel with this activity as owner and iProc as the wait
            // callback.
            super(ClientKernel.getKernel(), RenWu_SearchActivity.this, iProc, nFlags);
        }

        @Override
        protected int internalRun() {
            Cursor cursor;
            switch (callType) {
                case GETPLANLIST:// 获取计划列表
                    // Inclusive row bounds of the current page; with pageSize 50, page 2 gives 51
                    // to 100.
                    int i = pageSize * (page - 1) + 1; // 包含
                    int i1 = pageSize * page; // 包含
                    String queryText = getQueryText();
                    // The query text is wrapped in quotes as a single querytext parameter for call
                    // id 20413.
                    cursor = commonApi.getFromMobileData(this, 20413, "\"querytext=" + queryText + "\"");
                    // Any non-null cursor counts as success, including an empty one. A null cursor
                    // is reported as a failure text with arg1 -1.
                    if (cursor != null && cursor.getCount() > -1) {
                        sendUserMessage(callType + 100, cursor, 0, 0);
                    } else {
                        sendUserMessage(callType + 100, "查询事件失败！", -1, 0);
                    }
                    break;
                default:
                    break;
            }
            // The base class's internalRun result is returned after the message is posted.
            return super.internalRun();
        }
    }

}
