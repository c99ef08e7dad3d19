/*
 * Lets the user type a search term and hands it back to the launching activity as a result.
 * onCreate reads the "SourceWorkItem" extra to choose the screen title and, for "w020400", the
 * search hint. Pressing the search button returns the text under "SearchText" with result code 20
 * and closes the screen.
 */
package welnonor.com.gktapp.w020300_voicecall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import bpower.mobile.lib.RowDataItem;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.PublicTools;

import java.util.ArrayList;
import java.util.List;

public class UserSearchActivity extends BPowerRPCActivity implements View.OnClickListener {
    private List<RowDataItem> m_rowdatalist=new ArrayList<RowDataItem>();
    private String m_callNum;//呼叫号码
    private String m_workeitem="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int rsid=0;
        super.onCreate(savedInstanceState);
        //读取启动参数
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
             m_workeitem=bundle.getString("SourceWorkItem");
        }
        // Without extras, or with any other work item, the title falls back to the same string as
        // "w020300". Calling equals on the literal also copes with a null extra.
        if ("w020300".equals(m_workeitem)) {
            rsid=R.string.c023_app_name;
        }else if ("w020400".equals(m_workeitem)) {//楼栋采集
            rsid=R.string.c040_loudongcaiji;
        }else {
            rsid=R.string.c023_app_name;
        }
        PublicTools.setActivityLayout(this, R.layout.c023_activity_user_search, rsid);
        //通过模块号控制界面显示,如果是楼栋采集则显示用户搜索框的文字提示
        if ("w020400".equals(m_workeitem)) {
            EditText edt=(EditText) this.findViewById(R.id.c023_edittext_search);
            edt.setHint(R.string.c040_hint_searchusr);
        }
        this.findViewById(R.id.c023_btn_search).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c023_btn_search:
                EditText edt=(EditText) this.findViewById(R.id.c023_edittext_search);
                String searchtext=edt.getText().toString();
                Intent data=new Intent();
                data.putExtra("SearchText",searchtext);
                // The caller must check for result code 20 rather than RESULT_OK. An empty field
                // still returns a result, carrying "".
                this.setResult(20, data);
                finish();
                break;
            default:
                break;
        }
    }

}
