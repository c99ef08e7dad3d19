/*
 * Approval form for one replacement-patrol application, built on the shared collection fragment.
 * getLocalDatas turns the JSON key/value list into read-only items and keeps the _id value as the
 * application number. submit asks for confirmation, then doSubmit wraps the collected opinion and
 * result with the user's identity into a JSON array. It sends that array to the
 * DingDianXunChaDaiXunShenQing web service. A first result property of "0" shows a success dialog
 * that pops the back stack. Any other value shows the second property as a toast.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl_veryfi;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ReplaceProwl_Veryfi_Fragment extends CommonCaiJiFragment {

    private WebServiceUtils serviceUtils;//WebService工具类
    private UploadDatasUtils mUploadDatasUtils;//上报WebService工具类
    /**
     * Set by submit before the confirmation dialog, because doSubmit runs later from the dialog
     * callback and reads it from here.
     */
    private String mResult;//提交数据
    /**
     * Filled from the "_id" entry in getLocalDatas. It stays null if that entry never appears.
     */
    private String mID;

    @Override
    protected void AfterInits() {

    }
    /**
     * 审批结果选择“通过”时最后一项非必填，否则最后一项必填
     */
    public void selectVerify(List<String> datas,Integer viewid,Integer position) {
        View view = getItemView(viewid);
        Spinner spinner = (Spinner) view;
        String selectStr = spinner.getSelectedItem().toString();
        // The requirement is tied to position, not name: the last item of the basic group is taken
        // as the opinion field. Its required flag follows the spinner found by viewid. The datas
        // and position arguments are not read.
        List<BasicItem> bItems = getTable().getBasicGroup().getbItems();
        if("通过".equals(selectStr)) {
            bItems.get(bItems.size()-1).setIsnessesary(false);
        }else {
            bItems.get(bItems.size()-1).setIsnessesary(true);
        }
    }
    @Override
    protected List<BasicItem> getLocalDatas(String paramStr) {
        List<BasicItem> localItems = new ArrayList<BasicItem>();
        List<CommonDetailsPageModel> datas = JSON.parseArray(paramStr, CommonDetailsPageModel.class);
        for (CommonDetailsPageModel item : datas) {
            BasicItem basicItem = new BasicItem();
            String key = item.getKey();
            String value = item.getValue();
            // The id is stored and left out of the list, so it is sent with the submission but
            // never displayed.
            if ("_id".equals(key)) {
                mID = value;
                continue;
            }
            basicItem.setShowName(key);
            basicItem.setValue(value);
            basicItem.setInputType("textview");
            localItems.add(basicItem);
        }

        return localItems;
    }
    @Override
    public void submit(View view, final String result) {
        mResult = result;
        PublicTools.showWebTipDialog(getActivity(), "提示", "确认提交数据吗?", new PublicTools.DialogAsk() {
            @Override
            public boolean confirm() {
                doSubmit();
                return false;
            }

            @Override
            public boolean cancel() {
                return false;
            }
        }, R.drawable.dialog_ask);
    }
    /**
     * 执行提交
     */
    private void doSubmit() {
        // getSubmitDatas returns null when the form JSON lacks a needed key. It has already shown
        // a toast in that case, so the method simply stops.
        final String resultStr = getSubmitDatas(mResult);
        if (resultStr == null) {
            return;
        }
        if (mUploadDatasUtils == null) {
            mUploadDatasUtils = new UploadDatasUtils(getActivity());
        }
        // The upload helper is created once per fragment. The web service call runs only from its
        // callback, which hands over the progress dialog that this task must dismiss.
        mUploadDatasUtils.commonUpload(getActivity(), new UploadDatasUtils.SubmitCallback() {
            @Override
            public void resultCallBack(final CProgressDialog dialog) {//WebService执行完，执行回调

            new CommonAsyncTask<String, Integer, String[]>(getActivity(), true) {

                    @Override
                    protected String[] internalRun(String... params) throws Exception {
                        StringBuffer sb = new StringBuffer();
                        StringBuffer sbError = new StringBuffer();

                        // The service client is likewise created once and reused. Its flags are
                        // reset before every call.
                        if (serviceUtils == null) {
                            serviceUtils = new WebServiceUtils();
                        }
                        serviceUtils.setIsDebug(true);
                        serviceUtils.setIsDotNet(true);
                        serviceUtils.setOutLog(false);

                        Map<String, String> map = new HashMap<>();
                        // resultStr arrives as params[0] through execute below. sErrMsg is passed
                        // as a named placeholder alongside the token.
                        map.put("sParam", params[0]);
                        map.put("sToken", PublicTools.WSERVICETOKEN);
                        map.put("sErrMsg", "sErrMsg");
                        Params own = AccountTools.getInstance().getOwnParams();
                        SoapObject result = serviceUtils.GetObject(
                                own.getWebServiceFinalURL(),
                                own.getWebServiceNSURL(),
                                "DingDianXunChaDaiXunShenQing",
                                map);
                        String[] mResultArr = null;
                        // Every property of the SOAP reply is copied as a string in order. A null
                        // reply or one with no properties gives null.
                        if (result != null && result.getPropertyCount() > 0) {
                            mResultArr = new String[result.getPropertyCount()];
                            for (int i = 0; i < result.getPropertyCount(); i++) {
                                mResultArr[i] = result.getProperty(i).toString();
                            }
                        }
                        return mResultArr;
                    }

                    @Override
                    protected void onError(String msg) {
                        PublicTools.displayToast(getActivity(), msg);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    protected void onFinish(String[] result) {
                        // The progress dialog is closed before the result is read, so it also
                        // closes on the failure paths.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // A null array here means the service gave no usable reply, which is
                        // reported as a connection problem.
                        if (result == null) {
                            PublicTools.displayToast(getActivity(), "连接失败，可能为网络原因，请稍后再试!");
                        } else {
                            // Element 0 is the status code and element 1 the message shown when
                            // the status is not "0".
                            String ret = result[0];
                            if ("0".equals(ret)) {
                                Dialog tipDialog = PublicTools.showWebTipDialog(getActivity(), "提示", "上传成功！确定后退出界面", new PublicTools.DialogAsk() {
                                    @Override
                                    public boolean confirm() {
                                        //返回上个界面
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        return false;
                                    }

                                    @Override
                                    public boolean cancel() {
                                        return false;
                                    }
                                }, R.drawable.dialog_tip);
                                // The success dialog cannot be dismissed with back, so leaving
                                // goes only through confirm and its popBackStack.
                                tipDialog.setCancelable(false);
                            } else {
                                PublicTools.displayToast(getActivity(), result[1]);
                            }
                        }
                    }
                }.execute(resultStr);
            }
        }, true);
    }
    /**
     * Produces a one-element array of the form [{"dingdiandaixunshenqing":{type, devphone,
     * daixunshenqinghao, shenpirendaima, shenpiren, shenpiyijian, shenpijieguo}}]. The opinion and
     * result are copied from the form JSON by exact key. If either key is missing, getString
     * throws, and the caught JSONException leads to a toast and a null return.
     */
    private String getSubmitDatas(String result) {
        String resultStr = null;
        try {
            JSONObject collectResult = new JSONObject(result);
            JSONArray resultArr = new JSONArray();
            JSONObject jsonTable = new JSONObject();
            JSONObject jsonResult = new JSONObject();

            jsonResult.put("type","审批");
            jsonResult.put("devphone", ClientKernel.getKernel().getPhoneNum());//手机号
            // A null mID removes this key from the object under org.json's put rules, so the key
            // would simply be missing from the payload.
            jsonResult.put("daixunshenqinghao", mID);//代巡申请号
            jsonResult.put("shenpirendaima", ClientKernel.getKernel().getUserNum());//设置 ShenPiRenDaiMa
            jsonResult.put("shenpiren", ClientKernel.getKernel().getUserName());//设置 ShenPiRen
            jsonResult.put("shenpiyijian", collectResult.getString("shenpiyijian"));//设置 ShenPiYiJian
            jsonResult.put("shenpijieguo", collectResult.getString("shenpijieguo"));//设置 ShenPiJieGuo

            // The wrapper key names the target table on the service side, and the array form
            // allows several tables per call, though only one is ever added.
            jsonTable.put("dingdiandaixunshenqing", jsonResult);
            resultArr.put(jsonTable);
            resultStr =resultArr.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            PublicTools.displayToast(getActivity(),e.toString());
        }
        return resultStr;
    }
    
}
