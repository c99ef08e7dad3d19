/*
 * Shows one person record, passed in as a JSON string, for review, and submits the reviewer's
 * verdict to the server in one or two steps. onCreate parses the extra, picks the title and
 * visible rows from its "类别" value, then fills text and images from the JSON. On confirm,
 * updateShengheBiao sends reviewer, time, opinion and result as callType 1. The reply returns
 * through onREUser to handleGui, which runs updateRenyuanInfo as callType 2 only when the result
 * is "同意", then shows the completion dialog. reasonType and submitTime carry state between these
 * steps.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.w020001_diaoduguanli.C001_ViewImages;
import welnonor.com.gktapp.common.utils.NetUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.TableManager;
import welnonor.com.gktapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that a single onClick serves the submit button and all three image
 * views.
 */
public class XinxiShengheActivityDetail extends BPowerRPCActivity implements View.OnClickListener {


    @Bind(R.id.fangdongType_tv)
    TextView mFangdongTypeTv;
    @Bind(R.id.renyuanType_tv)
    TextView mRenyuanTypeTv;
    @Bind(R.id.name_tv)
    TextView mNameTv;
    @Bind(R.id.sex_tv)
    TextView mSexTv;
    @Bind(R.id.idenType_tv)
    TextView mIdenTypeTv;
    @Bind(R.id.idenNumber_tv)
    TextView mIdenNumberTv;
    @Bind(R.id.idenAddress_tv)
    TextView mIdenAddressTv;
    @Bind(R.id.phone_tv)
    TextView mPhoneTv;
    @Bind(R.id.address_tv)
    TextView mAddressTv;
    @Bind(R.id.peoplecapture_iv_fangdong)
    ImageView people_image;
    @Bind(R.id.idencapture_zheng_iv_fangdong)
    ImageView zheng_image;
    @Bind(R.id.idencapture_fan_iv_fangdong)
    ImageView fan_image;
    @Bind(R.id.bianma_tv)
    TextView mBianmaTv;
    @Bind(R.id.rwdd_address_tv)
    TextView mRwddAddressTv;
    @Bind(R.id.button_ok)
    Button mButtonOk;
    @Bind(R.id.fangdongType_linear)
    LinearLayout mFangdongTypeLinear;
    @Bind(R.id.renyuanType_linear)
    LinearLayout mRenyuanTypeLinear;
    @Bind(R.id.reason_sp)
    Spinner mReasonSp;
    @Bind(R.id.miaoshu_edit)
    EditText mMiaoshuEdit;


    /**
     * Parsed record from the intent. It stays null when the extra is empty, and then initDatas
     * shows nothing. Its "_id" and "人员流水号" keys are the record keys the two server updates target.
     */
    private JSONObject json;


    /**
     * Built once by getOptions and reused for all three images.
     */
    private DisplayImageOptions options;

