package welnonor.com.gktapp.pointxuncha.replaceprowl;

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
import android.widget.DatePicker;
import android.widget.EditText;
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

public class ReplaceProwl_SearchActivity extends Activity implements View.OnClickListener {
    @Bind(R.id.startTime_tv)
    TextView mStartTimeTv;
    @Bind(R.id.endTime_tv)
    TextView mEndTimeTv;
    @Bind(R.id.daixun_sp)
    Spinner mDaixunSp;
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

    /**
     * Lists are built on first use and cached. Their text must match the case labels in
     * getQueryText exactly, or no result condition is added.
     */
    private List<String> shenqing_reasonList;
    private List<String> queren_reasonList;
    private List<String> daiXunTypeList;
    /**
     * Each date dialog is created on the first tap of its field and then reused.
     */
    private DatePickerDialog mStartTimeDialog;
    private DatePickerDialog mEndTimeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks the views up in
        // it; initViews comes after because it uses the bound fields.
        PublicTools.setActivityLayout(this, R.layout.activity_replaceprowl_search, "代巡查询");
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        //设置默认时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so on the last day of a month the day rolls over into
        // the 1st of the next month rather than failing.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
        String initDateTime = sdf.format(calendar.getTime());
        // The start covers the whole day from midnight and the end runs to 23:59:59, so the
        // default range is exactly tomorrow.
        mStartTimeTv.setText(initDateTime+" 00:00:00");
        mEndTimeTv.setText(initDateTime + " 23:59:59");
        mStartTimeTv.setOnClickListener(this);
        mEndTimeTv.setOnClickListener(this);
        mReplaceprowlBtn.setOnClickListener(this);

        // The initial selection of position 0 also reaches the listener below, which fills
        // mReasonSp for request mode.
        setSpinnerAdapter(mDaixunSp, getDaiXunTypeList());
        mDaixunSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //0代巡申请；1代巡确认
                if (position == 0) {
                    mDaixunrenTv.setText("代巡人");
                    mReasonTextview.setText("申请结果");
                    // Setting a new adapter resets the result spinner to its first item each time
                    // the mode changes.
                    setSpinnerAdapter(mReasonSp, getShenqingReasonList());
                } else if (position == 1) {
                    mDaixunrenTv.setText("申请人");
                    mReasonTextview.setText("确认结果");
                    setSpinnerAdapter(mReasonSp, getQuerenReasonList());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private List<String> getShenqingReasonList() {
        // Rebuilt only when null or empty, so repeated mode switches reuse the same list instance.
        if (null == shenqing_reasonList || shenqing_reasonList.size() == 0) {
            shenqing_reasonList = new ArrayList<>();
            shenqing_reasonList.add("未审批");
            shenqing_reasonList.add("审批通过");
            shenqing_reasonList.add("审批驳回");
            shenqing_reasonList.add("未确认");
            shenqing_reasonList.add("确认代巡");
            shenqing_reasonList.add("拒绝代巡");
        }
        return shenqing_reasonList;
    }

    private List<String> getQuerenReasonList() {
        if (null == queren_reasonList || queren_reasonList.size() == 0) {
            queren_reasonList = new ArrayList<>();
            queren_reasonList.add("确认代巡");
            queren_reasonList.add("拒绝代巡");
        }
        return queren_reasonList;
    }

    private List<String> getDaiXunTypeList() {
        if (null == daiXunTypeList || daiXunTypeList.size() == 0) {
            daiXunTypeList = new ArrayList<>();
            daiXunTypeList.add("代巡申请");
            daiXunTypeList.add("代巡确认");
        }
        return daiXunTypeList;
    }

    private void setSpinnerAdapter(Spinner sp, List<String> data) {
        // A new adapter is created on every call, even when the same cached list is passed again.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(typeAdapter);

        //下拉列表的显示位置
        sp.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            //代巡开始时间
            case R.id.startTime_tv:
                // A new listener is created on every tap, but the dialog keeps the listener it was
                // built with on the first tap.
                DatePickerDialog.OnDateSetListener listen1 = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so month index 2 becomes "03", and a
                        // day of 5 is padded to "05".
                        String month = String.format("%02d", view.getMonth() + 1);
                        String day = String.format("%02d", view.getDayOfMonth());
                        String time = view.getYear() + "-" + month + "-" + day + " 00:00:00";
                        mStartTimeTv.setText(time);

                    }
                };

