/*
 * A search screen: three spinners and two date fields build a filter string, a background request
 * runs it, and the results replace the form with a list. onCreate binds the views and calls
 * initViews. initViews starts loading the first spinner with loadData("网格"), fills the two type
 * spinners from string arrays, and wires the date pickers and the query button. queryData checks
 * the dates, stores the filter in queryStr and calls loadData("查询"), whose onFinish either shows a
 * toast or switches to list mode. A row tap opens CaiJi_XunCha_Event, and back returns from the
 * list to the form before leaving the screen.
 */
package welnonor.com.gktapp.pointxuncha;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.adapter.CommonListAdapter;
import welnonor.com.gktapp.common.data.CommonRepository;
import welnonor.com.gktapp.common.data.model.CommonQueryJson;
import welnonor.com.gktapp.common.utils.NetUtil;
import welnonor.com.gktapp.customui.MarqueeTextView;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.utils.CalendarSpecial;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定点巡查查询
 */
public class CaiJi_XunCha_Search extends Activity implements AdapterView.OnItemClickListener {
    @Bind(R.id.wangge_sp)
    Spinner mWanggeSp;
    @Bind(R.id.type1_sp)
    Spinner mType1Sp;
    @Bind(R.id.type2_sp)
    Spinner mType2Sp;
    @Bind(R.id.startTime)
    TextView mStartTime;
    @Bind(R.id.endTime)
    TextView mEndTime;
    @Bind(R.id.c001_bchaxun)
    Button mC001Bchaxun;
    //界面显示列表
    @Bind(R.id.lv_list_plan)
    ListView mListView;
    @Bind(R.id.llt_query_plan)
    LinearLayout info_linear;
    //标题
    @Bind(R.id.comm_title_tv)
    MarqueeTextView mCommTitleTv;
    /**
     * Parses the yyyy-MM-dd text in both date fields. Both pickers write that same form, with
     * month and day zero-padded, so start and end compare correctly as dates.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private DatePickerDialog endTimeDialog;
    private DatePickerDialog startTimeDialog;
    /**
     * Rebuilt on every grid load, always with "全部" as its first entry.
     */
    private List<String> wanggeList;
    /**
     * Filter text written by queryData just before loadData("查询") reads it on the background
     * thread. The grid load never uses it.
     */
    private String queryStr = "";
    private List<String> xunchaTypeList;
    private List<String> showlist;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set through PublicTools before ButterKnife.bind, because bind looks the
        // views up in that content.
        super.onCreate(savedInstanceState);
        PublicTools.setActivityLayout(this, R.layout.activity_event_search, "定点巡查查询");
        ButterKnife.bind(this);
        mCommTitleTv.setText("定点巡查查询");
        // Starts in form mode: the list is hidden and the form and button are shown. onBackPressed
        // restores this same state.
        mListView.setVisibility(View.GONE);
        info_linear.setVisibility(View.VISIBLE);
        mC001Bchaxun.setVisibility(View.VISIBLE);
        initViews();
    }

    //初始化spinner数据
    private void initSpinnerPos(Spinner sp, final List<String> list) {
        // Each call puts a new adapter on sp, replacing its earlier items and selection.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(CaiJi_XunCha_Search.this,
                R.layout.spinner_item_style, list);
        arrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(arrayAdapter);
    }

    private void initViews() {
        //加载网格
        loadData("网格");

        final List<String> listOne = Arrays.asList(getResources().getStringArray(R.array.xuncha_position_source));
        initSpinnerPos(mType1Sp, listOne);
        mType1Sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "全部" and "A类事件" shrink the second spinner to one entry equal to that text. The
                // other three choices restore the full category list, and any other value leaves
                // the spinner as it was. With "全部", the single entry "全部" becomes "" in
                // getSpinnerData, so no category filter is applied. With "A类事件", queryData blanks
                // the category anyway.
                switch (listOne.get(position)) {
                    case "全部":
                        refreshXunChaSp("全部");
                        break;
                    case "A类事件":
                        refreshXunChaSp("A类事件");
                        break;
                    case "领导下达":
                    case "管理对象":
                    case "紧急情况":
                        initSpinnerPos(mType2Sp, getXunchaType());
                        break;
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Fills the category spinner before any selection event arrives.
        initSpinnerPos(mType2Sp, getXunchaType());

        // Both defaults must be in yyyy-MM-dd form, because sdf parses these texts in the start
        // listener and in queryData.
        mStartTime.setText(CalendarSpecial.get().getLastData(1));
        mEndTime.setText(CalendarSpecial.get().getTodayData());
        mStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener listen = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        try {
                            // getMonth is zero-based, so index 0 with day 5 gives month "01" and
                            // day "05".
                            String month = String.format("%02d", (view.getMonth() + 1));
                            String day = String.format("%02d", view.getDayOfMonth());
                            String startTimeStr = view.getYear() + "-" + month + "-" + day;
                            Date dateStart = sdf.parse(startTimeStr);
                            Date dateEnd = sdf.parse(mEndTime.getText().toString());
                            // A start later than the current end is refused with a toast and the
                            // field keeps its old value. A start equal to the end is accepted.
                            if (dateStart.compareTo(dateEnd) > 0) {
                                PublicTools.displayToast(CaiJi_XunCha_Search.this, "时间选择错误,开始日期大于结束日期.");
                            } else {
                                mStartTime.setText(startTimeStr);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The dialog is built once, with today's date and the listener from this first
                // click. Later clicks reuse that dialog, so the listener created on those clicks
                // is never attached.
                if (startTimeDialog == null) {
                    Calendar calendar = Calendar.getInstance();
                    startTimeDialog = new DatePickerDialog(CaiJi_XunCha_Search.this,
                            R.style.AppTheme_Dialog, listen, calendar.get(Calendar.YEAR), calendar
                            .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
                startTimeDialog.show();
            }
        });
        mEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener listen = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        String month = String.format("%02d", (view.getMonth() + 1));
                        String day = String.format("%02d", view.getDayOfMonth());
                        String time = view.getYear() + "-" + month + "-" + day;
                        // The end date is stored without comparing it to the start; queryData
                        // makes that check.
                        mEndTime.setText(time);
                    }
                };
                if (endTimeDialog == null) {
                    Calendar calendar = Calendar.getInstance();
                    endTimeDialog = new DatePickerDialog(CaiJi_XunCha_Search.this,
                            R.style.AppTheme_Dialog, listen, calendar.get(Calendar.YEAR), calendar
                            .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
                endTimeDialog.show();
            }
        });
        mC001Bchaxun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryData();
            }
        });
        //返回
        findViewById(R.id.comm_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    //获取巡查类别
    private List<String> getXunchaType() {
        // Loaded once and then cached. Arrays.asList returns a fixed-size list, so adapters built
        // on it share the same list.
        if (xunchaTypeList == null) {
            xunchaTypeList = Arrays.asList(getResources().getStringArray(R.array.xuncha_leibie_list));
        }
        return xunchaTypeList;
    }

    //刷新对象
    private void refreshXunChaSp(String key) {
        // A fresh one-item list is built, so the cached category list is left unchanged.
        List<String> list = new ArrayList<>();
        list.add(key);
        initSpinnerPos(mType2Sp, list);
    }


    private void queryData() {
        try {
            Date dateStart = sdf.parse(mStartTime.getText().toString());
            Date dateEnd = sdf.parse(mEndTime.getText().toString());
            // This repeats the start-after-end check, because the end picker never checks it.
            if (dateStart.compareTo(dateEnd) > 0) {
                PublicTools.displayToast(CaiJi_XunCha_Search.this, "时间选择错误,开始日期大于结束日期.");
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Widens the dates to whole days. An end field of D becomes "D 23:59:00", and
        // JiHuaKaiShiShiJian must be at least the start and WanChengShiJian at most the end.
        String starttime = String.format("%s 00:00:00", mStartTime.getText().toString());
        String endtime = String.format("%s 23:59:00", mEndTime.getText().toString());
        String wangge = getSpinnerData(mWanggeSp);
        String type = getSpinnerData(mType1Sp);
        String xunchaType = getSpinnerData(mType2Sp);

        // The base condition always restricts results to the current user's number from
        // ClientKernel. Every later condition is appended with " and".
        String queryText = String.format(" XunChaYuanBianHao='%s' and JiHuaKaiShiShiJian >= '%s' and WanChengShiJian <= '%s'", ClientKernel
                .getKernel().getUserNum(), starttime, endtime);
        //如果是A类事件,类别可限为 空
        if ("A类事件".equals(type)) {
            // This drops the category condition whatever mType2Sp shows.
            xunchaType = "";
        }

        // Each spinner value is appended only when it is non-empty, so "全部" or a missing selection
        // means no condition. For example, grid "全部", type "领导下达" and category X give the base
        // condition plus " and RenWuLaiYuan = '领导下达' and LeiBie = 'X'".
        if (!TextUtils.isEmpty(wangge)) {
            queryText += String.format(" and GongZuoWangGeHao = '%s'", wangge);
        }
        if (!TextUtils.isEmpty(type)) {
            queryText += String.format(" and RenWuLaiYuan = '%s'", type);
        }
        if (!TextUtils.isEmpty(xunchaType)) {
            queryText += String.format(" and LeiBie = '%s'", xunchaType);
        }

        // With no network, the settings dialog is shown and queryStr is left unchanged. queryStr
        // is only written right before loadData needs it.
        if (!NetUtil.checkNetWork(this)) {
            NetUtil.showNetSettingDialog(this);
        } else {
            queryStr = queryText;
            loadData("查询");
        }
    }

    //加载数据
    private void loadData(final String type) {
        // type chooses both the request sent and how onFinish handles the result.
        new CommonAsyncTask<Integer, Void, CommonQueryJson>(this) {
            @Override
            protected CommonQueryJson internalRun(Integer... integers) throws Exception {
                CommonQueryJson result;
                // The grid request uses code 10129 with the user number. The search uses code
                // 10185 with "querytext=" plus queryStr, wrapped in double quotes.
                if ("网格".equals(type)) {
                    //获取新的网格列表
                    result = CommonRepository.getInstance().getJsonDatasByMDP(10129, ClientKernel.getKernel().getUserNum(), null);
                } else {
                    //按查询条件查询
                    result = CommonRepository.getInstance().getJsonDatasByMDP(10185, "\"querytext=" + queryStr + "\"", null);
                }
                return result;
            }

            @Override
            protected void onError(String errorMsg) {

            }

            @Override
            protected void onFinish(CommonQueryJson commonQueryJson) {
                // A grid result always goes to setSpinnerWangge. A search result is handled by its
                // result code: 0 shows a toast, a positive code switches to list mode, and a
                // negative code shows the errors.
                if ("网格".equals(type)) {
                    setSpinnerWangge(commonQueryJson);
                } else {
                    if (commonQueryJson.getResultCode() == 0) {
                        PublicTools.displayToast(CaiJi_XunCha_Search.this, "暂无数据");
                    } else if (commonQueryJson.getResultCode() > 0) {
                        // List mode is the exact reverse of the form mode set in onCreate;
                        // onBackPressed switches back.
                        mCommTitleTv.setText("事件列表");
                        mListView.setVisibility(View.VISIBLE);
                        info_linear.setVisibility(View.GONE);
                        mC001Bchaxun.setVisibility(View.GONE);
                        // The adapter gets the returned rows together with the string array from
                        // showList.
                        CommonListAdapter adapter = new CommonListAdapter(CaiJi_XunCha_Search.this, commonQueryJson.getJsonList(), showList());
                        mListView.setAdapter(adapter);
                        // The activity itself handles row taps through onItemClick.
                        mListView.setOnItemClickListener(CaiJi_XunCha_Search.this);
                    } else {
                        PublicTools.displayToast(CaiJi_XunCha_Search.this, "" + commonQueryJson.getErrors());
                    }
                }
            }
        }.execute();
    }

    //设置网格数据
    private void setSpinnerWangge(CommonQueryJson commonQueryJson) {
        try {
            // "全部" comes first, so the default selection means no grid filter. Each row then adds
            // its "网格" value. A JSONException stops before initSpinnerPos, so the spinner keeps
            // its previous items.
            wanggeList = new ArrayList<>();
            wanggeList.add("全部");
            List<JSONObject> list = commonQueryJson.getJsonList();
            if (list != null && list.size() > 0) {
                for (JSONObject json : list) {
                    wanggeList.add(json.getString("网格"));
                }
            }
            initSpinnerPos(mWanggeSp, wanggeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private List<String> showList() {
        // Loaded once on first use and then reused for every result list.
        if (showlist == null) {
            showlist = Arrays.asList(getResources().getStringArray(R.array.xuncha_search_list));
        }
        return showlist;
    }

    //获取spinner数据
    private String getSpinnerData(Spinner sp) {
        String s = "";
        try {
            // With no adapter or no selection, getSelectedItem gives nothing to convert. The
            // exception is caught and s stays "", which queryData treats as no condition.
            s = sp.getSelectedItem().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("全部".equals(s)) {
            s = "";
        }
        return s;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's tag under R.id.common_data_tag is split on "#". The pieces go to
        // CaiJi_XunCha_Event as the "QueryData" array, and "enter" is set to this class name.
        String[] QueryData = ((String) view.getTag(R.id.common_data_tag)).split("#");
        Intent intent = new Intent(CaiJi_XunCha_Search.this, CaiJi_XunCha_Event.class);
        intent.putExtra("QueryData", QueryData);
        intent.putExtra("enter", "CaiJi_XunCha_Search");
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        //如果list为显示状态,替换为query;否则返回上一层
        if (mListView.getVisibility() == View.VISIBLE) {
            mCommTitleTv.setText("定点巡查查询");
            // The adapter stays on the list while it is hidden. The next successful query replaces
            // it.
            mListView.setVisibility(View.GONE);
            info_linear.setVisibility(View.VISIBLE);
            mC001Bchaxun.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

}
