/*
 * Shows a two-tab search form, one tab for people and one for events, and returns the chosen
 * filters to the calling activity. onCreate binds the views and asks ParamsUtil.getRemoteReg for
 * region data. On success that JSON, which maps each street to a comma-separated list of
 * communities, fills the street and community spinners, and the tabs swap between the two panels.
 * Pressing confirm turns the current panel's choices into a comma-separated key=value query string
 * and puts it into the result intent with a title, query id and tab type, then finishes.
 */
package welnonor.com.gktapp.map.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.common.ResultCallBack;
import welnonor.com.gktapp.common.utils.ParamsUtil;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.PublicTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Map_Query_Activity extends AppCompatActivity {
    /**
     * Values for currentUI; the field starts at 0, so the person panel counts as shown from the
     * start.
     */
    public static final int MAN = 0;
    public static final int EVENT = 1;

    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.group_tab)
    RadioGroup mGroupTab;
    @Bind(R.id.man_tab)
    RadioButton mManTab;
    @Bind(R.id.event_tab)
    RadioButton mEventTab;

    @Bind(R.id.man_street_spinner)
    Spinner mManStreetSpinner;
    @Bind(R.id.man_shequ_spinner)
    Spinner mManShequSpinner;
    @Bind(R.id.man_usertype_spinner)
    Spinner mManUsertypeSpinner;
    @Bind(R.id.man_username_edit)
    EditText mManUsernameEdit;
    @Bind(R.id.man_content)
    LinearLayout mManContent;

    @Bind(R.id.event_type_spinner)
    Spinner mEventTypeSpinner;
    @Bind(R.id.event_abc_spinner)
    Spinner mEventAbcSpinner;
    @Bind(R.id.event_street_spinner)
    Spinner mEventStreetSpinner;
    @Bind(R.id.event_shequ_spinner)
    Spinner mEventShequSpinner;
    @Bind(R.id.event_status_spinner)
    Spinner mEventStatusSpinner;
    @Bind(R.id.event_content)
    LinearLayout mEventContent;


    /**
     * Street names and the communities of the selected street, both filled from shequJson.
     */
    private List<String> streetArr;
    private List<String> sheQuArr;
    private String[] manTypeArr;
    private String[] eventTypeArr;
    private String[] serviceTypeArr;
    /**
     * Which panel is showing, MAN or EVENT; confirm reads it to choose which spinners to read.
     */
    private int currentUI;
    private String[] eventStatusTypeArr;
    /**
     * Region data from the server, null until getRemoteReg succeeds; confirm does nothing while it
     * is null.
     */
    private JSONObject shequJson;
    private CommonAPI commonApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map__query);
        ButterKnife.bind(this);
        init();
    }



    /**
     * The spinners stay empty until the success callback runs initView. On failure or error a
     * toast is the only effect, and shequJson stays null.
     */
    private void init() {
        mTitle.setText("查询");
        ParamsUtil.getRemoteReg(this, new ResultCallBack() {
            @Override
            public void resultSuccess(String result) {
                shequJson = JSON.parseObject(result);
                initView();
            }

            @Override
            public void resultFail(String result) {
                PublicTools.displayToast(Map_Query_Activity.this, result);
            }

            @Override
            public void onError(String exception) {
                PublicTools.displayToast(Map_Query_Activity.this, exception);
            }
        });


    }

    private void initView() {
        streetArr = new ArrayList<>();
        for (Iterator<String> iter = shequJson.keySet().iterator(); iter.hasNext(); ) {
            streetArr.add(iter.next());
        }
        // The first street's communities seed both community spinners; an object with no keys
        // would make get(0) throw.
        String twoStr = shequJson.getString(streetArr.get(0));
        // split(",") turns "a1,a2" into a1 and a2. Wrapping the result in an ArrayList gives the
        // adapter a list it can clear and refill, which the fixed-size Arrays.asList result could
        // not.
        sheQuArr = new ArrayList<>(Arrays.asList(twoStr.split(",")));
        manTypeArr = getResources().getStringArray(R.array.man_type_list);
        mManStreetSpinner.setAdapter(getSpinnerAdapter(streetArr));
        mManShequSpinner.setAdapter(getSpinnerAdapter(sheQuArr));
        mManUsertypeSpinner.setAdapter(getSpinnerAdapter(Arrays.asList(manTypeArr)));
        // Selecting a street replaces the community spinner's contents, while the all option
        // leaves the previous list in place. The listener also fires for the initial selection
        // once the spinner is laid out.
        mManStreetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String yiji = mManStreetSpinner.getSelectedItem().toString();
                if(!"全部".equals(yiji)){
                    // The new list has to be assigned first: the adapter holds the previous
                    // sheQuArr, so calling clear() and then addAll(sheQuArr) on that same list
                    // would leave it empty.
                    sheQuArr = new ArrayList<>(Arrays.asList(shequJson.getString(yiji).split(",")));
                    ArrayAdapter<String> adapter = (ArrayAdapter<String>) mManShequSpinner.getAdapter();
                    try {
                        adapter.clear();
                        adapter.addAll(sheQuArr);
                        adapter.notifyDataSetChanged(); //数组填充完后一定要调用适配器的通知更新数据
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        serviceTypeArr = getResources().getStringArray(R.array.service_list);
        eventTypeArr = getResources().getStringArray(R.array.eventtype_list);
        eventStatusTypeArr = getResources().getStringArray(R.array.event_status_list);
        mEventTypeSpinner.setAdapter(getSpinnerAdapter(Arrays.asList(serviceTypeArr)));
        mEventAbcSpinner.setAdapter(getSpinnerAdapter(Arrays.asList(eventTypeArr)));
        mEventStatusSpinner.setAdapter(getSpinnerAdapter(Arrays.asList(eventStatusTypeArr)));
        mEventStreetSpinner.setAdapter(getSpinnerAdapter(streetArr));
        // The event community spinner gets its own copy, so clearing this adapter's list never
        // empties the person spinner's list, which starts out as the same sheQuArr.
        mEventShequSpinner.setAdapter(getSpinnerAdapter(new ArrayList<>(sheQuArr)));
        mEventStreetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String yiji = mEventStreetSpinner.getSelectedItem().toString();
                if(!"全部".equals(yiji)){
                    // Same refill as the person panel; sheQuArr now points at this street's list,
                    // which neither adapter holds yet.
                    sheQuArr = new ArrayList<>(Arrays.asList(shequJson.getString(yiji).split(",")));
                    ArrayAdapter<String> adapter = (ArrayAdapter<String>) mEventShequSpinner.getAdapter();
                    try {
                        adapter.clear();
                        adapter.addAll(sheQuArr);
                        adapter.notifyDataSetChanged(); //数组填充完后一定要调用适配器的通知更新数据
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //tab切换
        mGroupTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab colours and backgrounds are swapped by hand on each change before the
                // matching panel is shown.
                if (checkedId == R.id.event_tab) {
                    mManTab.setTextColor(getResources().getColor(R.color.tab_bg_blue));
                    mManTab.setBackgroundResource(R.drawable.shape_tab_left_white);
                    mEventTab.setTextColor(Color.WHITE);
                    mEventTab.setBackgroundResource(R.drawable.shape_tab_right_blue);
                    showOrHideUI(EVENT);
                } else if (checkedId == R.id.man_tab) {
                    mEventTab.setTextColor(getResources().getColor(R.color.tab_bg_blue));
                    mEventTab.setBackgroundResource(R.drawable.shape_tab_right_white);
                    mManTab.setTextColor(Color.WHITE);
                    mManTab.setBackgroundResource(R.drawable.shape_tab_left_blue);
                    showOrHideUI(MAN);
                }
            }
        });

    }

    /**
     * The adapter uses the given list as its data, so later clear and addAll calls change that
     * list. On a fixed-size Arrays.asList list they would throw, which the community spinners
     * avoid by receiving ArrayLists.
     */
    private ArrayAdapter<String> getSpinnerAdapter(List<String> arr) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Does nothing when the requested panel is already showing, so reselecting the same tab
     * replays no animation. Both animations are still loaded on every call.
     */
    private void showOrHideUI(int ui_param) {
        Animation show_action = AnimationUtils.loadAnimation(this, R.anim.show_action);
        Animation hide_action = AnimationUtils.loadAnimation(this, R.anim.hide_action);
        if (currentUI != ui_param) {
            switch (ui_param) {
                case MAN:
                    // The animations start before the visibility change; the outgoing panel is
                    // then set to GONE and drops out of the layout.
                    mEventContent.startAnimation(hide_action);
                    mManContent.startAnimation(show_action);
                    mEventContent.setVisibility(View.GONE);
                    mManContent.setVisibility(View.VISIBLE);
                    break;
                case EVENT:
                    mEventContent.startAnimation(show_action);
                    mManContent.startAnimation(hide_action);
                    mEventContent.setVisibility(View.VISIBLE);
                    mManContent.setVisibility(View.GONE);

                    break;
            }
            currentUI = ui_param;
        }
    }

    //返回与确认点击监听
    @OnClick({R.id.back_btn, R.id.confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.confirm:
                // Before region data arrives the spinners have no adapters and getSelectedItem
                // would return null, so confirm is ignored.
                if (shequJson == null) {
                    break;
                }
                Intent intent = new Intent();
                StringBuffer title = new StringBuffer();
                String queryText;

                switch (currentUI) {
                    case MAN:

                        String userType = mManUsertypeSpinner.getSelectedItem().toString();
                        String street = mManStreetSpinner.getSelectedItem().toString();
                        String shequ = mManShequSpinner.getSelectedItem().toString();
                        String userName = mManUsernameEdit.getText().toString();
                        // The all option becomes an empty value. For user type all, street all,
                        // community c1 and name abc, the text is
                        // usertype=,shequ=c1,street=,username=abc.
                        queryText = "usertype=" + (("全部".equals(userType))?"":userType) +
                                                               ",shequ=" + (("全部".equals(shequ))?"":shequ) +
                                                               ",street=" + (("全部".equals(street))?"":street) +
                                                               ",username=" + userName;
                        // The title drops the first two characters of the user type. For the
                        // two-character all option nothing is left between the fixed prefix and
                        // suffix, and a type shorter than two characters would throw.
                        title.append("管控通实时").append(userType.substring(2, userType.length())).append("人员");
                        intent.putExtra("title",title.toString());
                        intent.putExtra("querytext",queryText);
                        // The query id differs per tab, 10047 here and 10046 for events, and
                        // querytype carries currentUI to tell which of the two key sets querytext
                        // holds.
                        intent.putExtra("queryid",10047);
                        intent.putExtra("querytype",currentUI);
                        break;
                    case EVENT:

                        String service = mEventTypeSpinner.getSelectedItem().toString();
                        String abctype = mEventAbcSpinner.getSelectedItem().toString();
                        // linkname is taken from the status spinner.
                        String linkname = mEventStatusSpinner.getSelectedItem().toString();
                        String reg1 = mEventStreetSpinner.getSelectedItem().toString();
                        String reg2 = mEventShequSpinner.getSelectedItem().toString();
                        // Keys are written in the order service, abctype, reg1, linkname, reg2,
                        // where reg1 is the street and reg2 the community. All-option choices
                        // become empty values.
                        queryText = "service=" + (("全部".equals(service))?"":service) +
                                                                ",abctype=" + (("全部".equals(abctype))?"":abctype) +
                                                                ",reg1=" + (("全部".equals(reg1))?"":reg1)+
                                                                ",linkname=" + (("全部".equals(linkname))?"":linkname)+
                                                                ",reg2=" + (("全部".equals(reg2))?"":reg2);
                        // Unlike the person title, the service name goes in unchanged, including
                        // the all option.
                        title.append("实时").append(service).append("事件");
                        intent.putExtra("title",title.toString());
                        intent.putExtra("querytext",queryText);
                        intent.putExtra("queryid",10046);
                        intent.putExtra("querytype",currentUI);
                        break;
                }
                // Confirm reports RESULT_OK and closes the screen, while back leaves through
                // onBackPressed without setting a result here.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
