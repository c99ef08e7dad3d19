/*
 * Lets the user query their own events, where the last path segment of the launching URI chooses
 * between "上报" and "办理". That choice picks the remote call and the title. The query form holds a
 * date-range spinner that fills the start and end dates, two date pickers, a link-name spinner,
 * and a building-code field that can also be filled from a QR scan. The query button validates the
 * code and fixes datefrom and dateend, then starts a GetParamOrSubmitExecutor. That executor
 * builds a comma-separated parameter string from these fields and from page, and posts back a
 * Cursor with code callType + 100. onREUser strips the 100, and handleGui shows or appends that
 * page. Each page's cursor is kept in cursorMerge and merged into the adapter, and going back to
 * the form closes the cursors and resets paging to page 1.
 */
package welnonor.com.gktapp.caiji.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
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
import welnonor.com.gktapp.caiji.QueryListAdapter;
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

/**
 * 采集的本人事件(上报、办理)
 */
public class Event_QueryOwnAllActivity extends BPowerRPCActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {


    /**
     * These fields are filled by ButterKnife.bind in initView and nulled again by the binder's
     * unbind.
     */
    @Bind(R.id.comm_title_back)
    RelativeLayout commTitleBack;
    @Bind(R.id.c001_datetype)
    Spinner c001Datetype;
    @Bind(R.id.startTime)
    TextView startTime;
    @Bind(R.id.endTime)
    TextView endTime;
    @Bind(R.id.c001_spyijiquyu)
    Spinner c001Spyijiquyu;
    @Bind(R.id.c001_llquyu)
    LinearLayout c001Llquyu;
    @Bind(R.id.c001_bchaxun)
    Button c001Bchaxun;
    @Bind(R.id.lv_list_plan)
    XListView lvPlan;
    @Bind(R.id.llt_query_plan)
    LinearLayout lltQueryPlan;
    @Bind(R.id.comm_title_tv)
    MarqueeTextView commTitleTv;
    @Bind(R.id.linkname_spinner)
    Spinner mLinkname_spinner;
    /**
     * Taken from the URI's last path segment in init. Only "上报" and "办理" select a remote call in
     * internalRun; any other value leaves the cursor null and reports failure.
     */
    private String actionType;
    @Bind(R.id.link_llt)
    LinearLayout mLinkLlt;
    @Bind(R.id.building_code_edit)
    EditText mBuildingCodeEdit;

    /**
     * A null adapter means no non-empty page has arrived yet. handleGui creates it on the first
     * page with rows, and showOrHideUI(UI_QUERY) drops it again.
     */
    private QueryListAdapter adapter;
    /**
     * Running total of rows over all pages, reset to 0 when returning to the query form. It is
     * only shown in the title when the first page is empty.
     */
    private int planCount;
    private CommonAPI commonApi;

    private String[] datetype;  //日期类型
    /**
     * Stays false until updateDate first runs. That first call, from the spinner's initial
     * selection, only fills the dates; every later call also presses the query button.
     */
    private boolean isFirstInit;
    /**
     * Holds every page's cursor so later pages can be merged. It is closed on return to the query
     * form and in onDestroy.
     */
    private CursorList cursorMerge;


    private int pageSize = 50;
    /**
     * One-based page number sent with each query and advanced after each successful result.
     */
    private int page = 1;

