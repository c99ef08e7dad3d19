/*
 * A fragment screen for filing a substitute-patrol request: the user picks a start and end date,
 * types a reason and checks one person in a two-column list that can be filtered by name. The
 * presenter must be set through setPresenter before onStart, which calls its start; it then feeds
 * the member list into showPersons and reports success through showSuccessDialog, which closes the
 * host activity. On submit, checkDatas validates the form, a confirm dialog appears, and
 * getsubmitStr builds a JSON array string that goes to the presenter. The adapter's selectedPos
 * and each PersonModel's checked flag form one selection state, kept in step by the item click
 * handler and filterData.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.common.BaseMVPFragment;
import welnonor.com.gktapp.customui.ClearEditText;
import welnonor.com.gktapp.framework.base.BaseRCAdapter;
import welnonor.com.gktapp.framework.base.BaseRCHolder;
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.pointxuncha.data.model.PersonModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplaceProwlFragment extends BaseMVPFragment implements ReplaceProwlContract.View {

    @Bind(R.id.reason_edit)
    EditText mReasonEdit;
    private ReplaceProwlContract.Presenter mPresenter;
    @Bind(R.id.startTime_tv)
    TextView mStartTimeTv;
    @Bind(R.id.endTime_tv)
    TextView mEndTimeTv;
    @Bind(R.id.filter_edit)
    ClearEditText mFilterEdit;
    @Bind(R.id.contactor_rcv)
    RecyclerView mContactor_rcv;
    private PersonAdapter mAdapter;
    @Bind(R.id.tip_title_tv)
    TextView mTipTitleTv;

    @Override
    protected String getFragmentKey() {
        return "ReplaceProwlFragment";
    }

    @Override
    public void setPresenter(ReplaceProwlContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    public static ReplaceProwlFragment newInstance() {
        return new ReplaceProwlFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent; ButterKnife.bind must run right after, because
        // the lines below already use the bound text views.
        View view = inflater.inflate(R.layout.pointxuncha_replaceprowl, null, false);
        ButterKnife.bind(this, view);
        //初始化时间为下一天的00:00:00到23:59:59
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Calendar rolls past the end of the month, so day 31 plus one becomes the 1st of the next
        // month; the initial range is therefore all of tomorrow.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        String initDateTime = sdf.format(calendar.getTime());
        mStartTimeTv.setText(initDateTime + " 00:00:00");
        mEndTimeTv.setText(initDateTime + " 23:59:59");
        //设置标题
        setTitle("代巡申请");
        return view;
    }
    @Override
    public void onStart() {
        // mPresenter is not null-checked here, so setPresenter has to be called before the
        // fragment starts.
        mPresenter.start();
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound fields are null, which is why showPersons checks the title and
        // list views before using them.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.startTime_tv, R.id.endTime_tv, R.id.replaceprowl_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.startTime_tv:
                DatePickerDialog.OnDateSetListener listen1 = new DatePickerDialog.OnDateSetListener(){

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The text is built from the picker's own values; the month is zero-based,
                        // so index 2 becomes "03", giving e.g. year-03-05 00:00:00.
                        String month = String.format("%02d",view.getMonth()+1);
                        String day = String.format("%02d",view.getDayOfMonth());
                        String time = view.getYear()+"-"+month+"-"+day+" 00:00:00";
                        mStartTimeTv.setText(time);
                    }
                };
                // The dialog is created once, opening on today's date, and then reused, so
                // reopening it shows the last picked date; the listener in effect is the one
                // passed at creation.
                if (mStartTimeDialog == null) {
                    Calendar calendar = Calendar.getInstance();
                    mStartTimeDialog = new DatePickerDialog(getActivity(), R.style.AppTheme_Dialog,
                            listen1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
                mStartTimeDialog.show();
                break;
            case R.id.endTime_tv:
                DatePickerDialog.OnDateSetListener listen = new DatePickerDialog.OnDateSetListener(){

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String month = String.format("%02d",view.getMonth()+1);
                        String day = String.format("%02d",view.getDayOfMonth());
                        // The end of the range always gets the last second of the chosen day,
                        // matching the start's 00:00:00.
                        String time = view.getYear()+"-"+month+"-"+day+" 23:59:59";
                        mEndTimeTv.setText(time);
                    }
                };
                if (mEndTimeDialog == null) {
                    Calendar calendar = Calendar.getInstance();
                    mEndTimeDialog = new DatePickerDialog(getActivity(), R.style.AppTheme_Dialog,
                            listen, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
                mEndTimeDialog.show();
                break;
            case R.id.replaceprowl_btn:
                // The confirm dialog only appears once every rule in checkDatas passes.
                if (checkDatas()) {
                    //提交数据
                    PublicTools.showWebTipDialog(getActivity(), "提示", "确认提交数据吗?", new PublicTools.DialogAsk() {
                        @Override
                        public boolean confirm() {
                            String resultStr = getsubmitStr();
                            mPresenter.submitDatas(resultStr);
                            return false;
                        }

                        @Override
                        public boolean cancel() {
                            return false;
                        }
                    }, R.drawable.dialog_ask);
                }
                break;
        }
    }
    private DatePickerDialog mStartTimeDialog;
    private DatePickerDialog mEndTimeDialog;
    /**
     * Builds a one-element JSON array whose object holds the request under the key
     * "dingdiandaixunshenqing", mixing kernel user data, shared StaticValue fields, the form's
     * text and the chosen person.
     */
    private String getsubmitStr() {

        JSONArray resultArr = new JSONArray();
        JSONObject jsonTable = new JSONObject();
        JSONObject jsonResult = new JSONObject();
        try {
            jsonResult.put("type","代巡");
            jsonResult.put("devphone",ClientKernel.getKernel().getPhoneNum());
            jsonResult.put("street",StaticValue.street);
            jsonResult.put("shequ",StaticValue.shequ);
            jsonResult.put("workgrid",StaticValue.userGridNo);

            String reason = mReasonEdit.getText().toString();
            String startTime = mStartTimeTv.getText().toString();
            String endTime = mEndTimeTv.getText().toString();
            // selectedPos indexes the list the adapter currently shows, which may be the filtered
            // copies; checkDatas has already made sure it is not negative.
            PersonModel model = mAdapter.getmDatas().get(mAdapter.getSelectedPos());
            String daixunMan = model.getUserName();
            String daixunID = model.get_id();

            jsonResult.put("shenqingliyou",reason);
            jsonResult.put("daixunkaishishijian",startTime);
            jsonResult.put("daixunjieshushijian",endTime);
            jsonResult.put("shenqingren",ClientKernel.getKernel().getUserName());
            jsonResult.put("shenqingrendaima",ClientKernel.getKernel().getUserNum());
            jsonResult.put("daixunrendaima",daixunID);
            jsonResult.put("daixunren", daixunMan);
            jsonResult.put("suoshuzhongdui", StaticValue.suoshuzhongdui);
            jsonResult.put("daiXunFenLei", "");
            jsonTable.put("dingdiandaixunshenqing",jsonResult);
            resultArr.put(jsonTable);
        } catch (JSONException e) {
            PublicTools.displayToast(getActivity(),e.toString());
            e.printStackTrace();
            // On a JSON error the caller receives null and passes it to submitDatas unchanged.
            return  null;
        }
        return resultArr.toString();
    }

    /**
     * Checks the rules in order and stops at the first one that fails, showing its toast and
     * returning false: start after now, end not before start, reason not empty, a person selected.
     */
    private boolean checkDatas() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        String startTimeStr = mStartTimeTv.getText().toString() + " 00:00";
        String endTimeStr = mEndTimeTv.getText().toString() + " 23:59";
        try {
            Calendar calendar = Calendar.getInstance();
            Date compareTime = calendar.getTime();
            // DateFormat.parse(String) reads only from the start of the text and may leave
            // trailing characters unread.
            Date startDate = sdf.parse(startTimeStr);
            Date endDate = sdf.parse(endTimeStr);
            // With the clock at 10:00, a start of today 00:00 is not after now and is rejected,
            // while tomorrow 00:00 passes; so a request needs a start date of at least tomorrow.
            if (!startDate.after(compareTime)) {
                PublicTools.displayToast(getActivity(), "至少提前一天申请！");
            } else {
                if (endDate.before(startDate)) {
                    PublicTools.displayToast(getActivity(), "时间选择不规范，结束时间超过开始时间");
                } else {
                    if (TextUtils.isEmpty(mReasonEdit.getText().toString())) {
                        PublicTools.displayToast(getActivity(), "申请理由不能为空!");
                    } else {
                        if (mAdapter.getSelectedPos() < 0) {
                            PublicTools.displayToast(getActivity(), "未选择代巡人!");
                        } else {
                            return true;
                        }
                    }
                }

            }
        } catch (ParseException e) {
            PublicTools.displayToast(getActivity(),e.toString());
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void showPersons(List<PersonModel> persons) {
        // The view checks let a presenter callback that arrives after onDestroyView skip the
        // unbound views instead of touching null fields.
        if (mTipTitleTv != null) {
            mTipTitleTv.setText("巡查中队成员("+persons.size()+"人)");
        }
        if (mContactor_rcv == null) {
            return;
        }
        // The first call builds the adapter, the grid and both listeners; later calls only swap
        // the full list and reapply the current filter text.
        if (mAdapter == null) {
            mAdapter = new PersonAdapter(getActivity(), persons);
            mContactor_rcv.setHasFixedSize(true);
            mContactor_rcv.setAdapter(mAdapter);
            mAdapter.setAllList(persons);
            GridLayoutManager manager = new GridLayoutManager(getActivity(),2);
            mContactor_rcv.setLayoutManager(manager);
            mContactor_rcv.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new BaseRCAdapter.OnItemClick() {
                @Override
                public void onItemClick(View view, int position) {
                    // position refers to the currently shown list, filtered or not, so the
                    // previous item is unchecked and the new one checked in that same list,
                    // keeping exactly one item checked.
                    List<PersonModel> datas = mAdapter.getmDatas();
                    if (mAdapter.getSelectedPos() != -1) {
                        datas.get(mAdapter.getSelectedPos()).setChecked(false);
                    }
                    datas.get(position).setChecked(true);
                    mAdapter.setSelectedPos(position);
                    mAdapter.notifyDataSetChanged();
                }
            });
            mFilterEdit.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    filterData(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            // Reapplying the filter rebuilds the shown list from the new data and also clears any
            // selection.
            mAdapter.setAllList(persons);
            filterData(mFilterEdit.getText().toString());
        }
    }

    @Override
    public void showSuccessDialog(String message) {
        // The dialog cannot be dismissed by cancelling, so leaving this screen goes through
        // confirm, which finishes the activity.
        PublicTools.showWebTipDialog(getActivity(), "提示", message, new PublicTools.DialogAsk() {
            @Override
            public boolean confirm() {
                getActivity().finish();
                return false;
            }

            @Override
            public boolean cancel() {
                return false;
            }
        }, R.drawable.dialog_tip).setCancelable(false);
    }

    private JSONObject getJsonObject(String key) {
        JSONObject json = new JSONObject();
        try {
            json.put("_id", key);
            json.put("isChoosed", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * An inner class, so it can reach the fragment's activity; besides the shown list it keeps the
     * full member list, a reusable filter result and the index of the one selected row.
     */
    public class PersonAdapter extends BaseRCAdapter<PersonModel> {
        public PersonAdapter(Context context, List<PersonModel> datas) {
            super(context, datas);
        }

        /**
         * The screen size is read from the default display on first request and cached afterwards.
         */
        private Point screenPoint;

        public Point getScreenPoint() {
            if (screenPoint == null) {
                WindowManager m = getActivity().getWindowManager();
                Display display = m.getDefaultDisplay();
                screenPoint = new Point();
                display.getSize(screenPoint);
            }
            return screenPoint;
        }

        /**
         * allList is the full list from the presenter; filteredList is one buffer that filterData
         * clears and refills on each non-empty key.
         */
        private List<PersonModel> allList, filteredList;
        private boolean isFiltered;

        public List<PersonModel> getAllList() {
            return allList;
        }

        public void setAllList(List<PersonModel> allList) {
            this.allList = allList;
        }

        public List<PersonModel> getFilteredList() {
            if (filteredList == null) {
                filteredList = new ArrayList<>();
            }
            return filteredList;
        }

        public void setFilteredList(List<PersonModel> filteredList) {
            this.filteredList = filteredList;
        }

        public boolean isFiltered() {
            return isFiltered;
        }

        public void setFiltered(boolean filtered) {
            isFiltered = filtered;
        }

        @Override
        protected BaseRCHolder getItemViewHolder(ViewGroup parent) {
            RecyclerView.LayoutParams param = new RecyclerView.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each row is a bare full-width CheckBox, so the holder can cast the item view
            // straight back to CheckBox.
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setLayoutParams(param);
            return new PersonHolder(checkBox);
        }

        @Override
        protected BaseRCHolder getHeadViewHolder(ViewGroup parent) {
            // Returning null means no header row is built.
            return null;
        }

        /**
         * -1 means nothing is selected; any other value indexes the list currently shown.
         */
        private int selectedPos = -1;

        public void setSelectedPos(int selectedPos) {
            this.selectedPos = selectedPos;
        }

        public int getSelectedPos() {
            return selectedPos;
        }

        public class PersonHolder extends BaseRCHolder<PersonModel> {
            private CheckBox personView_checkBox;

            public PersonHolder(View itemView) {
                super(itemView);
                personView_checkBox = (CheckBox) itemView;
            }

            @Override
            public void bindDatas(PersonModel data) {
                personView_checkBox.setText(data.getUserName());
                // 16dp is turned into pixels for the current screen density and used as left
                // padding only.
                int padding = DensityUtil.dip2px(getContext(), 16.0F);
                personView_checkBox.setPadding(padding, 0, 0, 0);
                // The checked state always comes from the model, so a recycled row cannot keep the
                // tick of the person it showed before.
                personView_checkBox.setChecked(data.isChecked());
            }
        }
    }

    /**
     * Drops the current selection first, because positions in the old list mean nothing in the new
     * one; then shows the full list for an empty key, or a list of matches.
     */
    private void filterData(String key) {
        if (mAdapter.getSelectedPos() != -1) {
            mAdapter.getmDatas().get(mAdapter.getSelectedPos()).setChecked(false);
        }
        mAdapter.setSelectedPos(-1);
        if (TextUtils.isEmpty(key)) {
            mAdapter.setFiltered(false);
            mAdapter.setmDatas(mAdapter.getAllList());
        } else {
            mAdapter.getFilteredList().clear();
            for (PersonModel item : mAdapter.getAllList()) {
                // The match is a case-sensitive substring test on the user name, so the key "an"
                // keeps every name that contains "an".
                if (item.getUserName().contains(key)) {
                    // Matches are copied into new models, so checking a row in the filtered view
                    // changes the copy, not the entry in allList.
                    PersonModel personItem = new PersonModel();
                    personItem.set_id(item.get_id());
                    personItem.setUserName(item.getUserName());
                    personItem.setChecked(item.isChecked());
                    mAdapter.getFilteredList().add(personItem);
                }
            }
            mAdapter.setFiltered(true);
            mAdapter.setmDatas(mAdapter.getFilteredList());
        }
    }
}
