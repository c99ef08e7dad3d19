/*
 * Screen that builds a query for replacement-patrol approval records and opens the shared results
 * screen with it. On creation it sets the layout, binds the views and fills the defaults. The
 * start and end fields begin at 00:00:00 and 23:59:59 of tomorrow, and the result spinner offers
 * the two approval outcomes. Tapping a time field opens a lazily created date picker that rewrites
 * only that field. The button turns the current field values into a condition string and passes
 * it, with a fixed call type and query id, to CommonQueryDetailsActivity.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.common.activity.CommonQueryDetailsActivity;
import welnonor.com.gktapp.lib.PublicTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 代巡审批查询
 */
public class ReplaceProwl_VeryfiSearch extends Activity implements View.OnClickListener {
    @Bind(R.id.startTime_tv)
    TextView mStartTimeTv;
    @Bind(R.id.endTime_tv)
    TextView mEndTimeTv;
    @Bind(R.id.daixunren_tv)
    TextView mDaixunrenTv;
    @Bind(R.id.daixunren_edit)
    EditText mDaixunrenEdit;
    @Bind(R.id.reason_textview)
    TextView mReasonTextview;
    @Bind(R.id.reason_sp)
    Spinner mReasonSp;
    @Bind(R.id.replaceprowl_btn)
    Button mReplaceprowlBtn;
    @Bind(R.id.xuncha_type)
    LinearLayout xunchaTypeLinear;
    @Bind(R.id.wangge_linear)
    LinearLayout wanggeLinear;
    @Bind(R.id.wangge_edit)
    EditText wanggeEdit;

    /**
     * Filled on first use by getQuerenReasonList and kept for the life of the activity.
     */
    private List<String> queren_reasonList;//审批结果列表
    /**
     * Both dialogs are created on the first tap of their field and then reused, so a later tap
     * shows the date picked last time.
     */
    private DatePickerDialog mStartTimeDialog;
    private DatePickerDialog mEndTimeDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       PublicTools.setActivityLayout(this, R.layout.activity_replaceprowl_search, "代巡审批查询");
        // Binding has to follow the layout call, because the ids are resolved in the content view;
        // initViews then needs the bound fields, so it comes last.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        // The same layout hides the patrol-type row and shows the grid row, so the grid filter is
        // offered on this screen.
        xunchaTypeLinear.setVisibility(View.GONE);
        wanggeLinear.setVisibility(View.VISIBLE);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Calendar rolls the day over into the next month, so on Jan 31 day 32 becomes Feb 1 and
        // the date formats as "…-02-01".
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        String date = sdf.format(calendar.getTime());

        //获取明天的日期
        mStartTimeTv.setText(date + " 00:00:00");
        mEndTimeTv.setText(date + " 23:59:59");
        mStartTimeTv.setOnClickListener(this);
        mEndTimeTv.setOnClickListener(this);
        mReplaceprowlBtn.setOnClickListener(this);

        mDaixunrenTv.setText("申请人");
        mReasonTextview.setText("审批结果");

