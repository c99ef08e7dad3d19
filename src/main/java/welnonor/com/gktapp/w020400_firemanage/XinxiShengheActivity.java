/*
 * Fetches records in a background task, lists them, and opens a detail screen for the tapped
 * record. onResume reruns the query each time the screen returns, so the list refreshes after
 * leaving the detail screen. The result code then decides whether the list is emptied, rebuilt
 * with a new adapter, or replaced by an error toast.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.adapter.CommonJsonListAdapter;
import welnonor.com.gktapp.common.data.CommonRepository;
import welnonor.com.gktapp.common.data.model.CommonQueryJson;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.PublicTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class XinxiShengheActivity extends Activity implements AdapterView.OnItemClickListener {

    @Bind(R.id.listview)
    ListView mListview;

    private CommonAPI commonapi;
    private List<String> showData;
    /**
     * Records from the last successful query; tapped row positions index into it.
     */
    private List<JSONObject> jsonList;
    private CommonJsonListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicTools.setActivityLayout(this, R.layout.c040_activity_shenhe_list, "信息审核列表");
        // Must come after the layout call so that the list view exists to bind.
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        initDatas();
        super.onResume();
    }

    private void initDatas(){
        new CommonAsyncTask<Integer, Void, CommonQueryJson>(this) {

            @Override
            protected CommonQueryJson internalRun(Integer... integers) throws Exception {
                CommonQueryJson result = CommonRepository.getInstance().getJsonDatasByMDP
                        (20407, "", null);
                return result;
            }

            @Override
            protected void onError(String error) {
            }

            @Override
            protected void onFinish(CommonQueryJson queryJson) {
                // A result code of zero means no records: if a list was shown earlier, it is
                // emptied and the adapter redrawn; otherwise only the toast appears.
                if(queryJson.getResultCode() == 0){
                    PublicTools.displayToast(XinxiShengheActivity.this, "暂无数据");
                    if(adapter != null){
                        if(jsonList != null){
                            jsonList.clear();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }else if(queryJson.getResultCode() > 0){
                    // A fresh copy of the returned records replaces the old list, and a new
                    // adapter is built on it.
                    jsonList = new ArrayList<JSONObject>();
                    jsonList.addAll(queryJson.getJsonList());

                    adapter = new CommonJsonListAdapter(XinxiShengheActivity.this,
                                jsonList, showList());
                    mListview.setAdapter(adapter);
                    mListview.setOnItemClickListener(XinxiShengheActivity.this);
                }else{
                    // Negative result codes are treated as failures, and the reported errors are
                    // shown.
                    PublicTools.displayToast(XinxiShengheActivity.this,
                            "" + queryJson.getErrors());
                }
            }
        }.execute();
    }

    private List<String> showList() {
        // Column labels are read from a string array once and reused on later reloads.
        if (showData == null) {
            showData = Arrays.asList(getResources().getStringArray(R.array.shenhe_list));
        }
        return showData;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click listener is set only after a positive result, so jsonList is filled by the
        // time a row can be tapped.
        JSONObject json = jsonList.get(position);
        Intent intent = new Intent(XinxiShengheActivity.this, XinxiShengheActivityDetail.class);
        // The record is passed to the detail screen as JSON text under the "json" key.
        intent.putExtra("json", json.toString());
        startActivity(intent);
    }
}
