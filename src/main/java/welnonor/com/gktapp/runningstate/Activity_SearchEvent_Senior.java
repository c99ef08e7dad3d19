/*
 * Builds a filter condition for an event search and passes it to the event list screen. Spinners
 * for street, community, grid, business type, event category and event name are filled from server
 * fetches made through CommonAPI, each given a number and a key string. Selecting an item in a
 * parent spinner fetches and rebinds the child spinner. When the commit button is pressed,
 * getQueryText reads the text fields, the start/end time pair and two checkbox groups, and turns
 * them into an SQL-style condition string. That string is sent as the queryText extra together
 * with the enter extra, and enter also decides whether an address field or a grid spinner takes
 * part.
 */
package welnonor.com.gktapp.runningstate;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.activity.runningstate.Activity_SearchEvent_List;
import welnonor.com.gktapp.common.utils.DateTimePickDialogUtil;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.PublicTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is the selection listener for every spinner bound through setSpinnerAdapter, so a
 * single onItemSelected dispatches on the view id.
 */
public class Activity_SearchEvent_Senior extends Activity implements AdapterView.OnItemSelectedListener {
    /**
     * Entry mode comes from the launching intent's "enter" extra. The value "中控平台" selects the
     * grid filter instead of the address filter, both in the layout and in the query, and the
     * value is forwarded unchanged to the list screen.
     */
    private String enter = "";
    private CommonAPI commonApi;
    /**
     * These lists back the spinners. Adapters wrap these same lists, so refreshSpinnerData clears
     * and refills a list and then binds a new adapter over it.
     */
    private List<String> eventNameList;
    private List<String> streetList;
    private List<String> yeWuLeiXingList;
    private List<String> eventTypeList;
    private List<String> shequList;
    private List<String> wangGeList;
    @Bind(R.id.businesstype_sp)
    Spinner businesstype_sp;
    @Bind(R.id.eventtype_sp)
    Spinner eventtype_sp;
    @Bind(R.id.eventname_sp)
    Spinner eventname_sp;
    @Bind(R.id.people_edit)
    EditText shangBaoRenEdit;
    @Bind(R.id.shijianbianhao_edit)
    EditText bianHaoEdit;
    @Bind(R.id.startTime)
    TextView startTimeTv;
    @Bind(R.id.endTime)
    TextView endTimeTv;
    @Bind(R.id.state_checkbox1)
    CheckBox state_checkbox1;
    @Bind(R.id.state_checkbox2)
    CheckBox state_checkbox2;
    @Bind(R.id.state_checkbox3)
    CheckBox state_checkbox3;
    @Bind(R.id.type_checkbox1)
    CheckBox type_checkbox1;
    @Bind(R.id.type_checkbox2)
    CheckBox type_checkbox2;
    @Bind(R.id.type_checkbox3)
    CheckBox type_checkbox3;
    @Bind(R.id.shequ_sp)
    Spinner shequ_sp;
    @Bind(R.id.shequ_relative)
    RelativeLayout shequ_relative;
    @Bind(R.id.address_relative)
    RelativeLayout address_relative;
    @Bind(R.id.address_edit)
    EditText address_edit;
    @Bind(R.id.jiedao_checkbox_relative)
    RelativeLayout jiedao_checkbox_relative;
    @Bind(R.id.jiedao_relative)
    RelativeLayout jiedao_relative;
    @Bind(R.id.jiedao_sp)
    Spinner jiedao_sp;
    @Bind(R.id.wangge_relative)
    RelativeLayout wangge_relative;
    @Bind(R.id.wangge_sp)
    Spinner wangge_sp;
    Button searchBtn;

