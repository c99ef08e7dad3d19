/*
 * Lists the people of the 大队 in StaticValue.suoshudadui in an expandable list grouped by 所属中队,
 * with a name search box and a separate row for the 大队长. onCreate binds the views and starts a
 * background query; the query fills map and mapKeys, which the adapter and the search then read.
 * Tapping a person opens a one-to-one chat through IntentChatAct. After a long press the adapter
 * calls setTitleLeft2Cancel to switch the title bar into selection mode, whose confirm button
 * sends the checked people to GroupChatActivity.
 */
package welnonor.com.gktapp.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.data.CommonRepository;
import welnonor.com.gktapp.common.data.model.CommonQueryJson;
import welnonor.com.gktapp.lib.IntentUtils;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.order.db.model.PeopleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseChatReceiverActivity extends Activity implements ChooseChatReceiverAdapter.TitleRightHightLightListener {

    @Bind(R.id.title_back_btn)
    ImageButton mTitleBackIBn;
    @Bind(R.id.title_left_btn)
    TextView mTitleLeftTV;
    @Bind(R.id.title_right_btn)
    TextView mTitleRightTV;
    @Bind(R.id.expand_listview)
    ExpandableListView mExpandListview;
    @Bind(R.id.search_edit)
    EditText mSearchEdit;
    @Bind(R.id.dadui_tv)
    TextView mDaduiTv;
    @Bind(R.id.daduizhang_tv)
    TextView mDaduizhangTv;

    private ChooseChatReceiverAdapter adapter;

    /**
     * Records keyed by 所属中队 value; search builds new filtered lists and leaves these full lists
     * unchanged.
     */
    private Map<String, List<JSONObject>> map;
    /**
     * Group order for the list, in the order each 中队 first appears in the query result.
     */
    private List<String> mapKeys;
    //大队长的json 获取 其姓名 和 呼叫号码
    private JSONObject daduizhangJson;
    //大队人数
    private int count = 0;
    //判断是否正在搜索
    private boolean isSearching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicTools.setActivityLayout(this,
                R.layout.activity_choose_chatreceive, "选择");
        // Binding must come before initViews and initDatas, which both use the bound fields.
        ButterKnife.bind(this);

        //去除默认的箭头
        mExpandListview.setGroupIndicator(null);
        initViews();
        initDatas();
    }




    private void initViews() {
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing is ignored until the query has produced at least one group, and text
                // typed earlier is not applied once the data arrives; isSearching blocks re-entry
                // while a rebuild runs.
                if (mapKeys == null || mapKeys.size() == 0 || isSearching) {
                    return;
                }
                isSearching = true;
                // An empty box restores the full map and total with a fresh adapter, which also
                // starts with no selection.
                if (TextUtils.isEmpty(editable.toString())) {
                    adapter = new ChooseChatReceiverAdapter(ChooseChatReceiverActivity.this, mapKeys, map);
                    mExpandListview.setAdapter(adapter);
                    adapter.setObserver(ChooseChatReceiverActivity.this);
                    mDaduiTv.setText(StaticValue.suoshudadui + "(" + count + ")");
                } else {
                    searchNameList(editable.toString());
                }
                isSearching = false;
            }
        });
    }

    /*
    *  搜索姓名
    * */
    private void searchNameList(String str) {
        // Keeps every key in its original order, so a 中队 with no match still shows as an empty
        // group. Matching is a plain substring test on 姓名, and the header count becomes the number
        // of matches. Example: searching 张 over A [张三, 李四] and B [王五] gives A [张三], B [] and
        // "(1)". A record without 姓名 throws, so the search stops and the list stays as it was.
        try {
            Map<String, List<JSONObject>> resultmap = new HashMap<>();
            int resultCount = 0;
            for (int i = 0; i < mapKeys.size(); i++) {
                List<JSONObject> data = map.get(mapKeys.get(i));
                List<JSONObject> searchList = new ArrayList<>();
                for (int k = 0; k < data.size(); k++) {
                    String name = data.get(k).getString("姓名");
                    if (name.contains(str)) {
                        searchList.add(data.get(k));
                        resultCount++;
                    }
                }
                resultmap.put(mapKeys.get(i), searchList);
            }
            adapter = new ChooseChatReceiverAdapter(ChooseChatReceiverActivity.this, mapKeys, resultmap);
            adapter.setObserver(ChooseChatReceiverActivity.this);
            mExpandListview.setAdapter(adapter);
            mDaduiTv.setText(StaticValue.suoshudadui + "(" + resultCount + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both collections are reset before the background task fills them; the adapter is only built
     * in onFinish, after internalRun has finished writing them.
     */
    private void initDatas() {
        map = new HashMap<>();
        mapKeys = new ArrayList<>();
        // Without a 大队, no query runs, so the list stays empty and the search box has no effect.
        if (TextUtils.isEmpty(StaticValue.suoshudadui)) {
            PublicTools.showWebTipDialog(this, "提示", "获取不到所属大队,请联系运维人员", null, R.drawable.dialog_tip);
        } else {
            new CommonAsyncTask<Integer, Void, CommonQueryJson>(this) {
                @Override
                protected CommonQueryJson internalRun(Integer... params) throws Exception {
                    // Query 10177 is filtered by the 大队, and its result code is taken as the
                    // starting total in count.
                    CommonQueryJson result = CommonRepository.getInstance().getJsonDatasByMDP(10177, "suoshudadui="+StaticValue.suoshudadui, null);

                    List<JSONObject> dataList = result.getJsonList();

                    // mList always refers to the current 中队's list, and records are appended to it
                    // until the key changes. The grouping therefore expects records of one 中队 to
                    // arrive together.
                    List<JSONObject> mList = new ArrayList<>();
                    String preZhongdui = "";
                    if (dataList != null) {
                        count = result.getResultCode();
                        for (int i = 0; i < dataList.size(); i++) {
                            JSONObject json = dataList.get(i);
                            String key = json.getString("所属中队");
                            //大队内排除自己
                            if(json.getString("_id").equals(ClientKernel.getKernel().getUserNum())){
                                // Leaving out the current user also lowers count, so the shown
                                // total does not include them.
                                count --;
                                continue;
                            }

                            //排除大队长
                            if ("大队长".equals(json.getString("职务"))) {
                                // The 大队长 is kept for the separate header row and added to no
                                // group, but count is not lowered for them.
                                daduizhangJson = json;
                                continue;
                            }

                            //按所属中队分组
                            if (i == 0) {
                                // If record 0 was skipped above, preZhongdui is still empty, and
                                // the next record opens its group through the key-change branch
                                // below instead.
                                preZhongdui = key;
                                mapKeys.add(preZhongdui);
                                map.put(preZhongdui, mList);
                            }
                            if (!preZhongdui.equals(key)) {
                                preZhongdui = key;
                                mList = new ArrayList<>();
                                mapKeys.add(preZhongdui);
                                map.put(preZhongdui, mList);
                            }
                            mList.add(json);
                        }
                    }
                    return result;
                }

                @Override
                protected void onError(String errorMessage) {
                }

                @Override
                protected void onFinish(CommonQueryJson data) {
                    // The result code picks the outcome: 0 shows a no-data toast, a positive value
                    // installs the adapter over the grouped map, and a negative value shows the
                    // errors.
                    if (data.getResultCode() == 0) {
                        PublicTools.displayToast(ChooseChatReceiverActivity.this, "暂无数据");
                    } else if (data.getResultCode() > 0) {
                        adapter = new ChooseChatReceiverAdapter(ChooseChatReceiverActivity.this, mapKeys, map);
                        adapter.setObserver(ChooseChatReceiverActivity.this);
                        mExpandListview.setAdapter(adapter);
                    } else {
                        PublicTools.displayToast(ChooseChatReceiverActivity.this, data.getErrors() + "");
                    }
                    try {
                        //设置 大队和大队长
                        mDaduiTv.setText(StaticValue.suoshudadui + "(" + count + ")");
                        if (daduizhangJson != null) {
                            mDaduizhangTv.setVisibility(View.VISIBLE);
                            mDaduizhangTv.setText("大队长：" + daduizhangJson.getString("姓名"));
                        } else {
                            mDaduizhangTv.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        }
    }

    /**
     * The adapter calls this for a tapped person, and onClick calls it for the 大队长 row. A null
     * json, which is the case when no 大队长 was found, shows a toast instead. A record missing _id,
     * 姓名 or 呼叫号码 throws, and no chat opens.
     */
    public void IntentChatAct(JSONObject json) {
        if (json == null) {
            PublicTools.displayToast(this, "基本信息有误");
        } else {
            try {
                Intent intent = new Intent(ChooseChatReceiverActivity.this, ChatActivity.class);
                intent.putExtra("_id", json.getString("_id"));
                intent.putExtra("联系人", json.getString("姓名"));
                intent.putExtra("呼叫号码", json.getString("呼叫号码"));
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick({R.id.title_left_btn, R.id.title_back_btn, R.id.title_right_btn,R.id.daduizhang_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_right_btn:
                // Confirm sends the checked people, possibly none, under group_chat_data and
                // closes this screen; before the adapter exists the click does nothing.
                if (adapter != null) {
                    ArrayList<PeopleModel> chatReceivers = adapter.getSelectedPeople();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("group_chat_data", chatReceivers);
                    IntentUtils.startActivity(this, GroupChatActivity.class, bundle);
                    finish();
                }
                break;
            case R.id.title_left_btn:
                if (adapter != null){
                    // Cancel clears every check and leaves selection mode, then restores the back
                    // button.
                    adapter.cancelLongClickStatus();
                }
                setTitleLeft2Cancel(false);
                break;
            case R.id.daduizhang_tv:
                IntentChatAct(daduizhangJson);
                break;
            default:
                break;
        }
    }

    @Override
    public void setTitleLeft2Cancel(boolean isCanel) {
        if (isCanel) {
            mTitleBackIBn.setVisibility(View.GONE);
            mTitleLeftTV.setVisibility(View.VISIBLE);
            mTitleRightTV.setVisibility(View.VISIBLE);
        } else {
            mTitleBackIBn.setVisibility(View.VISIBLE);
            mTitleLeftTV.setVisibility(View.GONE);
            mTitleRightTV.setVisibility(View.GONE);

        }
    }
}
