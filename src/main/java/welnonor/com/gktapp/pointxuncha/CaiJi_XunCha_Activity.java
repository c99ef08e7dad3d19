/*
 * Builds the list and its map-button header in code, then reloads the open tasks on every onResume
 * through CommonAsyncTask, so returning from a check-in refreshes the list. The tasks field is
 * shared by the loader, the item click and the map button, and its order must match the adapter
 * rows.
 */
package welnonor.com.gktapp.pointxuncha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import bpower.mobile.lib.ClientKernel;
import welnonor.com.gktapp.caiji.utils.JsonUtils;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.data.CommonRepository;
import welnonor.com.gktapp.common.data.model.CommonQueryJson;
import welnonor.com.gktapp.lib.PublicTools;

/**
 * 定点巡查: the patrol task list that the main screen opens on new tasks, listing the patrol tasks
 * of the logged-in patroller (mobile data query 10185, asked as CaiJi_XunCha_Search asks it)
 * that are not done yet. A task opens the check-in CaiJi_XunCha_Event; the header button shows
 * the tasks on the map CaiJi_XunCha_Map_Activity.
 */
public class CaiJi_XunCha_Activity extends Activity {

    private ListView listView;
    /**
     * Starts empty, so the map button sends "[]" before the first load ends; each load replaces
     * the list.
     */
    private List<JSONObject> tasks = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("定点巡查");
        listView = new ListView(this);
        Button mapBtn = new Button(this);
        mapBtn.setText("任务地图");
        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CaiJi_XunCha_Activity.this, CaiJi_XunCha_Map_Activity.class);
                intent.putExtra("dataList", new JSONArray(tasks).toString());
                startActivity(intent);
            }
        });
        listView.addHeaderView(mapBtn);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check-in screen takes the task as "key!@!value" strings, as the map hands it on.
                JSONObject task = tasks.get(position - listView.getHeaderViewsCount());
                Intent intent = new Intent(CaiJi_XunCha_Activity.this, CaiJi_XunCha_Event.class);
                intent.putExtra("QueryData", JsonUtils.toQueryData(task));
                startActivity(intent);
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new CommonAsyncTask<Integer, Void, CommonQueryJson>(this) {
            @Override
            protected CommonQueryJson internalRun(Integer... integers) throws Exception {
                // The user number is quoted into the filter; coalesce turns a null completion
                // state into '', so tasks with no state yet count as not done.
                String queryStr = String.format(" XunChaYuanBianHao='%s' and coalesce(WanChengZhuangTai,'')<>'已完成'", ClientKernel.getKernel().getUserNum());
                // The whole querytext pair is wrapped in double quotes before it goes to the
                // query.
                return CommonRepository.getInstance().getJsonDatasByMDP(10185, "\"querytext=" + queryStr + "\"", null);
            }

            @Override
            protected void onError(String errorMsg) {
                PublicTools.displayToast(CaiJi_XunCha_Activity.this, errorMsg);
            }

            @Override
            protected void onFinish(CommonQueryJson result) {
                // A result code of 0 or less shows an empty list instead of old rows.
                tasks = result.getResultCode() > 0 ? result.getJsonList() : new ArrayList<JSONObject>();
                List<String> rows = new ArrayList<String>();
                for (JSONObject task : tasks) {
                    // One row per task in the same order, labelled with its address; optString
                    // gives "" when the address is missing.
                    rows.add(task.optString("巡查任务地址"));
                }
                listView.setAdapter(new ArrayAdapter<String>(CaiJi_XunCha_Activity.this,
                        android.R.layout.simple_list_item_1, rows));
            }
        }.execute();
    }

}
