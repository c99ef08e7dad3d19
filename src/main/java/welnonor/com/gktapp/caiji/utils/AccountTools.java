/*
 * Wraps the account calls of a .NET SOAP web service: token check, token login, user binding and
 * password change. Each call builds a WebServiceUtils request against an endpoint picked at random
 * from StaticValue.params, so that list must be filled by loadParams first. loginByUserName is the
 * only method that loads it itself. loginForToken stores the returned token in
 * PublicTools.WSERVICETOKEN, and editPassword later sends it. Token checks and password changes
 * run in CommonAsyncTask, login runs in a plain AsyncTask with an optional cancellable dialog, and
 * binding runs on the caller's thread.
 */
package welnonor.com.gktapp.caiji.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;

import welnonor.com.gktapp.android.CProgressDialog;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.caiji.bean.Params;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.ResultCallBack;
import welnonor.com.gktapp.common.ResultCallBack1;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.WebServiceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.ksoap2.serialization.SoapObject;

public class AccountTools {
    /**
     * Set by loginForToken and cleared in onPostExecute. The progress dialog's cancel acts on the
     * task that showed it, not on this field.
     */
    private AsyncTask<String, Integer, String[]> task;


    /**
     * Receives the raw Login reply properties, or null when no reply came after all retries or no
     * endpoints are loaded.
     */
    public interface AccountCallBack{
        public void loginCallBack(String[] results);
    }

    /**
     * The single instance is created eagerly and the constructor is private, so every caller
     * shares it, including the task field.
     */
    private static AccountTools ourInstance = new AccountTools();

    public static AccountTools getInstance() {
        return ourInstance;
    }

