/*
 * Sends event and patrol data to a SOAP web service and hands the string results back through
 * callbacks. commonUpload checks the web-service token first and logs in again when the token is
 * rejected, then gives its progress dialog to a SubmitCallback that does the actual submit.
 * reportXCAbort runs two service calls in the background, one after the other. submitDatas runs
 * one of five service calls in an AsyncTask behind a cancellable progress dialog, and only the
 * update call retries. The dialog, task, retryCount and the lazily built serviceUtils are instance
 * fields, so calls made on one instance share them and each new call overwrites them.
 */
package welnonor.com.gktapp.caiji.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.CProgressDialog;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.caiji.bean.Params;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.ResultCallBack1;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.WebServiceUtils;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class UploadDatasUtils {
    /**
     * Eagerly built shared instance made through the private constructor, so mActivity is never
     * assigned on it; only the public Activity constructor sets that field.
     */
    private static UploadDatasUtils ourInstance = new UploadDatasUtils();
    private Activity mActivity;
    /**
     * Progress dialog shared by commonUpload and submitDatas; each call that shows a dialog
     * replaces the reference held here.
     */
    private CProgressDialog dialog;
    /**
     * Attempt counter for updateEvent's retries. doInBackground resets it to 1 at the start of
     * every submitDatas run.
     */
    private int retryCount;
    /**
     * Holds the running submitDatas task so the dialog's cancel listener and the inner request
     * methods can reach it to cancel it or check isCancelled. onPostExecute clears it.
     */
    private AsyncTask<String, Integer, String[]> task;
    /**
     * Created by whichever request method runs first and reused afterwards. Every request method
     * sets its debug, .NET and log flags again before calling, so no call depends on an earlier
     * one's settings.
     */
    private WebServiceUtils serviceUtils;

    public static UploadDatasUtils getInstance() {
        return ourInstance;
    }

    private UploadDatasUtils() {

    }

    /**
     * Instances built here have mActivity set, which the re-login path in commonUpload uses for
     * its toasts.
     */
    public UploadDatasUtils(Activity act) {
        mActivity = act;
    }

    /**
     * Shows a dialog only when isShowDialog is true, then validates the current token. On success,
     * or after a successful re-login, submitCallback receives the dialog field, which holds the
     * dialog just shown or whatever an earlier call left there.
     */
    public void commonUpload(final Context context, final SubmitCallback submitCallback, final boolean isShowDialog) {
        if (isShowDialog) {
            // The cancel listener is empty, so cancelling the dialog does not stop the token check
            // or the submit that follows.
            dialog = PublicTools.showProgress(context, "处理中...", "处理中.....", new PublicTools.DialogProgress() {
                @Override
                public void cancel() {
                }
            });
            // Keeps a stray touch from closing the dialog while the token check or submit is still
            // running.
            dialog.setCanceledOnTouchOutside(false);
        }
        // Checks the token currently held in PublicTools.WSERVICETOKEN; the three overridden
        // methods decide whether the submit goes ahead.
        AccountTools.getInstance().isValidateToken(context, PublicTools.WSERVICETOKEN, new ResultCallBack1() {
            @Override
            public void resultSuccess(String[] result) {
                submitCallback.resultCallBack(dialog);
            }

            @Override
            public void resultFail(String[] result) {
                //登录,获取token,再提交
                Params own = AccountTools.getInstance().getOwnParams();
                // Logs in again with the stored web-service user and password. The submit runs
                // only when the first result element is "0".
                AccountTools.getInstance().loginForToken(mActivity, own.getWebServiceUser(), own.getWebServicePassword(), new AccountTools.AccountCallBack() {
                    @Override
                    public void loginCallBack(String[] resultArr) {
                        // A null result is reported as a connection timeout. Codes "1" to "4" each
                        // show their own toast, and any other code falls through with no message
                        // and no submit.
                        if (resultArr == null) {
                            PublicTools.displayToast(mActivity, "连接超时,后台登录失败,请重新登录.");
                        } else if ("0".equals(resultArr[0])) {
                            submitCallback.resultCallBack(dialog);
                        } else if ("1".equals(resultArr[0])) {
                            PublicTools.displayToast(mActivity, "登录,参数错误.");
                        } else if ("2".equals(resultArr[0])) {
                            PublicTools.displayToast(mActivity, "登录,服务验证失败");
                        } else if ("3".equals(resultArr[0])) {
                            PublicTools.displayToast(mActivity, "登录,其它错误.");
                        } else if ("4".equals(resultArr[0])) {
                            PublicTools.displayToast(mActivity, "登录,接口内部异常.");
                        }
                    }
                }, false);
            }

            // An error here calls neither branch, so submitCallback never runs. The dialog shown
            // by this call is closed and the user is told.
            @Override
            public void onError(String exception) {
                if (isShowDialog && dialog != null) {
                    dialog.dismiss();
                }
                PublicTools.displayToast(context, "连接失败,请稍后重试.");
            }
        });
    }

    /**
     * The submitter receives the progress dialog so it can update or close it once its own request
     * finishes.
     */
    public interface SubmitCallback {
        void resultCallBack(CProgressDialog dialog);
    }

    /**
     * Receives the service result array as built by the request methods, or null when a request
     * returned nothing or could not run.
     */
    public interface UploadCallBack {
        void resultCallBack(String[] resultArr);
    }


    /**
     * result[0] is the payload for the abort report and result[1] the payload for the point-patrol
     * report. onError is empty, so this method adds no error handling of its own.
     */
    public void reportXCAbort(Context ctx, String[] result, final UploadCallBack callBack) {
        new CommonAsyncTask<String, Void, String[]>(ctx) {
            @Override
            protected String[] internalRun(String... params) throws Exception {
                // The second call runs only when the first returns status "0". For example, ["0",
                // ""] leads on to reportPointXC and its result is returned, while ["2", "..."] or
                // null is returned as it is and nothing more is sent.
                String[] resultArr1 = xunChaAbortReport(ctx, params[0]);
                if (resultArr1 != null && "0".equals(resultArr1[0])) {
                    resultArr1 = reportPointXC(ctx, params[1]);
                }
                return resultArr1;
            }

            @Override
            protected void onError(String message) {

            }

            @Override
            protected void onFinish(String[] results) {
                callBack.resultCallBack(results);
            }
        }.execute(result[0], result[1]);
    }

    /**
     * WEB服务-定点巡查接口
     */
    private String[] reportPointXC(Context ctx, String sData) {
        // Runs on the caller's thread; from reportXCAbort that is the background thread. Unlike
        // the copy inside submitDatas, it makes no cancellation check.
        String[] resultArr = null;
        StringBuffer inputParam = new StringBuffer();
        StringBuffer outputParam = new StringBuffer();
        if (serviceUtils == null) {
            serviceUtils = new WebServiceUtils();
        }
        serviceUtils.setIsDebug(true);
        serviceUtils.setIsDotNet(true);
        serviceUtils.setOutLog(true);
        SoapObject resultObj = null;
        Map<String, String> map = new HashMap<String, String>();
        // The request sends the payload, the current token and an sErrMsg entry whose value is its
        // own name.
        map.put("sParam", sData);
        map.put("sToken", PublicTools.WSERVICETOKEN);
        map.put("sErrMsg", "sErrMsg");
        // loadParams must succeed before getOwnParams is read for the endpoint and namespace. If
        // it fails, a toast is shown and null is returned without any network call.
        if (!AccountTools.getInstance().loadParams(ctx)) {
            PublicTools.displayToast(ctx, "params.json参数获取失败！");
            return resultArr;
        }
        Params own = AccountTools.getInstance().getOwnParams();
        resultObj = serviceUtils.GetObject(own.getWebServiceFinalURL(), own.getWebServiceNSURL(), "DingDianXunCha", map);
        // Each response property is turned into a string in its original order. Callers read index
        // 0 as the status code, compared with "0", and the log line also reads index 1.
        if (resultObj != null && resultObj.getPropertyCount() > 0) {
            resultArr = new String[resultObj.getPropertyCount()];
            for (int i = 0; i < resultObj.getPropertyCount(); i++) {
                resultArr[i] = resultObj.getProperty(i).toString();
            }
            LogUtil.d(this.getClass().getSimpleName(), "[Return result] : " + StaticValue.formatResult(resultArr[0]) + ",sErrMsg :" + resultObj.getProperty(1).toString());
        }
        return resultArr;
    }

    /**
     * WEB服务-巡查事件中止上报接口
     */
    public String[] xunChaAbortReport(Context ctx, String sDatas) {
        // Same request shape as reportPointXC but calls ZTDingDianXunCha and sends no sErrMsg
        // entry. It is public, so it can also be called directly outside reportXCAbort.
        String[] ret = null;
        StringBuffer inputParam = new StringBuffer();
        StringBuffer outputParam = new StringBuffer();
        if (serviceUtils == null) {
            serviceUtils = new WebServiceUtils();
        }
        serviceUtils.setIsDebug(true);
        serviceUtils.setIsDotNet(true);
        serviceUtils.setOutLog(true);
        SoapObject resultObj = null;
        Map<String, String> map = new HashMap<String, String>();
        map.put("sParam", sDatas);
        map.put("sToken", PublicTools.WSERVICETOKEN);
        if (!AccountTools.getInstance().loadParams(ctx)) {
            PublicTools.displayToast(ctx, "params.json参数获取失败！");
            return ret;
        }
        Params own = AccountTools.getInstance().getOwnParams();
        resultObj = serviceUtils.GetObject(own.getWebServiceFinalURL(), own.getWebServiceNSURL(), "ZTDingDianXunCha", map);
        if (resultObj != null && resultObj.getPropertyCount() > 0) {
            ret = new String[resultObj.getPropertyCount()];
            for (int i = 0; i < resultObj.getPropertyCount(); i++) {
                ret[i] = resultObj.getProperty(i).toString();
            }
            LogUtil.d(this.getClass().getSimpleName(), "[Return result] : " + StaticValue.formatResult(ret[0]) + ",sErrMsg :" + resultObj.getProperty(1).toString());
        }
        return ret;
    }

    /**
     * 联网处理
     */
    public void submitDatas(final Context ctx, final String datas, final String action, final UploadCallBack callBack) {
        // The task is stored in the field before it starts, because the dialog's cancel listener
        // and the inner methods reach it through that field.
        task = new AsyncTask<String, Integer, String[]>() {
            @Override
            protected void onPreExecute() {
                // Cancelling the dialog cancels the task with interruption and closes the dialog.
                // The inner methods check isCancelled only before sending, so a request already in
                // flight is not stopped by that check.
                dialog = PublicTools.showProgress(ctx, "处理事件...", "处理事件中.....", new PublicTools.DialogProgress() {
                    @Override
                    public void cancel() {
                        task.cancel(true);
                        dialog.dismiss();
                    }
                });
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Shows which retry is running; values[0] is the retryCount that updateEvent
                // publishes before each new attempt.
                if (dialog != null)// 这里必须判空处理
                    dialog.setMessage("网络繁忙,重试第" + values[0] + "次");
                super.onProgressUpdate(values);
            }

            @Override
            protected String[] doInBackground(String... params) {
                String[] resuleArr = null;
                try {
                    // Reset on every run, so a new submit starts with a full set of retries even
                    // if an earlier update used them all.
                    retryCount = 1;
                    // The action label selects the service call. Any label other than the four
                    // listed, including null, goes to reportFlow.
                    if ("上报".equals(action)) {
                        resuleArr = reportEvent(params[0]);
                    } else if ("修改".equals(action)) {
                        resuleArr = updateEvent(params[0]);
                    } else if ("定点巡查".equals(action)) {
                        resuleArr = reportPointXC(params[0]);
                    } else if ("消防安全".equals(action)) {
                        resuleArr = xfaqReport(params[0]);
                    } else {
                        resuleArr = reportFlow(params[0]);
                    }
                } catch (Exception e) {
                    // An exception is only logged, and the callback then receives null, the same
                    // as for an empty response.
                    LogUtil.d(this.getClass().getSimpleName(), e.toString());
                }
                return resuleArr;
            }

            @Override
            protected void onPostExecute(String[] arr) {
                // The callback runs before the dialog is closed, and clearing task afterwards lets
                // the next submitDatas start with a new task.
                callBack.resultCallBack(arr);
                dialog.dismiss();
                task = null;
                super.onPostExecute(arr);
            }

            /**
             * WEB服务-定点巡查接口
             */
            private String[] reportPointXC(String sData) {
                String[] resultArr = null;
                StringBuffer inputParam = new StringBuffer();
                StringBuffer outputParam = new StringBuffer();
                if (serviceUtils == null) {
                    serviceUtils = new WebServiceUtils();
                }
                serviceUtils.setIsDebug(true);
                serviceUtils.setIsDotNet(true);
                serviceUtils.setOutLog(true);
                SoapObject resultObj = null;
                Map<String, String> map = new HashMap<String, String>();
                map.put("sParam", sData);
                map.put("sToken", PublicTools.WSERVICETOKEN);
                map.put("sErrMsg", "sErrMsg");
                // The check comes after the map is built and before loadParams and the network
                // call, so a cancelled task sends nothing.
                if (task.isCancelled()) {
                    return resultArr;
                }
                if (!AccountTools.getInstance().loadParams(ctx)) {
                    PublicTools.displayToast(ctx, "params.json参数获取失败！");
                    return resultArr;
                }

                Params own = AccountTools.getInstance().getOwnParams();
                resultObj = serviceUtils.GetObject(own.getWebServiceFinalURL(), own.getWebServiceNSURL(), "DingDianXunCha", map);
                if (resultObj != null && resultObj.getPropertyCount() > 0) {
                    resultArr = new String[resultObj.getPropertyCount()];
                    for (int i = 0; i < resultObj.getPropertyCount(); i++) {
                        resultArr[i] = resultObj.getProperty(i).toString();
                    }
                    LogUtil.d(this.getClass().getSimpleName(), "[Return result] : " + StaticValue.formatResult(resultArr[0]) + ",sErrMsg :" + resultObj.getProperty(1).toString());
                }
                return resultArr;
            }

            /**
             * 消防安全事件上报
             */
            private String[] xfaqReport(String sData) {
                String[] resultArr = null;
                StringBuffer inputParam = new StringBuffer();
                StringBuffer outputParam = new StringBuffer();
                if (serviceUtils == null) {
                    serviceUtils = new WebServiceUtils();
                }
                serviceUtils.setIsDebug(true);
                serviceUtils.setIsDotNet(true);
                serviceUtils.setOutLog(true);
                SoapObject resultObj = null;
                Map<String, String> map = new HashMap<String, String>();
                map.put("arg0", sData);

                if (task.isCancelled()) {
                    return resultArr;
                }
                if (!AccountTools.getInstance().loadParams(ctx)) {
                    PublicTools.displayToast(ctx, "params.json参数获取失败！");
                    return resultArr;
                }

                // Unlike the other calls, the endpoint is the fire_accept_url setting, the namespace
                // is fixed and no token is sent. The loadParams check above still gates the call.
                resultObj = serviceUtils.GetObject(ctx.getString(R.string.fire_accept_url), "http://services.longrise.com/", "getFireAcceptEvent", map);
                if (resultObj != null && resultObj.getPropertyCount() > 0) {
                    resultArr = new String[resultObj.getPropertyCount()];
                    for (int i = 0; i < resultObj.getPropertyCount(); i++) {
                        resultArr[i] = resultObj.getProperty(i).toString();
                    }
                }
                return resultArr;
            }

            /**
             * WEB服务-事件流转上报接口
             */
            private String[] reportFlow(String sData) {
                String[] resultArr = null;
                StringBuffer inputParam = new StringBuffer();
                StringBuffer outputParam = new StringBuffer();
                if (serviceUtils == null) {
                    serviceUtils = new WebServiceUtils();
                }
                serviceUtils.setIsDebug(true);
                serviceUtils.setIsDotNet(true);
                serviceUtils.setOutLog(true);
                SoapObject resultObj = null;
                Map<String, String> map = new HashMap<String, String>();
                map.put("sParam", sData);
                map.put("sToken", PublicTools.WSERVICETOKEN);
                map.put("sErrMsg", "sErrMsg");
                if (task.isCancelled()) {
                    return resultArr;
                }
                if (!AccountTools.getInstance().loadParams(ctx)) {
                    PublicTools.displayToast(ctx, "params.json参数获取失败！");
                    return resultArr;
                }

                Params own = AccountTools.getInstance().getOwnParams();
                resultObj = serviceUtils.GetObject(own.getWebServiceFinalURL(), own.getWebServiceNSURL(), "InteriorEventFlow", map);
                if (resultObj != null && resultObj.getPropertyCount() > 0) {
                    resultArr = new String[resultObj.getPropertyCount()];
                    for (int i = 0; i < resultObj.getPropertyCount(); i++) {
                        resultArr[i] = resultObj.getProperty(i).toString();
                    }
                    LogUtil.d(this.getClass().getSimpleName(), "[Return result] : " + StaticValue.formatResult(resultArr[0]));
                }
                return resultArr;
            }

            /**
             * 上报
             */
            private String[] reportEvent(String sData) {
                String[] resultArr = null;
                StringBuffer inputParam = new StringBuffer();
                StringBuffer outputParam = new StringBuffer();
                if (serviceUtils == null) {
                    serviceUtils = new WebServiceUtils();
                }
                serviceUtils.setIsDebug(true);
                serviceUtils.setIsDotNet(true);
                serviceUtils.setOutLog(true);
                SoapObject resultObj = null;
                Map<String, String> map = new HashMap<String, String>();
                map.put("sParam", sData);
                map.put("sToken", PublicTools.WSERVICETOKEN);
                map.put("sEventID", "sEventID");
                map.put("sErrMsg", "sErrMsg");
                if (task.isCancelled()) {
                    return resultArr;
                }
                if (!AccountTools.getInstance().loadParams(ctx)) {
                    PublicTools.displayToast(ctx, "params.json参数获取失败！");
                    return resultArr;
                }
                Params own = AccountTools.getInstance().getOwnParams();
                resultObj = serviceUtils.GetObject(own.getWebServiceFinalURL(), own.getWebServiceNSURL(), "ReportEvent", map);
                if (resultObj != null && resultObj.getPropertyCount() > 0) {
                    resultArr = new String[resultObj.getPropertyCount()];
                    for (int i = 0; i < resultObj.getPropertyCount(); i++) {
                        resultArr[i] = resultObj.getProperty(i).toString();
                    }
                    LogUtil.d(this.getClass().getSimpleName(), "[Return result] : " + StaticValue.formatResult(resultArr[0]) + ",eventId:" + resultObj.getProperty(1).toString() + ",sErrMsg :" + resultObj.getProperty(2).toString());
                }
                return resultArr;
            }

            /**
             * web 事件修改
             */
            private String[] updateEvent(String sData) {
                String[] resultArr = null;
                StringBuffer inputParam = new StringBuffer();
                StringBuffer outputParam = new StringBuffer();
                if (serviceUtils == null) {
                    serviceUtils = new WebServiceUtils();
                }
                serviceUtils.setIsDebug(true);
                serviceUtils.setIsDotNet(true);
                serviceUtils.setOutLog(true);
                SoapObject resultObj = null;
                Map<String, String> map = new HashMap<String, String>();
                map.put("sParam", sData);
                map.put("sToken", PublicTools.WSERVICETOKEN);
                map.put("sErrMsg", "sErrMsg");
                if (task.isCancelled()) {
                    return resultArr;
                }
                if (!AccountTools.getInstance().loadParams(ctx)) {
                    PublicTools.displayToast(ctx, "params.json参数获取失败！");
                    return resultArr;
                }
                Params own = AccountTools.getInstance().getOwnParams();
                resultObj = serviceUtils.GetObject(own.getWebServiceFinalURL(), own.getWebServiceNSURL(), "UpdateEvent", map);
                if (resultObj != null && resultObj.getPropertyCount() > 0) {
                    resultArr = new String[resultObj.getPropertyCount()];
                    for (int i = 0; i < resultObj.getPropertyCount(); i++) {
                        resultArr[i] = resultObj.getProperty(i).toString();
                    }
                    LogUtil.d(this.getClass().getSimpleName(), "[Return result] : " + StaticValue.formatResult(resultArr[0]) + ",sErrMsg :" + resultObj.getProperty(1).toString());
                } else {
                    // Cancellation and the parameter load are checked again before a retry, so
                    // cancelling during a failed attempt stops further retries.
                    if (task.isCancelled()) {
                        return resultArr;
                    }
                    if (!AccountTools.getInstance().loadParams(ctx)) {
                        PublicTools.displayToast(ctx, "params.json参数获取失败！");
                        return resultArr;
                    }

                    // With a configured retry count of 3, attempt 1 fails, progress 1 is shown and
                    // the count becomes 2. Attempt 2 fails, progress 2 is shown and it becomes 3.
                    // Attempt 3 fails, 3 < 3 is false, and null is returned, so three attempts are
                    // made in all. A configured count of 1 or less allows a single attempt.
                    if (retryCount < AccountTools.getInstance().getOwnParams().getRetryCount()) {
                        publishProgress(retryCount);
                        LogUtil.d(this.getClass().getSimpleName(), "重试第" + retryCount + "次");
                        retryCount++;
                        resultArr = updateEvent(sData);
                    } else {
                        resultArr = null;
                    }
                }
                return resultArr;
            }
        };
        // datas becomes params[0], the only argument that doInBackground passes on to the selected
        // request method.
        task.execute(datas);
    }

}
