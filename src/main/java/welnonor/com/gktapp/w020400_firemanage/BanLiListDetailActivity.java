/*
 * Handles one task picked from the list. initViews rebuilds the row's "key=value" strings into a
 * JSONObject, fills the text views, and picks prompt texts by step code "6" or "8". Commit checks
 * the description, asks for confirmation and builds an XML-style parameter string.
 * GetParamOrSubmitExecutor with call type 1 then updates the record by its id, while the address
 * icon uses call type 4 to geocode the address. The executor reports back with what = callType +
 * 100, onREUser subtracts 100, and handleGui either shows the success dialog or opens the map.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.common.utils.NetUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.TableManager;
import welnonor.com.gktapp.map.e511.Map_Show_Activity;
import welnonor.com.gktapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//消防纳管
public class BanLiListDetailActivity extends BPowerRPCActivity {
    @Bind(R.id.miaoshu_tv)
    TextView mMiaoshuTv;//本环节处理要求
    @Bind(R.id.last_result_tv)
    TextView mLastResultTv;//上一个环节结果
    @Bind(R.id.last_miaoshu_tv)
    TextView mLastMiaoshuTv;//上一个环节任务描述
    @Bind(R.id.limit_time_tv)
    TextView mLimitTimeTv;//处理期限
    @Bind(R.id.bianhao_tv)
    TextView mBianhaoTv;//楼栋编码
    @Bind(R.id.rwdd_address_tv)
    TextView mRwddAddressTv;//任务地点
    @Bind(R.id.address_icon)
    ImageView mAddressIcon;
    @Bind(R.id.title_jieguo_tv)
    TextView title_jieguoTv;//处理结果标题
    @Bind(R.id.reason_sp)
    Spinner mReasonSp;
    @Bind(R.id.miaoshu_edit)
    EditText mMiaoshuEdit;
    @Bind(R.id.commit_btn)
    Button mCommitBtn;
    /**
     * Filled on first use by getSubmitTime and reused afterwards, so a retried submission sends
     * the same date.
     */
    private String submitTime = "";//提交时间
    /**
     * Record key taken from the "_id" pair. The executor reads it when updating the table.
     */
    private String id = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicTools.setActivityLayout(this, R.layout.c040_activity_xuncha_banli, "消除违法建筑消防安全隐患任务办理");
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        if (super.getIntent() == null)
            finish();
        JSONObject json = new JSONObject();
        // Each element is split on "=". A part without "=" gets an empty value, and for "a=b=c"
        // only "b" is kept as the value.
        String[] data = super.getIntent().getStringArrayExtra("data");

        try {
            for (String s : data) {
                String[] temp = s.split("=");
                String key = temp[0];
                String value = "";
                if (temp.length > 1)
                    value = (temp[1]);
                json.put(key, value);
            }
            // getString throws when a key is missing. The remaining setText calls are then
            // skipped, but the spinner below is still set up because it follows the catch.
            id = json.getString("_id");
            getStateStr(json.getString("任务状态"));
            mLastMiaoshuTv.setText(json.getString("上一环节描述"));
            mLimitTimeTv.setText(json.getString("处理期限"));
            mBianhaoTv.setText(json.getString("楼栋编码"));
            mRwddAddressTv.setText(json.getString("楼栋地址"));
            String huanjie=json.getString("检查环节");
            // Only step codes "6" and "8" set the result, title and requirement texts. Any other
            // code leaves them as the layout defines them.
            if("6".equals(huanjie)) {
                mLastResultTv.setText("二次整改不合格");
                title_jieguoTv.setText("第二次整改不合格处理结果");
                mMiaoshuTv.setText(String.format("请对%s消除违法建筑消防安全隐患任务第二次整改不合格进行断水断电清空住人处理。",json.getString("任务编号")));
            }else if("8".equals(huanjie)){
                mLastResultTv.setText("三次整改不合格");
                title_jieguoTv.setText("第三次整改不合格处理结果");
                mMiaoshuTv.setText(String.format("请对%s消除违法建筑消防安全隐患任务第三次整改不合格进行查封、拘留、拆除违建处理。",json.getString("任务编号")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //处理结果 spinner
        final List<String> jieguoList = new ArrayList<String>();
        jieguoList.add("已处理");
        jieguoList.add("未处理");
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                this,R.layout.spinner_item_style, jieguoList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mReasonSp.setAdapter(spinnerAdapter);
    }

    /**
     * Maps a numeric state from 0 to 8 to its stage name. A non-numeric string keeps k at -1, and
     * that or any out-of-range number gives the same name as 0. For example, "5" yields "二次整改".
     */
    private String getStateStr(String state) {
        int k = -1;
        try {
            k = Integer.parseInt(state);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String value;
        switch (k) {
            case 0:
                value = "未申报";
                break;
            case 1:
                value = "申报";
                break;
            case 2:
                value = "巡查";
                break;
            case 3:
                value = "整改";
                break;
            case 4:
                value = "一次复查";
                break;
            case 5:
                value = "二次整改";
                break;
            case 6:
                value = "二次复查";
                break;
            case 7:
                value = "三次整改";
                break;
            case 8:
                value = "三次复查";
                break;

            default:
                value = "未申报";

        }
        return value;
    }

    private String getSubmitTime() {
        if (TextUtils.isEmpty(submitTime)) {
            submitTime = TimeUtils.getNowTime();
        }
        return submitTime;
    }

    @OnClick({R.id.commit_btn, R.id.address_icon, R.id.bianhao_tv})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.commit_btn:
                // Whitespace-only input counts as empty because of trim.
                if(TextUtils.isEmpty(mMiaoshuEdit.getText().toString().trim())){
                    PublicTools.displayToast(this, "处理描述不能为空！");
                }else{
                    PublicTools.showWebDialog(this, "询问", "确定提交数据?", new PublicTools.DialogAsk() {
                        @Override
                        public boolean confirm() {
                            dosubmit();
                            return true;
                        }

                        @Override
                        public boolean cancel() {
                            return true;
                        }
                    }, R.drawable.dialog_tip);
                }
                break;
            case R.id.address_icon:
                // Call type 4 geocodes the shown address off the UI thread. The reply arrives in
                // handleGui as case 4.
                GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
                cExecutor.setID(4);
                cExecutor.setCallType(4);
                cExecutor.setDataStr(mRwddAddressTv.getText().toString().trim());
                cExecutor.start();
                break;
            case R.id.bianhao_tv:
                // Opens the building-information screen through an implicit intent with a calltype
                // URI, passing the work item code and the building code shown on this screen.
                Intent intent = new Intent("welnonor.com.gktapp.w020400_firemanage.LouDongXinXiActivity", Uri.parse("calltype://w020403"));
                intent.putExtra("WorkItem", "w020403");
                String sloudongbianma = String.format("%s", mBianhaoTv.getText().toString().trim());
                intent.putExtra("LouDongBianMa", sloudongbianma);
                startActivity(intent);
                break;
        }
    }

    private void dosubmit() {
        StringBuffer sParams = new StringBuffer();
        sParams.append("<数据项>");
        // Selecting "已处理" sends 1, and anything else, including a null spinner, sends 0.
        if(mReasonSp!=null&&"已处理".equals(mReasonSp.getSelectedItem().toString())) {
            sParams.append(PublicTools.genParam("是否处置", "1"));
        }else{
            sParams.append(PublicTools.genParam("是否处置", "0"));
        }
        sParams.append(PublicTools.genParam("处置描述", mMiaoshuEdit.getText().toString().trim()));
        sParams.append(PublicTools.genParam("处置单位", ClientKernel.getKernel().getUserOrg()));
        sParams.append(PublicTools.genParam("处置日期", getSubmitTime()));
        sParams.append("</数据项>");
        // The parameters are built first. When there is no network, only the settings dialog
        // appears and nothing is sent.
        if (!NetUtil.checkNetWork(this)) {
            NetUtil.showNetSettingDialog(this);
        } else {
            GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
            cExecutor.setID(1);
            cExecutor.setCallType(1);
            cExecutor.setDataStr(sParams.toString());
            cExecutor.start();
        }
    }

    @Override
    public void onREUser(BPowerRemoteExecutor exec, int what, Object obj, int arg1, int arg2) {
        // Undoes the +100 offset the executor adds, so a submit reply with what 101 is handled as
        // case 1.
        Message msgdata = new Message();
        msgdata.what = what - 100;
        msgdata.arg1 = arg1;
        msgdata.arg2 = arg2;
        msgdata.obj = obj;
        handleGui(msgdata);
    }

    private void handleGui(Message message) {
        switch (message.what) {
            case 1:
                // arg1 is 0 on success. -1 means failure, and obj then carries the error text that
                // is toasted.
                if (message.arg1 == 0) {
                    Dialog dialog = PublicTools.showWebTipDialog(this, "提示", "数据已成功提交！", new PublicTools.DialogAsk() {
                        @Override
                        public boolean confirm() {
                            finish();
                            setResult(10);
                            return true;
                        }

                        @Override
                        public boolean cancel() {
                            return false;
                        }
                    }, R.drawable.dialog_tip);
                    // Stops the success dialog from closing on an outside touch, so the user must
                    // confirm and thereby close this screen.
                    dialog.setCanceledOnTouchOutside(false);
                } else {
                    PublicTools.displayToast(this, (String) message.obj);
                }
                break;
            case 4:
                if (message.arg1 == 0) {
                    // The first element is treated as longitude and the second as latitude. Both
                    // must be positive before the map opens.
                    double[] point = (double[]) ((double[]) message.obj);
                    double lnt = point[0];
                    double lat = point[1];
                    if (lnt>0&&lat > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("lng", lnt);
                        intent.putExtra("lat", lat);
                        intent.setClass(this, Map_Show_Activity.class);
                        startActivity(intent);
                    } else {
                        PublicTools.displayToast(this, "无法获取对应gps地址...");
                    }
                }
                break;
        }
    }

    /**
     * One executor class serves both jobs. callType chooses the job and dataStr carries its input,
     * the parameter string or the address.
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

        /**
         * Runs against the shared client kernel, with this activity as the owner and the given
         * callback receiving results.
         */
        public GetParamOrSubmitExecutor(BPowerKernelWaitCallback callback, int flags) {
            super(ClientKernel.getKernel(), BanLiListDetailActivity.this, callback, flags);
        }

        @Override
        protected int internalRun() {
            switch (callType) {
                case 1:
                    //提交处理结果
                    StringBuffer sErrMsg = new StringBuffer();
                    // Update returns 0 on success. Otherwise sErrMsg holds the message, which is
                    // sent with arg1 -1.
                    int icount = TableManager.Update(this, "消防纳管任务检查表", BanLiListDetailActivity.this.id, dataStr, sErrMsg);
                    if (icount == 0) {
                        sendUserMessage(this.callType + 100, "", 0, 0);
                    } else {
                        sendUserMessage(this.callType + 100, sErrMsg.toString(), -1, 0);
                    }
                    break;
                case 4:
                    String dizhi = this.dataStr;
                    // For an empty address, or when the lookup does not return exactly two
                    // numbers, no message is sent and the tap has no visible effect.
                    if (!TextUtils.isEmpty(dizhi)) {
                        double[] point = PublicTools.getAddFromBaidu(dizhi, "深圳");
                        if (point!=null&&point.length == 2)
                            sendUserMessage(this.callType + 100, point, 0, 0);
                    }
                    break;
            }
            // The job's outcome goes out through messages, and the value returned is whatever the
            // base class gives.
            return super.internalRun();
        }
    }
}