    private AccountTools() {
    }
    //查询token是否可用
    public void isValidateToken(final Context context, String token, final ResultCallBack1 callBack){
        // Sends the token as sToken to CheckStoken and turns each reply property into a string,
        // giving null for an empty reply. The token counts as valid only when the first property
        // is "0", so a null result or any other code goes to resultFail, and exceptions go to
        // onError.
        new CommonAsyncTask<String,Void,String[]>(context){

            @Override
            protected String[] internalRun(String... params) throws Exception {
                if(params==null) return null;
                WebServiceUtils wse = new WebServiceUtils();
                wse.setIsDebug(true);
                wse.setIsDotNet(true);
                wse.setOutLog(true);
                Map<String, String> wsParams = new HashMap<String, String>();
                wsParams.put("sToken",params[0]);
                Params own = getOwnParams();
                SoapObject objDetail = wse.GetObject(own.getWebServiceFinalURL(),own.getWebServiceNSURL(), "CheckStoken", wsParams);
                String result[] = null;
                if ((objDetail != null)&&(objDetail.getPropertyCount() > 0)) {
                    result = new String[objDetail.getPropertyCount()];
                    for (int i = 0; i < objDetail.getPropertyCount(); i++) {
                        result[i] = objDetail.getProperty(i).toString();
                    }
                }
                return result;
            }

            @Override
            protected void onError(String e) {
                callBack.onError(e);
            }

            @Override
            protected void onFinish(String[] strings) {
                if(strings!=null&&"0".equals(strings[0])){
                    callBack.resultSuccess(strings);
                }else{
                    callBack.resultFail(strings);
                }
            }
        }.execute(token);
    }
    //获取token
    public void loginForToken(final Activity activity, final String userName, final String passWord, final AccountCallBack accountCallBack, final boolean isShowDialog){
        // Credentials sent to Login come from the chosen Params entry's web service user and
        // password. A new call replaces the field with a new task, and the earlier task keeps
        // running.
        task = new AsyncTask<String, Integer, String[]>() {
            public CProgressDialog dialog;
            public int retryCount;
            @Override
            protected void onPreExecute() {
                // Inside the anonymous listener, this would mean the listener, so the task is
                // captured here for cancel. After a cancel, AsyncTask calls onCancelled instead of
                // onPostExecute, so accountCallBack is not called.
                final AsyncTask<String, Integer, String[]> self = this;
                if(isShowDialog){
                    dialog = PublicTools.showProgress(activity, "应用处理中...", "应用处理中.....", new PublicTools.DialogProgress() {
                        @Override
                        public void cancel() {
                            self.cancel(true);
                            dialog.dismiss();
                        }
                    });
                }
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected String[] doInBackground(String... params) {
                // Counting restarts at 1 on each run, and getToken raises it once per retry.
                retryCount = 1;
                return getToken();
            }

            @Override
            protected void onPostExecute(String[] s) {
                if(accountCallBack!=null){
                    accountCallBack.loginCallBack(s);
                }
                if(isShowDialog){
                    dialog.dismiss();
                }
                task = null;
                super.onPostExecute(s);
            }

            // Each attempt picks a new random endpoint. An empty or null reply is retried
            // recursively while retryCount is below the retry limit: with a limit of 3, attempts
            // 1, 2 and 3 are made and then null is returned. Cancellation is checked before each
            // request and before each retry.
            private String[] getToken(){
                if(StaticValue.params==null) return null;
                String methodName = Thread.currentThread().getStackTrace()[1].getMethodName();
                WebServiceUtils wse = new WebServiceUtils();
                wse.setIsDebug(true);
                wse.setIsDotNet(true);
                wse.setOutLog(true);
                Map<String, String> wsParams = new HashMap<String, String>();
                Params own = getOwnParams();
                wsParams.put("sUser", own.getWebServiceUser());
                wsParams.put("sPass", own.getWebServicePassword());
                if(isCancelled()) return null;
                SoapObject objDetail = wse.GetObject(own.getWebServiceFinalURL(), own.getWebServiceNSURL(), "Login", wsParams);
                if ((objDetail != null)&&(objDetail.getPropertyCount() > 0)) {
                    String result[] = new String[objDetail.getPropertyCount()];
                    for (int i = 0; i < objDetail.getPropertyCount(); i++) {
                        result[i] = objDetail.getProperty(i).toString();
                    }
                    // The second reply property becomes the global token that editPassword sends
                    // as sToken.
                    PublicTools.WSERVICETOKEN=result[1];
                    LogUtil.d(getClass().getSimpleName(),"webservice返回结果码:" );
                    return result;
                }else {
                    if(isCancelled()) return null;
                    LogUtil.d(getClass().getSimpleName(),"重试"+methodName+"第"+retryCount+"次");
                    // The progress value is the number of the attempt that just failed.
                    publishProgress(retryCount);
                    // The limit is read from a newly picked random entry, which may differ from
                    // the entry just used.
                    if(retryCount < getOwnParams().getRetryCount()){
                        retryCount+=1;
                        return getToken();
                    }else{
                        return  null;
                    }
                }
            }
        };
        task.execute();
    }


    //通过WebService登录系统
    public String loginByUserName(Context context, String UserName, String phone,String imsi){//登录功能
        // When the endpoint list cannot be loaded, the user name itself is returned in place of a
        // service code.
        if(StaticValue.params==null){
            if(!loadParams(context)){
                return UserName;
            }
        }
        WebServiceUtils wse = new WebServiceUtils();
        wse.setIsDebug(true);
        wse.setIsDotNet(true);
        wse.setOutLog(true);
        Map<String, String> wsParams = new HashMap<String, String>();
        wsParams.put("userName", UserName);
        wsParams.put("userPhone", phone);
        wsParams.put("imsi",imsi);

        Params own = getOwnParams();
        SoapObject objDetail = wse.GetObject(own.getWebServiceFinalURL(), own.getWebServiceNSURL(), "bindUser", wsParams);
        String result = null;
        if ((objDetail != null)&&(objDetail.getPropertyCount() > 0)) {
            // Only the first reply property is returned, or null when the reply is empty.
            result = objDetail.getProperty(0).toString();
        }
        LogUtil.d(getClass().getSimpleName(),"webservice返回结果码:"+result);
        return result;


    }

    public  boolean loadParams(Context context) {
        boolean flag = false;
        try {
            // A params.json under PublicTools.PATH_BPOWER takes precedence; otherwise
            // JsonUtils.getJson is asked for the file by name through the context.
            File file = new File(PublicTools.PATH_BPOWER + "params.json");
            String jsonStr = "";
            if (!file.exists()) {
                jsonStr = JsonUtils.getJson(context, "params.json");
            } else {//存在的情况
                jsonStr = JsonUtils.getJsonStr(context, PublicTools.PATH_BPOWER + "params.json");
            }
            // The JSON must be an array of Params. On any exception the error is logged,
            // StaticValue.params keeps its old value and false is returned.
            StaticValue.params= JSONObject.parseArray(jsonStr, Params.class);
            flag=true;
        } catch (Exception e) {
            LogUtil.d(AccountTools.class.getSimpleName(),e.toString());
        }
        return flag;
    }
    public Params getOwnParams(){
        // Each call draws a fresh uniform index, e.g. 0 to 2 for three entries. It throws if the
        // list is null or empty.
        int paramsLength = StaticValue.params.size();
        Random rand = new Random();
        int r = rand.nextInt(paramsLength);
        return StaticValue.params.get(r);
    }

    public void editPassword(final Activity activity,String userid,String oldPwd,String newPwd,final ResultCallBack callBack){
        // Relies on a token stored earlier by loginForToken. The first reply property is a status
        // code, with "0" meaning success, and the second is the message passed to the callback.
        new CommonAsyncTask<String,Void,String[]>(activity){
            @Override
            protected String[] internalRun(String... params) throws Exception {
                String userid = params[0];
                String oldPwd = params[1];
                String newPwd = params[2];
                WebServiceUtils wse = new WebServiceUtils();
                wse.setIsDebug(true);
                wse.setIsDotNet(true);
                wse.setOutLog(true);
                Map<String, String> wsParameter = new HashMap<String, String>();
                wsParameter.put("sToken", PublicTools.WSERVICETOKEN);
                wsParameter.put("userid",userid);
                wsParameter.put("oldPassword", oldPwd);
                wsParameter.put("newPassword",newPwd);
                Params own = getOwnParams();
                SoapObject objDetail = wse.GetObject(own.getWebServiceFinalURL(),own.getWebServiceNSURL(), "EditPassword", wsParameter);
                String result[] = null;
                if ((objDetail != null)&&(objDetail.getPropertyCount() > 0)) {
                    result = new String[objDetail.getPropertyCount()];
                    for (int i = 0; i < objDetail.getPropertyCount(); i++) {
                        result[i] = objDetail.getProperty(i).toString();
                    }
                }
                return result;
            }

            @Override
            protected void onError(String e) {
                // On a connection error the method only shows a toast and logs; callBack is not
                // called.
                PublicTools.displayToast(activity,"连接异常，请稍后重试或联系管理员");
                LogUtil.d(getClass().getSimpleName(),e);
            }

            @Override
            protected void onFinish(String[] strings) {
                // A missing or empty reply is reported as a network failure with a fixed message.
                if(strings == null || strings.length == 0){
                    callBack.resultFail("网络异常，请稍后重试");
                }else if("0".equals(strings[0])){
                    callBack.resultSuccess(strings[1]);
                }else{
                    callBack.resultFail(strings[1]);
                }
            }
        }.execute(userid,oldPwd,newPwd);
    }
}
