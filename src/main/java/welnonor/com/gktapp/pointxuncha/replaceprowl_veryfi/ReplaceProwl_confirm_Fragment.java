/*
 * Shows a substitute-training application as read-only rows and sends the confirmer's decision,
 * agree or refuse, to a web service. getLocalDatas turns the header JSON into text rows and keeps
 * the "_id" entry in mID, which later fills daixunshenqinghao in the payload, so it must run
 * before submit or refuse. submit asks the user to confirm and then builds an "同意" payload, while
 * refuse builds a "拒绝" payload straight away. Both payloads go through getSubmitDatas and then
 * remoteSubmit, which calls the SOAP method DingDianXunChaDaiXunShenQing on a background task and
 * treats a first returned value of "0" as success.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl_veryfi;

import android.app.Dialog;
import android.view.View;

import bpower.mobile.lib.ClientKernel;

import com.alibaba.fastjson.JSON;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.CProgressDialog;
import welnonor.com.gktapp.caiji.bean.Params;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.caiji.utils.UploadDatasUtils;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.collection.bean.BasicItem;
import welnonor.com.gktapp.common.collection.module.CommonCaiJiFragment;
import welnonor.com.gktapp.customui.model.CommonDetailsPageModel;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.WebServiceUtils;
import welnonor.com.gktapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 代训审核确认类
 */
public class ReplaceProwl_confirm_Fragment extends CommonCaiJiFragment {
    /**
     * 申请号
     */
    private String mID = null;

    /**
     * utils
     */
    private WebServiceUtils serviceUtils;

    /**
     * 审核结果
     */
    private String mResult;

    /**
     * Created on the first remoteSubmit call and reused for every later upload from this fragment.
     */
    private UploadDatasUtils mUploadDatasUtils;

    @Override
    protected void AfterInits() {
    }

    /**
     * getLocalDatas(获取详情信息)
     *
     * @param sHeaderCue JSON 格式的详情数据
     * @return 返回 List<BasicItem>
     * @Title: getLocalDatas
     */

    @Override
    protected List<BasicItem> getLocalDatas(String sHeaderCue) {
        // Every header entry except "_id" becomes one textview row, in the order the JSON array
        // lists them.
        List<BasicItem> items = new ArrayList<BasicItem>();
        List<CommonDetailsPageModel> headers = JSON.parseArray(sHeaderCue,
                CommonDetailsPageModel.class);
        for (CommonDetailsPageModel header : headers) {
            BasicItem basicItem = new BasicItem();
            String key = header.getKey();
            String value = header.getValue();
            // The "_id" entry is not shown; its value becomes the application number in the
            // payload. If no entry has this key, mID keeps its earlier value, which starts as
            // null.
            if ("_id".equals(key)) {
                mID = value;
                continue;
            }
            basicItem.setShowName(key);
            basicItem.setValue(value);
            basicItem.setInputType("textview");
            items.add(basicItem);
        }
        return items;
    }

    @Override
    public void submit(View v, String result) {
        // The result is kept in a field because the dialog's confirm callback runs later and reads
        // it from there.
        mResult = result;

        PublicTools.showWebTipDialog(getActivity(), "提示", "确认提交数据吗?", new PublicTools.DialogAsk() {
            @Override
            public boolean confirm() {
                // This path always sends "同意"; only refuse sends "拒绝". The confirmer's opinion
                // comes from the querenyijian key of mResult.
                String resultStr = getSubmitDatas(mResult, "同意");
                if (resultStr != null) {
                    remoteSubmit(resultStr);
                }
                return false;
            }

            @Override
            public boolean cancel() {
                return false;
            }
        }, R.drawable.dialog_ask);


    }

    /**
     * 构造提交的json 数据 . 在这里修改需要提交的json
     *
     * @param result       采集结果
     * @param querenjieguo 确认结果（同意或拒绝）
     * @return 提交用的json 字符串，出错时为 null
     */
    private String getSubmitDatas(String result, String querenjieguo) {
        String sResult = null;
        try {
            // result must parse as a JSON object that holds "querenyijian". If it doesn't, a
            // JSONException is shown as a toast and null is returned, so neither caller uploads
            // anything.
            JSONObject jsondata = new JSONObject(result);

            JSONArray jsonarray = new JSONArray();

            JSONObject jsonobject = new JSONObject();

            JSONObject jsonobject2 = new JSONObject();
            jsonobject2.put("type", "确认");
            // The phone number and user name come from the client kernel, so they describe the
            // logged-in device user, not the applicant.
            jsonobject2.put("devphone", ClientKernel.getKernel().getPhoneNum());
            jsonobject2.put("daixunshenqinghao", mID);
            jsonobject2.put("querenshijian", TimeUtils.getNowTime());
            jsonobject2.put("querenjieguo", querenjieguo);
            jsonobject2.put("querenren", ClientKernel.getKernel().getUserName());
            jsonobject2.put("querenyijian", jsondata.getString("querenyijian"));

            // The final payload is a one-element array: [{"dingdiandaixunshenqing":{type,
            // devphone, daixunshenqinghao, querenshijian, querenjieguo, querenren,
            // querenyijian}}].
            jsonobject.put("dingdiandaixunshenqing", jsonobject2);
            jsonarray.put(jsonobject);

            sResult = jsonarray.toString();

        } catch (JSONException e) {
            PublicTools.displayToast(getActivity(), e.toString());
            e.printStackTrace();
        }
        return sResult;
    }


