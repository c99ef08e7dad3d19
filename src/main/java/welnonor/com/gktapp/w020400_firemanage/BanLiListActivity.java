/*
 * Shows a list of task work orders. onCreate sets the titled layout, binds the list view and calls
 * initDatas, which runs remote query 10189 through CommonAsyncTask. When the query finishes, the
 * result code decides whether to show a no-data toast, fill the list with an adapter, or show the
 * errors. Tapping a row splits that row view's tag on "#" and opens the detail screen with request
 * code 10. When that screen returns, the list is queried again.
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
import welnonor.com.gktapp.common.data.CommonRepository;
import welnonor.com.gktapp.common.data.model.CommonQueryCursorModel;
import welnonor.com.gktapp.lib.PublicTools;

//消防纳管，工单列表
public class BanLiListActivity extends Activity implements
        AdapterView.OnItemClickListener {

    @Bind(R.id.c040_lvxinxixiangqing)
    ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicTools.setActivityLayout(this, R.layout.c040_loudongxinxixiangqingactivity, "消防安全任务列表");
        // Binding must come before initDatas because onFinish writes to mListView.
        ButterKnife.bind(this);
        initDatas();
    }

    private void initDatas(){
        new CommonAsyncTask<Integer, Void, CommonQueryCursorModel>(this) {
            @Override
            protected CommonQueryCursorModel internalRun(Integer... integers)
                    throws Exception {
                CommonQueryCursorModel result = CommonRepository
                        .getInstance()
                        .getRemoteCursorByMDP(10189, "", null);
                return result;
            }

            @Override
            protected void onError(String error) {

            }

            @Override
            protected void onFinish(CommonQueryCursorModel queryJson) {
                // A result code of 0 means no rows, a positive code means rows came back, and a
                // negative code falls through to the error toast.
                if (queryJson.getResultCode() == 0) {
                    PublicTools.displayToast(BanLiListActivity.this, "暂无数据");
                } else if (queryJson.getResultCode() > 0) {
                    if (queryJson.getCursor() != null) {
                        // The click listener and adapter are installed only when a cursor is
                        // present, so a positive code with a null cursor leaves the list as it
                        // was.
                        mListView.setOnItemClickListener(BanLiListActivity.this);
                        LouDongRenWuAdpter m_renwuadapter = new LouDongRenWuAdpter(BanLiListActivity.this, queryJson.getCursor(),true, "w020408");
                        if (m_renwuadapter != null) {
                            mListView.setAdapter(m_renwuadapter);
                        }
                    }
                } else {
                    PublicTools.displayToast(BanLiListActivity.this,""+queryJson.getErrors());
                }
            }
        }.execute();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tag must be non-null. The detail screen splits each "#" part again on "=" into a key
        // and a value, so a tag like "_id=7#楼栋编码=A1" becomes two pairs.
        String[] data = view.getTag().toString().split("#");
        Intent intent = new Intent(this, BanLiListDetailActivity.class);
        intent.putExtra("data", data);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code reloads the list, including a cancelled detail screen, so the rows
        // reflect the latest server state after each visit.
        if(requestCode==10){
            initDatas();
        }
    }
}