                if (null == mStartTimeDialog) {
                    // The dialog opens on today's date, not on the tomorrow default shown in the
                    // field.
                    Calendar calendar = Calendar.getInstance();

                    mStartTimeDialog = new DatePickerDialog(this, R.style.AppTheme_Dialog, listen1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
                mStartTimeDialog.show();
                break;
            //代巡结束时间
            case R.id.endTime_tv:
                DatePickerDialog.OnDateSetListener listen = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String month = String.format("%02d", view.getMonth() + 1);
                        String day = String.format("%02d", view.getDayOfMonth());
                        String time = view.getYear() + "-" + month + "-" + day + " 23:59:59";
                        mEndTimeTv.setText(time);
                    }
                };
                if (null == mEndTimeDialog) {
                    Calendar calendar = Calendar.getInstance();

                    mEndTimeDialog = new DatePickerDialog(this, R.style.AppTheme_Dialog, listen, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
                mEndTimeDialog.show();
                break;
            //查询
            case R.id.replaceprowl_btn:
                String type = getSpinnerText(mDaixunSp);

                //具体查询内容
                String queryText = getQueryText();

                intent = new Intent(this, CommonQueryDetailsActivity.class);
                // The same call type is sent for both modes; only intentQueryid differs.
                intent.putExtra("callType", "w006062");
                intent.putExtra("querytext", queryText);
                // The type text is compared with the mode list entries, so renaming an entry there
                // drops the query id extra.
                if ("代巡申请".equals(type))
                    //10174	我提交的申请（w006062）
                    intent.putExtra("intentQueryid", 10174);
                else if ("代巡确认".equals(type))
                    //10175	申请给我的代巡(w006062)
                    intent.putExtra("intentQueryid", 10175);
                startActivity(intent);
                break;
        }
    }


    /**
     * Builds the condition string from the current screen state. The result clause comes first,
     * then " and " clauses for the current user's number, an optional name match and the two time
     * bounds. For example, confirm mode with "拒绝代巡", an empty name and the default times gives
     * QueRenJieGuo='拒绝' followed by DaiXunRenDaiMa equal to the user number and the start and end
     * time comparisons.
     */
    public String getQueryText() {
        String mQueryText = "";

        String peopleName = mDaixunrenEdit.getText().toString().trim();
        String starttime = mStartTimeTv.getText().toString();
        String endtime = mEndTimeTv.getText().toString();
        String type = getSpinnerText(mDaixunSp);
        String reason = getSpinnerText(mReasonSp);
        //用户输入的姓名中单引号转义，防止拼接语句被篡改
        String safePeopleName = peopleName.replace("'", "''");

        // Only the result text picks the column: the first three options filter ShenPiJieGuo and
        // the last three filter QueRenJieGuo, whichever mode is active.
        switch (reason) {
            //审批结果
            case "未审批":
                mQueryText += " ShenPiJieGuo is null ";
                break;
            case "审批通过":
                mQueryText += " ShenPiJieGuo='通过' ";
                break;
            case "审批驳回":
                mQueryText += " ShenPiJieGuo='驳回' ";
                break;
            //确认结果
            case "未确认":
                mQueryText += " QueRenJieGuo is null ";
                break;
            case "确认代巡":
                mQueryText += " QueRenJieGuo='同意' ";
                break;
            case "拒绝代巡":
                mQueryText += " QueRenJieGuo='拒绝' ";
                break;
        }

        // Request mode restricts rows to those the user applied for and matches the name against
        // the substitute. Confirm mode restricts rows to those where the user is the substitute
        // and matches the name against the applicant.
        if ("代巡申请".equals(type)) {
            mQueryText += " and ShenQingRenDaiMa='" + ClientKernel.getKernel().getUserNum() + "' ";
            if (!TextUtils.isEmpty(peopleName))
                mQueryText += " and DaiXunRen like '%" + safePeopleName + "%' ";
        } else if ("代巡确认".equals(type)) {
            mQueryText += " and DaiXunRenDaiMa='" + ClientKernel.getKernel().getUserNum() + "' ";
            if (!TextUtils.isEmpty(peopleName))
                mQueryText += " and ShenQingRen like '%" + safePeopleName + "%' ";
        }

        // A record matches only if its whole substitute period lies inside the chosen range,
        // because the start is compared with >= and the end with <=.
        if (!TextUtils.isEmpty(starttime))
            mQueryText += " and DaiXunKaiShiShiJian>='" + starttime + "' ";
        if (!TextUtils.isEmpty(endtime))
            mQueryText += " and DaiXunJieShuShiJian<='" + endtime + "' ";

        return mQueryText;
    }

    private String getSpinnerText(Spinner sp) {
        // A null spinner yields an empty string, which matches neither mode and no result case.
        return null == sp ? "" : sp.getSelectedItem().toString().trim();
    }
}
