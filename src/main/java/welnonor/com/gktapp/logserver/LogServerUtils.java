/*
 * Sends operation records to a SOAP web service through a single shared instance that keeps the
 * Android context and a marked start time between calls. initServerLog must run first, because
 * getInstance returns null until it does. markOperationStartTime can stamp a start time; later,
 * saveAsyncServerLog runs reportLog on an AsyncTask thread and reports the outcome to the callback
 * on the main thread. reportLog packs one JSON record, calls the ReportLog operation and returns
 * the reply properties as strings, or null on any failure. checkLastCrach resends a value stored
 * under TimeUtils.getLastDay() and deletes it once the send succeeds.
 */
package welnonor.com.gktapp.logserver;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import bpower.mobile.lib.ClientKernel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import welnonor.com.gktapp.android.CProgressDialog;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.caiji.bean.Params;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.common.ResultCallBack;
import welnonor.com.gktapp.common.utils.SharePrefUtil;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.WebServiceUtils;
import welnonor.com.gktapp.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class LogServerUtils {
    private Context context;
    /**
     * Set only by initServerLog and null until then, so callers of getInstance must either
     * initialise first or handle null.
     */
    private static LogServerUtils logInstance;
    private String operationStartTime; //操作开始时间
    private String operationEndTime;//操作结束时间
    private WebServiceUtils serviceUtils;

    public static LogServerUtils getInstance() {
        return logInstance;
    }

    /**
     * Only the first call creates the instance; later calls return it unchanged and ignore their
     * ctx, so the first context stays in use for dialogs, toasts and preferences.
     */
    public static LogServerUtils initServerLog(Context ctx) {
        if (logInstance == null) {
            logInstance = new LogServerUtils(ctx);
        }
        return logInstance;
    }

    private LogServerUtils(Context ctx) {
        context = ctx;
    }

    /**
     * 设置操作开始时间
     **/
    public void markOperationStartTime() {
        // The value is kept until an empty service reply clears it; reportLog uses the current
        // time instead whenever it is empty.
        operationStartTime = TimeUtils.getNowTime();
    }

    /**
     * 发送日志
     */
    public void saveAsyncServerLog(final int operationType, final String operation, final ResultCallBack callBack) {
        // The blocking web-service call runs off the main thread, while the dialog and callback,
        // which touch the UI, stay in onPreExecute and onPostExecute on the main thread.
        new AsyncTask<String, Void, Void>() {
            public CProgressDialog dialog;
            private String[] reportResult;

            protected void onPreExecute() {
                // A dialog is created only when a callback is given, which is why onPostExecute
                // dismisses it only in that same case; context must be able to host a dialog.
                if (callBack != null)
                    dialog = PublicTools.showProgress(context, "处理...", "处理中.....", new PublicTools.DialogProgress() {
                        @Override
                        public void cancel() {
                            dialog.dismiss();
                        }
                    });
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(String... strings) {
                // strings[0] is the operation type turned into text by execute, so type 2 arrives
                // as "2"; strings[1] is the operation text.
                reportResult = reportLog(strings[0], strings[1]);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (callBack != null) {
                    // Success is reported only when reportLog returned a result.
                    if (reportResult == null)
                        callBack.resultFail("");
                    else
                        callBack.resultSuccess("");
                    dialog.dismiss();
                }
                super.onPostExecute(aVoid);
            }
        }.execute(operationType + "", operation);
    }


    public String[] reportLog(String operationType, String operation) {
        String[] sResult;
        // Without a kernel there is no user name or id to send, so nothing is reported and null is
        // returned.
        if (ClientKernel.getKernel() == null) {
            sResult = null;
            LogUtil.d("LogServerUtils", "内核未初始化");
        } else {
            JSONObject jo = new JSONObject();
            jo.put("laiyuan", "中控平台终端");
            jo.put("username", ClientKernel.getKernel().getUserName());
            jo.put("userid", ClientKernel.getKernel().getUserNum());
            jo.put("caozuoneirong", operation);
            jo.put("caozuoleixing", operationType);
            jo.put("caozuojieshushijian", TimeUtils.getNowTime());
            // With no marked start, the current time is used, so the start and end times come out
            // nearly equal.
            jo.put("caozuokaishishijian", TextUtils.isEmpty(operationStartTime) ? TimeUtils.getNowTime() : operationStartTime);
            // The service takes an array; this call always sends exactly one record in it.
            JSONArray ja = new JSONArray();
            ja.add(jo);
            try {
                // The service URLs come from the loaded params; if loading fails, the report is
                // dropped with a toast and null is returned.
                if (!AccountTools.getInstance().loadParams(context)) {
                    sResult = null;
                    PublicTools.displayToast(context, "params.json参数获取失败！");
                } else {
                    StringBuffer sErrMsg = new StringBuffer();
                    StringBuffer sDebugLog = new StringBuffer();
                    //Call method
                    if (serviceUtils == null)
                        serviceUtils = new WebServiceUtils();
                    serviceUtils.setIsDebug(true);
                    serviceUtils.setIsDotNet(true);
                    serviceUtils.setOutLog(true);
                    Map<String, String> map = new HashMap<>();
                    map.put("sParam", ja.toString());
                    map.put("sToken", PublicTools.WSERVICETOKEN);
                    Params own = AccountTools.getInstance().getOwnParams();
                    // Calls ReportLog at the configured final URL and namespace, passing the JSON
                    // array text as sParam and the fixed token as sToken.
                    SoapObject result = serviceUtils.GetObject(own.getWebServiceFinalURL(),
                            own.getWebServiceNSURL(),
                            "ReportLog", map);
                    // A null reply or one with no properties counts as failure and clears the
                    // marked start time, so the next report uses its own current time as the
                    // start.
                    if (result == null || result.getPropertyCount() <= 0) {
                        sResult = null;
                        operationStartTime = "";
                    } else {
                        // Each reply property becomes one string, in order; only the first one is
                        // logged.
                        sResult = new String[result.getPropertyCount()];
                        for (int i = 0; i < result.getPropertyCount(); i++) {
                            sResult[i] = result.getProperty(i).toString();
                        }
                        LogUtil.d(getClass().getSimpleName(), "[Return result] : " + StaticValue.formatResult(sResult[0]) + ",sErrMsg :" + sErrMsg);
                    }
                }
            } catch (Exception e) {
                // Any exception during the call becomes a null result, which saveAsyncServerLog
                // reports as failure.
                sResult = null;
                LogUtil.d("LogServerUtils", e.toString());
            }
        }
        return sResult;
    }

    //检查异常错误日志
    public void checkLastCrach(){
        // 0 is the default when nothing is stored, so only positive stored values trigger a
        // resend.
        long lastTime = SharePrefUtil.getLong(context, TimeUtils.getLastDay(), 0);
        if (lastTime > 0)
            saveAsyncServerLog(2, SharePrefUtil.getLong(context,TimeUtils.getLastDay(),0)+"",new ResultCallBack() {
                @Override
                public void resultSuccess(String result) {
                    SharePrefUtil.removeByKey(context,TimeUtils.getLastDay());
                }

                @Override
                public void resultFail(String error) {

                }

                @Override
                public void onError(String error) {

                }
            });
    }
}