        // The spinner starts on its first entry, so "通过" is the default filter for a new query.
        setSpinnerAdapter(mReasonSp, getQuerenReasonList());
    }

    private List<String> getQuerenReasonList() {
        // Rebuilds the list only when it is null or empty, so repeated calls return the same
        // two-entry list.
        if (queren_reasonList == null || queren_reasonList.size() == 0) {
            queren_reasonList = new ArrayList<String>();
            queren_reasonList.add("通过");
            queren_reasonList.add("驳回");
        }
        return queren_reasonList;
    }

    private void setSpinnerAdapter(Spinner sp, List<String> data) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        // setGravity centres the selected text in the spinner's closed view.
        sp.setGravity(Gravity.CENTER);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.startTime_tv:
                DatePickerDialog.OnDateSetListener startlistener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The text is built from the picker's own getters, padded to two digits,
                        // so March 5 becomes "2024-03-05 00:00:00"; the month is zero-based, hence
                        // the +1.
                        String mm = String.format("%02d", view.getMonth() + 1);
                        String dd = String.format("%02d", view.getDayOfMonth());
                        String day = view.getYear() + "-" + mm + "-" + dd+" 00:00:00";
                        mStartTimeTv.setText(day);
                    }
                };
                // The listener is created on every tap, but only the first one is passed in when
                // the dialog is built. The picker opens on today's date, not tomorrow's.
                if (mStartTimeDialog == null) {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    mStartTimeDialog = new DatePickerDialog(this, R.style.AppTheme_Dialog,startlistener,year,month,day);
                }
                mStartTimeDialog.show();
                break;
            case R.id.endTime_tv:
                DatePickerDialog.OnDateSetListener endlistener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String mm = String.format("%02d", view.getMonth() + 1);
                        String dd = String.format("%02d", view.getDayOfMonth());
                        // The end field keeps the same date format but ends the day at 23:59:59,
                        // so the whole chosen day falls within the range.
                        String day = view.getYear() + "-" + mm + "-" + dd+" 23:59:59";
                        mEndTimeTv.setText(day);
                    }
                };
                if (mEndTimeDialog == null) {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    mEndTimeDialog = new DatePickerDialog(this,R.style.AppTheme_Dialog,endlistener,year,month,day);
                }
                mEndTimeDialog.show();
                break;
            case R.id.replaceprowl_btn:
                String querytext = getQueryText();
                Intent intent = new Intent(this, CommonQueryDetailsActivity.class);
                // The results screen receives the condition string, the call type "w006063" and
                // query id 10176, and runs the query itself.
                intent.putExtra("callType", "w006063");
                intent.putExtra("querytext", querytext);
                intent.putExtra("intentQueryid", 10176);
                startActivity(intent);
                break;
            default:
                break;
        }

    }


    /**
     * Builds a where-style condition that always restricts to approvals by the current user's
     * number. The other filters are appended with "and" in a fixed order: result, applicant, grid,
     * start and end. For example, with user number 007, result 通过, applicant 张 and both dates
     * blank, the string gains ShenPiRenDaiMa='007', ShenPiJieGuo='通过' and ShenQingRen like '%张%'.
     */
    public  String getQueryText() {
        String mQueryText =" ShenPiRenDaiMa='"+ClientKernel.getKernel().getUserNum()+"' ";
        String peopleName=mDaixunrenEdit.getText().toString().trim();;
        String starttime = mStartTimeTv.getText().toString();
        String endtime = mEndTimeTv.getText().toString();
        String reason=getSpinnerText(mReasonSp);
        String wangge=wanggeEdit.getText().toString().trim();
        // Any spinner text other than the two known outcomes adds no result condition.
        switch (reason) {
            case "通过":
                mQueryText += " and ShenPiJieGuo='通过' ";
                break;
            case "驳回":
                mQueryText += " and  ShenPiJieGuo='驳回' ";
                break;
            default:
                break;
        }
        // 输入内容中的单引号需转义，避免破坏查询条件
        if (!TextUtils.isEmpty(peopleName)) {
            mQueryText += " and ShenQingRen like '%" + peopleName.replace("'", "''") + "%' ";
        }
        if (!TextUtils.isEmpty(wangge)) {
            mQueryText += " and workgrid like '%" + wangge.replace("'", "''") + "%' ";
        }
        // The time fields start filled and are only ever set by the pickers, so these two
        // conditions are normally present. They bound the start time from below and the end time
        // from above.
        if (!TextUtils.isEmpty(starttime)) {
            mQueryText += " and DaiXunKaiShiShiJian>='" + starttime + "' ";
        }
        if (!TextUtils.isEmpty(endtime)) {
            mQueryText += " and DaiXunJieShuShiJian<='" + endtime + "' ";
        }

        return mQueryText;
    }
    private String getSpinnerText(Spinner sp) {
        // A null spinner gives an empty string, which the switch above treats as no filter.
        return sp == null ? "" : sp.getSelectedItem().toString().trim();
    }
}