    /**
     * renyuanType holds the "类别" value, or "" when that value is unavailable. submitTime is set on
     * the first submit and then reused. reasonType is the mapped verdict sent in step 1; handleGui
     * reads it again to decide whether step 2 runs.
     */
    private String renyuanType = "";
    private String submitTime = "";
    private String reasonType = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Parsing comes before the layout call because the category is passed into
        // setActivityLayout. A malformed extra or a missing "类别" is only logged, which leaves
        // renyuanType empty and hides the landlord rows.
        try {
            String jsonStr = super.getIntent().getStringExtra("json");
            if (!TextUtils.isEmpty(jsonStr)) {
                json = new JSONObject(jsonStr);
                renyuanType = json.getString("类别");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PublicTools.setActivityLayout(this, R.layout.c040_activity_shenhe, "" + renyuanType);
        // Binding must follow setActivityLayout, since the views it looks up come from that
        // layout. initViews and initDatas both rely on the bound fields.
        ButterKnife.bind(this);
        initViews();
        initDatas();
    }

    private void initViews() {
        // The two extra rows are shown only for the exact category "房东". initDatas fills them
        // under the same test.
        if ("房东".equals(renyuanType)) {
            mFangdongTypeLinear.setVisibility(View.VISIBLE);
            mRenyuanTypeLinear.setVisibility(View.VISIBLE);
        } else {
            mFangdongTypeLinear.setVisibility(View.GONE);
            mRenyuanTypeLinear.setVisibility(View.GONE);
        }


        people_image.setOnClickListener(this);
        zheng_image.setOnClickListener(this);
        fan_image.setOnClickListener(this);
        mButtonOk.setOnClickListener(this);

        // The spinner offers "通过" then "不通过". Unless the user changes it, the first is selected,
        // so updateShengheBiao maps it to "同意".
        List<String> jieguoList = new ArrayList<>();
        jieguoList.add("通过");
        jieguoList.add("不通过");
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, jieguoList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mReasonSp.setAdapter(spinnerAdapter);


    }

    private void initDatas() {

        // All lookups share one try, so the first missing key stops the rest. For example, a
        // record lacking "证件地址" leaves the phone, address, code and building-address fields and
        // all three images unset.
        if (json != null) {
            try {
                if ("房东".equals(renyuanType)) {
                    mFangdongTypeTv.setText(json.getString("房东类型"));
                    mRenyuanTypeTv.setText(json.getString("人员类型"));
                }

                mSexTv.setText(json.getString("性别"));
                mIdenTypeTv.setText(json.getString("证件类别"));
                mNameTv.setText(json.getString("姓名"));
                mIdenNumberTv.setText(json.getString("证件号码"));
                mIdenAddressTv.setText(json.getString("证件地址"));
                mPhoneTv.setText(json.getString("联系电话"));
                mAddressTv.setText(json.getString("联系地址"));
                mBianmaTv.setText(json.getString("楼栋编码"));
                mRwddAddressTv.setText(json.getString("楼栋地址"));


                // Each image loads only if every earlier getString succeeded. Through the shared
                // options, an empty URL shows error_url2 and a failed load shows error_url.
                ImageLoader.getInstance().displayImage(json.getString("照片"), people_image, getOptions());
                ImageLoader.getInstance().displayImage(json.getString("证件照片"), zheng_image, getOptions());
                ImageLoader.getInstance().displayImage(json.getString("证件照片2"), fan_image, getOptions());


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private DisplayImageOptions getOptions() {
        // The first call builds the options and later calls return the same object. Images are
        // scaled exactly to the view, decoded as RGB_565 and drawn with a corner radius of 20.
        if (options == null) {
            options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.error_url2)
                    .showImageOnFail(R.drawable.error_url).cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                    .resetViewBeforeLoading(true)
                    .displayer(new RoundedBitmapDisplayer(20))
                    .build(); // 构建完成
        }
        return options;
    }

    @Override
    public void onClick(View v) {
        // Clicks on ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.button_ok:
                dosubmit();
                break;
            case R.id.peoplecapture_iv_fangdong:
                intentImage("照片");
                break;
            case R.id.idencapture_zheng_iv_fangdong:
                intentImage("证件照片");
                break;
            case R.id.idencapture_fan_iv_fangdong:
                intentImage("证件照片2");
                break;
        }
    }

    private void intentImage(String key) {
        String url = null;
        try {
            // Only JSONException is caught. A missing key leaves url null, and then no viewer
            // opens.
            url = json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(url)) {
            // The viewer gets parallel url and file arrays of length one. The file slot stays
            // null, and position 0 with count 1 selects the single URL.
            String[] arrayurl = new String[1];
            String[] arrayfile = new String[1];
            arrayurl[0] = url;
            Intent intentViewImage = new Intent(this,
                    C001_ViewImages.class);
            intentViewImage.putExtra("url", arrayurl);
            intentViewImage.putExtra("file", arrayfile);
            intentViewImage.putExtra("position", 0);
            intentViewImage.putExtra("count", 1);
            startActivity(intentViewImage);
        }
    }

    private void dosubmit() {
        // An opinion made only of whitespace counts as empty, matching the trimmed text that is
        // later sent.
        if (TextUtils.isEmpty(mMiaoshuEdit.getText().toString().trim())) {
            PublicTools.displayToast(this, "审核意见不能为空！");

        } else {

            // Data is submitted only from confirm; cancel just closes the dialog.
            PublicTools.showWebDialog(this, "询问", "确定提交数据?", new PublicTools.DialogAsk() {
                @Override
                public boolean confirm() {

                    updateShengheBiao();

                    return true;
                }

                @Override
                public boolean cancel() {

                    return true;

                }
            }, R.drawable.dialog_tip);
        }
    }

    /**
     * 更新审核标的“消防纳管人员审核”
     */
    private void updateShengheBiao() {
        // Parameters are wrapped in a "<数据项>" element, and genParam builds each named entry inside
        // it.
        StringBuffer sParams = new StringBuffer();

        sParams.append("<数据项>");

        sParams.append(PublicTools.genParam("审核人", ClientKernel.getKernel().getUserNum()));
        sParams.append(PublicTools.genParam("审核时间", getSubmitTime()));
        sParams.append(PublicTools.genParam("审核意见", mMiaoshuEdit.getText().toString().trim()));
        // The spinner label "通过" maps to "同意" and any other label to "不同意". The result is kept in
        // reasonType because handleGui needs it after the server replies.
        if (mReasonSp != null && "通过".equals(mReasonSp.getSelectedItem().toString())) {
            reasonType = "同意";
        } else {
            reasonType = "不同意";
        }
        sParams.append(PublicTools.genParam("审核结果", reasonType));


        sParams.append("</数据项>");

        // Without a network only the settings dialog appears and nothing is sent. The user can
        // press the button again later.
        if (!NetUtil.checkNetWork(this)) {
            NetUtil.showNetSettingDialog(this);
        } else {
            // The activity is passed as the wait callback. callType 1 selects the review-table
            // update in internalRun, and its reply arrives with what 101.
            GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
            cExecutor.setID(1);
            cExecutor.setCallType(1);
            cExecutor.setDataStr(sParams.toString());
            cExecutor.start();

        }
    }

    /**
     * 更新人员标的库
     */
    private void updateRenyuanInfo() {

        StringBuffer sParams = new StringBuffer();
        // Copies identity, contact and photo fields from the reviewed record. Any missing key ends
        // this step, including "手机号码", which the screen never shows.
        try {
            sParams.append("<数据项>");
            sParams.append(PublicTools.genParam("姓名", json.getString("姓名")));
            sParams.append(PublicTools.genParam("性别", json.getString("性别")));
            sParams.append(PublicTools.genParam("手机号码", json.getString("手机号码")));
            sParams.append(PublicTools.genParam("证件类别", json.getString("证件类别")));
            sParams.append(PublicTools.genParam("证件号码", json.getString("证件号码")));
            sParams.append(PublicTools.genParam("证件地址", json.getString("证件地址")));
            sParams.append(PublicTools.genParam("联系电话", json.getString("联系电话")));
            sParams.append(PublicTools.genParam("联系地址", json.getString("联系地址")));
            sParams.append(PublicTools.genParam("照片", json.getString("照片")));
            sParams.append(PublicTools.genParam("证件照片", json.getString("证件照片")));
            sParams.append(PublicTools.genParam("证件照片2", json.getString("证件照片2")));

            sParams.append("</数据项>");
        } catch (JSONException e) {
            e.printStackTrace();
            // On a missing key the error text replaces the title and no request is sent. The
            // step-1 review update has already succeeded by this point.
            PublicTools.setActivityTitle(this, e.getMessage());
            return;
        }
        if (!NetUtil.checkNetWork(this)) {
            NetUtil.showNetSettingDialog(this);
        } else {

            // callType 2 targets the person table, and its reply arrives with what 102.
            GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
            cExecutor.setID(2);
            cExecutor.setCallType(2);
            cExecutor.setDataStr(sParams.toString());
            cExecutor.start();
        }

    }

    /**
     * 获取提交时间，首次调用时取当前时间
     */
    private String getSubmitTime() {
        // Because the time is cached, a retry after a failed reply sends the same review time as
        // the first attempt.
        if (TextUtils.isEmpty(submitTime)) {
            submitTime = TimeUtils.getNowTime();
        }
        return submitTime;
    }

    @Override
    public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
                         int nArg1, int nArg2) {

        // The executor sends callType + 100 as nWhat, so subtracting 100 restores the call type:
        // 101 becomes 1. arg1 is 0 on success and -1 on failure, and obj carries the error text.
        Message msgdata = new Message();
        msgdata.what = nWhat - 100;
        msgdata.arg1 = nArg1;
        msgdata.arg2 = nArg2;
        msgdata.obj = cObj;
        handleGui(msgdata);
    }

    private void handleGui(Message message) {
        switch (message.what) {
            // After a successful review update, an approving verdict starts the person update and
            // waits for its reply. A rejecting verdict completes here.
            case 1:
                if (message.arg1 == 0) {
                    if ("同意".equals(reasonType)) {
                        updateRenyuanInfo();
                    } else {
                        showFinishDialog();
                    }
                } else {

                    // On failure the server's error message replaces the title, and the screen
                    // stays open for another attempt.
                    PublicTools.setActivityTitle(this, (String) message.obj);
                }
                break;
            case 2:
                if (message.arg1 == 0) {
                    showFinishDialog();

                } else {
                    PublicTools.setActivityTitle(this, (String) message.obj);
                }
                break;
        }
    }

    /**
     * 显示完成并关闭对话框
     */
    private void showFinishDialog() {
        // Touches outside the dialog don't dismiss it, and confirm closes the activity.
        PublicTools.showWebTipDialog(this, "提示", "数据已成功提交！", new PublicTools.DialogAsk() {
            @Override
            public boolean confirm() {
                finish();
                return true;
            }

            @Override
            public boolean cancel() {
                return false;
            }
        }, R.drawable.dialog_tip).setCanceledOnTouchOutside(false);
    }

    /**
     * Performs the table update chosen by callType inside internalRun and reports the outcome
     * through sendUserMessage, which the activity receives in onREUser. It reads the outer
     * activity's json for the record keys.
     */
    class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {

        private int callType;
        private String dataStr;

        public int getCallType() {
            return callType;
        }

        public void setCallType(int callType) {
            this.callType = callType;
        }

        public void setDataStr(String dataStr) {
            this.dataStr = dataStr;
        }

        public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc,
                                        int nFlags) {
            super(ClientKernel.getKernel(), XinxiShengheActivityDetail.this,
                    iProc, nFlags);
        }

        @Override
        protected int internalRun() {

            // icount starts at -1, so a missing key that skips Update is reported as a failure
            // with an empty message. Only a result of exactly 0 counts as success.
            int icount = -1;
            StringBuffer sErrMsg;
            switch (callType) {

                case 1:

                    sErrMsg = new StringBuffer();
                    try {
                        // Step 1 updates "消防纳管人员审核", keyed by the record's "_id".
                        icount = TableManager.Update(this,
                                "消防纳管人员审核",
                                json.getString("_id"),
                                dataStr,
                                sErrMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (icount == 0)
                        sendUserMessage(callType + 100, "", 0, 0);
                    else
                        sendUserMessage(callType + 100, sErrMsg.toString(), -1, 0);
                    break;
                case 2:
                    sErrMsg = new StringBuffer();
                    try {
                        // Step 2 updates "消防纳管人员", keyed by "人员流水号" rather than "_id".
                        icount = TableManager.Update(this,
                                "消防纳管人员",
                                json.getString("人员流水号"),
                                dataStr,
                                sErrMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 人员信息
                    if (icount == 0)
                        sendUserMessage(callType + 100, "", 0, 0);
                    else
                        sendUserMessage(callType + 100, sErrMsg.toString(), -1, 0);
                    break;

            }

            // The base run is called after the result message is sent, and its return value
            // becomes this method's result.
            return super.internalRun();
        }
    }
}
