/*
 * Downloads a message attachment on a background thread into the message cache directory, records
 * the local path against the message, and reports the outcome through FileCallback on the UI
 * thread. onPreExecute starts a one-second timer whose task shows a cancelable progress dialog
 * once more than two ticks have passed, so a quick download finishes without a dialog.
 * doInBackground returns a status code: 0 when the file was downloaded or already existed, -1 for
 * an I/O failure, otherwise the HTTP status. onPostExecute then closes the dialog or stops the
 * timer and turns that code into a callback message.
 */
package welnonor.com.gktapp.order;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import welnonor.com.gktapp.BaiduLocation;
import welnonor.com.gktapp.android.CProgressDialog;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.order.db.MessagePersistenceContract;
import welnonor.com.gktapp.order.utils.MessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * MessageFileDownloadTask
 */
public class MessageFileDownloadTask extends AsyncTask<String,Integer,Integer> {
    /**
     * Started in onPreExecute with a one-second period; it is cancelled either by MessageTimerTask
     * after it schedules the dialog or by onPostExecute.
     */
    private Timer timer;
    /**
     * Counts timer ticks. The first tick runs at once, giving 1, so the count passes 2 on the
     * third tick, about two seconds after start.
     */
    private int second;
    private String messageID;
    private String url;
    /**
     * May arrive empty, in which case doInBackground builds it from the last segment of the URL.
     */
    private String localPath;
    private FileCallback callback;
    /**
     * Assigned on the UI thread by MessageTimerTask and left null when the task ends before that
     * happens; onPostExecute uses that null to choose between dismissing the dialog and stopping
     * the timer.
     */
    private CProgressDialog dialog;
    private Activity activity;
    private CProgressDialog mDialog;

    /**
     * Builds the dialog on the first call with the application context and returns the same one
     * afterwards; its cancel action cancels this task and dismisses the dialog.
     */
    public CProgressDialog getDialog() {
        if (mDialog == null) {
            mDialog = PublicTools.showProgress(BaiduLocation.getApplication(),
                    "处理中...", "处理中.....", new PublicTools.DialogProgress() {
                        @Override
                        public void cancel() {
                            MessageFileDownloadTask.this.cancel(true);
                            mDialog.dismiss();
                        }
                    });
        }
        return mDialog;
    }

    /**
     * Receives the result from onPostExecute: the local file path on success, or a failure text on
     * any other status.
     */
    public interface FileCallback{
        void onLoadSuceessed(String filePath);
        void onFailed(String message);
    }

    /**
     * 获取实例
     * @param url 远程路径
     * @param flePath 本地路径
     * @param callback 回调
     */
    public static MessageFileDownloadTask getInstance(Activity context,String messageid,String url,String flePath,FileCallback callback){
        // Returns a new task on every call, since an AsyncTask instance can be executed only once.
        MessageFileDownloadTask task = new MessageFileDownloadTask(context,messageid,url,flePath,callback);
        return task;
    }

    public MessageFileDownloadTask(Activity activity,String messageid,String url,String flePath,FileCallback callback){
        this.activity = activity;
        this.messageID = messageid;
        this.url = url;
        this.localPath = flePath;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created per run, before doInBackground starts, because onPostExecute cancels it when no
        // dialog was shown.
        timer = new Timer();
        timer.schedule(new MessageTimerTask(), 0, 1000);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected Integer doInBackground(String... params) {
        File cacheFile = new File(MessagePersistenceContract.MESSAGE_CACHE_DIR);
        // The cache directory must exist before a file can be written into it.
        if(!cacheFile.exists()){
            cacheFile.mkdirs();
        }
        if(TextUtils.isEmpty(localPath)){
            // For a URL ending in /files/a.jpg the name is "a.jpg", and it is appended to the
            // cache directory constant as is, with no separator added.
            int index = url.lastIndexOf("/");
            if (index >= 0){
                String fileName = url.substring(index+1,url.length());
                localPath = MessagePersistenceContract.MESSAGE_CACHE_DIR+fileName;
            }
        }
        File localFile = new File(localPath);
        int status ;
        // A file already present at localPath counts as downloaded, so no request is made.
        if (!localFile.exists()){
            OkHttpClient mOkHttpClient = new OkHttpClient();
            //创建一个Request
            final Request request = new Request.Builder()
                    .url(url)
                    .build();
            final Call call = mOkHttpClient.newCall(request);
            try {
                Response response = call.execute();
                // Only 200 counts as success; any other code, such as 304 or 404, becomes the
                // status unchanged.
                if(response.code() == 200) {
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(localPath);
                    try {
                        int len = 0;
                        // Copies the body to disk in 1 KB chunks, so the whole file is never held
                        // in memory.
                        byte[] buffer = new byte[1024];
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // Both streams are closed even when the copy throws; the exception then
                        // reaches the catch below.
                        out.close();
                        in.close();
                    }
                    // The path is recorded only after the file has been written completely.
                    MessageUtils.updateMessageFilePath(messageID, localPath);
                    status = 0;
                }else {
                    status = response.code();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Removes a partly written file so the existence check above does not treat it as
                // finished on the next run.
                localFile.delete();
                status = -1;
            }

        }else {
            // A file that is already cached is still recorded against this message.
            MessageUtils.updateMessageFilePath(messageID, localPath);
            status = 0;
        }
        return status;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // When the dialog was shown the timer has already cancelled itself; otherwise the timer is
        // stopped here so it cannot open a dialog after the task ends.
        if(dialog != null){
            dialog.dismiss();
        }else{
            timer.cancel();
        }
        // For example, 503 reaches the server-error branch, and 403 falls through to the last
        // branch as "请求失败:403".
        if (integer == 0){
            callback.onLoadSuceessed(localPath);
        }else if(integer == -1){
            callback.onFailed("IO异常");
        }else if (integer == 404){
            callback.onFailed("文件不存在");
        }else if (integer >= 500){
            callback.onFailed("服务器内部错误");
        }else {
            callback.onFailed("请求失败:" + integer);
        }
        super.onPostExecute(integer);
    }

    /**
     * Runs on the Timer thread, so the dialog is built through runOnUiThread; cancelling the timer
     * right after means the dialog is scheduled only once.
     */
    public class MessageTimerTask extends TimerTask {
        @Override
        public void run() {
            second ++;
            if(second > 2) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog = PublicTools.showProgress(activity, "加载中...", "加载中.....",
                                new PublicTools.DialogProgress() {
                                    @Override
                                    public void cancel() {
                                        MessageFileDownloadTask.this.cancel(true);
                                        dialog.dismiss();
                                    }
                                });
                        dialog.setCanceledOnTouchOutside(false);
                    }
                });
                timer.cancel();
            }
        }
    }


}
