/*
 * Runs subclass work in the background with an optional blocking progress dialog. onPreExecute
 * shows the dialog unless notShowDialog is set, and doInBackground calls internalRun and routes
 * exceptions to onError. onPostExecute hands the result to onFinish and then dismisses the dialog,
 * so a run whose internalRun threw reaches onFinish with null.
 */
package welnonor.com.gktapp.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import welnonor.com.gktapp.android.CProgressDialog;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;

/**
 * @描述: 公用线程
 */
public abstract class CommonAsyncTask<Param, Rate, Result> extends AsyncTask<Param, Rate, Result> {
    private CProgressDialog dialog;
    private boolean notShowDialog = false;
    private ResultCallBack callBack;
    private Context context;

    public CommonAsyncTask(Context ctx) {
        callBack = callBack;
        context = ctx;
    }

    public CommonAsyncTask(Context ctx, Boolean notShowDialog) {
        callBack = callBack;
        context = ctx;
        this.notShowDialog = notShowDialog;
    }

    protected abstract void onFinish(Result result);

    protected abstract void onError(String msg);

    protected abstract Result internalRun(Param... params) throws Exception;

    @Override
    protected void onPreExecute() {
        if (!notShowDialog) {
            // Cancelling through the dialog interrupts the task with cancel(true) and dismisses
            // the dialog; a cancelled AsyncTask skips onPostExecute, so onFinish is not called.
            dialog = PublicTools.showProgress(context, "处理中...", "处理中.....", new PublicTools.DialogProgress() {
                @Override
                public void cancel() {
                    CommonAsyncTask.this.cancel(true);
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
        }
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Rate... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Result doInBackground(Param... params) {
        try {
            // Looper.prepare throws if the pooled thread already has a Looper from an earlier
            // task, so the exception is caught and the run continues.
            Looper.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Result resuleCode = null;
        try {
            // A task cancelled before reaching the worker thread returns null without running
            // internalRun.
            if (isCancelled()) {
                return null;
            }
            resuleCode = internalRun(params);
        } catch (Exception e) {
            // onError is called here on the worker thread, and the task still returns null to
            // onPostExecute.
            onError(e.toString());
        }
        return resuleCode;
    }

    @Override
    protected void onPostExecute(Result result) {
        try {
            onFinish(result);
        } catch (Exception e) {
            if (callBack != null)
                onError(e.toString());
            else
                LogUtil.d(this.getClass().getSimpleName(), e.toString());
        }
        // The dialog is dismissed after onFinish whether onFinish returned normally or threw.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