    /**
     * 信息提交
     */
    private void remoteSubmit(final String sResult) {
        if (mUploadDatasUtils == null) {
            mUploadDatasUtils = new UploadDatasUtils(getActivity());
        }

        // commonUpload hands a progress dialog to the callback. The async task below owns that
        // dialog and dismisses it in both onError and onFinish.
        mUploadDatasUtils.commonUpload(getActivity(), new UploadDatasUtils.SubmitCallback() {
            @Override
            public void resultCallBack(final CProgressDialog dialog) {
                // 执行异步任务进行数据的上传工作
                new CommonAsyncTask<String, Integer, String[]>(
                        getActivity(), true) {

                    @Override
                    protected String[] internalRun(String... params) throws Exception {
                        StringBuffer data4upload = new StringBuffer();
                        StringBuffer photodata = new StringBuffer();
                        if (serviceUtils == null) {
                            serviceUtils = new WebServiceUtils();
                        }
                        // Debug and .NET mode are turned on and log output is turned off on the
                        // shared serviceUtils before every call.
                        serviceUtils.setIsDebug(true);
                        serviceUtils.setIsDotNet(true);
                        serviceUtils.setOutLog(false);
                        // params[0] is the JSON string passed to execute(sResult) at the end of
                        // this method. The token comes from PublicTools, and sErrMsg is sent as
                        // its own name.
                        Map<String, String> mapData = new HashMap<>();
                        mapData.put("sParam", params[0]);
                        mapData.put("sToken", PublicTools.WSERVICETOKEN);
                        mapData.put("sErrMsg", "sErrMsg");
                        Params own = AccountTools.getInstance().getOwnParams();
                        SoapObject soapobject = serviceUtils.GetObject(own.getWebServiceFinalURL(),
                                own.getWebServiceNSURL(),
                                "DingDianXunChaDaiXunShenQing", mapData);

                        String[] result = null;
                        // Each SOAP property is copied out as a string, in order. A null response,
                        // or one with no properties, returns null, which onFinish reports as a
                        // connection failure.
                        if (soapobject != null && soapobject.getPropertyCount() > 0) {
                            result = new String[soapobject.getPropertyCount()];
                            for (int i = 0; i < soapobject.getPropertyCount(); i++) {
                                result[i] = soapobject.getProperty(i).toString();
                            }
                        }
                        return result;
                    }

                    @Override
                    protected void onError(String sErrMsg) {
                        PublicTools.displayToast(getActivity(), sErrMsg);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    protected void onFinish(String[] results) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        //上传成功后，解析消息

                        if (results == null) {
                            PublicTools.displayToast(getActivity(), "连接失败，可能为网络原因，请稍后再试!");
                        } else {
                            // The first returned value is the result code. When it is not "0", the
                            // second value is shown as the error message.
                            String iResultCode = results[0];
                            //上传成功后，提示用户成功并退出本界面
                            if ("0".equals(iResultCode)) {
                                // The success dialog is made non-cancelable, so the screen can
                                // only be left through confirm, which pops this fragment off the
                                // back stack.
                                Dialog dialog = PublicTools.showWebTipDialog(getActivity(), "提示",
                                        "上传成功！确定后退出界面", new PublicTools.DialogAsk() {
                                            @Override
                                            public boolean confirm() {
                                                //退出界面
                                                getActivity().getSupportFragmentManager().popBackStack();
                                                return false;
                                            }

                                            @Override
                                            public boolean cancel() {
                                                return false;
                                            }
                                        }, R.drawable.dialog_tip);
                                dialog.setCancelable(false);
                            } else {
                                PublicTools.displayToast(getActivity(), results[1]);
                            }
                        }
                    }
                }.execute(sResult);
            }
        }, true);
    }

    /**
     * Unlike submit, refuse shows no confirmation dialog: it reads the form data at index 1 from
     * the holder and uploads at once.
     */
    public void refuse(View v) {
        String resultStr = null;
        try {
            // If this throws, the error is shown and nothing is submitted.
            resultStr = getCaiJiHolder().getBasicData(1);
        } catch (JSONException e) {
            e.printStackTrace();
            PublicTools.displayToast(getActivity(), e.toString());
            return;
        }

        // Builds the same payload as submit, but querenjieguo is "拒绝". A null return means the
        // JSON was invalid and the error was already shown.
        String submitStr = getSubmitDatas(resultStr, "拒绝");

        if (submitStr != null) {
            remoteSubmit(submitStr);
        }
    }


}
