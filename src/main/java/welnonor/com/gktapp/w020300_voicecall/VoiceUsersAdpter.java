/*
 * Renders each cursor row as a list entry showing a record counter, a bold line with the first and
 * third column values, and a bold line with the second column value. Both lines turn grey when
 * PublicTools.isOnline reports false for that second value. The work item passed to the
 * constructor picks three column names that are also the cursor column keys: building fields for
 * "w020400", contact fields otherwise. newView builds the row's TextViews and fills them, and
 * bindView refills rows through the same setChildView.
 */
package welnonor.com.gktapp.w020300_voicecall;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VoiceUsersAdpter extends CursorAdapter {
    public  static String TAG = "VoiceUsersAdpter";
    public static final int LIST_STATE = -1;
    public static final int EDIT_STATE = -2;
    /**
     * Sets how many TextViews newView adds to each row; 0 means one per column title. setChildView
     * writes children 0 and 1, so any nonzero value must be at least 2.
     */
    private int showCount = 2;
    public int currentState = LIST_STATE;
    private Context ctx;
    private int m_rowCount;
    private LayoutInflater layoutInflater;
    /**
     * Each entry is looked up with getColumnIndex, so it must match a cursor column name exactly.
     * Order matters: index 0 and 2 form the first line, and index 1 is shown on the second line
     * and checked for online status.
     */
    private List<String> columnTitles = new ArrayList<String>();
    public HashSet<String> editSet;
    public boolean flag;
    private String m_workitem="";
    public VoiceUsersAdpter(Context context, Cursor c, boolean autoRequery,String workitem) {
        super(context, c, autoRequery);
        ctx = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The constructor dereferences c, so the cursor must not be null. m_rowCount is a count
        // taken here and is not refreshed anywhere in this class.
        m_rowCount=c.getCount();
        editSet = new HashSet<String>();
        m_workitem=workitem;
        if ("w020400".equals(workitem)) {// 楼栋列表：名称、地址、网格
            columnTitles.add("建筑物名称");
            columnTitles.add("地址信息");
            columnTitles.add("网格名");
        } else {
            columnTitles.add("联系人");
            columnTitles.add("呼叫号码");
            columnTitles.add("所属网格");
        }
    }

    // 设置每条记录子视图
    private void setChildView(View view, Cursor cursor) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.c023_lly);
        // Cursor positions are zero-based, so the first row reads "第1条共N条记录".
        int rowpos=cursor.getPosition()+1;
        TextView title_tv = (TextView) view.findViewById(R.id.c023_useritemtitle);
        String title="第"+rowpos+"条共"+cursor.getCount()+"条记录";
        title_tv.setText(String.format("%s",title));
        String callnum = cursor.getString(cursor
                .getColumnIndex(columnTitles.get(1)));
        // The second column is what gets passed to isOnline, including under "w020400". The result
        // only chooses between black and #666666 text.
        boolean bisonline=PublicTools.isOnline(callnum, ctx);
        //显示成员信息
        StringBuffer buffer = new StringBuffer();
        if (cursor != null && cursor.getCount() > 0) {
            String susr = cursor.getString(cursor
                    .getColumnIndex(columnTitles.get(0)));
            String shujiaohaoma = cursor.getString(cursor
                    .getColumnIndex(columnTitles.get(1)));
            // Null values in the second and third columns become empty strings. The first column
            // is concatenated as it is.
            if (shujiaohaoma == null) {
                shujiaohaoma = "";
            }
            String swangge = cursor.getString(cursor
                    .getColumnIndex(columnTitles.get(2)));
            if (swangge == null) {
                swangge = "";
            }
            TextView txtviewitem1 = (TextView) layout.getChildAt(0);
            txtviewitem1.setText(
                    Html.fromHtml("<b>"+susr+"     "+swangge+"</b>")
            );

            if(bisonline){
                txtviewitem1.setTextColor(Color.BLACK);
            }else{
                txtviewitem1.setTextColor(Color.parseColor("#666666"));
            }
            TextView  txtviewitem2 = (TextView) layout.getChildAt(1);
            txtviewitem2.setText(
                    Html.fromHtml("<b>"+shujiaohaoma+"</b>")
            );
            if(bisonline){
                txtviewitem2.setTextColor(Color.BLACK);
            }else{
                txtviewitem2.setTextColor(Color.parseColor("#666666"));
            }

            // Stores a tag built from the current cursor row on the view, so the row's data stays
            // with the view after the cursor moves on.
            view.setTag(PublicTools.generateItemDataTag(cursor));
        }

    }

    /**
     * Renames only "任务结束时间" to "完成时间"; every other field name is returned unchanged.
     */
    private String displayFieldName(String sfield){
        if("任务结束时间".equals(sfield)){
            return "完成时间";
        }else{
            return sfield;
        }
    }
    /**
     * Turns a numeric code into a label for four known fields. The value is parsed as an int, and
     * a null or non-numeric value leaves -1, which hits each switch's default. For example,
     * ("指令状态", "4") gives "已完成" and ("指令状态", "x") gives "未开始". Any other field returns the value
     * unchanged.
     */
    private String switchValue(String field,String value){
        int ivalue=-1;
        try{
            ivalue=Integer.parseInt(value);
        }catch(NumberFormatException e){

        }
        if("是否已读".equals(field)){
            switch(ivalue){
                case 0:
                    value="未读";
                    break;
                case 1:
                    value="已读";
                    break;
                default:
                    value="未读";
                    break;
            }
        }else if("指令状态".equals(field)){
            switch(ivalue){
                case 0:
                    value="未开始";
                    break;
                case 1:
                    value="已开始";
                    break;
                case 2:
                    value="进行中";
                    break;
                case 3:
                    value="已取消";
                    break;
                case 4:
                    value="已完成";
                    break;
                case 5:
                    value="已申请取消";
                    break;
                case 6:
                    value="已拒绝";
                    break;
                default:
                    value="未开始";
                    break;
            }
        }else if("附件类型".equals(field)){
            switch(ivalue){
                case 0:
                    value="图片";
                    break;
                case 1:
                    value="音频";
                    break;
                case 2:
                    value="视频";
                    break;
                case 3:
                    value="文字";
                    break;
                default:
                    value="文字";
                    break;
            }
        }else if("指令来源".equalsIgnoreCase(field)){
            switch(ivalue){
                case 0:
                    value="来自手机";
                    break;
                case 1:
                    value="来自网页";
                    break;
                default:
                    value="来自手机";
                    break;
            }
        }
        return value;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //每次进行View的复用
        View view = super.getView(position, convertView, parent);

        return view;
    }
    /**
     * CursorAdapter calls this for recycled rows and also right after newView for fresh ones, so a
     * newly created row is filled twice.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        setChildView(view, cursor);
    }

    // 设置view
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LinearLayout linearlayout;
        View view = layoutInflater.inflate(R.layout.c023_voiceusersitem, null);
        linearlayout = (LinearLayout) view.findViewById(R.id.c023_lly);
        TextView text;
        LinearLayout.LayoutParams param;
        int ilength=0;
        // With the default showCount of 2, each row gets two TextViews, matching the two children
        // that setChildView fills.
        if (showCount == 0) {
            ilength=columnTitles.size();
        }else{
            ilength=showCount;
        }
        for (int i = 0; i < ilength; i++) {
            text = new TextView(context);
            text.setSingleLine(false);
            text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            // The 10 dp left margin goes through DensityUtil.dip2px. setTextSize(16) uses scaled
            // pixels.
            param.leftMargin = DensityUtil.dip2px(context, 10);

            text.setTextSize(16);
            linearlayout.addView(text, param);
        }
        setChildView(view, cursor);
        return view;
    }
}
