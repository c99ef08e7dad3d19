/*
 * Builds a list screen in code and fills it in the background. CommonAsyncTask runs a remote query
 * through the kernel, then reads the resulting rows back from the export the query was built on
 * and turns them into JSON objects. A failed query reaches onError and appears as a toast. A tap
 * turns the chosen row into QueryData for the event screen.
 */
package welnonor.com.gktapp.activity.runningstate;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.lib.ClientKernel;
import welnonor.com.gktapp.caiji.utils.JsonUtils;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.CursorUtils;
import welnonor.com.gktapp.common.adapter.CommonJsonListAdapter;
import welnonor.com.gktapp.lib.PublicTools;

/**
 * Result list of the advanced event search: the rows of the table named by extra "title" (事件总表)
 * that match the condition in extra "queryText", newest first, each with the fields the search names; a tap
 * opens the event as the own-events list does (查重.xml with the row as QueryData).
 */
public class Activity_SearchEvent_List extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The table name also serves as the window title.
        final String table = getIntent().getStringExtra("title");
        final String where = getIntent().getStringExtra("queryText");
        setTitle(table);
        final ListView lv = new ListView(this);
        setContentView(lv);
        new CommonAsyncTask<String, Integer, List<JSONObject>>(this) {
            @Override
            protected List<JSONObject> internalRun(String... params) throws Exception {
                AndroidDatasetExport export = new AndroidDatasetExport(ClientKernel.getAppContext(), "", table, null);
                BPowerQueryParam param = new BPowerQueryParam(export);
                // queryText must be a complete SQL condition for that table, because it is placed
                // after where exactly as given. Rows come newest first by the [time] column.
                param.SQL = "select * from " + table + " where " + where + " order by [time] desc";
                param.SQLType = 0;
                param.ReleaseType = 1;
                AndroidRPCThreadExecutor executor = new AndroidRPCThreadExecutor(ClientKernel.getKernel(), Activity_SearchEvent_List.this, null, 0);
                // A negative result means failure, and throwing routes param.ErrMsg to onError.
                if (executor.remoteQuery(param, 30) < 0) {
                    throw new Exception(param.ErrMsg);
                }
                // Reads back the rows the query left in the export, and CursorUtils turns each row
                // into a JSONObject.
                Cursor cursor = export.query(new String[]{"_id"}, null);
                return CursorUtils.getJsonFromCursor(cursor);
            }

            @Override
            protected void onFinish(List<JSONObject> datas) {
                // These keys choose the fields the adapter shows for each row, in this order.
                lv.setAdapter(new CommonJsonListAdapter(Activity_SearchEvent_List.this, datas,
                        Arrays.asList("anjianbianhao", "service", "abctype", "place", "time", "linkname")));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent("welnonor.com.gktapp.caiji.C031_caiji_Main", Uri.parse("calltype://查重.xml/全部"));
                        // The tapped row is the JSONObject the adapter holds at that position,
                        // converted by JsonUtils.toQueryData for the event screen.
                        intent.putExtra("QueryData", JsonUtils.toQueryData((JSONObject) parent.getItemAtPosition(position)));
                        startActivity(intent);
                    }
                });
            }

            @Override
            protected void onError(String msg) {
                PublicTools.displayToast(Activity_SearchEvent_List.this, msg);
            }
        }.execute();
    }
}