    private static final int GETPLANLIST = 0;  //获取事件列表
    private static final int REQUEST_CODE_SCAN = 111; //二维码扫描
    private String datefrom; //查询时间段
    private String dateend;
    private static final int UI_QUERY = 600;
    private static final int UI_LIST = 602;
    /**
     * Starts at 0, which is neither UI_QUERY nor UI_LIST, so the first showOrHideUI call always
     * applies its switch.
     */
    private int UI_STATE;
    private String[] mLink_list;
    /**
     * Copied from the edit text when the query button is pressed. An empty value is sent as an
     * empty loudongbianma field.
     */
    private String mBuildingCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before initView, because initView puts actionType into the title.
        init();
        initView();
    }

    private void init() {
        Bundle b = getIntent().getExtras();
        Uri uri_data = getIntent().getData();
        // The launching intent must carry a data URI, or getData() returns null and this line
        // throws. A URI ending in "/办理" gives actionType "办理".
        actionType = uri_data.getLastPathSegment();
    }

    private void initView() {
        setContentView(R.layout.activity_personalcase_query);
        // Binding has to follow setContentView so that the bound views exist.
        ButterKnife.bind(this);

        ((TextView) findViewById(R.id.comm_title_tv)).setText("本人" + actionType + "事件查询");
        //初始化环节名称
        mLink_list = getResources().getStringArray(R.array.event_status_list);
        // The first or any entry equal to "全部" is sent as an empty linkname by internalRun.
        ArrayAdapter<String> service_adapter = new ArrayAdapter<String>(Event_QueryOwnAllActivity.this, R.layout.spinner_item_style, mLink_list);
        service_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLinkname_spinner.setAdapter(service_adapter);

        //下拉框初始化
        //搜索请求赛选的时间段
        datetype = getResources().getStringArray(R.array.c001_datetype);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Event_QueryOwnAllActivity.this, R.layout.spinner_item_style, datetype);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        c001Datetype.setAdapter(adapter);
        // Picking a range type rewrites both date fields through updateDate.
        c001Datetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateDate(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //开始时间
        startTime.setOnClickListener(new View.OnClickListener() {
            private DatePickerDialog dialog;

            @Override
            public void onClick(View v) {
                // The dialog is built only on the first click and then reused, so it keeps the
                // first listener and reopens on the last date picked.
                DatePickerDialog.OnDateSetListener listen = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            // The date is read from the picker itself. Its month is zero-based, so
                            // month index 2 and day 5 become "03" and "05".
                            String month = String.format("%02d", view.getMonth() + 1);
                            String day = String.format("%02d", view.getDayOfMonth());
                            String startTimeStr = view.getYear() + "-" + month + "-" + day;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date dateStart = sdf.parse(startTimeStr);
                            // The end field must hold a yyyy-MM-dd date. If either parse fails,
                            // the exception is printed and the start field is left unchanged.
                            Date dateEnd = sdf.parse(endTime.getText().toString());
                            // A start date later than the end date is rejected with a toast, while
                            // an equal date is accepted.
                            if (dateStart.compareTo(dateEnd) > 0) {
                                PublicTools.displayToast(Event_QueryOwnAllActivity.this, "时间选择错误,开始日期大于结束日期.");
                            } else {
                                startTime.setText(startTimeStr);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                };
                if (dialog == null) {
                    Calendar calendar = Calendar.getInstance();
                    dialog = new DatePickerDialog(Event_QueryOwnAllActivity.this, R.style.AppTheme_Dialog, listen, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
                dialog.show();
            }
        });

        //结束时间
        endTime.setOnClickListener(new View.OnClickListener() {
            private DatePickerDialog dialog;

            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener listen = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The end date is written as picked, without any comparison to the start
                        // date.
                        String month = String.format("%02d", view.getMonth() + 1);
                        String day = String.format("%02d", view.getDayOfMonth());
                        String time = view.getYear() + "-" + month + "-" + day;
                        endTime.setText(time);
                    }
                };

                if (dialog == null) {
                    Calendar calendar = Calendar.getInstance();
                    dialog = new DatePickerDialog(Event_QueryOwnAllActivity.this, R.style.AppTheme_Dialog, listen, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
                dialog.show();
            }
        });
    }

    /**
     * Sets the end date to today and moves the start back by the selected span. Position 0 gives
     * today, 1 two days back, 2 six days back, 3 one month back, 4 three months back and 5 a fixed
     * date; any other position also gives today.
     */
    private void updateDate(int position) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String nowStr = sdf.format(date);
        endTime.setText(nowStr);
        switch (position) {
            case 0: {
                startTime.setText(nowStr);
                break;
            }
            case 1: {
                // Calendar is lenient, so a negative day rolls into the previous month. Day 1
                // minus 2 becomes the second-to-last day of the month before.
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 2);
                break;
            }
            case 2: {
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 6);
                break;
            }
            case 3: {
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
                break;
            }
            case 4: {
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 3);
                break;
            }
            case 5: {
                try {
                    // If parsing fails, the calendar stays at now and the start becomes today.
                    calendar.setTime(sdf.parse("2016-06-13"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        Date endDate = calendar.getTime();
        String endStr = sdf.format(endDate);
        startTime.setText(endStr);
        // The query only runs on selections after the first one.
        if (isFirstInit) {
            c001Bchaxun.performClick();
        }
        isFirstInit = true;
    }


    private void asynTask(int callType, int callId) {
        // commonApi is created here on first use, because the executor's internalRun calls it.
        if (commonApi == null) {
            commonApi = new CommonAPI(this);
        }
        // A new executor is made for every request. The activity is passed as its callback, and
        // callType selects the branch in internalRun.
        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        cExecutor.setID(callId);
        cExecutor.setCallType(callType);
        cExecutor.start();
    }


    /**
     * 将数组赋予到集合中
     */
    private List<String> array2list() {
        // Copies the event_list_myself string array into a list for QueryListAdapter.
        List<String> list = new ArrayList<>();
        String str[] = getResources().getStringArray(R.array.event_list_myself);
        for (String tmp : str) {
            list.add(tmp);
        }
        return list;
    }


    /**
     * 切换查询和列表页面
     */
    private void showOrHideUI(int ui_param) {
        Animation show_action = AnimationUtils.loadAnimation(this, R.anim.show_action);//显示
        Animation hide_action = AnimationUtils.loadAnimation(this, R.anim.hide_action);//隐藏
        // Does nothing when the requested screen is already shown.
        if (UI_STATE != ui_param) {
            if (UI_QUERY == ui_param) {
                lltQueryPlan.startAnimation(show_action);
                lvPlan.startAnimation(hide_action);

                lltQueryPlan.setVisibility(View.VISIBLE);
                lvPlan.setVisibility(View.GONE);
                c001Bchaxun.setVisibility(View.VISIBLE);
                commTitleTv.setText("本人" + actionType + "事件查询");
                // The cursors are closed before the adapter is dropped, and page and planCount are
                // reset so the next query starts again from page 1.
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
                // If the first page was empty there is no adapter, so the list stays hidden and
                // only the title shows the count.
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

        try {
            // Each row view's tag must be a String of '#'-separated fields. A missing or
            // non-String tag throws, and the exception is caught and logged.
            String poi_data = (String) view.getTag();
            String[] QueryData = poi_data.split("#");

            Intent intent = new Intent("welnonor.com.gktapp.caiji.C031_caiji_Main", Uri.parse(String.format("calltype://%s", "查重.xml/全部")));
            intent.putExtra("QueryData", QueryData);
            startActivity(intent);

        } catch (Exception e) {
            LogUtil.d(this.getClass().getSimpleName(), e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // From the list, back returns to the query form instead of leaving the activity.
        if (UI_LIST == UI_STATE) {
            showOrHideUI(UI_QUERY);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Pull-to-refresh is switched off when the list is set up in handleGui, so this callback is
     * not used.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Fetches the next page with the dates, link name and building code of the last query.
        // page was already advanced by handleGui.
        asynTask(GETPLANLIST, 0);
    }


    @Override
    protected void onDestroy() {
        if (cursorMerge != null) {
            cursorMerge.close();
        }
        super.onDestroy();
    }

    @Override
    @OnClick({R.id.comm_title_back, R.id.c001_bchaxun, R.id.skip_code_ibtn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comm_title_back: {  //返回
                onBackPressed();
                break;
            }
            case R.id.c001_bchaxun: {    //查询
                mBuildingCode = mBuildingCodeEdit.getText().toString();

                // A non-empty code must match the whole of "4403", ten digits, one word character,
                // and then either 4 digits (19 characters) or 10 digits (25 characters). An empty
                // code skips the check.
                if (!TextUtils.isEmpty(mBuildingCode)) {
                    Pattern pattern1 = Pattern.compile("4403\\d{10}\\w{1}\\d{4}");
                    Pattern pattern2 = Pattern.compile("4403\\d{10}\\w{1}\\d{10}");
                    Matcher m1 = pattern1.matcher(mBuildingCode);
                    Matcher m2 = pattern2.matcher(mBuildingCode);
                    boolean b1 = m1.matches();
                    boolean b2 = m2.matches();
                    if (!b1 && !b2) {
                        PublicTools.displayToast(Event_QueryOwnAllActivity.this, "建筑物编码格式不对！");
                        // The break leaves the switch before any query is started.
                        break;
                    }
                }


                StringBuffer bufferSql = new StringBuffer();
                try {
                    // The start becomes the start of its day, for example "<start> 00:00:00".
                    datefrom = String.format("%s 00:00:00", startTime.getText().toString());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String endStr = endTime.getText().toString();
                    // If the end text fails to parse, dateend keeps its previous value and the
                    // query still runs.
                    Date date = sdf.parse(endStr);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // The range ends at the end of the picked day. Month and day are not
                    // zero-padded, and the time is 23:59:59.
                    int a = calendar.get(Calendar.YEAR);
                    dateend = String.format("%s-%s-%s 23:59:59", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                } catch (ParseException e) {
                    LogUtil.d(this.getClass().getSimpleName(), e.toString());
                }
                asynTask(GETPLANLIST, 0);
                break;
            }
            case R.id.skip_code_ibtn: {  //二维码扫描
                Intent intent = new Intent(this, CaptureActivity.class);
                // The result comes back in onActivityResult under REQUEST_CODE_SCAN.
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;
            }
        }
    }

    @Override
    public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2) {
        Message msgdata = new Message();
        // The executor raised its callType by 100 when posting, so subtracting 100 gives back
        // GETPLANLIST for handleGui's switch.
        msgdata.what = nWhat - 100;
        msgdata.arg1 = nArg1;
        msgdata.arg2 = nArg2;
        msgdata.obj = cObj;
        handleGui(msgdata);
    }

    private void handleGui(Message message) {
        Cursor cursorNew = null;
        switch (message.what) {
            case GETPLANLIST: {
                if (message.arg1 == 0) {
                    Cursor cursor = (Cursor) message.obj;
                    List<String> showList = array2list();
                    // Only the page's row count is added here. The cursor is then either wrapped
                    // or merged below.
                    int iCount = cursor.getCount();
                    planCount += iCount;

                    if (adapter == null) {
                        // An empty first page shows the total in the title and breaks early, so
                        // page is not advanced and stopLoadMore is not called.
                        if (iCount <= 0) {
                            commTitleTv.setText(String.format("%s(%d单)", "事件列表", planCount));
                            showOrHideUI(UI_LIST);
                            break;
                        } else {
                            // The first page with rows creates the adapter over its cursor,
                            // records the cursor, and enables load-more paging.
                            adapter = new QueryListAdapter(this, cursor, true, showList);
                            if (cursorMerge == null) {
                                cursorMerge = new CursorList();
                            }
                            cursorMerge.addCursor(cursor);
                            lvPlan.setAdapter(adapter);
                            lvPlan.setOnItemClickListener(this);
                            lvPlan.setPullLoadEnable(true);              //上拉加载
                            lvPlan.setPullRefreshEnable(false);          //下拉刷新
                            lvPlan.setXListViewListener(this);
                        }
                    } else {
                        // A later page is appended, and a MergeCursor over all pages in arrival
                        // order replaces the adapter's cursor. Pages of 50 and 20 rows give a
                        // 70-row list.
                        cursorMerge.addCursor(cursor);
                        Cursor[] cursors = new Cursor[cursorMerge.getmCursors().size()];
                        for (int i = 0; i < cursorMerge.getmCursors().size(); i++) {
                            cursors[i] = (Cursor) cursorMerge.getmCursors().get(i);
                        }
                        cursorNew = new MergeCursor(cursors);
                        adapter.swapCursor(cursorNew);
                    }
                    commTitleTv.setText(String.format("%s", "事件列表"));
                    // page advances even when a later page came back empty. The footer then
                    // reports that there is no more.
                    page += 1;
                    showOrHideUI(UI_LIST);
                    lvPlan.stopLoadMore();
                    if (iCount <= 0) { //根据查询的数量来确定脚布的显示
                        lvPlan.getmFooterView().setFooterText("暂无更多");
                    }
                } else {
                    // arg1 is 0 with a Cursor on success. On -1 the message text is shown and
                    // loading stops. Any other value sets the activity title from the message text.
                    if (message.arg1 != -1) {
                        PublicTools.setActivityTitle(this, (String) message.obj);
                    } else {
                        PublicTools.displayToast(Event_QueryOwnAllActivity.this, (String) message.obj);
                        lvPlan.stopLoadMore();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == RESULT_OK && data != null) {
                // The scanned text is decoded again from its ISO-8859-1 bytes. When
                // StringUtils.isSpecialCharacter is true for the raw text the UTF-8 reading is
                // used, and otherwise the GB2312 reading.
                String resultStr = data.getStringExtra("codedContent");
                String UTF_Str = "";
                String GB_Str = "";
                try {
                    UTF_Str = new String(resultStr.getBytes("ISO-8859-1"), "UTF-8");
                    boolean is_ch = StringUtils.isChineseCharacter(UTF_Str);   //判断是否包含有一个中文字符
                    boolean is_cN = StringUtils.isSpecialCharacter(resultStr);

                    if (!is_cN) {
                        GB_Str = new String(resultStr.getBytes("ISO-8859-1"), "GB2312");
                    }

                    if (is_cN) {
                        //如果为true包含中文则获取UTF后的
                        setInfoData(UTF_Str);
                    } else {
                        setInfoData(GB_Str);
                    }


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // A cancelled scan or missing data only shows a toast.
                Toast.makeText(this, "扫描信息失败", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置二维码扫描的数据
     */
    private void setInfoData(String data) {
        // Everything from "咨询电话" onward is cut off. The rest must begin with "4403" when it is
        // longer than 4 characters, and then splits into a code and an address.
        if (data != null && !"".equals(data)) {
            try {
                int i = data.indexOf("咨询电话");
                String newdata = "";
                if (i == -1) {
                    newdata = data;
                } else {
                    newdata = data.substring(0, i);
                }
                if (newdata.length() > 4) {
                    if (!"4403".equals(newdata.substring(0, 4))) {
                        showQRcodeDialog(data);
                        return;
                    }
                }
                boolean b = false;
                String number = "";
                String address = "";

                // With more than 25 characters and an integer at indexes 20 to 24, the code is the
                // first 25 characters, for example a 25-character code followed by an address.
                // Otherwise it is the first 19.
                if (newdata.length() > 25) {
                    b = StringUtils.isInteger(newdata.substring(20, 25));
                }

                if (b) {
                    number = newdata.substring(0, 25);
                    address = newdata.substring(25, newdata.length());
                }else {
                    // Text shorter than 19 characters throws here, and the catch shows "数据解析错误".
                    number = newdata.substring(0, 19);
                    address = newdata.substring(19, newdata.length());
                }

                // Both parts must be non-empty, so a code with no address after it is reported
                // through the dialog instead of filling the field.
                if (!"".equals(number) && !"".equals(address)) {
                    mBuildingCodeEdit.setText(number);
                } else {
                    showQRcodeDialog(data);
                    return;
                }
            } catch (Exception e) {
                LogUtil.d("二维码扫描", e.toString());
                Toast.makeText(this, "数据解析错误", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "二维码内容为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 数据不属于有效二维码
     */
    private void showQRcodeDialog(String data) {
        // Shows the full scanned text. Neither callback does anything beyond returning its value.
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
     * Runs one request chosen by callType, and only 0 (the event list) is handled. It reads the
     * activity's query fields and reports through sendUserMessage.
     */
    class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {

        public int getCallType() {
            return callType;
        }

        public void setCallType(int callType) {
            this.callType = callType;
        }

        private int callType;

        /**
         * Uses the shared ClientKernel, the outer activity, and the callback that is to receive
         * the result messages.
         */
        public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
            super(ClientKernel.getKernel(), Event_QueryOwnAllActivity.this, iProc,
                    nFlags);
        }

        @Override
        protected int internalRun() {
            switch (callType) {
                case 0: {  //查询事件列表
                    Cursor cursor = null;
                    String linkname = mLinkname_spinner.getSelectedItem().toString();
                    StringBuilder builder = new StringBuilder();
                    // Builds
                    // "pagesize=50,page=1,userid=<user>,starttime=<datefrom>,endtime=<dateend>,linkname=<name
                    // or empty>,loudongbianma=<code>", with fields in this fixed order.
                    String queryText = builder.append("pagesize=").append(pageSize).append(",")
                            .append("page=").append(page).append(",")
                            .append("userid=").append(ClientKernel.getKernel().getUserNum()).append(",")
                            .append("starttime=").append(datefrom).append(",")
                            .append("endtime=").append(dateend).append(",")
                            .append("linkname=").append("全部".equals(linkname)?"":linkname).append(",")
                            .append("loudongbianma=").append(mBuildingCode)
                            .toString();
                    if ("上报".equals(actionType)) {
                        cursor = commonApi.getFromMobileData(this, 10012, queryText);
                    } else if ("办理".equals(actionType)) {
                        cursor = commonApi.getFromMobileData(this, 10015, queryText);
                    }
                    // A cursor count is never negative, so any non-null cursor, including an empty
                    // one, is reported as success with arg1 0. A null cursor sends the failure
                    // text with arg1 -1.
                    if (cursor != null && cursor.getCount() > -1) {
                        sendUserMessage(callType + 100, cursor, 0, 0);
                    } else {
                        sendUserMessage(callType + 100, "获取本人事件失败！", -1, 0);
                    }
                    break;
                }
            }
            return super.internalRun();
        }
    }

}