    /**
     * Each dialog is recreated on every tap of its time view. It is seeded with that view's
     * current text or, when the text is blank, with the current time.
     */
    private DateTimePickDialogUtil startDialog;
    private DateTimePickDialogUtil endDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.leader_activity_searchevent_senior);
        ButterKnife.bind(this);
        // This may be null when the extra is absent. The comparisons use "中控平台".equals(enter), so
        // null behaves like any other non-central entry.
        enter = getIntent().getStringExtra("enter");
        // initViews must run first, because it creates the lists that the fetch started by
        // initDatas clears and fills.
        initViews();
        initDatas();
    }

    private void initViews(){
        eventNameList = new ArrayList<String>();
        streetList = new ArrayList<String>();
        yeWuLeiXingList = new ArrayList<String>();
        eventTypeList = new ArrayList<String>();
        shequList = new ArrayList<String>();
        wangGeList = new ArrayList<String>();
        // The community list starts with only "全部", so its spinner has a neutral choice before any
        // street is picked.
        shequList.add("全部");

        // The text is built from calendar, which was captured when the activity was created,
        // giving midnight of that day. Month and day are not zero-padded, so month index 2 becomes
        // "3月". sdf still parses it because the 年/月/日 separators delimit each number field.
        String time = calendar.get(Calendar.YEAR) + "年" +
                ( calendar.get(Calendar.MONTH)+ 1) + "月" +
                calendar.get(Calendar.DAY_OF_MONTH) + "日" + " 00:00";

        startTimeTv.setText(time);
        // The end time defaults to now in sdf's format, so both time views hold parseable text and
        // the time clause is normally part of every query.
        endTimeTv.setText(sdf.format(new Date()));

        findViewById(R.id.comm_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button commit_btn = (Button)findViewById(R.id.commit_btn);
        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_SearchEvent_Senior.this, Activity_SearchEvent_List.class);
                String queryText = getQueryText();
                // An empty string means getQueryText found no user filter and has already shown a
                // toast, so nothing is launched.
                if(!"".equals(queryText)){
                    intent.putExtra("title","事件总表");
                    intent.putExtra("enter",enter);
                    intent.putExtra("queryText",queryText);
                    startActivity(intent);
                }

            }
        });

        startTimeTv.setOnClickListener(new View.OnClickListener() {
            private DatePickerDialog dialog;
            @Override
            public void onClick(View v) {
                // The picker is seeded with the view's own text so it opens at the current choice.
                // Blank text falls back to now.
                if(TextUtils.isEmpty(startTimeTv.getText().toString().trim())){
                    startDialog = new DateTimePickDialogUtil(
                            Activity_SearchEvent_Senior.this, sdf.format(new Date()));
                }else{
                    startDialog = new DateTimePickDialogUtil(
                            Activity_SearchEvent_Senior.this, startTimeTv.getText().toString().trim());
                }

                startDialog.dateTimePicKDialog(startTimeTv);

                startDialog.setOnChangeListener(new DateTimePickDialogUtil.OnChangeListener() {
                    @Override
                    public void onTimeClick(String time) {
                        // A chosen start later than the current end is rejected with a toast and
                        // the old text stays. Equal times are accepted, because only compareTo > 0
                        // is refused. If either string fails to parse, the exception is only
                        // logged and this listener leaves the start text alone.
                        try {
                            Date dateStart = sdf.parse(time);
                            final Date dateEnd = sdf.parse(endTimeTv.getText().toString());

                            if (dateStart.compareTo(dateEnd)>0) {
                                PublicTools.displayToast(Activity_SearchEvent_Senior.this,"时间选择错误,开始日期大于结束日期.");
                            } else {
                                startTimeTv.setText(time);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, true);
            }
        });

        endTimeTv.setOnClickListener(new View.OnClickListener() {
            private DatePickerDialog dialog;
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(endTimeTv.getText().toString().trim())){
                    endDialog = new DateTimePickDialogUtil(
                            Activity_SearchEvent_Senior.this, sdf.format(new Date()));
                }else{
                    endDialog = new DateTimePickDialogUtil(
                            Activity_SearchEvent_Senior.this, endTimeTv.getText().toString().trim());
                }

                endDialog.dateTimePicKDialog(endTimeTv);
            }
        });

        // A central-platform entry shows the grid spinner and hides the address field, and any
        // other entry does the reverse. getQueryText applies the same switch.
        if(!"中控平台".equals(enter)){
            address_relative.setVisibility(View.VISIBLE);
            wangge_relative.setVisibility(View.GONE);
        }else{
            address_relative.setVisibility(View.GONE);
            wangge_relative.setVisibility(View.VISIBLE);
        }
        // The street checkbox row is always hidden, while the street and community spinners are
        // always shown.
        jiedao_checkbox_relative.setVisibility(View.GONE);
        jiedao_relative.setVisibility(View.VISIBLE);
        shequ_relative.setVisibility(View.VISIBLE);
        // Binding the community spinner here makes this activity its selection listener before any
        // server data arrives.
        setSpinnerAdapter(shequ_sp, shequList);
    }

    private String getSpinnerText(Spinner sp){
        // A null spinner or an empty selection maps to "全部", which every caller treats as no
        // filter.
        return sp == null || sp.getSelectedItem() == null ? "全部" :  sp.getSelectedItem().toString().trim();
    }

    private String getQueryText(){
        String yewuleixing  = getSpinnerText(businesstype_sp);
        String dalei        = getSpinnerText(eventtype_sp);
        String xiaolei      = getSpinnerText(eventname_sp);
        // Single quotes in typed text are doubled so they stay inside the SQL literals
        String shangbaoren  = shangBaoRenEdit.getText().toString().trim().replace("'", "''");
        String anjianbianhao= bianHaoEdit.getText().toString().trim().replace("'", "''");
        String starttime    = transChineseDate(startTimeTv.getText().toString());
        String endtime      = transChineseDate(endTimeTv.getText().toString());
        // This base condition is present in every query. b records whether any user-chosen filter
        // is appended after it.
        String queryText    = " state in (1,0,3,4)";
        boolean b           = false;
        if(!"全部".equals(yewuleixing)){
            queryText += " and service = '"+yewuleixing.replace("'", "''")+"'";
            b = true;
        }
        if(!"全部".equals(dalei)){
            queryText += " and subservice = '"+dalei.replace("'", "''")+"'";
            b = true;
        }
        if(!"全部".equals(xiaolei)){
            queryText += " and busitype3 = '"+xiaolei.replace("'", "''")+"'";
            b = true;
        }
        // trim() never yields null, so only the empty check matters. The value is matched as a
        // substring with like '%...%'.
        if(!(shangbaoren == null || "".equals(shangbaoren))){
            queryText += " and createby like '%"+shangbaoren+"%'";
            b = true;
        }
        if(!(anjianbianhao == null || "".equals(anjianbianhao))){
            queryText += " and anjianbianhao like '%"+anjianbianhao+"%'";
            b = true;
        }
        // Both ends must convert, since transChineseDate returns "" on a parse failure and that
        // drops the whole range clause. For example, text in the form "yyyy年MM月dd日 HH:mm" is
        // quoted here in the form "yyyy-MM-dd HH:mm".
        if(!(starttime==null || ("".equals(starttime))) && !(endtime == null || "".equals(endtime))){
            queryText += " and [time] between  '"+starttime+"' and '"+endtime+"'";
            b = true;
        }
        // The state and type groups are handled only when at least one box is checked. The helpers
        // add nothing when all three boxes of a group are checked, yet b is still set.
        if(state_checkbox1.isChecked() || state_checkbox2.isChecked() || state_checkbox3.isChecked()){
            queryText  = getStateQueryText(queryText);
            b = true;
        }

        if(type_checkbox1.isChecked() || type_checkbox2.isChecked() || type_checkbox3.isChecked()){
            queryText = getTypeQueryText(queryText);
            b = true;
        }

        // The street list has no "全部" entry, so once streets are loaded a real street is selected
        // and this clause is added.
        String street = getSpinnerText(jiedao_sp);
        if(!"全部".equals(street)){
            queryText += " and reg1 = '"+street.replace("'", "''")+"'";
            b = true;
        }

        final String shequ = getSpinnerText(shequ_sp);
        if(!"全部".equals(shequ)){
            queryText += " and reg2 = '"+shequ.replace("'", "''")+"'";
            b = true;
        }

        // The address and grid filters are exclusive on enter, matching the visibility chosen in
        // initViews.
        if(!"中控平台".equals(enter)){
            String address = address_edit.getText().toString().replace("'", "''");
            if(!(address == null || "".equals(address))){
                queryText += " and place like '%"+address+"%'";
                b = true;
            }
        }

        if("中控平台".equals(enter)){
            String wangge = getSpinnerText(wangge_sp);
            if(!"全部".equals(wangge)){
                queryText += " and gridno = '"+wangge.replace("'", "''")+"'";
                b = true;
            }
        }
        // With no filter chosen, the query is blanked so the commit handler does not open the
        // list.
        if(!b){
            PublicTools.displayToast(this, "至少选择一个条件");
            queryText = "";
        }
        return queryText;
    }

    /**
     * This shared pattern is used to display, parse and compare the time views. It is an instance
     * field initialised before onCreate runs, so initViews can already use it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private Calendar calendar = Calendar.getInstance();
    /**
     * Converts the display form to a dash form, turning "yyyy年MM月dd日 HH:mm" into "yyyy-MM-dd
     * HH:mm". Null or empty input gives "". Text that fails to parse also gives "", after the
     * exception is logged.
     */
    public String transChineseDate(String time){
        try {
            String s = "";
            if(time != null && !"".equals(time)){
                SimpleDateFormat msdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                Date date = msdf.parse(time);

                SimpleDateFormat resultsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                s = resultsdf.format(date);
            }
            return s;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds an OR group over the abctype column from the checked boxes. The first checked box
     * opens the group with " and (", later boxes add " or ", and the group is closed once at the
     * end. Boxes 2 and 3 give " and (abctype like '%B%' or abctype like '%C%')". With all three
     * checked nothing is added, since every value passes. The caller runs this only when at least
     * one box is checked, so the closing parenthesis always has an opener.
     */
    private String getTypeQueryText(String queryText) {
        if (type_checkbox1.isChecked() && type_checkbox2.isChecked() && type_checkbox3.isChecked()) {

        } else {
            Boolean check = false;
            if (type_checkbox1.isChecked()) {
                check = true;
                queryText += " and (abctype like '%A%'";
            }

            if (type_checkbox2.isChecked()) {
                if (check) {
                    queryText += " or abctype like '%B%'";
                } else {
                    check = true;
                    queryText += " and (abctype like '%B%'";
                }
            }

            if (type_checkbox3.isChecked()) {
                if (check) {
                    queryText += " or abctype like '%C%'";
                } else {
                    queryText += " and (abctype like '%C%'";
                }

            }

            queryText += ")";
        }

        return queryText;
    }

    /**
     * Uses the same OR-group scheme over linkname. Box 1 covers the eight link names from 上报 to
     * 办理, box 2 covers 核查, 办结 and 结案, and box 3 covers 结案. Box 3 alone gives " and (linkname =
     * '结案' )". With all three checked, no condition is added.
     */
    private String getStateQueryText(String queryText) {
        if (state_checkbox1.isChecked() && state_checkbox2.isChecked() && state_checkbox3.isChecked()) {

        } else {
            Boolean check = false;
            if (state_checkbox1.isChecked()) {
                check = true;
                queryText += " and (linkname = '上报'" + "or linkname = '转办' or linkname = '中心分拨' or linkname = '分中心分拨' or linkname = '内部分拨' or linkname = '接收' or linkname = '确认' or linkname = '办理' ";
            }

            if (state_checkbox2.isChecked()) {
                if (check) {
                    queryText += " or linkname = '核查' or linkname = '办结'  or linkname = '结案' ";
                } else {
                    check = true;
                    queryText += " and (linkname = '核查' or linkname = '办结' or linkname = '结案' ";
                }
            }

            if (state_checkbox3.isChecked()) {
                if (check) {
                    queryText += " or linkname = '结案' ";
                } else {
                    queryText += " and (linkname = '结案' ";
                }

            }
            queryText += ")";
        }

        return queryText;
    }

    /**
     * A new adapter is built over the given list on every call, so the spinner shows the list as
     * it is at that moment and its selection starts again from the first item. Registering this
     * activity as the listener lets selections cascade into refreshSpinnerData.
     */
    private void setSpinnerAdapter(Spinner sp, List<String> data) {
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        sp.setGravity(Gravity.CENTER);
        sp.setOnItemSelectedListener(this);
    }

    private void initDatas() {
        // The initial fetch loads streets and business types. The dependent spinners are filled
        // later as parent selections arrive.
        refreshSpinnerData("初始化", "");
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            case R.id.shequ_sp:
                if("中控平台".equals(enter)){
                    refreshSpinnerData("社区", shequList.get(position));
                }
                break;
            case R.id.jiedao_sp:
                refreshSpinnerData("街道", streetList.get(position));
                break;
            case R.id.businesstype_sp:
                refreshSpinnerData("业务类型", yeWuLeiXingList.get(position));
                break;
            case R.id.eventtype_sp:
                refreshSpinnerData("事件类别", eventTypeList.get(position));
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Runs the fetch chosen by type and refills the matching list in internalRun, then binds that
     * list to the child spinner in onFinish. Each type passes a fixed number and uses key as the
     * parameter, while the initial load makes two fetches with a blank key. Each returned row
     * contributes its "_id" string as a spinner item.
     */
    private void refreshSpinnerData(final String type, final String key) {
        new CommonAsyncTask<String, Void , List<JSONObject>>(this){

            @Override
            protected List<JSONObject> internalRun(String... strings) throws Exception {
                // The API object is created on the first refresh and reused by later ones.
                if(commonApi == null){
                    commonApi = new CommonAPI(Activity_SearchEvent_Senior.this);
                }

                List<JSONObject> datas = null;

                if("初始化".equals(type)){
                    datas = commonApi.getJsonFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(), Activity_SearchEvent_Senior.this, null, 0)
                            , 10070, "");
                    List<JSONObject> datas3 = commonApi.getJsonFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(), Activity_SearchEvent_Senior.this, null, 0)
                            , 10072, "");

                    // The street list is the only list that gets no "全部" entry.
                    if(streetList != null)
                        streetList.clear();

                    if(yeWuLeiXingList != null)
                        yeWuLeiXingList.clear();


                    for(JSONObject json :  datas){
                        streetList.add(json.getString("_id"));
                    }

                    // A leading "全部" lets the business type filter be left open.
                    yeWuLeiXingList.add("全部");
                    for(JSONObject json2  :  datas3){
                        yeWuLeiXingList.add(json2.getString("_id"));
                    }
                }else if("业务类型".equals(type)){
                    datas = commonApi.getJsonFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(), Activity_SearchEvent_Senior.this, null, 0)
                            , 10073, key);
                    if(eventTypeList != null)
                        eventTypeList.clear();

                    eventTypeList.add("全部");
                    for(JSONObject json :  datas){
                        eventTypeList.add(json.getString("_id"));
                    }
                } else if("事件类别".equals(type)){
                    datas = commonApi.getJsonFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(), Activity_SearchEvent_Senior.this, null, 0)
                            , 10074, key);
                    if(eventNameList != null)
                        eventNameList.clear();

                    eventNameList.add("全部");
                    for(JSONObject json :  datas){
                        eventNameList.add(json.getString("_id"));
                    }
                } else if("街道".equals(type)){
                    datas = commonApi.getJsonFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(), Activity_SearchEvent_Senior.this, null, 0)
                            , 10071, key);
                    if(shequList != null)
                        shequList.clear();

                    shequList.add("全部");
                    for(JSONObject json :  datas){
                        shequList.add(json.getString("_id"));
                    }
                } else if("社区".equals(type)){
                    // The grid fetch needs a concrete street, read from the street spinner, and a
                    // concrete community key, sent together as "street=<street>,shequ=<key>".
                    String street = getSpinnerText(jiedao_sp);
                    if(!"全部".equals(street)) {
                        if(!"全部".equals(key))
                            datas = commonApi.getJsonFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(), Activity_SearchEvent_Senior.this, null, 0)
                                    , 10157, "street="+street+",shequ="+key);
                    }

                    if(wangGeList != null)
                        wangGeList.clear();

                    // Nothing is fetched while the street or community is "全部".
                    wangGeList.add("全部");
                    // Nothing is fetched while street or community is "全部"
                    if(datas != null){
                        for(JSONObject json :  datas){
                            wangGeList.add(json.getString("_id"));
                        }
                    }
                }
                // onFinish does not use these rows; it binds the lists filled above. For 社区 this
                // value may be null.
                return datas;
            }

            @Override
            protected void onError(String s) {
                // A failure from any of the fetches reaches the user only as a toast carrying the
                // task's message.
                PublicTools.displayToast(Activity_SearchEvent_Senior.this, s);
            }

            @Override
            protected void onFinish(List<JSONObject> jsonObjects) {
                // Each type binds only the spinner or spinners whose lists it refilled, which
                // means two spinners for the initial load and one for every other type.
                if("初始化".equals(type)){
                    setSpinnerAdapter(businesstype_sp, yeWuLeiXingList);
                    setSpinnerAdapter(jiedao_sp, streetList);

                } else if("业务类型".equals(type)){
                    setSpinnerAdapter(eventtype_sp, eventTypeList);
                } else if("事件类别".equals(type)){
                    setSpinnerAdapter(eventname_sp, eventNameList);
                } else if("街道".equals(type)){
                    setSpinnerAdapter(shequ_sp, shequList);
                }else if("社区".equals(type)){
                    setSpinnerAdapter(wangge_sp, wangGeList);
                }
            }
        }.execute();
    }
}
